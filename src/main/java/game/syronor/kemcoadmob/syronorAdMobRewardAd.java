/*
 * Loads and shows a rewarded ad for an Activity and reports load, open, close, error and
 * earned-reward events to an optional callback. The constructor queues createAndLoadRewardedAd on
 * the UI thread, which builds a consent-dependent request and hands the result to adLoadCallback.
 * adLoadCallback stores the ad and attaches adCallback to it. isAdload reports the ad ready only
 * while an ad object is held and loadAdComplete is set. Showing, earning the reward, failing or
 * dismissing clears one or both of these, and dismissal starts the next load, while AdReload lets
 * the caller retry after a failure.
 */
package game.syronor.kemcoadmob;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import game.syronor.eula2.consentSaveData;

public class syronorAdMobRewardAd extends syronorAdMobInit {

	/**
	 * Replaces the caller's unit id when testModeFlag() returns true.
	 */
	private static final String ADMOB_REWARD_TESTCODE = "/6499/example/rewarded";

	private String adId;
	private syronorAdMobCallbackInterface	callbackInterface;
	private Activity activity;

	private RewardedAd rewardedAd ;
	/**
	 * Set while a load request is outstanding and cleared by both load outcomes; isAdload does not
	 * read it.
	 */
	private boolean loadingAdflug;

	/**
	 * True only between a successful load and the reward, a show failure or dismissal.
	 */
	public boolean loadAdComplete ;

	public syronorAdMobRewardAd(Activity activity, String unit_id) {
		super(activity);
		this.rewardedAd = null;
		this.loadingAdflug = false;
		this.activity = activity;
		this.adId = setUnitId(unit_id);
		this.loadAdComplete = false;

		this.activity.runOnUiThread(new Runnable(){
			public void run(){
				createAndLoadRewardedAd();
			}
		});
	}

	private void AdError( AdError adError ){
		// 広告エラー
		int errorcode = adError.getCode();
		// Clearing the flag keeps isAdload false and lets AdReload start a new load.
		loadAdComplete = false;
		if(this.callbackInterface != null){
			this.callbackInterface.adError(errorcode);
		}
	}

	// 広告の再読み込みする
	public void AdReload(){
		// Checked here to avoid posting a runnable, and again on the UI thread because a load may
		// have completed in between.
		if(this.loadAdComplete == false){

			this.activity.runOnUiThread(new Runnable(){
				public void run(){

					if(loadAdComplete == false){
						createAndLoadRewardedAd();
					}
				}
			});
		}
		return ;
	}

	public void createAndLoadRewardedAd(){

		// The previous ad is dropped first, so a missing unit id leaves isAdload false.
		this.rewardedAd = null;
		this.loadingAdflug = false;

		if( this.adId != null && !this.adId.equals("") ){

		}else{
			return ;
		}

		// 広告読み込み
		this.loadingAdflug = true;
		loadAdComplete = false;
		setGDPRAge(activity);

		// GDPR情報取得
		String userlang = consentSaveData.getLanguage( activity );
		String consentdata = consentSaveData.GetConsentData( activity, userlang);
		Log.d("createAndLoadRewardedAd", "createAndLoadRewardedAd language=" + userlang);
		Log.d("createAndLoadRewardedAd", "createAndLoadRewardedAd consent=" + consentdata);

		AdManagerAdRequest adRequest = null;
		// Only a string containing "adtargeting=true" gets a plain request; any other string adds
		// the non-personalized "npa"="1" extra.
		if(consentdata.indexOf("adtargeting=true") > -1 ){
			adRequest = new AdManagerAdRequest.Builder().build();
		}else{
			Log.d("createAndLoadRewardedAd", "adtargeting=false" );
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdManagerAdRequest
					.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		// The result arrives in adLoadCallback, which is initialised with the object before the
		// constructor body queues this method.
		RewardedAd.load(activity, this.adId, adRequest, this.adLoadCallback);

		return ;
	}

	public boolean isAdload(){

		boolean ad_possible = false;

		// After a load, rewardedAd is set and loadAdComplete is true, so this returns true. Once
		// the ad is shown, rewardedAd is null and this returns false, even though loadAdComplete
		// may stay true until the reward or dismissal.
		if( this.rewardedAd != null ){
			// 広告ロードされている
			ad_possible = this.loadAdComplete;
		}

		return ad_possible;
	}

	public void setCallbackInterface(syronorAdMobCallbackInterface c){
		this.callbackInterface = null;
		this.callbackInterface = c;
	}


	public String setUnitId( String unit_id ){
		if(testModeFlag()){
			return  this.ADMOB_REWARD_TESTCODE;
		}else{
			return unit_id;
		}
	}


	// リワード広告を表示する
	public void show(){

		activity.runOnUiThread(new Runnable(){
			public void run(){

				if (rewardedAd != null) {
					Log.d("TAG", "rewardedAd Show");
					rewardedAd.show(activity, new OnUserEarnedRewardListener() {
						@Override
						public void onUserEarnedReward(RewardItem rewardItem) {
							// Handle the reward.
							Log.d("TAG", "The user earned the reward.");
							int rewardAmount = rewardItem.getAmount();
							String rewardType = rewardItem.getType();

							// Clearing the flag here lets AdReload start a load even before the
							// dismissal callback has run.
							loadAdComplete = false;

							if(callbackInterface != null){
								callbackInterface.adUserEarnedReward();
							}
						}
					});
				} else {
					Log.d("TAG", "The rewarded ad wasn't ready yet.");
				}

			}
		});
	}

	private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
		@Override
		public void onAdLoaded(RewardedAd ad) {
			// Store the rewarded ad instance
			rewardedAd = ad;
			loadingAdflug = false;
			loadAdComplete = true;
			if(callbackInterface != null){
				callbackInterface.adLoad();
			}
			// Attached after adLoad is reported, so the full-screen events below reach the
			// callback for this ad.
			rewardedAd.setFullScreenContentCallback(adCallback);
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			rewardedAd = null;
			loadingAdflug = false;
			loadAdComplete = false;
			AdError(loadAdError);
		}
	};

	private FullScreenContentCallback adCallback = new FullScreenContentCallback() {
		@Override
		public void onAdShowedFullScreenContent() {
			// Called when ad is shown.
			Log.d("TAG", "Ad was shown.");
			// Clearing the reference at show stops show() from presenting the same ad twice.
			rewardedAd = null;

			if(callbackInterface != null){
				callbackInterface.adOpen();
			}
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Called when ad fails to show.
			rewardedAd = null;
			loadAdComplete = false;
			AdError(adError);
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// Called when ad is dismissed.
			rewardedAd = null;
			loadAdComplete = false;
			// The reload starts before adClose is reported, so a caller reacting to the close sees
			// loadAdComplete false until the new ad arrives.
			createAndLoadRewardedAd();

			if(callbackInterface != null){
				callbackInterface.adClose();
			}
		}
	};
}
