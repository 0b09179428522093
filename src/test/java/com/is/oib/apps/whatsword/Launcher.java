/*
 * Starts the app's launcher activity under Robolectric and prints the activity's name. It then
 * prints the label and enabled state of each visible button, walking the decor view tree depth
 * first.
 */
package com.is.oib.apps.whatsword;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, as the host, starts the activity that the manifest names as launcher,
 * and this prints what the main screen shows. Run with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch Intent comes from the manifest's launcher entry, so this follows whichever
        // activity the manifest names; that component must be an Activity subclass, or asSubclass
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(app.getString(R.string.app_name) + ": " + launcher.getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Handles a view, then each child of a ViewGroup in order; invisible groups are still
     * descended into, and only hidden buttons themselves are skipped.
     */
    private static void print(View v) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE)
            System.out.println("[" + ((Button) v).getText() + "] " + (v.isEnabled() ? "enabled" : "disabled"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
