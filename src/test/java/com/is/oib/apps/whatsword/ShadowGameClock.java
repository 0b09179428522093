package com.is.oib.apps.whatsword;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock for the game's loops: SystemClock.sleep really sleeps, {@link #speed} times
 * faster than real time, instead of returning at once (which would spin the game's threads).
 */
@Implements(SystemClock.class)
public class ShadowGameClock extends ShadowPausedSystemClock {

    public static volatile int speed = 10;

    @Implementation
    protected static void sleep(long millis) {
        try {
            // At least 1 ms, so a 5 ms sleep at speed 10 still waits instead of spinning.
            Thread.sleep(Math.max(1, millis / speed));
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the game thread's loop to see.
            Thread.currentThread().interrupt();
        }
    }
}
