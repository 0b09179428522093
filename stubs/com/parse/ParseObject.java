// Stand-in for the Parse SDK's object, saved to an in-memory store that stands for the game's
// server: the first save gives an objectId, every save stamps updatedAt with the server's clock,
// and callbacks come on the main thread.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParseObject {

    private static final Map<String, ParseObject> server = new HashMap<String, ParseObject>();
    private static int nextId = 0;

    private final String className;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private String objectId = null;
    private Date updatedAt = null;

    public ParseObject(String className) {
        this.className = className;
    }

    private ParseObject(ParseObject other) {
        this(other.className);
        values.putAll(other.values);
        objectId = other.objectId;
        updatedAt = other.updatedAt;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        // The object is stored at once on the caller's thread, while the SDK saves over the
        // network in the background.
        synchronized (server) {
            if (objectId == null)
                objectId = className + "-" + (++nextId);
            updatedAt = new Date(System.currentTimeMillis());
            server.put(key(className, objectId), new ParseObject(this));
        }
        if (callback != null)
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
    }

    /** The server's copy of an object, or null when it holds none with that id. */
    static ParseObject fetch(String className, String objectId) {
        synchronized (server) {
            ParseObject stored = server.get(key(className, objectId));
            return stored == null ? null : new ParseObject(stored);
        }
    }

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String key(String className, String objectId) {
        return className + "/" + objectId;
    }
}
