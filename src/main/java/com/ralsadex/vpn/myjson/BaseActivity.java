package com.ralsadex.vpn.myjson;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralsadex.vpn.R;
import com.ralsadex.vpn.myjson.help.Foundgood;
import com.ralsadex.vpn.myjson.model.DebugInfo;
import com.ralsadex.vpn.myjson.model.VpnModel;

import java.util.Locale;

/**
 * What the main screen shares: the session, alerts, flags, web pages, the report screen, the store
 * page and the force update prompt.
 */
public class BaseActivity extends AppCompatActivity {
    public SessionManager2 session;
    /** Set from remote config; while true the update prompt can't be dismissed. */
    public boolean force_update = false;
    public ProgressDialog mProgressDialog;

    public void hideProgressDialog() {
        // Dismissing can throw once the window is gone; that is ignored.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void show_text_to_user_alert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.gift);
        alertDialog.setNegativeButton("ok", null);
        alertDialog.create().show();
    }

    /**
     * The drawable named by the lower-cased country code, or the launcher icon when there is none.
     */
    public int getFlagResource(String country) {
        // Locale.ROOT keeps codes like "IN" from lower-casing to a dotless i under a Turkish
        // locale. getIdentifier gives 0 when no such drawable exists.
        int drawableId = getResources().getIdentifier(country.toLowerCase(Locale.ROOT), "drawable", getPackageName());
        return drawableId != 0 ? drawableId : R.mipmap.ic_launcher;
    }

    /**
     * Shows the page in a WebView inside a dialog, so the user stays in the app.
     */
    public void display_web_url(String url) {
        // The about1 layout must contain a WebView with the id webView.
        View view = getLayoutInflater().inflate(R.layout.about1, null);
        WebView webView = view.findViewById(R.id.webView);
        webView.loadUrl(url);
        new AlertDialog.Builder(this).setView(view).setNegativeButton("ok", null).show();
    }

    /**
     * Opens the report screen with what is known of the app's state.
     */
    public void sendMessages(VpnModel vpnModel, DebugInfo debugInfo, Foundgood foundgood) {
        // A null model counts as zero servers. foundgood and session must not be null.
        debugInfo.setVpncount(vpnModel != null ? vpnModel.size() : 0);
        debugInfo.setFoundgood(foundgood.isFound());
        debugInfo.setVipcount(session.get_vipmin());
        Intent intent = new Intent(this, ReportActivity.class);
        // The filled DebugInfo travels under the extra "appinfo".
        intent.putExtra("appinfo", debugInfo);
        startActivity(intent);
    }

    public void sentinvite() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // Shares this package's store link.
        i.putExtra(Intent.EXTRA_TEXT, "Simple one-click VPN  install now https://play.google.com/store/apps/details?id=" + getPackageName());
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "Share RalsaDex With .."));
    }

    /**
     * The store page of this app; the web page when no store app answers.
     */
    public void updateUs() {
        try {
            // Opens the store app. The fallback runs only when no app handles this scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Asks to update when the latest version code known from remote config is above the installed
     * one; the user may report a problem instead.
     */
    public void force_update_f(VpnModel vpnModel, DebugInfo debugInfo, Foundgood foundgood) {
        int installed;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the installed version, no prompt is shown.
            return;
        }
        // Prompts only when the remote code is strictly higher, e.g. remote 42 against installed
        // 41. Equal means no prompt.
        if (session.get_versioncode() <= installed) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_msg)
                .setCancelable(!force_update)
                .setPositiveButton(R.string.update, (d, w) -> updateUs())
                .setNegativeButton(R.string.report, (d, w) -> sendMessages(vpnModel, debugInfo, foundgood))
                .show();
    }

    /**
     * The type of the active network, or null with a message to the user when there is none.
     */
    public String get_connect_type() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            show_text_to_user_alert(getString(R.string.no_connect));
            return null;
        }
        // E.g. "WIFI" or "MOBILE".
        return info.getTypeName();
    }
}
