/*
 * Stand-in for the Facebook SDK's com.facebook.Session (the sign-in service is not rebuilt here):
 * opening a session for read always succeeds and reports the opened state to its callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session activeSession;

    private SessionState state;

    public Session(Context context) {
        state = SessionState.CREATED;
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

    public boolean isClosed() {
        return state.isClosed();
    }

    /**
     * Opens at once and calls the callback synchronously with no exception; the SDK's Session runs
     * a login flow first and reports its state later.
     */
    public void openForRead(OpenRequest openRequest) {
        state = SessionState.OPENED;
        if (openRequest != null && openRequest.callback != null) {
            openRequest.callback.call(this, state, null);
        }
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return true;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The permissions are ignored here, unlike the SDK, which asks for them when the session
         * opens.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }
}
