/*
 * Plays whole rounds through GameHost: it builds a game at a level, presses letter buttons and
 * reads the answer rows back as text. Each check compares the screen and the game's score, gold
 * and lives with what the word should show, using expected() for the answer rows and the
 * background resource ids for the button states. The host field is the only shared state, and the
 * @After method stops it after each test. A Hebrew-locale test checks the letter panels and that
 * the finished answer, read right to left, spells the word its description names.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {

    /**
     * Assigned by each test before use; the level test replaces it three times and stops each one
     * before making the next.
     */
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** What the answer rows should show when the letters in shown are revealed. */
    private static String expected(WordData word, String shown) {
        // Walks the word's characters: a '2' is a row break and becomes '/', a space is dropped,
        // and a letter shows if the word pre-revealed it or it is in shown, else '_'. For example,
        // "AB 2CD" with A pre-revealed and shown "C" gives "A_/C_".
        StringBuilder s = new StringBuilder();
        boolean second = false;
        for (int i = 0; i < word.getWordSize(); i++) {
            char c = word.getCharAt(i);
            if (c == '2') {
                s.append('/');
                second = true;
            }
            else if (c != ' ')
                s.append(word.isIndexKnown(i) || shown.indexOf(c) >= 0 ? c : '_');
        }
        // A word without a '2' still gets a trailing "/", so one-row answers end in an empty
        // second row; "CAT" with nothing known gives "___/".
        return second ? s.toString() : s + "/";
    }

    private int drawable(View v) {
        // Robolectric records the resource a drawable was inflated from, so the button's image can
        // be compared with the id that letterImage looks up.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Looks up a drawable by name, the lower-case letter plus a state suffix; 'Q' with "_v" gives
     * the id of "q_v", and 0 if no such drawable exists.
     */
    private int letterImage(char c, String state) {
        return host.activity().getResources().getIdentifier(Character.toLowerCase(c) + state, "drawable",
                host.activity().getPackageName());
    }

    @Test
    public void eachHarderLevelScoresItsOwnPointsAndGoldPerSlot() {
        // Rows are levels 1 to 3 as {points, gold} per revealed slot; at level 2 a letter hidden
        // in 2 slots gives score 26 and gold 34. Level 0, tested below, pays 4 and 7.
        int[][] pointsAndGold = {{7, 11}, {13, 17}, {20, 25}};
        for (int level = 1; level <= 3; level++) {
            host = new GameHost(level);
            WordData word = host.game().getCurrentWord();
            char right = GameHost.hiddenLetter(word);
            host.press(right);
            assertEquals(pointsAndGold[level - 1][0] * GameHost.hiddenSlots(word, right), host.game().score);
            assertEquals(pointsAndGold[level - 1][1] * GameHost.hiddenSlots(word, right), host.game().gold);
            // Stopped here because the next pass replaces host; the @After method stops the last
            // one.
            host.stop();
        }
    }

    @Test
    public void aRoundRevealsRightLettersCostsLivesForWrongOnesAndMovesToTheNextWord() {
        host = new GameHost(0);
        WordData word = host.game().getCurrentWord();
        assertEquals(expected(word, ""), host.answer());
        assertEquals(word.getDescribationText(), ((TextView) host.view(R.id.describationText)).getText().toString());
        assertEquals(View.INVISIBLE, host.view(R.id.time_panel).getVisibility());
        assertEquals(13, host.game().currentLife);

        char right = GameHost.hiddenLetter(word);
        // Both counts are taken before the first press, which reveals slots; the finished round's
        // score is checked against allSlots at 4 points a slot.
        int slots = GameHost.hiddenSlots(word, right);
        int allSlots = GameHost.hiddenSlots(word, '?');
        host.press(right);
        assertEquals(expected(word, "" + right), host.answer());
        assertEquals(letterImage(right, "_v"), drawable(host.button(right)));
        assertFalse(host.button(right).isClickable());
        assertEquals(4 * slots, host.game().score);
        assertEquals(7 * slots, host.game().gold);
        assertEquals(host.game().score + "", ((TextView) host.view(R.id.score_text)).getText().toString());

        // Starts at 'a' and moves on while the upper-case letter is in the word, so the press is
        // surely wrong; for "ABLE" this picks 'c'.
        char wrong = 'a';
        while (word.getWord().indexOf(Character.toUpperCase(wrong)) >= 0)
            wrong++;
        host.press(wrong);
        assertEquals(12, host.game().currentLife);
        assertEquals(letterImage(wrong, "_x"), drawable(host.button(wrong)));
        View croc = host.view(R.id.croc);
        // The crocodile's right margin moves one step per lost life: the gap between its first
        // margin and the man's, divided into 13 steps, as many as the starting lives. Margins 400
        // and 140 give a step of 20.
        int step = (host.game().croc_first_margin - host.game().man_first_margin) / 13;
        assertTrue(step > 0);
        assertEquals(step, ((RelativeLayout.LayoutParams) croc.getLayoutParams()).rightMargin);

        String shown = "" + right;
        while (!word.isWordCompleted()) {
            char c = GameHost.hiddenLetter(word);
            host.press(c);
            shown += c;
        }
        assertEquals(expected(word, shown), host.answer());
        // Only right letters score, so the wrong press added nothing even though it cost a life.
        assertEquals(4 * allSlots, host.game().score);
        assertEquals(View.VISIBLE, host.view(R.id.welldone).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.arrow).getVisibility());
        // Once the word is done, the wrong letter's button stays unclickable until the next word.
        assertFalse(host.button(wrong).isClickable());

        // The arrow loads the next word later, so waitFor polls until the answer text differs from
        // this saved copy.
        String finished = host.answer();
        host.view(R.id.arrow).performClick();
        GameHost.waitFor(() -> !host.answer().equals(finished));
        assertNotEquals(word, host.game().getCurrentWord());
        assertEquals(expected(host.game().getCurrentWord(), ""), host.answer());
        assertEquals(View.INVISIBLE, host.view(R.id.welldone).getVisibility());
        // The new word resets the lives to 13 and turns all 26 buttons back to clickable with the
        // "_selecter" image.
        assertEquals(13, host.game().currentLife);
        for (char c = 'a'; c <= 'z'; c++) {
            assertTrue(host.button(c).isClickable());
            assertEquals(letterImage(c, "_selecter"), drawable(host.button(c)));
        }
    }

    @Test
    @Config(qualifiers = "+iw")
    public void theHebrewRoundHasTheHebrewLettersAndWords() {
        host = new GameHost(0);
        assertEquals("iw", Locale.getDefault().getLanguage());
        // The two panels hold 22 letter buttons in all, 12 and 10.
        assertEquals(12, ((LinearLayout) host.view(R.id.panel1)).getChildCount());
        assertEquals(10, ((LinearLayout) host.view(R.id.panel2)).getChildCount());
        WordData word = host.game().getCurrentWord();
        // Allows only characters from the Hebrew letter range and spaces; if the match fails, the
        // word itself is the failure message.
        assertTrue(word.getWord(), word.getWord().matches("[א-ת ]+"));
        char right = GameHost.hiddenLetter(word);
        host.press(right);
        assertEquals(expected(word, "" + right), host.answer());
        assertFalse(host.button(right).isClickable());

        // Read from right to left, as a Hebrew reader does, the answer spells the described word.
        Map<String, String> described = Map.of("חיה שנובחת", "כלב", "חיה שמייללת", "חתול",
                "לשם הולכים ללמוד", "ביתספר", "מאיר בלילה", "ירח", "עליו כותבים ומשחקים", "מחשב");
        while (!word.isWordCompleted())
            host.press(GameHost.hiddenLetter(word));
        // Drops the row-break marks before reversing, so the comparison uses letters only.
        String row = host.answer().replace("/", "");
        assertEquals(described.get(word.getDescribationText()), new StringBuilder(row).reverse().toString());
    }
}
