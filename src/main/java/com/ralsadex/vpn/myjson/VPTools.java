/*
 * Static helpers used across the app. They place an adaptive banner ad sized to the screen width,
 * turn a colon-separated host string into a de-duplicated list, build a two-server fallback
 * VpnModel, and turn a Volley error into readable text.
 */
package com.ralsadex.vpn.myjson;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.myjson.model.Vpn;
import com.ralsadex.vpn.myjson.model.VpnModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VPTools {

    static void loadBanner(Context c, Display d, FrameLayout adContainerView) {
        AdView adView = new AdView(c);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is set before loadAd because an AdView needs a size before an ad is requested.
        AdSize adSize = getAdSize(c,d);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    private static AdSize getAdSize(Context c, Display d) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        // Converts the screen width from pixels to dp; for example, 1080 px at density 2.75 gives
        // 392 after truncation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(c, adWidth);
    }

    public static ArrayList<String>  extract_urls(String data){
        ArrayList<String> urls = new ArrayList<>();
        // data must not be null. Splitting "a.example:b.example:a.example:nohost" keeps the two
        // dotted hosts once each; pieces without a dot and empty pieces are dropped.
        String[] hosts=data.split(":");
        if(hosts.length>=1){
            for (String s : hosts) {
                if (s != null && s.length() > 0 && s.contains(".")) urls.add(s);
            }
        }
        // De-duplicating through a HashSet loses the input order, so the returned list's order is
        // unspecified.
        HashSet<String> unique = new HashSet<>(urls);
        urls.clear();
        urls.addAll(unique);
        return  urls;
    }
    /**
     * Builds a fallback model of two fixed servers whose configs come from string resources. Their
     * scores differ by one.
     */
    public static VpnModel backupServer(Context context){
        VpnModel model=new VpnModel();
        List<Vpn> vpns=new ArrayList<>();
        Vpn vpn= new Vpn();
        vpn.addvpn(context.getString(R.string.backupserverstring));
        vpn.setCountryLong("France X");
        vpn.setCountryShort("fr");
        vpn.setIp("203.0.113.10");
        vpn.setLevel(1);
        vpn.setPort("443");
        vpn.setScore(9000229);
        vpn.setVpntype("udp");

        Vpn vpn1= new Vpn();
        vpn1.addvpn(context.getString(R.string.backupserverstring1));
        vpn1.setCountryLong("Amsterdam X");
        vpn1.setCountryShort("nl");
        vpn1.setIp("203.0.113.11");
        vpn1.setLevel(1);
        vpn1.setPort("443");
        vpn1.setScore(9000228);
        vpn1.setVpntype("udp");
        vpns.add(vpn);
        vpns.add(vpn1);
        model.setVpns(vpns);
        return model;
    }



    /**
     * A null error or a missing networkResponse yields a fixed marker. Otherwise the body is
     * decoded as UTF-8, and if that throws (for example on null data), the exception message or a
     * fixed text is returned instead.
     */
    public static String VolleyErrorText(VolleyError error) {
        if (error == null) {
            return "erro_networkResponse";
        }
        if (error.networkResponse == null) {
            return "erro_networkResponse1";
        }
        String rs;
        try {
            rs = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                rs = ex.getMessage();
            } else {
                rs = "null  Exception";
            }
        }
        return rs;
    }




}
