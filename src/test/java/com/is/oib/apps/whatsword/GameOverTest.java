/*
 * Drives games to their end by pressing letters absent from the word until no life is left, then
 * checks the game-over popup. It checks the popup's score and gold lines, the best score and money
 * saved in "inventory", that the popup survives leaving and coming back, and what its exit,
 * score-table and login buttons do. Facebook Session state is static, so it is cleared before and
 * after each test together with StandInGraph. logIn opens a session with the given permissions
 * before the game starts, which decides whether a new best is published or the session is closed.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.StandInGraph;
import com.facebook.widget.ProfilePictureView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

    private GameHost host;
    private final SharedPreferences inventory =
            RuntimeEnvironment.getApplication().getSharedPreferences("inventory", Context.MODE_PRIVATE);

    @Before
    public void notLoggedIn() {
        // Runs both before and after each test, so a session opened in one test never reaches the
        // next.
        Session.setActiveSession(null);
        StandInGraph.reset();
    }

    @After
    public void stop() {
        host.stop();
        notLoggedIn();
    }

    private static Session logIn(String... permissions) {
        Session session = new Session(RuntimeEnvironment.getApplication());
        Session.setActiveSession(session);
        session.open(Arrays.asList(permissions));
        return session;
    }

    private PopupWindow loseAllLives() {
        WordData word = host.game().getCurrentWord();
        // Tries letters from 'a' upward and presses only those whose upper case is absent from the
        // word, so every press is a miss; the word must lack enough letters to use up all lives.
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
        // Revealing one letter lifts the score above zero, so it beats the stored best of zero and
        // counts as a new record.
        host.press(GameHost.hiddenLetter(host.game().getCurrentWord()));
        int score = host.game().score;
        long gold = host.game().gold;

        PopupWindow over = loseAllLives();
        assertTrue(over.isShowing());
        assertEquals("Score: " + score + " (new record!)", text(over, R.id.scoreText));
        assertEquals("Gold: " + gold, text(over, R.id.goldText));
        assertFalse(host.answer().contains("_"));
        // Gold is added to the money already banked; for example, 100 before and 14 earned gives
        // 114.
        assertEquals(100 + gold, inventory.getLong("money", 0));
        assertEquals(score, inventory.getInt("score", 0));

        // After the screen stops and comes back, the popup is still shown and the money has not
        // grown a second time.
        host.screen.pause().stop().restart().resume(); // the player switches away and back
        GameHost.idle();
        over = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(over.isShowing());
        assertEquals(100 + gold, inventory.getLong("money", 0));

        String before = host.answer();
        // A letter pressed after the game has ended changes neither the lives nor the answer.
        host.button('z').performClick();
        assertEquals(0, host.game().currentLife);
        assertEquals(before, host.answer());

        over.getContentView().findViewById(R.id.exit_button).performClick();
        assertTrue(host.activity().isFinishing());
        host.screen.pause().stop().destroy();
        // The exit button finishes the activity and the service stops itself. Once GameHost.stop
        // has run, GameService.isRunning is false, so Play on the main menu opens the level screen
        // again, where it does nothing while a game runs.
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
        // A score of 0 does not beat 1000, so the line has no new-record suffix and the stored
        // best stays.
        assertEquals("Score: 0", text(over, R.id.scoreText));
        assertEquals(1000, inventory.getInt("score", 0));
    }

    @Test
    public void loggedInTheGameOverShowsThePictureAndTheScoreTableWithTheNewBestPublished() {
        logIn("user_friends", "publish_actions");
        host = new GameHost(0);
        host.press(GameHost.hiddenLetter(host.game().getCurrentWord()));
        int score = host.game().score;
        PopupWindow over = loseAllLives();
        // One more idle lets the popup's queued work run before the profile picture view is read.
        GameHost.idle();
        ProfilePictureView face = (ProfilePictureView) over.getContentView().findViewById(R.id.face);
        assertEquals(StandInGraph.USER_ID, face.getProfileId());

        over.getContentView().findViewById(R.id.score_table).performClick();
        assertTrue(host.activity().isFinishing());
        Intent board = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), board.getComponent().getClassName());
        ScoreActivity scores = Robolectric.buildActivity(ScoreActivity.class, board).setup().get();
        ListView list = (ListView) scores.findViewById(R.id.listView1);
        // Polls until the score list has its adapter, then reads the first row, which must show
        // the score just set.
        GameHost.waitFor(() -> list.getAdapter() instanceof ScoreActivity.ListAdapter);
        TextView best = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.score);
        assertEquals(score + "", best.getText().toString());
    }

    @Test
    public void withoutPublishPermissionANewBestClosesTheSession() {
        Session session = logIn("user_friends");
        host = new GameHost(0);
        host.press(GameHost.hiddenLetter(host.game().getCurrentWord()));
        loseAllLives();
        // The session holds only user_friends, so the new best cannot be published; the session is
        // closed and a toast gives the permission message.
        assertFalse(session.isOpened());
        assertEquals(host.activity().getString(R.string.facebook_permission_na), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notLoggedInThePopupsLoginButtonAsksForPublishPermission() {
        host = new GameHost(0);
        // With no one logged in at the end, the popup's login button opens a session that has
        // publish_actions granted.
        loseAllLives().getContentView().findViewById(R.id.authButton).performClick();
        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(Session.getActiveSession().isPermissionGranted("publish_actions"));
    }
}
