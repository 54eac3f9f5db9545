/*
 * Receives a completed Facebook /me request and writes the profile's username, location and email
 * into a text view of the given MainActivity.
 */
package com.DorleTra;

import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class ProfileCallback implements Request.GraphUserCallback {
	/**
	 * Kept so the target view can still be looked up when the asynchronous request finishes.
	 */
	final MainActivity activity;

	ProfileCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		String username=user.getUsername();
		String ubicacion=user.getLocation().toString();
		String email=user.asMap().get("email").toString();
		TextView msg = (TextView) activity.findViewById(R.id.perfil_tab_about_button);
		msg.setText(username+" "+ubicacion+email);
	}
}
