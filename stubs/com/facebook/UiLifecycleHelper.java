// Stand-in for the Facebook SDK 3 UiLifecycleHelper: makes an active session and keeps the callback
// told of its changes while the activity is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null)
            Session.setActiveSession(new Session(activity));
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null)
            session.addCallback(callback);
    }

    /**
     * The result is ignored, while the SDK hands it to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null)
            session.removeCallback(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
