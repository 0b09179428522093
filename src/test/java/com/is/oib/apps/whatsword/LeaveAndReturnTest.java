package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LeaveAndReturnTest {

    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    private int seconds() {
        return shadowOf(((ImageView) host.view(R.id.seconds)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void leavingPausesTheClockAndMusicInTheForegroundAndComingBackGoesOn() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music1),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = new GameHost(1);
        GameHost.waitFor(() -> host.view(R.id.time_panel).getVisibility() == View.VISIBLE);
        assertTrue(host.game().mediaPlayer.isPlaying());
        String answer = host.answer();

        host.screen.pause().stop();
        assertFalse(host.game().mediaPlayer.isPlaying());
        assertEquals(92, shadowOf(host.game()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(host.game()).getLastForegroundNotification());
        int frozen = seconds();
        Thread.sleep(300);
        GameHost.idle();
        assertEquals(frozen, seconds());

        host.screen.restart().resume();
        GameHost.idle();
        assertTrue(shadowOf(host.game()).isForegroundStopped());
        assertTrue(host.game().mediaPlayer.isPlaying());
        assertEquals(answer, host.answer());
        GameHost.waitFor(() -> seconds() != frozen);
    }
}
