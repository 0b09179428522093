package com.is.oib.apps.whatsword;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a game under Robolectric: it creates GameService, hands its
 * binder to GameActivity's bind, and idles the main looper while the game's threads run.
 */
final class GameHost {

    final ServiceController<GameService> service;
    final ActivityController<GameActivity> screen;

    GameHost(int level) {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(GameService.class).create();
        // GameActivity's bindService gets the binder of this very service, so activity and test
        // share one GameService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GameService.class),
                service.get().onBind(null));
        screen = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("level", level))
                .create();
        // On a device the screen is laid out before the service starts and its bind connects, so
        // the host shows the window before it starts the service with the last Intent that
        // GameActivity sent (the first one is the bind's).
        screen.visible();
        Intent started = null;
        // Drains every started-service Intent and keeps only the last, which carries the level.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started = i;
        // Started by hand, with flags 0 and start id 1.
        game().onStartCommand(started, 0, 1);
        while (game().getCurrentWord() == null) // the game thread picks the first word
            Thread.yield();
        // The rest of the screen's start runs only once the game has a word.
        screen.start().postCreate(null).resume().postResume();
        // The answer rows have no slots until the first word is shown.
        waitFor(() -> ((LinearLayout) view(R.id.answer_panel1)).getChildCount() > 0);
    }

    GameService game() {
        return service.get();
    }

    GameActivity activity() {
        return screen.get();
    }

    View view(int id) {
        return activity().findViewById(id);
    }

    /** The answer rows as the player sees them: '_' for a hidden slot, '/' between the rows. */
    String answer() {
        return row(R.id.answer_panel1) + "/" + row(R.id.answer_panel2);
    }

    private String row(int id) {
        LinearLayout row = (LinearLayout) view(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            CharSequence t = ((TextView) row.getChildAt(i)).getText();
            // A slot with empty text is one still hidden.
            s.append(t.length() == 0 ? "_" : t);
        }
        return s.toString();
    }

    /** The image an ImageView shows, by its resource id. */
    int image(int id) {
        // The drawable's resource id; digits and items are told apart by it.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Gives the game's music to MediaPlayer, which Robolectric otherwise plays none of. */
    static void withMusic() {
        // MediaInfo(1000, 0): music 1000 ms long that takes no time to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music1),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The letter button that shows c. */
    View button(char c) {
        for (int panel : new int[] {R.id.panel1, R.id.panel2}) {
            LinearLayout p = (LinearLayout) view(panel);
            for (int i = 0; i < p.getChildCount(); i++)
                if (((TextView) p.getChildAt(i)).getText().toString().equalsIgnoreCase(String.valueOf(c)))
                    return p.getChildAt(i);
        }
        throw new AssertionError("no button for " + c);
    }

    /** A letter of the word that still hides a slot. */
    static char hiddenLetter(WordData word) {
        // The first letter, in word order, that still has a slot not shown.
        for (char c : word.getWord().toCharArray())
            if (word.isMoreOfCharExist(c))
                return c;
        throw new AssertionError("no hidden letter in " + word.getWord());
    }

    /** The slots of letter c, or of every letter for '?', that are not revealed at the start. */
    static int hiddenSlots(WordData word, char c) {
        int slots = 0;
        for (int i = 0; i < word.getWordSize(); i++)
            if ((c == '?' ? word.getCharAt(i) != ' ' && word.getCharAt(i) != '2' : word.getCharAt(i) == c)
                    && !word.isIndexKnown(i))
                slots++;
        return slots;
    }

    /**
     * Fails unless each button shown under v shows its word whole: a button's text on one line (real text sizes need
     * native graphics), an image button's image inside its padding.
     */
    static void assertWordsWhole(View v) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
            Button b = (Button) v;
            // One line whose width and height fit inside the button's total padding on each side.
            assertTrue(b.getText() + " shows whole", b.getLayout().getLineCount() == 1
                    && b.getLayout().getLineWidth(0) <= b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight()
                    && b.getLayout().getHeight() <= b.getHeight() - b.getTotalPaddingTop() - b.getTotalPaddingBottom());
        }
        if (v instanceof ImageButton && v.getVisibility() == View.VISIBLE) {
            ImageButton b = (ImageButton) v;
            RectF image = new RectF(b.getDrawable().getBounds());
            // Maps the drawable's bounds through the scaling the button applies to its image.
            b.getImageMatrix().mapRect(image);
            // The mapped rectangle starts at the padded content's corner, so it is checked against
            // 0 and the size inside the padding.
            assertTrue(b.getContentDescription() + "'s image lies inside the button", image.left >= 0 && image.top >= 0
                    && image.right <= b.getWidth() - b.getPaddingLeft() - b.getPaddingRight()
                    && image.bottom <= b.getHeight() - b.getPaddingTop() - b.getPaddingBottom());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                assertWordsWhole(((ViewGroup) v).getChildAt(i));
    }

    /** Presses c's button as a tap would, which needs it clickable. */
    void press(char c) {
        View b = button(c);
        // performClick runs the listener even on a view a tap could not press, so clickability is
        // asserted first.
        assertTrue("button " + c + " can be pressed", b.isClickable());
        b.performClick();
        idle();
    }

    /** Stops the service, as the system does once it stopped itself or the test ends. */
    void stop() {
        // A service that already stopped itself is not destroyed again.
        if (GameService.isRunning)
            service.destroy();
        // Tests raise the clock speed, so the next test starts again at 10.
        ShadowGameClock.speed = 10;
    }

    /** Runs what the main thread has to do in the next frame's time. */
    static void idle() {
        // 16 ms is about one frame at 60 frames per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static void waitFor(BooleanSupplier done) {
        // Ten seconds, counted in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Posted main-thread work runs before each check, since the game's threads post their
            // changes to the main looper.
            idle();
            if (done.getAsBoolean())
                return;
            if (System.nanoTime() > end)
                fail("timed out");
            try {
                // Gives the game's own threads 2 ms to run between checks.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
