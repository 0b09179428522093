/*
 * Plays a level-3 game against its clock. digit and shown turn the three digit images back into a
 * count of seconds by finding each image's resource in the game's getHashTime list. The test polls
 * that count through GameHost.waitFor until it reaches zero and the game-over popup appears.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the index d whose getHashTime entry equals the view's image resource, so the list
     * must hold the ten images in digit order; an image that matches none of them fails the test.
     */
    private int digit(int id) {
        int res = host.image(id);
        for (int d = 0; d < 10; d++)
            if (host.game().getHashTime().get(d) == res)
                return d;
        throw new AssertionError("no digit shown");
    }

    /** The seconds left, as the clock shows them. */
    private int shown() {
        // For example, minutes 1, tens 2 and seconds 5 read as 1*60 + 20 + 5 = 85.
        return digit(R.id.minutes) * 60 + digit(R.id.tends_seconds) * 10 + digit(R.id.seconds);
    }

    @Test
    public void theClockCountsDownKeepsLifeUnderTheSecondsLeftAndEndsTheGame() {
        host = new GameHost(3);
        GameHost.waitFor(() -> host.view(R.id.time_panel).getVisibility() == View.VISIBLE);
        int first = shown();
        assertTrue(first < 41);
        GameHost.waitFor(() -> shown() < first);
        GameHost.waitFor(() -> {
            // The assertion runs on every poll, so life above the seconds shown in the last five
            // seconds fails at once instead of timing out.
            if (shown() < 5)
                assertTrue(host.game().currentLife <= shown());
            return shown() == 0;
        });
        assertEquals(0, host.game().currentLife);
        PopupWindow over = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(over.isShowing());
        assertEquals("Score: 0", ((TextView) over.getContentView().findViewById(R.id.scoreText)).getText().toString());
    }
}
