/*
 * Drives the billing screen under Robolectric with a callback that records each call as a string
 * in calls. open starts the screen the way the game does, through requestBilling from a plain
 * activity, and rows reads each row's text back from the layout. The tests cover four cases: the
 * item list with server prices and an unavailable item, a restore that starts once, a delivered
 * purchase that fills the wallet and saved state, and a network failure whose dialog closes the
 * screen. tearDown clears the static callback, so one test's recorder cannot reach the next.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import game.syronor.Await;

@RunWith(RobolectricTestRunner.class)
public class SyronorBillingBaseActivityTest {
    /**
     * Entries in call order, such as "start" then "failed <code>", with the id or message after a
     * space.
     */
    private final List<String> calls = new ArrayList<>();

    private final SyronorBilling.SyronorBillingCallback callback = new SyronorBilling.SyronorBillingCallback() {
        public void onBillingSuccess(String itemID) { calls.add("success " + itemID); }
        public void onBillingFailed(String message) { calls.add("failed " + message); }
        public void onBillingStart() { calls.add("start"); }
        public void onClose() { calls.add("close"); }
    };

    @After
    public void tearDown() {
        SyronorBilling.setCallback(null);
    }

    /**
     * The callback is set before requestBilling so the screen's onCreate records "start"; the
     * started intent is checked to target the billing screen before the screen is built from it.
     */
    private ActivityController<SyronorBillingBaseActivity> open(String[] itemIds) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SyronorBilling.setCallback(callback);
        new SyronorBilling(game, SyronorBilling.MARKET_GOOGLE_PLAY, 13000, false).requestBilling(itemIds);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SyronorBillingBaseActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SyronorBillingBaseActivity.class, started).setup();
    }

    private static List<String> rows(SyronorBillingBaseActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Follows the screen's layout: a ScrollView as the content child, its LinearLayout list,
        // and a TextView as each row's second child.
        LinearLayout list = (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return rows;
    }

    @Test
    public void requestBillingListsServerPricesAndEndsUnpaid() {
        ActivityController<SyronorBillingBaseActivity> controller =
                open(new String[]{"point_100", "point_550", "item_unlock", "not_a_product"});
        SyronorBillingBaseActivity activity = controller.get();
        // not_a_product is not in kb_item_code and is dropped; point_550 is kept here but marked
        // unavailable later.
        assertEquals(3, activity.skuList.size());

        // The list is fetched on another thread, so rows appear only after Await runs the looper.
        Await.until(() -> !rows(activity).isEmpty());
        assertEquals(List.of(
                "100 points\nA small pack of points.\n100 points\n120",
                "Full unlock\nUnlocks every chapter.\n0 points\n480"), rows(activity));
        // point_550 is not in the server's list
        assertFalse(activity.skuList.get(1).isAvailable);

        // no Play Store here: the billing client answers BILLING_UNAVAILABLE
        assertEquals(List.of("start", "failed BILLINGERROR_RESULT_BILLING_UNAVAILABLE"), calls);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("BILLINGERROR_RESULT_BILLING_UNAVAILABLE", shadowOf(dialog).getMessage().toString());
        // This dialog came from handleBillingError with close false, so pressing the button must
        // leave the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Destroying the screen fires onClose, which must be the last recorded call.
        controller.pause().stop().destroy();
        assertEquals("close", calls.get(calls.size() - 1));
    }

    @Test
    public void restoreWaitsForTheConnectionAndStartsOnce() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SyronorBilling.setCallback(callback);
        // requestRestore passes no ITEM_ID, so the screen's restorePending is true and it waits
        // for handleInitComplete.
        new SyronorBilling(game, SyronorBilling.MARKET_GOOGLE_PLAY, 13000, false).requestRestore();
        ActivityController<SyronorBillingBaseActivity> controller =
                Robolectric.buildActivity(SyronorBillingBaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // no Play Store here: the connection fails, so no purchase query is sent
        assertEquals(List.of("start", "failed BILLINGERROR_RESULT_BILLING_UNAVAILABLE"), calls);

        // a ready client starts the query once, a rebuilt one's readiness does not again
        controller.get().handleInitComplete();
        // The second call finds restorePending already cleared by the first, so only one restore
        // runs and calls grows from two entries to three.
        controller.get().handleInitComplete();
        shadowOf(Looper.getMainLooper()).idle();
        // The restore started by the first call reports SERVICE_UNAVAILABLE because the connection
        // had failed.
        assertEquals("failed BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", calls.get(2));
        assertEquals(3, calls.size());

        controller.pause().stop().destroy();
        assertEquals("close", calls.get(3));
    }

    @Test
    public void deliveredPurchaseStoresPointsAndItems() {
        SyronorBillingBaseActivity activity = open(new String[]{"point_100", "item_unlock"}).get();
        // A second SyronorBilling on the screen's context reads the same stored wallet.
        SyronorBilling wallet = new SyronorBilling(activity);
        // Drops "start", so only the delivery's calls are left.
        calls.clear();

        ((TeikokuBillingObserver) activity.observer).handleItemGet(100, new String[]{"item_unlock"}, "item_unlock", new String[0]);
        // Waits for the exact entry "success ", that is, a success reported with an empty item id.
        Await.until(() -> calls.contains("success "));

        // The 100 from handleItemGet's first argument reaches the toast, the balance and the
        // monthly total, and the delivered string is saved as DL_RESPONSE.
        assertEquals("Thank you for your purchase! 100 points added.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, wallet.getPoint());
        assertEquals(100, SyronorBilling.getMonthlyPoint(activity));
        assertTrue(SyronorBilling.getEntitledItem(activity).contains("item_unlock"));
        assertEquals("item_unlock", activity.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString("DL_RESPONSE", ""));
    }

    @Test
    public void itemListErrorShowsADialogThatClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) Robolectric.buildActivity(Activity.class).get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the item-list fetch fails, and the screen shows
        // kbt_error_failed_itemdata.
        shadowOf(cm).setActiveNetworkInfo(null);
        SyronorBillingBaseActivity activity = open(new String[]{"point_100"}).get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.kbt_error_failed_itemdata), shadowOf(dialog).getMessage().toString());
        // This dialog was shown with close true, so the button finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
