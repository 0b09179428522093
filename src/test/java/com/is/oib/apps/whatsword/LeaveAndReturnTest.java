/*
 * Leaves a running normal-level game and returns to it. Stopping the screen must pause the music
 * and the clock and put the service in the foreground with a notification, and resuming must undo
 * both and keep the answer. Destroying the service afterwards must end the timer thread.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveAndReturnTest {

    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void leavingPausesTheClockAndMusicInTheForegroundAndComingBackGoesOn() throws Exception {
        // Registers the music with ShadowMediaPlayer first so the game's player can actually play.
        GameHost.withMusic();
        host = new GameHost(1);
        GameHost.waitFor(() -> host.view(R.id.time_panel).getVisibility() == View.VISIBLE);
        assertTrue(host.game().mediaPlayer.isPlaying());
        String answer = host.answer();

        host.screen.pause().stop();
        assertFalse(host.game().mediaPlayer.isPlaying());
        // The test expects foreground notification id 92.
        assertEquals(92, shadowOf(host.game()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(host.game()).getLastForegroundNotification());
        int frozen = host.image(R.id.seconds);
        // Real time passes and queued main-thread work runs, yet the seconds digit must stay the
        // same.
        Thread.sleep(300);
        GameHost.idle();
        assertEquals(frozen, host.image(R.id.seconds));

        host.screen.restart().resume();
        GameHost.idle();
        assertTrue(shadowOf(host.game()).isForegroundStopped());
        assertTrue(host.game().mediaPlayer.isPlaying());
        assertEquals(answer, host.answer());
        GameHost.waitFor(() -> host.image(R.id.seconds) != frozen);

        GameService.TimerThread clock = host.game().getTimer();
        host.screen.pause(); // left again, and the system stops the game's service
        host.service.destroy();
        // Waits up to two seconds for the clock thread to finish after the service is destroyed.
        clock.join(2000);
        assertFalse(clock.isAlive());
    }
}
