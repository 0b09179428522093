/*
 * Tests the score screen, offline and after logging in, with StandInGraph as the social graph and
 * Parse objects as the invite reward's clock. open() clicks the main menu's score button and
 * builds ScoreActivity from the intent it starts. logIn() clicks the auth button, returns from the
 * login screen and grants the publish permission that the board asks for. The "inventory"
 * preferences carry the score, money and timeObjectId between the app and the tests, and newUser()
 * clears the session and the graph around every test.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.StandInGraph;
import com.parse.ParseObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreBoardTest {

    /**
     * The same "inventory" file the app uses (mode 0 is private), so tests seed the score and
     * money here and read money back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences inventory = app.getSharedPreferences("inventory", 0);
    /**
     * Kept so logIn() can drive the lifecycle; both fields are replaced by every open().
     */
    private ActivityController<ScoreActivity> screen;
    private ScoreActivity board;

    @Before
    @After
    public void newUser() {
        // Runs both before and after each test, so no session or friend list carries over.
        Session.setActiveSession(null);
        StandInGraph.reset();
    }

    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.score_button).performClick();
        shadowOf(main).getNextStartedActivityForResult(); // the same start, kept in a second list
        screen = Robolectric.buildActivity(ScoreActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        board = screen.get();
        GameHost.idle();
    }

    private String row(int pos, int id) {
        ListView list = (ListView) board.findViewById(R.id.listView1);
        // Builds a fresh view for pos from the adapter rather than reading the on-screen child,
        // then reads one text view in it by id.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return board.findViewById(id).getVisibility();
    }

    /** The host's part of a permission request: it runs the login screen and hands its result back. */
    private void answerPermissionRequest(boolean grant) {
        // Waits for the board to start an activity for a result with request code 22. On a grant
        // it creates the login activity from that intent and passes back whatever result code it
        // sets; on a refusal it passes RESULT_CANCELED.
        GameHost.waitFor(() -> shadowOf(board).peekNextStartedActivityForResult() != null);
        IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(22, request.requestCode);
        int result = Activity.RESULT_CANCELED;
        if (grant) {
            Activity login = Robolectric.buildActivity(LoginActivity.class, request.intent).create().get();
            result = shadowOf(login).getResultCode();
        }
        shadowOf(board).receiveResult(request.intent, result, null);
    }

    private void logIn() {
        board.findViewById(R.id.authButton).performClick();
        screen.pause().resume(); // back from the login screen, which opened the session
        answerPermissionRequest(true);
        GameHost.waitFor(() -> visibility(R.id.invite) == View.VISIBLE);
        assertEquals(null, shadowOf(board).getNextStartedActivityForResult()); // asked once
    }

    private AlertDialog tip() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives the latest dialog only while it is showing and titled "TIP", so waitFor can poll
        // it and a dismissed tip counts as gone.
        return dialog != null && dialog.isShowing() && "TIP".equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
    }

    @Test
    public void offlineTheBoardShowsThePlayersBestScoreAndBackClosesIt() {
        inventory.edit().putInt("score", 120).commit();
        open();
        // Offline, row 0 is a "Player" row holding the stored best score.
        assertEquals("Player", row(0, R.id.name));
        assertEquals("120", row(0, R.id.score));
        assertEquals(View.VISIBLE, visibility(R.id.authButton));
        assertEquals(View.GONE, visibility(R.id.invite));
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    @Test
    public void loggingInPostsTheBestScoreListsTheScoresAndShowsTheTipOnce() {
        inventory.edit().putInt("score", 120).commit();
        open();
        logIn();
        assertTrue(Session.getActiveSession().isPermissionGranted("publish_actions"));
        assertEquals(View.GONE, visibility(R.id.authButton));
        GameHost.waitFor(() -> tip() != null);
        assertEquals(StandInGraph.USER_NAME, row(0, R.id.name));
        assertEquals("120", row(0, R.id.score));
        // The "invite_dialog" flag in "settings" is set after the first tip, which is why the
        // second open below shows none.
        assertTrue(board.getSharedPreferences("settings", 0).getBoolean("invite_dialog", false));

        tip().dismiss();
        open();
        GameHost.waitFor(() -> visibility(R.id.invite) == View.VISIBLE);
        // Lets queued work run after the invite button appears, so a tip that would come has had
        // its chance before the null check.
        GameHost.idle();
        assertEquals(null, tip());
    }

    @Test
    public void aRefusedPublishPermissionClosesTheSessionAndShowsTheOfflineRow() {
        open();
        board.findViewById(R.id.authButton).performClick();
        answerPermissionRequest(false);
        // The refusal closes the session, the auth button returns, and the offline row shows 0
        // because no score was stored.
        GameHost.waitFor(() -> !Session.getActiveSession().isOpened() && visibility(R.id.authButton) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.invite));
        assertEquals("Player", row(0, R.id.name));
        assertEquals("0", row(0, R.id.score));

        logIn(); // a second try, granted
        assertEquals(View.GONE, visibility(R.id.authButton));
    }

    private View invitePopup() {
        board.findViewById(R.id.invite).performClick();
        GameHost.idle();
        // The invite click opens a PopupWindow; its content is read from the application's shadow.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private String counter(View popup) {
        return ((TextView) popup.findViewById(R.id.counterText)).getText().toString();
    }

    @Test
    public void invitingTakesEveryFriendAndPaysFiveHundredGoldOnceIn24Hours() throws Exception {
        open();
        logIn();
        View popup = invitePopup();
        // The counter reads selected/total. With no friends, ticking select-all and inviting still
        // gives the not-all-selected toast, so an empty list pays nothing.
        assertEquals("0/0", counter(popup));
        popup.findViewById(R.id.checkBox1).performClick();
        popup.findViewById(R.id.invite).performClick();
        assertEquals("Not all friends were selected yet..", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.cancel).performClick();

        // Ann's picture is a local file URI; Bob's is empty, so his cell keeps blank_profile.
        StandInGraph.addFriend("1", "Ann", new File("src/main/res/drawable/chest_item.png").toURI().toString());
        StandInGraph.addFriend("2", "Bob", "");
        popup = invitePopup();
        CheckBox all = (CheckBox) popup.findViewById(R.id.checkBox1);
        GridView grid = (GridView) popup.findViewById(R.id.gridView1);
        ScoreActivity.GridAdapter cells = (ScoreActivity.GridAdapter) grid.getAdapter();
        View cell = cells.getView(0, null, grid);
        cells.getView(1, cell, grid); // scrolled, Ann's cell shows Bob, who has no picture
        ImageView ann = (ImageView) cells.getView(0, null, grid).findViewById(R.id.face);
        // Waits for Ann's picture to load, then sleeps and runs queued work so that a late load
        // has landed. Bob's check then shows that the image fetched for Ann, the recycled cell's
        // first occupant, did not appear once the cell showed Bob.
        GameHost.waitFor(() -> shadowOf(ann.getDrawable()).getCreatedFromResId() != R.drawable.blank_profile);
        Thread.sleep(100);
        GameHost.idle();
        ImageView bob = (ImageView) cell.findViewById(R.id.face);
        assertEquals(R.drawable.blank_profile, shadowOf(bob.getDrawable()).getCreatedFromResId());
        assertEquals("0/2", counter(popup));
        all.performClick();
        assertEquals("2/2", counter(popup));
        // Unticking one friend clears select-all and drops the count to 1/2, and the invite is
        // refused again.
        grid.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        assertFalse(all.isChecked());
        assertEquals("1/2", counter(popup));
        popup.findViewById(R.id.invite).performClick();
        assertEquals("Not all friends were selected yet..", ShadowToast.getTextOfLatestToast());

        all.performClick();
        popup.findViewById(R.id.invite).performClick();
        // A paid invite stores the time record's id in inventory, so waiting on it means the
        // reward path has finished. Money goes from 0 to 500 and the button loses its gold label.
        GameHost.waitFor(() -> inventory.getString("timeObjectId", null) != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Request sent (request-"));
        assertEquals(500, inventory.getLong("money", 0));
        assertEquals(board.getString(R.string.invite_button), ((Button) board.findViewById(R.id.invite)).getText().toString());

        popup = invitePopup();
        popup.findViewById(R.id.checkBox1).performClick();
        popup.findViewById(R.id.invite).performClick();
        GameHost.idle();
        // A second invite within 24 hours leaves the money at 500.
        assertEquals(500, inventory.getLong("money", 0));
    }

    @Test
    public void theInviteRewardComesBackOnly24HoursAfterTheLastOneOnTheServersClock() {
        // 23 hours is under the 24-hour wait, so the plain label is expected; 25 hours is past it,
        // so the gold label is expected. At 3,600,000 ms an hour, 25 hours is 90,000,000 ms.
        for (long hoursAgo : new long[] {23, 25}) {
            ParseObject time = new ParseObject("timeClock");
            time.put("lastTime", System.currentTimeMillis() - hoursAgo * 3_600_000L);
            time.saveInBackground();
            // The app finds the server-side time record through this stored id.
            inventory.edit().putString("timeObjectId", time.getObjectId()).commit();
            open();
            for (int i = 0; i < 3; i++) // the server's answers: get, save, get
                GameHost.idle();
            assertEquals(board.getString(hoursAgo < 24 ? R.string.invite_button : R.string.invite_button_gold),
                    ((Button) board.findViewById(R.id.invite)).getText().toString());
        }
    }
}
