// Stand-in for the AppBrain ad service: the offer wall is a toast that says so, and no interstitial is shown.
package com.appbrain;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * A toast here, where AppBrain opens its offer wall.
 */
public class AdService {

    public static final String OFFER_WALL_TEXT = "Offer wall (ad service stand-in)";

    public void setOfferWallClickListener(final Activity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, OFFER_WALL_TEXT, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** No ad is ever shown; answers false, as the real service does when it has none ready. */
    public boolean showInterstitial(Activity activity) {
        return false;
    }
}
