/*
 * Sets up the Mobile Ads SDK once per process and applies the stored age consent to its request
 * configuration. The first construction reads a test-mode flag from the app's manifest meta-data.
 * It then sets the age tag and starts SDK initialization on the UI thread. Later constructions
 * only update myInstance. setGDPRAge is static and is called again before each banner is shown.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import game.syronor.eula2.consentSaveData;

public class syronorAdMobInit {

    /**
     * Points to the most recently constructed instance.
     */
    public static syronorAdMobInit myInstance = null;

    /**
     * Static, so SDK set-up runs only once per process. It is set inside the UI-thread task.
     */
    private static boolean start = false;
    private Activity activity;
    private static boolean testFlag = false;

    public syronorAdMobInit(Activity context){
        myInstance = this;

        if(!start){
            Log.d("syronorAdMobinitialize","init");

            activity = context;

            try {
                // Reads the "syronorAdMobTestMode" boolean from manifest meta-data. Any failure,
                // such as missing meta-data, leaves test mode off.
                testFlag = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("syronorAdMobTestMode",false);
            }catch (Exception e){
                testFlag = false;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    start = true;

                    // The age tag is applied before initialize, so the SDK starts with the
                    // consent-based setting.
                    setGDPRAge(activity);

                    MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.d("initMobileAds","initMobileAds setting="+initializationStatus.toString());
                        }
                    });

                }
            });
        }
    }


    public boolean testModeFlag(){
        return testFlag;
    }


    /**
     * Without "age=true" in the stored consent, requests are tagged as under the age of consent.
     * When the value is present, a tag set by an earlier call is cleared.
     */
    public static void setGDPRAge(Activity activity){

        //とりあえずここで、年齢だけ設定する
        String language = consentSaveData.getLanguage(activity);
        String consent = consentSaveData.GetConsentData(activity,language);

        Log.d("initMobileAds","initMobileAds language="+language);
        Log.d("initMobileAds","initMobileAds consent="+consent);

        // Each branch starts from the current request configuration, so only the under-age tag is
        // changed.
        if(consent.indexOf("age=true") > -1){
            //以前に付けた年齢タグを外す
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
                    .build());
        }else{
            Log.d("initMobileAds","initMobileAds TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE");

            RequestConfiguration configuration =
                    MobileAds.getRequestConfiguration().toBuilder()
                            .setTagForUnderAgeOfConsent(
                                    RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                            .build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }
}
