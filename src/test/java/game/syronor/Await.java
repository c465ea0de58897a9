/*
 * Test helper that alternates running the main looper's queued work with 20 ms sleeps until a
 * condition holds, failing the test after 20 seconds.
 */
package game.syronor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work from other threads (HTTP, AsyncTask) has come back. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so results posted by background threads reach
            // the main thread before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as AssertionError, so the test fails instead of losing the interrupt.
                throw new AssertionError(e);
            }
        }
    }
}
