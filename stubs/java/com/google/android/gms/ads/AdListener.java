/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members that the
 * kemcoadmob wrappers call. Plain: every load succeeds, show runs showed, (reward,) dismissed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
