package com.ralsadex.vpn.myjson.help;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {

    /**
     * The headers sent with every server list request: JSON is asked for and the app names itself.
     */
    public static Map<String, String> makemyheader() {
        // A new map on every call, so a caller may add headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("User-Agent", "ralsadex-vpn");
        headers.put("X-App", "com.ralsadex.vpn");
        return headers;
    }

    /**
     * The installed version as "name (code)", or "unknown" when the package can't be read.
     */
    public static String getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // E.g. "1.2 (12)".
            return String.format("%s (%s)", info.versionName, info.versionCode);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
