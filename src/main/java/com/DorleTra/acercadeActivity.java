/*
 * Shows the about screen with two navigation buttons: one opens the profile screen and the other
 * opens the search screen. Each click starts a new activity without finishing this one, so
 * pressing Back returns to this screen.
 */
package com.DorleTra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class acercadeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acercade);
		Button view_profile_about = (Button)findViewById(R.id.view_profile_About);
		view_profile_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent view_profile = new Intent(acercadeActivity.this,perfilActivity.class);
				startActivity(view_profile);
			}
		});
		Button tab_search_button = (Button)findViewById(R.id.tab_search_button);
		tab_search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent search = new Intent(acercadeActivity.this,buscarActivity.class);
				startActivity(search);
			}
		});
	}

}
