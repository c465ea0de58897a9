/*
 * Tests two custom views. Marquee, after onFinishInflate, is a single-line TextView with MARQUEE
 * ellipsizing, and it answers true to its first two isFocused() queries and false to the third.
 * CountTextView lowers its private countdown once a second on the main looper, shows it as text,
 * and schedules nothing more once it reaches zero.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import game.syronor.kemcoad.CountTextView;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Marquee marquee;

    // TextView asks isFocused() from its marquee's start and tick; these stand in for those callers
    private boolean startMarquee() {
        return ask();
    }

    private boolean tick() {
        return ask();
    }

    private boolean ask() {
        return marquee.isFocused();
    }

    @Test
    public void marqueeIsSingleLineAndCountsAsFocusedForItsTicks() {
        marquee = new Marquee(activity);
        // The view is built in code and not inflated, so onFinishInflate is called by hand to
        // apply its setup.
        marquee.onFinishInflate();
        assertEquals(1, marquee.getMaxLines());
        assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.getEllipsize());
        assertTrue(startMarquee());
        assertTrue(tick());
        // The third query gets false, so the focus claim covers only the two calls above.
        assertFalse(ask());
    }

    @Test
    public void countTextViewCountsDownOnceASecondToZero() throws Exception {
        CountTextView count = new CountTextView(activity);
        // The countdown field is private, so reflection reads it.
        Field countdown = CountTextView.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        count.setTimer(2);
        count.start();
        // The first step runs without waiting a second: starting from 2, the text shows 1 right
        // after idling, then 0 after 1000 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countdown.getInt(count));
        assertEquals("1", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, countdown.getInt(count));
        assertEquals("0", count.getText().toString());
        // Another second leaves it at 0, so it does not go negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, countdown.getInt(count));
        // The looper is idle with no task scheduled, so the countdown stops once it reaches zero.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}
