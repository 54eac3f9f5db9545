/*
 * Stand-in for the Facebook SDK's LoginButton, which no registry serves here: a click opens a
 * session through the Session stand-in and reports it to the status callback.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private Session.StatusCallback callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The SDK's button starts a login flow and reports later, while here a click builds a new
        // session and opens it synchronously within the click.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Session session = new Session.Builder(getContext()).build();
                Session.setActiveSession(session);
                session.openForRead(new Session.OpenRequest((Activity) getContext()).setCallback(callback));
            }
        });
    }

    /** The stand-in reaches no service, so it reports no errors. */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    /** The stand-in's account grants every permission. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.callback = callback;
    }
}
