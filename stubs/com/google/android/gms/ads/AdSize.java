/*
 * Stand-in for Google Mobile Ads (no served version has the API that the app calls). There is no
 * ad server here: every load fails with a LoadAdError, unless a test serves one with
 * StandInAdServer.serveNextAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {
    }

    /** No banner ever loads here, so the size is not kept. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
