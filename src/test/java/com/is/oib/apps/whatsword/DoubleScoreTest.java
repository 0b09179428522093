/*
 * Checks the double-score bonus, kept in the "inventory" preferences as "start/end" times in
 * milliseconds. A game started inside that span shows the passive icon, doubles letter points and
 * ends the bonus once the span runs out. A span that is already past or has not yet begun gives
 * single points and no icon.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoubleScoreTest {

    private final SharedPreferences inventory = RuntimeEnvironment.getApplication().getSharedPreferences("inventory", 0);
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** Presses a hidden letter and answers how many slots it revealed. */
    private int pressHiddenLetter() {
        WordData word = host.game().getCurrentWord();
        char c = GameHost.hiddenLetter(word);
        int slots = GameHost.hiddenSlots(word, c);
        host.press(c);
        return slots;
    }

    @Test
    public void aRunningDoubleScoreDoublesThePointsShowsItsTimeLeftAndEnds() {
        long now = System.currentTimeMillis();
        // The span began a second ago and ends a minute from now.
        inventory.edit().putString("double_score", (now - 1000) + "/" + (now + 60_000)).commit();
        host = new GameHost(0);
        View icon = host.view(R.id.double_score_passive);
        assertEquals(View.VISIBLE, icon.getVisibility());
        int slots = pressHiddenLetter();
        // Worked example: revealing two slots gives 2*4*2 = 16 points and 7*2 = 14 gold.
        assertEquals(2 * 4 * slots, host.game().score);
        assertEquals(7 * slots, host.game().gold);

        icon.performClick();
        // Less than a minute is left by the click, so the toast must read 0:0: followed by at most
        // two digits of seconds.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Time Left: 0:0:[1-5]?[0-9]"));

        // Raises the game clock's speed so that the minute left can run out within waitFor's ten
        // seconds; GameHost.stop sets it back to 10.
        ShadowGameClock.speed = 1000;
        GameHost.waitFor(() -> icon.getVisibility() == View.INVISIBLE);
        assertFalse(host.game().hasDoubleScore);
        // Ending the bonus leaves the end time of the stored value as it was.
        assertTrue(inventory.getString("double_score", "").endsWith("/" + (now + 60_000)));
    }

    @Test
    public void anExpiredOrNotYetStartedDoubleScoreGivesNone() {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // One span ended a day ago and the other starts tomorrow. host.stop at the end of each
        // pass lets the next pass build a fresh game, and the @After call then finds the service
        // stopped and only resets the clock speed.
        for (String value : new String[] {(now - 2 * day) + "/" + (now - day), (now + day) + "/" + (now + 2 * day)}) {
            inventory.edit().putString("double_score", value).commit();
            host = new GameHost(0);
            assertEquals(View.INVISIBLE, host.view(R.id.double_score_passive).getVisibility());
            // Without the bonus each revealed slot scores 4, so two slots give 8.
            assertEquals(4 * pressHiddenLetter(), host.game().score);
            host.stop();
        }
    }
}
