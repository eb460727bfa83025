/*
 * Stand-in for Google Mobile Ads (no served version has the API that the app calls). There is no
 * ad server here: every load fails with a LoadAdError, unless a test serves one with
 * StandInAdServer.serveNextAd.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
