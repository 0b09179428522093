// Stand-in for the Facebook SDK's requests dialog: showing it sends the request at once and
// completes, on the main thread, with a "request" id for the "to" ids.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.StandInGraph;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener = null;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, parameters, listener);
        }
    }

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The SDK's builder throws FacebookException for a session that is not open; here
                // the listener gets the error instead.
                if (session == null || !session.isOpened()) {
                    listener.onComplete(null, new FacebookException("Session is not open"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("request", StandInGraph.newRequestId());
                // No dialog is shown: each "to" id is echoed back, and a missing "to" yields a
                // single empty to[0].
                String[] to = parameters.getString("to", "").split(",");
                for (int i = 0; i < to.length; i++)
                    values.putString("to[" + i + "]", to[i]);
                listener.onComplete(values, null);
            }
        });
    }
}
