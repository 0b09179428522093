// Stand-in for the Facebook SDK 3 graph request: answered from the stand-in's in-memory graph
// (StandInGraph), with the callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphUser user = response.getError() == null
                        ? new GraphUser(response.getGraphObject().getInnerJSONObject()) : null;
                callback.onCompleted(user, response);
            }
        });
    }

    /**
     * Unlike the SDK, which sends the request over the network in a background task and returns a
     * RequestAsyncTask, this returns nothing and answers from the in-memory graph on the main
     * thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = StandInGraph.answer(session, graphPath, parameters, httpMethod);
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }
}
