// Stand-in for the Facebook SDK 3 session: one active session for the stand-in's user, opened by the
// LoginButton stand-in; a permission request runs the stand-in's LoginActivity for a result.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    private static final int DEFAULT_REQUEST_CODE = 100;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        private final Activity activity;
        private final List<String> permissions;
        private int requestCode = DEFAULT_REQUEST_CODE;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.activity = activity;
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    private static volatile Session activeSession = null;

    private volatile SessionState state = SessionState.CREATED;
    private final Set<String> permissions = new HashSet<String>();
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();

    /**
     * The context is ignored; the SDK's constructor also reads the application id from it.
     */
    public Session(Context context) {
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
        return state.isOpened();
    }

    public synchronized boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestPermissions(request);
    }

    /**
     * Read and publish requests take the same path here; the SDK rejects publish permissions in a
     * read request.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestPermissions(request);
    }

    /** Starts the stand-in's login screen for a result with the request's code, on the main thread. */
    private void requestPermissions(NewPermissionsRequest request) {
        // No check that the session is open: the SDK throws UnsupportedOperationException when new
        // permissions are asked of a session that is not open.
        final Activity activity = request.activity;
        final int requestCode = request.requestCode;
        final Intent intent = new Intent(activity, LoginActivity.class)
                .putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<String>(request.permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public void close() {
        synchronized (this) {
            permissions.clear();
        }
        setState(SessionState.CLOSED);
    }

    /** Opens the session for the stand-in's user with the given permissions. */
    public void open(Collection<String> granted) {
        synchronized (this) {
            permissions.clear();
            permissions.addAll(granted);
        }
        setState(SessionState.OPENED);
    }

    synchronized void grant(Collection<String> granted) {
        permissions.addAll(granted);
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells the callbacks on the main thread, as the SDK does. */
    private void setState(final SessionState newState) {
        state = newState;
        for (final StatusCallback callback : callbacks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            });
        }
    }
}
