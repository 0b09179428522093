/*
 * Checks the level screen: its buttons show their words whole, and back finishes the screen. Each
 * level button starts GameActivity with a level extra equal to its place in the order easy,
 * normal, hard, crazy, so 0 to 3.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /**
     * Native graphics mode gives the real text sizes that assertWordsWhole needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachLevelButtonStartsTheGameWithItsLevelAndBackCloses() {
        LevelActivity screen = Robolectric.buildActivity(LevelActivity.class).setup().get();
        GameHost.assertWordsWhole(screen.getWindow().getDecorView());
        int[] buttons = {R.id.easy_button, R.id.normal_button, R.id.hard_button, R.id.crazy_button};
        for (int level = 0; level < buttons.length; level++) {
            screen.findViewById(buttons[level]).performClick();
            // Each click queues one started activity, which is read off here before the next
            // click.
            Intent game = shadowOf(screen).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals(level, game.getIntExtra("level", -1));
        }
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
