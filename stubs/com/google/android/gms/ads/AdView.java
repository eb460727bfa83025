/*
 * Stand-in for Google Mobile Ads (no served version has the API that the app calls). There is no
 * ad server here: every load fails with a LoadAdError, unless a test serves one with
 * StandInAdServer.serveNextAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that stays empty: with no ad server no banner ever loads. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
