package com.ralsadex.vpn.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /** The app's settings, such as "ovpn3", that the screens and the service share. */
    public static SharedPreferences getDefaultSharedPreferences(Context c) {
        // The same file name the framework uses for default preferences: package name plus
        // "_preferences".
        return c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
