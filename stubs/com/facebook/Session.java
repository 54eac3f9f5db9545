/*
 * Stand-in for the Facebook SDK's Session, which no registry serves here; no sign-in service is
 * reached. Only the account handed to signInOnly (a test's call) signs in; with none a session
 * does not open and its callback sees it closed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static GraphUser account;
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    GraphUser user;

    /** The one account this stand-in lets sign in, or none when username is null. */
    public static void signInOnly(String username, String email, String city) {
        account = username == null ? null : new GraphUser(username, email, city);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /**
     * The SDK opens a session through a login flow and reports back later. This stub instead sets
     * the state and calls the callback at once, passing no exception.
     */
    public void openForRead(OpenRequest request) {
        user = account;
        state = user != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
        request.callback.call(this, state, null);
    }

    /**
     * Always returns false here, whereas the SDK handles its login result in this method.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class OpenRequest {

        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }
}
