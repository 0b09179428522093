/*
 * Opens the in-game menu and checks its three choices. The sound and music toggles change the
 * game's flags, their button backgrounds and the "settings" preferences, which a new game then
 * reads. The menu button and back both close the menu without leaving the game, and exit finishes
 * the activity while the service stops itself. click idles the main looper for longer than one
 * frame, so views are checked only after the menu's animations.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    private void click(int id) {
        host.view(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the menu's animations
    }

    /**
     * Reads which drawable resource a view's background was made from, to tell the on state from
     * the off state.
     */
    private int background(int id) {
        return shadowOf(host.view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMenuOpensAndClosesAndItsSoundAndMusicChoicesAreSavedForTheNextGame() {
        // Registers the music so the game's player actually plays and turning music off can be
        // seen.
        GameHost.withMusic();
        host = new GameHost(0);
        int[] menu = {R.id.music_menu_b, R.id.sound_menu_b, R.id.exit_menu_b};
        click(R.id.menu_button);
        for (int id : menu)
            assertEquals(View.VISIBLE, host.view(id).getVisibility());
        GameHost.assertWordsWhole(host.activity().getWindow().getDecorView());

        click(R.id.sound_menu_b);
        assertFalse(host.game().isSoundOn);
        assertEquals(R.drawable.sound_off_backfround, background(R.id.sound_menu_b));
        click(R.id.music_menu_b);
        assertFalse(host.game().mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_off_background, background(R.id.music_menu_b));
        SharedPreferences settings = host.activity().getSharedPreferences("settings", 0);
        assertFalse(settings.getBoolean("playSound", true));
        assertFalse(settings.getBoolean("playMusic", true));

        click(R.id.menu_button);
        for (int id : menu)
            assertEquals(View.INVISIBLE, host.view(id).getVisibility());
        // Reopens the menu so back has something to close; back then hides it and keeps the
        // activity alive.
        click(R.id.menu_button);
        host.activity().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, host.view(R.id.exit_menu_b).getVisibility());
        assertFalse(host.activity().isFinishing());

        // Stopping the first game and starting a new one shows that the off settings carry over
        // and the music stays silent.
        host.stop();
        host = new GameHost(0);
        assertFalse(host.game().isSoundOn);
        assertFalse(host.game().isMusicOn);
        assertFalse(host.game().mediaPlayer.isPlaying());
    }

    @Test
    public void exitInTheMenuEndsTheGame() {
        host = new GameHost(0);
        click(R.id.menu_button);
        click(R.id.exit_menu_b);
        assertTrue(host.activity().isFinishing());
        host.screen.pause().stop().destroy();
        assertTrue(shadowOf(host.game()).isStoppedBySelf());
    }
}
