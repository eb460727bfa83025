/*
 * onStartCommand resolves the profile from the UUID extra, stops any engine already running, then
 * builds an OpenVpnEngine for the profile's server, port and transport and runs it on a new
 * thread. The engine reports events to EngineListener, which turns them into VpnStatus states and,
 * on connect, records the profile through ProfileManager. Screens that bind with the START_SERVICE
 * action get mBinder, whose stopVPN calls the service's own; any other bind goes to VpnService.
 * engine and engineThread are the state that start, stop and destroy share.
 */
package com.ralsadex.vpn.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;

import com.ralsadex.vpn.LaunchVPN;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.VpnProfile;

import net.alrolin.ovpn3.OpenVpnEngine;

/**
 * Runs the OpenVPN engine for one profile on its own thread and passes its states on to VpnStatus.
 * Bound with START_SERVICE it hands out the control interface; otherwise it binds as a VpnService.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "com.ralsadex.vpn.START_SERVICE";
    public static final String NOTIFICATION_CHANNEL_USERREQ_ID = "openvpn_userreq";

    private OpenVpnEngine engine;
    private Thread engineThread;

    /**
     * The Stub attaches itself under its descriptor, so asInterface hands a bound screen this
     * object and stopVPN is a plain call into the service.
     */
    private final IBinder mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8 (API 26), so earlier versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_USERREQ_ID,
                    "VPN session", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) return mBinder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown UUID ends this start request without touching a running
        // engine. stopSelf(startId) stops the service only if no later start has arrived.
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Stops any running engine first, so at most one engine runs before the new one starts.
        stopVPN(true);
        // The "ovpn3" setting counts as true when it is unset, and it goes to the engine as its
        // first argument.
        boolean ovpn3 = Preferences.getDefaultSharedPreferences(this).getBoolean("ovpn3", true);
        OpenVpnEngine newEngine = new OpenVpnEngine(ovpn3, profile.mServerName, profile.mServerPort, profile.mUseUdp,
                new EngineListener(profile));
        // Published before the thread starts, so this START state cannot arrive after the engine's
        // own first events.
        VpnStatus.updateStateString("START", newEngine.coreName(), R.string.state_connecting, ConnectionStatus.LEVEL_START);
        engine = newEngine;
        // The engine runs on its own thread, so onStartCommand returns without waiting for it.
        engineThread = new Thread(newEngine::run, "OpenVPNEngine");
        engineThread.start();
        return START_NOT_STICKY;
    }

    /** Stops the running engine and waits briefly for it to end; false when none runs. */
    public boolean stopVPN(boolean replaceConnection) {
        if (engine == null) return false;
        engine.stop();
        try {
            // Waits at most 2 s for the engine thread to end. An interrupt during the wait is put
            // back on the current thread rather than lost.
            engineThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        engine = null;
        return true;
    }

    @Override
    public void onDestroy() {
        stopVPN(false);
        super.onDestroy();
    }

    private class EngineListener implements OpenVpnEngine.EventListener {
        private final VpnProfile profile;
        /**
         * Holds the last ERROR info, shown as the detail of the NOPROCESS state on DISCONNECTED.
         * It stays empty when no error was reported.
         */
        private String error = "";

        EngineListener(VpnProfile profile) {
            this.profile = profile;
        }

        @Override
        public void onEvent(String name, String info) {
            switch (name) {
                case "CONNECTED":
                    ProfileManager.setConnectedVpnProfile(OpenVPNService.this, profile);
                    VpnStatus.updateStateString(name, info, R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
                    VpnStatus.setConnectedVPN(profile.getUUIDString());
                    break;
                case "ERROR":
                    error = info;
                    break;
                case "DISCONNECTED":
                    VpnStatus.updateStateString("NOPROCESS", error, R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
                    break;
                default:
                    // Any other event name counts as still connecting and is passed on together
                    // with its info.
                    VpnStatus.updateStateString(name, info, R.string.state_connecting, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            }
        }
    }
}
