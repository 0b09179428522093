/*
 * Tests the main menu: which screen each button starts, the offer-wall toast, and the market link
 * for rating with its fallback toast. It also checks that Play starts nothing while GameService
 * runs. JUnit builds a fresh MainActivity for every test through the field initializer.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.appbrain.AdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Intent clickAndGetStarted(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Native graphics mode gives the real text sizes that assertWordsWhole needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuOpensEachScreenAndExitCloses() {
        GameHost.assertWordsWhole(main.getWindow().getDecorView());
        Intent level = clickAndGetStarted(R.id.play_button);
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(ShopActivity.class.getName(), clickAndGetStarted(R.id.store_button).getComponent().getClassName());
        assertEquals(ScoreActivity.class.getName(), clickAndGetStarted(R.id.score_button).getComponent().getClassName());

        // More starts no activity; it shows the offer-wall toast instead.
        assertNull(clickAndGetStarted(R.id.more_button));
        assertEquals(AdService.OFFER_WALL_TEXT, ShadowToast.getTextOfLatestToast());

        Intent market = clickAndGetStarted(R.id.rate_button);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.is.oib.apps.whatsword"), market.getData());

        main.findViewById(R.id.exit_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateToastsWhenNothingHandlesTheMarket() {
        // With activity checking on, Robolectric fails a start that nothing resolves, so the
        // market intent fails and the rate button shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.rate_button).performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playDoesNothingWhileAGameRuns() {
        // Starts a game directly, without GameActivity, so GameService runs while Play is clicked;
        // the finally block destroys it so its running state does not leak into later tests.
        ServiceController<GameService> game = Robolectric
                .buildService(GameService.class, new Intent().putExtra("level", 0)).create().startCommand(0, 1);
        try {
            assertNull(clickAndGetStarted(R.id.play_button));
        } finally {
            game.destroy();
        }
    }
}
