/*
 * Runs the example activity under Robolectric, takes the billing intent it started and builds the
 * billing screen from it by hand. It then polls until the item list arrives from another thread
 * and prints each row, the ad popup state and the stored balance. Views are found by position:
 * content frame, then ScrollView, then the LinearLayout list, with each row's text as its second
 * child.
 */
package game.syronor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.syronor.billing.SyronorBilling;
import game.syronor.billing.SyronorBillingBaseActivity;

/**
 * Starts the example under Robolectric and prints what the library gave back:
 *   bash stubs/with-server.sh mvn -B test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws InterruptedException {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The intent requestBilling fired; Robolectric records it without launching it, so the
        // next line builds the screen from it.
        Intent started = shadowOf(game).getNextStartedActivity();
        ExampleActivity.print("started: " + started.getComponent().getShortClassName());
        SyronorBillingBaseActivity screen = Robolectric.buildActivity(SyronorBillingBaseActivity.class, started).setup().get();

        // the item list comes from the item-list server on another thread
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about ten seconds,
        // stopping as soon as a row appears; if none comes, no rows are printed.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child 0 of a row is the icon and child 1 the TextView, whose lines are joined with "
            // | ".
            TextView row = (TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
            ExampleActivity.print("row: " + row.getText().toString().replace("\n", " | "));
        }
        ExampleActivity.print("ad popup showing: " + game.ad.isshowing());
        // A fresh SyronorBilling reads the stored balance, so this shows what the wallet kept.
        ExampleActivity.print("balance: " + new SyronorBilling(game).getPoint() + " points");
    }
}
