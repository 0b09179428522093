// Stand-in for the Facebook SDK's graph user.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject inner) {
        super(inner);
    }

    public String getId() {
        return getInnerJSONObject().optString("id");
    }
}
