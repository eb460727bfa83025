/*
 * Stand-in for Google Mobile Ads (no served version has the API that the app calls). There is no
 * ad server here: every load fails with a LoadAdError, unless a test serves one with
 * StandInAdServer.serveNextAd.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Code and domain are dropped here; the real AdError keeps them for getCode and getDomain.
     */
    public AdError(int code, String message, String domain) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
