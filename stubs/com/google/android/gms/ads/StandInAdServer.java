/*
 * Stand-in for Google Mobile Ads (no served version has the API that the app calls). There is no
 * ad server here: every load fails with a LoadAdError, unless a test serves one with
 * StandInAdServer.serveNextAd.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** The stand-in's ad source: it serves nothing unless a test asks it to serve the next load. */
public final class StandInAdServer {
    private static Integer nextRewardAmount;

    private StandInAdServer() {
    }

    /** For tests only: the next load of any ad succeeds; a rewarded ad then gives this amount. */
    public static synchronized void serveNextAd(int rewardAmount) {
        nextRewardAmount = rewardAmount;
    }

    /** The served reward amount, or null when no ad is served. */
    private static synchronized Integer takeServedAd() {
        Integer amount = nextRewardAmount;
        nextRewardAmount = null;
        return amount;
    }

    /** Answers a load on the main thread, as the real SDK does. */
    public static <T> void load(AdLoadCallback<T> callback, java.util.function.Function<Integer, T> make) {
        Integer amount = takeServedAd();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (amount == null) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No ad config.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(make.apply(amount));
            }
        });
    }

    /** Shows an ad on the main thread: shown, then the reward if there is one, then dismissed. */
    public static void show(java.util.function.Supplier<FullScreenContentCallback> callback, Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback.get();
            if (cb != null) cb.onAdShowedFullScreenContent();
            if (reward != null) reward.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
