// Stand-in for Facebook's social graph: the stand-in's user, the scores posted to it and the
// friends a test adds, kept in memory.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInGraph {

    public static final String USER_ID = "100001";
    public static final String USER_NAME = "Stand-in Player";

    private static final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
    private static final List<JSONObject> friends = new ArrayList<JSONObject>();
    private static int requests = 0;

    private StandInGraph() {
    }

    public static synchronized void addFriend(String id, String name, String pictureUrl) {
        try {
            friends.add(new JSONObject().put("id", id).put("name", name)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the scores and friends, as for a new user. */
    public static synchronized void reset() {
        scores.clear();
        friends.clear();
    }

    public static synchronized String newRequestId() {
        return "request-" + (++requests);
    }

    static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        if (session == null || !session.isOpened())
            return new Response(null, new FacebookRequestError("Session is not open"));
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            JSONObject answer = new JSONObject();
            if (method == HttpMethod.GET && path.equals("me")) {
                answer.put("id", USER_ID).put("name", USER_NAME);
            }
            else if (method == HttpMethod.POST && path.equals("me/scores")) {
                scores.put(USER_ID, parameters.getInt("score"));
                answer.put("success", true);
            }
            else if (method == HttpMethod.GET && path.endsWith("/scores")) {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Integer> e : scores.entrySet())
                    data.put(new JSONObject().put("user", new JSONObject().put("id", e.getKey()).put("name", USER_NAME))
                            .put("score", e.getValue()));
                answer.put("data", data);
            }
            else if (method == HttpMethod.GET && path.equals("me/invitable_friends")) {
                // Lists every added friend in one answer with no paging field, which the Graph API
                // adds to list answers.
                answer.put("data", new JSONArray(friends));
            }
            else
                return new Response(null, new FacebookRequestError("Unknown graph path " + graphPath));
            return new Response(new GraphObject(answer), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
