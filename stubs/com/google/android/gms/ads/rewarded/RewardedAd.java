/*
 * Stand-in for Google Mobile Ads (no served version has the API that the app calls). There is no
 * ad server here: every load fails with a LoadAdError, unless a test serves one with
 * StandInAdServer.serveNextAd.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdServer;

public class RewardedAd {
    private final int rewardAmount;
    private FullScreenContentCallback callback;

    private RewardedAd(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        StandInAdServer.load(loadCallback, RewardedAd::new);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardItem item = new RewardItem() {
            @Override
            public int getAmount() {
                return rewardAmount;
            }

            @Override
            public String getType() {
                // Fixed here; a real ad takes it from its ad unit.
                return "minutes";
            }
        };
        StandInAdServer.show(() -> callback, () -> listener.onUserEarnedReward(item));
    }
}
