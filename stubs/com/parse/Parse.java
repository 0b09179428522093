// Stand-in for the Parse SDK's entry point: the game's server is the in-memory store in ParseObject.
package com.parse;

import android.content.Context;

public final class Parse {

    private Parse() {
    }

    /**
     * The arguments are ignored, while the SDK keeps them for every request.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
