/*
 * Tests that simpleAsyncTask runs doInBackground on a worker thread, hands its result to
 * onPostExecute on the main looper, and does not start a second run while one is still pending.
 */
package game.syronor.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import game.syronor.Await;

@RunWith(RobolectricTestRunner.class)
public class simpleAsyncTaskTest {
    @Test
    public void resultReachesTheCreatingThreadAndAPendingRunIsNotStartedTwice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The latch holds doInBackground until both start() calls have been made, so the second
        // call finds the first run still pending.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        List<String> results = new ArrayList<>();
        simpleAsyncTask task = new simpleAsyncTask(activity) {
            @Override
            protected String doInBackground() {
                runs.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return "interrupted";
                }
                // Reports the thread the work ran on; the background work should run away from the
                // main looper.
                return "done on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
            }

            @Override
            protected void onPostExecute(String rc) {
                // Reports the thread the result arrived on; the result should arrive on the main
                // looper.
                results.add(rc + ", delivered on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
            }
        };
        task.start();
        // This second start() comes while the first run is blocked on the latch. runs must stay at
        // 1 and results must hold one entry.
        task.start();
        release.countDown();
        // Waits until onPostExecute has added a result, which means the main looper has handled
        // the delivery.
        Await.until(() -> !results.isEmpty());
        assertEquals(List.of("done on worker, delivered on main"), results);
        // This is checked after the result arrived, so the single background run has already
        // counted itself.
        assertEquals(1, runs.get());
    }
}
