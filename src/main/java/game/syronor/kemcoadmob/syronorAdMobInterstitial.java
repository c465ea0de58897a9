/*
 * Loads and shows one Ad Manager interstitial for an Activity and reports its events to an
 * optional callback. The constructor picks the unit id and, if it is non-empty, queues the first
 * load on the UI thread. AdReloaded builds a request from the saved consent data, stores the
 * loaded ad and attaches the shared full-screen listener to it. The load callbacks and the
 * full-screen listener share the adload and adloading flags. isAdload polls those flags and starts
 * a new load when neither is set, and dismissing an ad clears adload and starts the next load.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import game.syronor.eula2.consentSaveData;

public class syronorAdMobInterstitial extends syronorAdMobInit{
	/**
	 * Replaces the caller's unit id through setUnitId whenever testModeFlag() returns true.
	 */
	private static final String  ADMOB_INTERSTITIAL_TESTCODE = "/6499/example/interstitial";

	private String adId;

	// インタースティシャルを作成する
	private AdManagerInterstitialAd interstitialad = null;
	private FullScreenContentCallback adListener;

	private syronorAdMobCallbackInterface	callbackInterface;
	private Activity activity;
	/**
	 * adload is true from a successful load until the ad is dismissed or fails to show. adloading
	 * is true from the start of AdReloaded until the load callback answers, so isAdload does not
	 * queue a second load while one is pending.
	 */
	private boolean adload;
	private boolean adloading;
	public syronorAdMobInterstitial( Activity activity, String unit_id ){
		super(activity);
		this.interstitialad = null;
		this.adListener = null;
		this.activity = activity;
		this.adId = setUnitId(unit_id);
		this.adload = false;
		this.adloading = false;
		// Built before any load is queued, because onAdLoaded attaches this listener to each new
		// ad.
		this.adListener = new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				super.onAdShowedFullScreenContent();
				if(callbackInterface != null){
					callbackInterface.adOpen();
				}
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				super.onAdFailedToShowFullScreenContent(adError);
				// Clearing adload lets the next isAdload call queue a fresh load.
				adload = false;
				AdErrorMessage(adError);
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				super.onAdDismissedFullScreenContent();

				adload = false;
				// The next load starts before adClose is reported, so a caller that polls isAdload
				// on close sees adloading set and does not queue a duplicate.
				AdReloaded();
				if(callbackInterface != null){
					callbackInterface.adClose();
				}
			}
		};

		// A null or empty id queues no load; this load and the later ones from isAdload and show
		// are all posted to the UI thread.
		if(this.adId != null && !this.adId.equals("")){
			this.activity.runOnUiThread(new Runnable(){
				public void run(){
					AdReloaded();
				}
			});
		}

	}

	private void AdError( int error_number ){

		if(this.callbackInterface != null){
			this.callbackInterface.adError(error_number);
		}
	}

	public void AdErrorMessage(AdError adError){

		if(adError == null){
			return ;
		}
		if(this.callbackInterface != null){
			this.callbackInterface.adErrorMessage(adError.getCode(),adError.getMessage());
		}
	}

	public void AdErrorMessage(LoadAdError adError){

		if(adError == null){
			return ;
		}
		if(this.callbackInterface != null){
			this.callbackInterface.adErrorMessage(adError.getCode(),adError.getMessage());
		}
	}


	public void AdReloaded( ){

		Log.d("AdReloaded", "start");
		this.adloading = true;

		// 広告読み込み
		setGDPRAge(this.activity);

		// GDPR情報取得
		String userlang = consentSaveData.getLanguage( this.activity );
		String consentdata = consentSaveData.GetConsentData( this.activity, userlang);
		Log.d("interstitialad", "interstitialad language=" + userlang);
		Log.d("interstitialad", "interstitialad consent=" + consentdata);

		AdManagerAdRequest adRequest = null;
		// Only a consent string containing "adtargeting=true" gets a plain request. Any other
		// string, including an empty one, adds the "npa"="1" extra, which asks AdMob for
		// non-personalized ads.
		if(consentdata.indexOf("adtargeting=true") > -1 ){
			adRequest = new AdManagerAdRequest.Builder().build();
		}else{
			Log.d("interstitialad", "adtargeting=false" );
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdManagerAdRequest
					.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}
		AdManagerInterstitialAd.load(this.activity, this.adId,
				adRequest, new AdManagerInterstitialAdLoadCallback() {
					public void onAdLoaded(AdManagerInterstitialAd ad) {
						Log.d("AdReloaded", "onAdLoaded");
						interstitialad = ad;
						adload = true;
						adloading = false;
						if(callbackInterface != null){
							callbackInterface.adLoad();
						}
						// The listener is attached after adLoad is reported, and it is what clears
						// adload and reloads on dismissal.
						interstitialad.setFullScreenContentCallback(adListener);
					}
					@Override
					public void onAdFailedToLoad( LoadAdError adError ){
						// adload stays false, so the next isAdload call queues exactly one new
						// attempt.
						adloading = false;
						AdErrorMessage(adError);
					}
				});
		return ;
	}

	public boolean isAdload(){
		// Right after construction adloading is true, so a poll returns false and queues nothing.
		// After a failed load both flags are false, so a poll queues a reload and still returns
		// false.
		if(this.adload == false && this.adloading == false){
			this.activity.runOnUiThread(new Runnable(){
				public void run(){
					AdReloaded();
				}
			});
		}
		return adload;
	}

	public void setCallbackInterface(syronorAdMobCallbackInterface c){
		this.callbackInterface = null;
		this.callbackInterface = c;
	}

	public String setUnitId( String unit_id ){
		if(testModeFlag()){
			return this.ADMOB_INTERSTITIAL_TESTCODE;
		}else{
			return unit_id;
		}
	}

	public void show(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				// Does nothing until the first ad has loaded.
				if (interstitialad != null) {
					interstitialad.show(activity);
				}
			}
		});
	}

}
