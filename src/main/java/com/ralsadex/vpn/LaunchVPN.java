/*
 * Looks up the profile whose UUID arrives in the EXTRA_KEY extra and finishes at once when there
 * is none. Otherwise it gets the user's VPN consent through VpnService.prepare, and only on
 * RESULT_OK starts OpenVPNService with the same UUID extra. It always finishes after that.
 */
package com.ralsadex.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.ralsadex.vpn.core.OpenVPNService;
import com.ralsadex.vpn.core.ProfileManager;

/**
 * Starts the VPN for the profile named by EXTRA_KEY: asks the user's consent for a VPN when the
 * system needs it, then starts OpenVPNService and finishes.
 */
public class LaunchVPN extends Activity {
    /**
     * The one extra name used twice: in the intent that opens this screen, and in the intent to
     * OpenVPNService, which reads it back in onStartCommand.
     */
    public static final String EXTRA_KEY = "com.ralsadex.vpn.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    private VpnProfile mSelectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedProfile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (mSelectedProfile == null) {
            finish();
            return;
        }
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) {
            // A null from prepare means consent was already given, so the result path runs
            // directly with RESULT_OK and both cases share one start routine.
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        } else {
            startActivityForResult(prepare, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.putExtra(EXTRA_KEY, mSelectedProfile.getUUIDString());
            startService(intent);
        }
        // Reached for a refusal or any other request code as well, so the screen never stays open.
        finish();
    }
}
