// Stand-in for the Parse SDK's query: gets an object from the in-memory store by its id.
package com.parse;

public class ParseQuery<T extends ParseObject> {

    private final String className;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static ParseQuery<ParseObject> getQuery(String className) {
        return new ParseQuery<ParseObject>(className);
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        // The lookup runs at once on the calling thread; only the callback is posted, to the main
        // thread.
        final T object = (T) ParseObject.fetch(className, objectId);
        final ParseException error = object == null
                ? new ParseException("no " + className + " with id " + objectId) : null;
        ParseObject.onMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(object, error);
            }
        });
    }
}
