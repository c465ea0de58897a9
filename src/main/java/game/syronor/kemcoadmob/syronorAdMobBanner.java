/*
 * Shows a Google Ad Manager adaptive banner over the activity's content, pinned to the top or
 * bottom of the screen. Building an instance runs the shared SDK set-up in the parent class. It
 * then creates the hidden ad view on the UI thread, adds it to the window and starts a load. The
 * listener tracks whether an ad is loaded and passes each event to an optional callback. show only
 * makes the view visible after a load. isAdload reloads the ad when the stored consent has changed
 * since the last request.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import game.syronor.eula2.consentSaveData;

public class syronorAdMobBanner extends syronorAdMobInit {

    /**
     * Test ad unit used in place of the caller's id when test mode is on.
     */
    private static final String ADMOB_BUNNER_TESTCODE = "/6499/example/banner";

    public static final int TOP = 0;
    public static final int BOTTOM =1;

    private AdManagerAdView adView = null;
    private Activity activity;
    private String adId;
    private FrameLayout frameLayout;
    /**
     * Set true by onAdLoaded and false on load failure, close or a consent change. show checks
     * this flag.
     */
    private boolean adload;
    private int point;
    /**
     * Consent string captured at the last request. isAdload compares it with the current one to
     * decide whether to reload.
     */
    private String consentstate; //広告読み込み時点のConsentData

    private syronorAdMobCallbackInterface callbackInterface = null;

    private boolean viewset = false;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            adload = true;
            if(callbackInterface != null){
                callbackInterface.adLoad();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            AdError(adError.getCode());
            adload = false;
            if(callbackInterface != null){
                callbackInterface.adErrorMessage(adError.getCode(),adError.getMessage());
            }
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            if(callbackInterface != null){
                callbackInterface.adOpen();
            }
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            if(callbackInterface != null){
                callbackInterface.adClick();
            }

        }

        @Override
        public void onAdClosed() {
            // 一応これも対応
            adload = false;
            if(callbackInterface != null){
                callbackInterface.adClose();
            }
        }
    };


    public syronorAdMobBanner(Activity context, String  id){
        super(context);

        InitStart(context,id,TOP);

    }

    public syronorAdMobBanner(Activity context, String  id, int point){
        super(context);

        InitStart(context,id,point);

    }

    /**
     * Nothing is created or loaded when the id is null or empty, so adView stays null in that
     * case.
     */
    private void InitStart(Activity context, String  id, int point){
        activity = context;
        frameLayout = new FrameLayout(activity);

        adId = id;
        adload = false;

        this.point = point;


        if (adId != null && !adId.equals("")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    adView = new AdManagerAdView(activity);
                    adView.setBackgroundColor(Color.TRANSPARENT);

                    setUnitId(adId);

                    AdSize adSize = getAdSize();
                    adView.setAdSize(adSize);

                    // The view starts hidden, and only show makes it visible.
                    adView.setVisibility(View.GONE);
                    activity.getWindow().addContentView(adView, getAdLayoutParams());
                    adView.setAdListener(adListener);

                    loadAdRequest();

                }
            });
        }

    }


    private void  AdError(int i){

        if(callbackInterface != null){
            callbackInterface.adError(i);
        }

    }

    /**
     * Hides the view but leaves adload as it is, so a later show can display the same ad again.
     */
    public void close(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.GONE);
            }
        });
    }

    private AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to density-independent units. Example: 1080 px at density 3
        // gives 360 dp, which sets the adaptive banner's width.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }


    public static Point getDisplaySize(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        return size;
    }


    public FrameLayout.LayoutParams getAdLayoutParams(){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if (point == BOTTOM) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            Rect outRect = new Rect();

            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

            Point displayPoint = new Point(outRect.right, outRect.bottom);

            // For BOTTOM, the top margin is the visible frame height minus the banner height.
            // Example: a visible frame from 0 to 2000 px and a 150 px banner give 1850.
            layoutParams.topMargin = (outRect.bottom - outRect.top - getAdSize().getHeightInPixels(activity));

        }else{
            layoutParams.topMargin = 0;
        }
        return layoutParams;
    }

    public boolean isAdShow(){
        return  adView.getVisibility() == View.VISIBLE ?  true : false;
    }

    public boolean isAdload() {

        String nowlang = consentSaveData.getLanguage(activity);
        String nowconsent = consentSaveData.GetConsentData(activity,nowlang);
        // A change in consent since the last request makes the loaded ad out of date, so the flag
        // is cleared and a new load is started.
        if(consentstate != null && !consentstate.equals(nowconsent)){
            adload=false;
            loadAdRequest();  //強制リロード
        }

        return adload;
    }

    public void loadAdRequest(){
        if (adId != null && !adId.equals("")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("k-banner","load");


                    String language = consentSaveData.getLanguage(activity);
                    String consent = consentSaveData.GetConsentData(activity,language);

                    consentstate = consent;

                    Log.d("syronorAdMobBanner","syronorAdMobBanner language="+language);
                    Log.d("syronorAdMobBanner","syronorAdMobBanner consent="+consent);


                    AdManagerAdRequest adRequest;

                    // Ads are personalized only when the consent contains "adtargeting=true".
                    // Otherwise the request carries the "npa"="1" extra for non-personalized ads.
                    if(consent.indexOf("adtargeting=true") > -1){
                        adRequest = new AdManagerAdRequest.Builder().build();
                    }else{
                        Log.d("syronorAdMobBanner","adtargeting=false");

                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");

                        adRequest = new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }

                    adView.loadAd(adRequest);
                }
            });
        }
    }

    public void setUnitId(String id){

        // Test mode comes from the manifest flag read in syronorAdMobInit.
        if(testModeFlag()){
            adView.setAdUnitId(ADMOB_BUNNER_TESTCODE);
        }else{
            adView.setAdUnitId(id);
        }
    }


    public void setCallbackInterface(syronorAdMobCallbackInterface listener){
        callbackInterface = listener;
    }

    /**
     * Does nothing until an ad has loaded. It refreshes the age tag and the layout first, so
     * consent or screen changes since the load are applied.
     */
    public void show(){
        if (adload) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setGDPRAge(activity);
                    adView.setLayoutParams(getAdLayoutParams());

                    //フレームの設定をいれなおし
                    adView.setVisibility(View.VISIBLE);

                }
            });
        }
    }


}
