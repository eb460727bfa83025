/*
 * Activity that shows the bundled license page in a WebView inside the about1 layout.
 */
package com.ralsadex.vpn.myjson.help;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsadex.vpn.R;

public class licenses extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about1);



        WebView webView = findViewById(R.id.webView);
        // The android_asset path reads from the app's packaged assets folder, not from device
        // storage.
        webView.loadUrl("file:///android_asset/full_licenses.html");

    }

}
