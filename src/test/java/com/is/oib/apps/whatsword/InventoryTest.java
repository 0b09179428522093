/*
 * Tests the in-game inventory popup. Its item buttons are found by their background image and show
 * the stock counted in the "inventory" preferences under keys "0" to "4". Each test stocks items
 * before GameHost builds the game, then opens the popup with the inventory button and uses items
 * by clicking them and idling the main looper. It then checks lives, the answer rows, the
 * crocodile, the stock counts and which buttons are enabled. miss presses letters absent from the
 * word to lose lives on purpose.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    private static final int WHIRLPOOL = R.drawable.whirlpool_selector, GUN = R.drawable.gun_selector,
            CLOCK = R.drawable.clock_selector, CLUE = R.drawable.clue_selector, ENGINE = R.drawable.engine_selector;

    private final SharedPreferences inventory = RuntimeEnvironment.getApplication().getSharedPreferences("inventory", 0);
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The inventory's button for an item, by its image; null when it shows none. */
    private Button item(int image) {
        // Scans only the popup's direct children, so an item nested deeper would read as absent.
        ViewGroup window = (ViewGroup) popup().getContentView();
        for (int i = 0; i < window.getChildCount(); i++) {
            View v = window.getChildAt(i);
            if (v instanceof Button && shadowOf(v.getBackground()).getCreatedFromResId() == image)
                return (Button) v;
        }
        return null;
    }

    private void use(int image) {
        item(image).performClick();
        GameHost.idle();
    }

    private void openInventory() {
        host.view(R.id.inventory_button).performClick();
        GameHost.idle();
        assertTrue(popup().isShowing());
    }

    private void miss(int times) {
        WordData word = host.game().getCurrentWord();
        int misses = 0;
        // Steps through the alphabet and presses only letters the word lacks, counting each as one
        // miss.
        for (char c = 'a'; misses < times; c++)
            if (word.getWord().indexOf(Character.toUpperCase(c)) < 0) {
                host.press(c);
                misses++;
            }
    }

    @Test
    public void eachItemDoesItsWorkTakesOneFromTheStockAndShowsDisabledOnceUsed() {
        // Per the checks below, "0" counts whirlpools, "2" clocks, "3" clues and "4" engines; most
        // items are stocked at two and the engine at one.
        inventory.edit().putInt("0", 2).putInt("1", 2).putInt("2", 2).putInt("3", 2).putInt("4", 1).commit();
        host = new GameHost(0);
        miss(2);
        openInventory();
        // Each label is "X" followed by the stock; the clock starts disabled at level 0.
        assertEquals("X2", item(WHIRLPOOL).getText().toString());
        assertEquals("X1", item(ENGINE).getText().toString());
        assertFalse(item(CLOCK).isEnabled());

        use(WHIRLPOOL);
        // Two misses came first, and one whirlpool brings lives to 13. Its stock drops from 2 to
        // 1, yet its button stays disabled for the rest of this word.
        assertEquals(13, host.game().currentLife);
        assertEquals(1, inventory.getInt("0", 0));
        assertFalse(item(WHIRLPOOL).isEnabled());

        String before = host.answer();
        use(CLUE);
        // Removing '_' from the rows leaves only the shown letters, so a clue must make that
        // string longer.
        assertTrue(host.answer().replace("_", "").length() > before.replace("_", "").length());
        assertEquals(1, inventory.getInt("3", 0));
        assertFalse(item(CLUE).isEnabled());

        use(GUN);
        // The gun kills the crocodile and hides its view.
        assertTrue(host.game().isCrocDied);
        assertEquals(View.INVISIBLE, host.view(R.id.croc).getVisibility());
        assertFalse(item(GUN).isEnabled());

        String word = host.answer();
        use(ENGINE);
        assertEquals(0, inventory.getInt("4", 0));
        // The engine moves on to a new word, seen when the answer rows change. Its last unit is
        // gone, so the reopened inventory shows no engine button. Whirlpool and clue are enabled
        // again for the new word, while the gun stays disabled.
        GameHost.waitFor(() -> !host.answer().equals(word));
        popup().dismiss();
        openInventory();
        assertTrue(item(WHIRLPOOL).isEnabled());
        assertTrue(item(CLUE).isEnabled());
        assertFalse(item(GUN).isEnabled());
        assertNull(item(ENGINE));
    }

    @Test
    public void aClueThatFinishesTheWordClosesTheInventory() {
        inventory.edit().putInt("3", 1).commit();
        host = new GameHost(0);
        WordData word = host.game().getCurrentWord();
        // Presses hidden letters until only one distinct letter still hides slots, so the single
        // clue that follows completes the word.
        while (word.getWord().chars().filter(c -> word.isMoreOfCharExist((char) c)).distinct().count() > 1)
            host.press(GameHost.hiddenLetter(word));
        openInventory();
        use(CLUE);
        assertTrue(word.isWordCompleted());
        assertEquals(View.VISIBLE, host.view(R.id.welldone).getVisibility());
        // Completing the word shows the well-done view and dismisses the inventory.
        assertFalse(popup().isShowing());
    }

    @Test
    public void onTheNormalLevelTheClockAddsTimeAndGivesBackBankedLifeAndWithoutTheCrocOnlyTimeEndsTheGame() {
        inventory.edit().putInt("0", 1).putInt("1", 1).putInt("2", 1).commit();
        // A faster clock reaches the last seconds quickly. The wait ends once the game flags that
        // banked life is restored at clock time, and the speed then goes back to 10 for the steps
        // that follow.
        ShadowGameClock.speed = 50;
        host = new GameHost(1);
        GameHost.waitFor(() -> host.game().shouldRestoreLifeAtClockTime); // under 11 seconds left
        ShadowGameClock.speed = 10;
        openInventory();
        use(CLOCK);
        // The clock returns all banked life, leaving lifeToRestore at 0, and uses up the only
        // clock.
        assertEquals(11, host.game().currentLife);
        assertEquals(0, host.game().lifeToRestore);
        assertEquals(0, inventory.getInt("2", 0));
        int seconds = host.image(R.id.seconds);
        GameHost.waitFor(() -> host.image(R.id.seconds) != seconds);
        assertEquals(11, host.game().currentLife); // the next second left life alone: 30 more seconds

        use(GUN);
        assertFalse(item(WHIRLPOOL).isEnabled()); // no whirlpool without the crocodile
        PopupWindow items = popup();
        items.dismiss();
        // With the crocodile dead, eleven misses bring no game-over popup; the latest popup is
        // still the dismissed inventory.
        miss(11);
        assertSame(items, popup());
        ShadowGameClock.speed = 100;
        // Only time can end this game now, so a faster clock runs it out and a new popup shows.
        GameHost.waitFor(() -> popup() != items && popup().isShowing());
        assertEquals(2, host.game().getTimer().getStatus()); // the clock is closed for good
    }
}
