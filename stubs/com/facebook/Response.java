// Stand-in for the Facebook SDK's graph response.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Holds only object and error; the SDK's response also keeps its request.
 */
public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
