/*
 * Tests syronorAd's popup ad and syronorAdManage's handling of ad sets. An ad set is JSON with an
 * id, an end time, a jump URL and adsource entries, each with a package, image, display time,
 * close button side, background and weight. show opens a PopupWindow with a countdown that keeps
 * the close button hidden until it finishes, and the tests advance the main looper clock to step
 * through it. Further tests cover fetching newer sets, test mode, what Parse rejects, the weighted
 * random choice and ended sets.
 */
package game.syronor.kemcoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import game.syronor.Await;

@RunWith(RobolectricTestRunner.class)
public class syronorAdTest {
    /**
     * Filled in with an adid, an end time and the first ad's package; the first ad has weight 0
     * and the second weight 2.
     */
    private static final String AD_SET = "{\"adid\":\"%s\",\"adplatform\":\"android\",\"end\":\"%s\","
            + "\"jumpurl\":\"https://ads.example/jump\",\"utmsource\":\"s\",\"utmcampaign\":\"c\",\"adsource\":["
            + "{\"packagename\":\"%s\",\"imgurl\":\"https://ads.example/ad/img/ad_en_3.png\",\"displaytime\":3,"
            + "\"closebtn\":\"right\",\"backgroundcolor\":\"black\",\"weight\":0},"
            + "{\"packagename\":\"game.example.other\",\"imgurl\":\"https://ads.example/ad/img/ad_en_4.png\","
            + "\"displaytime\":3,\"closebtn\":\"right\",\"backgroundcolor\":\"black\",\"weight\":2}]}";

    private Activity activity;

    @Before
    public void setUp() {
        // the progress animation ends at once, so idling the looper does not run the clock on
        ValueAnimator.setDurationScale(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String adSet(String adid, String end, String firstPackage) {
        return String.format(AD_SET, adid, end, firstPackage);
    }

    /**
     * Returns null when no popup has been shown.
     */
    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null ? null : window.getContentView();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showCountsDownThenClosesAndClickOpensTheJumpUrl() {
        syronorAd ad = new syronorAd(activity);
        // Before any update, the English set has id 24010101 and two ads.
        assertEquals("24010101", ad.getAdid_en());
        assertEquals(2, ad.getAdSize_en());

        ad.show();
        assertTrue(ad.isshowing());
        View popup = popup();
        BitmapDrawable image = (BitmapDrawable) ((ImageView) popup.findViewById(R.id.rectangle)).getDrawable();
        assertEquals(300, image.getBitmap().getWidth());
        // The first 100 ms lets the countdown start, and each further second lowers it by one.
        advance(100);
        String first = ((TextView) popup.findViewById(R.id.counttext)).getText().toString();
        advance(1000);
        assertEquals(Integer.parseInt(first) - 1, Integer.parseInt(((TextView) popup.findViewById(R.id.counttext)).getText().toString()));
        View close = popup.findViewById(R.id.closebtn);
        assertEquals(View.GONE, close.getVisibility());
        // Dismiss while the countdown runs leaves the ad showing.
        ad.Dismiss();
        assertTrue(ad.isshowing());

        // After the countdown the close button appears, and clicking it closes the ad.
        advance(5000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(ad.isshowing());

        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup needs focus to receive the back key, which then closes it.
        assertTrue(popup().requestFocus());
        popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ad.isshowing());

        // The opened URL adds "/en" and utm parameters to the jump URL; either ad's package may
        // appear in it.
        ad.adClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().matches("https://ads\\.example/jump/en\\?utmsource=syronor_rectangle"
                + "&utmcampaign=en_24010101&packagename=game\\.example\\.(one|two)&adplatform=android"));
    }

    @Test
    public void adUpdateFetchesAndSavesTheNewerSets() {
        syronorAd ad = new syronorAd(activity);
        List<Integer> uploads = new ArrayList<>();
        // The test waits for two callbacks, after which the English and Japanese sets both hold
        // 25060101.
        ad.setCallbackInterface(uploads::add);

        ad.adUpdate();
        Await.until(() -> uploads.size() == 2);
        assertEquals("25060101", ad.getAdid_en());
        assertEquals("25060101", ad.getAdid_ja());
        // A new manager for "ja" reads the saved set, so the update was stored.
        syronorAdManage saved = new syronorAdManage(activity, "ja");
        assertEquals("25060101", saved.getAdid());
        assertEquals(2, saved.getAdImageList().size());
    }

    @Test
    public void testModeForcesTheChosenAdWithItsCloseButtonAndBackground() {
        // In test mode the English id starts as 24010102, and setId_en(1) picks the ad shown.
        syronorAd ad = new syronorAd(activity, true);
        assertEquals("24010102", ad.getAdid_en());
        ad.setId_en(1);
        ad.show();

        View popup = popup();
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) popup.findViewById(R.id.adframe).getLayoutParams();
        // That ad's close button is on the top-left, and its background color is fixed.
        assertEquals(Gravity.TOP | Gravity.LEFT, frame.gravity);
        assertEquals(0x80FFFFFF, ((ColorDrawable) popup.findViewById(R.id.kemcoad_back).getBackground()).getColor());
        // At 3000 ms the button is still hidden, and 200 ms later it shows.
        advance(3000);
        assertEquals(View.GONE, popup.findViewById(R.id.closebtn).getVisibility());
        advance(200);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.closebtn).getVisibility());
    }

    @Test
    public void parseRejectsBadSetsAndLeavesOutThisPackagesAd() {
        syronorAdManage manage = new syronorAdManage(activity, "en");
        // Parse returns null for a seven-digit adid, for an adid equal to the second argument, and
        // for an end value without a time.
        assertNull(manage.Parse(adSet("2401010", "2099-01-01 00:00:00", "game.example.a"), ""));
        assertNull(manage.Parse(adSet("24010101", "2099-01-01 00:00:00", "game.example.a"), "24010101"));
        assertNull(manage.Parse(adSet("24010102", "2099-01-01", "game.example.a"), "24010101"));
        // The ad for this app's own package is dropped, leaving one ad with a total weight of 2.
        syronorAdData own = manage.Parse(adSet("24010102", "2099-01-01 00:00:00", activity.getPackageName()), "24010101");
        assertEquals(1, own.getAddataList().size());
        assertEquals(2, own.weighttotal);
    }

    @Test
    public void randomAdIndexNeverPicksAZeroWeight() {
        syronorAdManage manage = new syronorAdManage(activity, "en");
        // The first ad has weight 0, so every one of the 50 draws picks index 1.
        manage.updateParse(adSet("25010101", "2099-01-01 00:00:00", "game.example.a"));
        for (int i = 0; i < 50; i++) {
            assertEquals(1, manage.randomAdIndex());
        }
    }

    @Test
    public void anEndedSetIsNotShown() {
        syronorAdManage manage = new syronorAdManage(activity, "en");
        // The end time has passed, so a new manager's endDayCheck fails, and show opens no popup.
        manage.saveJson(adSet("25010101", "2020-01-01 00:00:00", "game.example.a"));
        assertFalse(new syronorAdManage(activity, "en").endDayCheck());

        syronorAd ad = new syronorAd(activity);
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isshowing());
        assertNull(popup());
    }
}
