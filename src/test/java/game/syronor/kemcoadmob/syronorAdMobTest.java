/*
 * Robolectric tests drive the banner, interstitial and rewarded ad wrappers on one Activity and
 * check the order of their callbacks. Each callback appends one word to a shared list, and each
 * test compares that list as a whole. Other tests check what the wrappers put into requests: the
 * process-wide under-age tag and the AdMob "npa" extra, as set by saved consent. Further tests
 * cover the unit ids that test mode puts in place and where a bottom banner is laid out.
 */
package game.syronor.kemcoadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import game.syronor.eula2.consentSaveData;

@RunWith(RobolectricTestRunner.class)
public class syronorAdMobTest {
    /**
     * Tests compare this list whole, so a missing, extra or reordered event fails them. A second
     * "load", for example, shows that a reload happened.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Both error callbacks record "error ...", so one list holds the sequence for all three ad
     * kinds.
     */
    private final syronorAdMobCallbackInterface callback = new syronorAdMobCallbackInterface() {
        public void adLoad() { calls.add("load"); }
        public void adError(int errorCode) { calls.add("error " + errorCode); }
        public void adErrorMessage(int errorCode, String message) { calls.add("error " + message); }
        public void adOpen() { calls.add("open"); }
        public void adClick() { calls.add("click"); }
        public void adClose() { calls.add("close"); }
        public void adUserEarnedReward() { calls.add("reward"); }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // each test starts as a new process would: the SDK not yet initialised
        Field start = syronorAdMobInit.class.getDeclaredField("start");
        start.setAccessible(true);
        start.set(null, false);
        // The request configuration is process-wide, and the consent tests change its under-age
        // tag. A fresh, empty one keeps a tag set by one test from reaching the next.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        // setup() runs create, start and resume, so the Activity has the android.R.id.content
        // frame that bannerView() searches.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Saves a form version and a consent state for "en". The tests pass flags in query form, such
     * as "age=true&adtargeting=true".
     */
    private void consent(String state) {
        consentSaveData data = new consentSaveData(activity);
        data.SaveConsentFormVersion("en:1");
        data.SaveConsentState("en", state);
    }

    /**
     * Load results come back through the main looper, so calls and isAdload() show a load only
     * after this runs the queued tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only direct children of the content frame are searched. The first AdManagerAdView found is
     * returned, or null if no banner view was attached.
     */
    private AdManagerAdView bannerView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdManagerAdView) {
                return (AdManagerAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bannerLoadsShowsClosesAndReloadsOnAConsentChange() {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, "banner-unit");
        banner.setCallbackInterface(callback);
        idle();
        assertEquals(List.of("load"), calls);
        assertTrue(banner.isAdload());
        assertEquals("banner-unit", bannerView().getAdUnitId());

        banner.show();
        assertTrue(banner.isAdShow());
        banner.close();
        assertFalse(banner.isAdShow());

        // Saving consent clears the loaded state at once, before idle(). The new request's result
        // then adds a second "load".
        consent("age=true");
        assertFalse(banner.isAdload());
        idle();
        assertEquals(List.of("load", "load"), calls);
        assertTrue(banner.isAdload());

        // This is checked right after construction with no idle(), so it shows only that an empty
        // unit id is not reported as loaded at once.
        assertFalse(new syronorAdMobBanner(activity, "").isAdload());
    }

    @Test
    public void interstitialShowsThenLoadsTheNextOne() {
        syronorAdMobInterstitial interstitial = new syronorAdMobInterstitial(activity, "interstitial-unit");
        interstitial.setCallbackInterface(callback);
        idle();
        assertTrue(interstitial.isAdload());
        interstitial.show();
        // Showing uses up the loaded ad, so isAdload() is false at once. "open" and "close" are
        // recorded during show(), and the next "load" arrives only on idle().
        assertFalse(interstitial.isAdload());
        idle();
        assertEquals(List.of("load", "open", "close", "load"), calls);
        assertTrue(interstitial.isAdload());
    }

    @Test
    public void rewardedAdRewardsOnceThenLoadsTheNextOne() {
        syronorAdMobRewardAd reward = new syronorAdMobRewardAd(activity, "reward-unit");
        reward.setCallbackInterface(callback);
        idle();
        assertTrue(reward.isAdload());
        reward.show();
        assertFalse(reward.isAdload());
        // This second show() comes while nothing is loaded and adds nothing. The list holds one
        // "open", "reward" and "close", not two of each.
        reward.show();
        idle();
        assertEquals(List.of("load", "open", "reward", "close", "load"), calls);
        assertTrue(reward.isAdload());
    }

    @Test
    public void requestsAreUnderAgeAndNonPersonalisedUnlessConsentSaysOtherwise() {
        new syronorAdMobBanner(activity, "banner-unit");
        idle();
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        assertEquals("1", bannerView().getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void consentForAgeAndTargetingLiftsTheTagAndNpa() {
        consent("age=true&adtargeting=true");
        new syronorAdMobBanner(activity, "banner-unit");
        idle();
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED,
                MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        // With both flags, no AdMob extras bundle is attached at all: the result is null, not an
        // "npa" of "0".
        assertNull(bannerView().getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void testModeUsesTheTestUnits() {
        Bundle metaData = new Bundle();
        metaData.putBoolean("syronorAdMobTestMode", true);
        // The metadata is changed before any wrapper is built, so the wrappers built below read
        // test mode as on.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        new syronorAdMobBanner(activity, "banner-unit");
        idle();
        assertEquals("/6499/example/banner", bannerView().getAdUnitId());
        // setUnitId returns the id it puts in place, so in test mode "unit" comes back as the
        // example interstitial unit.
        assertEquals("/6499/example/interstitial", new syronorAdMobInterstitial(activity, "unit").setUnitId("unit"));
    }

    @Test
    public void bottomBannerSitsAtTheBottomOfTheVisibleFrame() {
        syronorAdMobBanner banner = new syronorAdMobBanner(activity, "banner-unit", syronorAdMobBanner.BOTTOM);
        idle();
        FrameLayout.LayoutParams params = banner.getAdLayoutParams();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // This is 50 dp in pixels with the fraction dropped; a density of 1.5, for example, gives
        // 75.
        int bannerHeight = (int) (50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The banner's top edge is placed so that it ends at the bottom of the visible frame. For
        // example, a 1280 px frame and a 75 px banner give a margin of 1205.
        assertEquals(frame.height() - bannerHeight, params.topMargin);
        // The banner is loaded but show() was never called, so its view stays GONE.
        assertEquals(View.GONE, bannerView().getVisibility());
    }
}
