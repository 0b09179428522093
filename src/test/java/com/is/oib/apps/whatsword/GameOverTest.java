package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

    private GameHost host;
    private final SharedPreferences inventory =
            RuntimeEnvironment.getApplication().getSharedPreferences("inventory", Context.MODE_PRIVATE);

    @After
    public void stop() {
        host.stop();
    }

    private PopupWindow loseAllLives() {
        WordData word = host.game().getCurrentWord();
        for (char c = 'a'; host.game().currentLife > 0; c++)
            if (word.getWord().indexOf(Character.toUpperCase(c)) < 0)
                host.press(c);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void losingTheLastLifeShowsTheWordBanksTheGoldKeepsTheBestScoreAndExitStopsTheGame() {
        inventory.edit().putLong("money", 100).commit();
        host = new GameHost(0);
        host.press(GameHost.hiddenLetter(host.game().getCurrentWord()));
        int score = host.game().score;
        long gold = host.game().gold;

        PopupWindow over = loseAllLives();
        assertTrue(over.isShowing());
        assertEquals("Score: " + score + " (new record!)", text(over, R.id.scoreText));
        assertEquals("Gold: " + gold, text(over, R.id.goldText));
        assertFalse(host.answer().contains("_"));
        assertEquals(100 + gold, inventory.getLong("money", 0));
        assertEquals(score, inventory.getInt("score", 0));

        String before = host.answer();
        host.button('z').performClick();
        assertEquals(0, host.game().currentLife);
        assertEquals(before, host.answer());

        over.getContentView().findViewById(R.id.exit_button).performClick();
        assertTrue(host.activity().isFinishing());
        host.screen.pause().stop().destroy();
        assertTrue(shadowOf(host.game()).isStoppedBySelf());
        host.stop();
        assertFalse(GameService.isRunning);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.play_button).performClick();
        assertEquals(LevelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScoreUnderTheBestLeavesTheBest() {
        inventory.edit().putInt("score", 1000).commit();
        host = new GameHost(0);
        PopupWindow over = loseAllLives();
        assertEquals("Score: 0", text(over, R.id.scoreText));
        assertEquals(1000, inventory.getInt("score", 0));
    }
}
