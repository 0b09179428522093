// Stand-in for the AppBrain ad service's entry point: no ads are fetched or shown here.
package com.appbrain;

import android.content.Context;

public final class AppBrain {

    private static AdService ads = null;

    private AppBrain() {
    }

    public static void init(Context context) {
        if (ads == null)
            ads = new AdService();
    }

    public static AdService getAds() {
        return ads;
    }
}
