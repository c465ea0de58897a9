/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members that the
 * kemcoadmob wrappers call. Plain: every load succeeds, show runs showed, (reward,) dismissed.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
