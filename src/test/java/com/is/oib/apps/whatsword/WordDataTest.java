/*
 * Tests WordData without Android: when a word counts as completed, which letters still count as
 * hidden, and the random pre-reveal of letters. In a word string, '2' marks a row break and ' ' a
 * space, and neither has to be shown.
 */
package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WordDataTest {

    @Test
    public void aWordIsCompleteOnceEveryLetterIsShownOrSkippedSpacesAndRowBreaksAside() {
        WordData word = new WordData("AB 2CD", "");
        assertFalse(word.isWordCompleted());
        for (char c : "ABC".toCharArray())
            word.addVisibleChar(c);
        // Index 5 is the D of "AB 2CD", so after A, B and C the word is complete only if D was
        // pre-revealed.
        assertEquals(word.isIndexKnown(5), word.isWordCompleted());
        word.addVisibleChar('D');
        assertTrue(word.isWordCompleted());

        WordData skipped = new WordData("AB 2CD", "");
        skipped.setSkipThatWord();
        assertTrue(skipped.isWordCompleted());
    }

    @Test
    public void aLetterIsHiddenWhileOneOfItsSlotsIsNeitherShownNorPreRevealed() {
        WordData word = new WordData("ABCDEFGHI", "");
        int known = 0;
        for (int i = 0; i < word.getWordSize(); i++) {
            assertEquals(!word.isIndexKnown(i), word.isMoreOfCharExist(word.getCharAt(i)));
            if (word.isIndexKnown(i))
                known++;
        }
        // Nine distinct letters give two or three pre-revealed ones.
        assertTrue(known == 2 || known == 3);
        assertFalse(word.isMoreOfCharExist('Z'));
        assertFalse(word.isMoreOfCharExist(' '));

        WordData repeated = new WordData("AAAAA", "");
        assertTrue(repeated.isMoreOfCharExist('A'));
        repeated.addVisibleChar('A');
        assertFalse(repeated.isMoreOfCharExist('A'));
    }

    @Test(timeout = 10000)
    public void theFirstLetterCanBePreRevealedEvenInAOneLetterWord() {
        boolean shown = false;
        // Pre-revealing looks random here, so a single try may not show it; twenty fresh words are
        // tried, with a timeout against a hang.
        for (int i = 0; i < 20; i++)
            shown |= new WordData("A", "").isIndexKnown(0);
        assertTrue(shown);
    }
}
