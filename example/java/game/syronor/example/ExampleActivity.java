/*
 * Shows how a game screen wires in the library. On creation it saves the current crash handler,
 * installs CrashHandler, and sets up a billing wallet with a callback. It then asks the billing
 * screen to open for two item codes, posts the ad popup to show once the window's view is ready,
 * and creates an AdMob banner with a listener. Each callback only prints through print, which
 * ExampleRunner also uses, so all output carries the "[example]" prefix.
 */
package game.syronor.example;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.crash.CrashHandler;
import app.crash.CrashHandlerHolder;
import game.syronor.billing.SyronorBilling;
import game.syronor.kemcoad.syronorAd;
import game.syronor.kemcoadmob.syronorAdMobBanner;
import game.syronor.kemcoadmob.syronorAdMobCallbackInterface;

/**
 * The game's part: a screen of a game that embeds the library.
 */
public class ExampleActivity extends FragmentActivity {
    /**
     * Kept as a field so ExampleRunner can ask whether the popup is showing after the screen is
     * set up.
     */
    syronorAd ad;

    /**
     * Static and package-visible so ExampleRunner prints through the same prefix.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current default handler must be read before the next line replaces it, or the holder
        // would get CrashHandler itself back.
        CrashHandlerHolder.originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        // 13000 is the maximum point; SyronorBillingTest shows the third argument coming back from
        // getMaxPoint.
        SyronorBilling billing = new SyronorBilling(this, SyronorBilling.MARKET_GOOGLE_PLAY, 13000, false);
        // appendPoint adds to whatever balance is already stored and returns the new total.
        billing.appendPoint(500);
        print("balance: " + billing.getPoint() + " points");
        // The callback is static, set on the class, so SyronorBillingBaseActivity reads it when it
        // starts, succeeds, fails and closes.
        SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
            public void onBillingSuccess(String itemID) { print("billing: onBillingSuccess(" + itemID + ")"); }
            public void onBillingFailed(String message) { print("billing: onBillingFailed(" + message + ")"); }
            public void onBillingStart() { print("billing: onBillingStart()"); }
            public void onClose() { print("billing: onClose()"); }
        });
        // Starts SyronorBillingBaseActivity with these codes; ExampleRunner picks up that started
        // intent.
        billing.requestBilling(new String[]{"point_100", "item_unlock"});

        ad = new syronorAd(this);
        // Posting to the decor view defers show() until the view is attached and its queued
        // runnables run, after onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ad.show();
            }
        });

        // The second argument is the ad unit string; adErrorMessage below prints the message but
        // not the code.
        syronorAdMobBanner banner = new syronorAdMobBanner(this, "example-banner-unit");
        banner.setCallbackInterface(new syronorAdMobCallbackInterface() {
            public void adLoad() { print("banner: adLoad()"); }
            public void adError(int errorCode) { print("banner: adError(" + errorCode + ")"); }
            public void adErrorMessage(int errorCode, String message) { print("banner: adErrorMessage(" + message + ")"); }
            public void adOpen() { print("banner: adOpen()"); }
            public void adClick() { print("banner: adClick()"); }
            public void adClose() { print("banner: adClose()"); }
            public void adUserEarnedReward() { print("banner: adUserEarnedReward()"); }
        });
    }
}
