/*
 * Runs the VPN path through Main7 with a created OpenVPNService. saveList points a saved server
 * list at a loopback TCP listener, and connect drives the button, LaunchVPN and the service start.
 * The tests wait on VpnStatus levels, log lines and the button's progress. setUp routes Main7's
 * binds to that service and lets VPN preparation pass at once. tearDown stops the VPN and waits
 * for the not-connected level before destroying anything, since VpnStatus is static and shared by
 * all tests.
 */
package com.ralsadex.vpn.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ralsadex.vpn.LaunchVPN;
import com.ralsadex.vpn.LocalHttps;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.VpnProfile;
import com.ralsadex.vpn.core.ConnectionStatus;
import com.ralsadex.vpn.core.OpenVPNService;
import com.ralsadex.vpn.core.Preferences;
import com.ralsadex.vpn.core.ProfileManager;
import com.ralsadex.vpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.ServerSocket;
import java.time.Duration;

/** Pick, connect, disconnect, VIP countdown and OpenVPN mode, through Main7 as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class VpnJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp. Main7 is bound to it, and connect delivers LaunchVPN's start intent to it.
     */
    private ServiceController<OpenVPNService> service;
    private ActivityController<Main7> controller;
    private Main7 main;
    /**
     * A loopback socket on a free port, which the saved list points at. Nothing here accepts on
     * it, and the refused-port test closes it first.
     */
    private ServerSocket listener;

    /** A server list as a previous run saved it, with one server whose config ends in remote. */
    static void saveList(Context c, String remote, int level) {
        // NO_WRAP keeps the base64 text free of line breaks inside the JSON string. The remote is
        // appended after the </ca> line and may be empty.
        String config = "client\ndev tun\n<ca>\nremote 203.0.113.99 1\n</ca>\n" + remote;
        new SessionManager2(c).setvpns("{\"vpns\":[{\"CountryLong:\":\"Local TCP\",\"CountryShort\":\"fr\",\"level\":" + level
                + ",\"score\":5,\"vpntype\":\"tcp\",\"vpn\":[\"" + Base64.encodeToString(config.getBytes(), Base64.NO_WRAP) + "\"]}]}");
        // last_version 1 makes Main7 start as it would after an earlier run.
        c.getSharedPreferences("app_name", 0).edit().putInt("last_version", 1).commit();
    }

    @Before
    public void setUp() throws Exception {
        listener = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        service = Robolectric.buildService(OpenVPNService.class).create();
        // Bind calls for OpenVPNService then receive the binder of the created service, so Main7
        // and the test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.get().onBind(new Intent(OpenVPNService.START_SERVICE)));
        // A null prepare result means VPN permission is already granted, so no consent screen is
        // needed.
        ShadowVpnService.setPrepareResult(null);
    }

    private void start(int port, int level) throws Exception {
        // Builds a TCP remote line for the loopback port.
        start("remote 127.0.0.1 " + port + " tcp\n", level);
    }

    private void start(String remote, int level) throws Exception {
        saveList(app, remote, level);
        controller = Robolectric.buildActivity(Main7.class).setup();
        main = controller.get();
        // Waits until try_index has passed every url, which is when the list fetch has finished
        // trying. The test then works with the list that saveList stored.
        LocalHttps.waitFor(() -> main.try_index >= main.urls.size());
    }

    /** The connect button, then LaunchVPN and the service as the system would run them. */
    private void connect() throws Exception {
        // Clearing first makes getNextStartedService return the start that LaunchVPN makes, not an
        // earlier one.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.flatbut).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LaunchVPN.class, launch).setup();
        // startCommand(0, 1) delivers that start to the same service that Main7 is bound to.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    private static boolean level(ConnectionStatus level) {
        return VpnStatus.getLastLevel() == level;
    }

    /** What Main7's posted state update did to the connect button. */
    private int progress() {
        return ((ActionProcessButton) main.findViewById(R.id.flatbut)).getProgress();
    }

    @After
    public void tearDown() throws Exception {
        // Stops any connection and waits for not connected, so the static level is clean before
        // the next test.
        service.get().stopVPN(false);
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_NOTCONNECTED));
        if (controller != null) controller.pause().stop();
        service.destroy();
        listener.close();
    }

    @Test
    public void pickServerBuildsAndSavesItsProfile() throws Exception {
        start(listener.getLocalPort(), 1);
        // After backupserver(null), selecting entry 1 yields a profile whose server is not the
        // loopback remote. The profile is saved under the files dir as its UUID plus .vp.
        main.backupserver(null);
        main.findViewById(R.id.openlistbtn).performClick();
        main.spin.setSelection(1);
        // Idling runs the spinner's selection callback, which builds and saves the profile.
        shadowOf(Looper.getMainLooper()).idle();
        VpnProfile picked = ProfileManager.getInstance(app).getProfileByName("ralsadex");
        assertEquals("203.0.113.11", picked.mServerName);
        assertTrue(new java.io.File(app.getFilesDir(), picked.getUUIDString() + ".vp").exists());
    }

    @Test
    public void connectShowsCountryThenDisconnectThroughBoundService() throws Exception {
        start(listener.getLocalPort(), 1);
        connect();
        TextView appstate = main.findViewById(R.id.appstate);
        // Once connected, the state text becomes the server's CountryLong value and the log holds
        // a line containing running.
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_CONNECTED) && "Local TCP".contentEquals(appstate.getText()));
        assertTrue(VpnStatus.getLastCleanLogMessage(app).contains("running"));
        main.findViewById(R.id.openlistbtn).performClick();
        // The list button refuses to open while connected.
        assertEquals("can't change vpn while connected", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.flatbut).performClick();
        // A second tap disconnects: the button's progress returns to 0 and lastConnectedProfile is
        // cleared.
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_NOTCONNECTED) && progress() == 0);
        assertNull(Preferences.getDefaultSharedPreferences(app).getString("lastConnectedProfile", null));
    }

    @Test
    public void vipServerWithoutMinutesIsRefused() throws Exception {
        start(listener.getLocalPort(), 2);
        // With zero minutes on a level 2 server, the tap shows the no-VIP message and starts no
        // activity.
        main.session.set_vipmin(0);
        main.findViewById(R.id.flatbut).performClick();
        assertEquals(app.getString(R.string.novip_free), Main7Test.lastDialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectWithAConfigThatFailsToParseLaunchesNothing() throws Exception {
        // An empty remote leaves a config the parser rejects, so the test expects a toast, no
        // launch and progress still at 0.
        start("", 1);
        main.findViewById(R.id.flatbut).performClick();
        assertEquals("ConfigParser Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, progress());
    }

    @Test
    public void refusedPortEndsNotConnectedWithTheReason() throws Exception {
        // The port is freed before start, so the connection is refused and the last clean log
        // message says so.
        int closed = listener.getLocalPort();
        listener.close();
        start(closed, 1);
        connect();
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_NOTCONNECTED)
                && VpnStatus.getLastCleanLogMessage(app).contains("refused") && progress() == 0);
    }

    @Test
    public void vipCountdownUsesMinutesWarnsAndStopsAtZero() throws Exception {
        start(listener.getLocalPort(), 2);
        // With three minutes at connect, the first tick spends one at once (leaving 2). The next
        // tick spends another after a minute (leaving 1) and posts one notification. Two more
        // minutes reach 0 and disconnect.
        main.session.set_vipmin(3);
        connect();
        // Main7 posts its work for a state after the level is set: wait for the first tick itself
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_CONNECTED) && main.session.get_vipmin() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, main.session.get_vipmin());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, main.session.get_vipmin());
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_NOTCONNECTED));
    }

    @Test
    public void changeModeFlipsOvpn3AndTheNextStartUsesThatCore() throws Exception {
        start(listener.getLocalPort(), 1);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // vpnmode flips ovpn3 to false. Reading it with a default of true makes a missing key fail
        // the check, and the next connect logs OpenVPN 2.
        toolbar.getMenu().performIdentifierAction(R.id.vpnmode, 0);
        assertEquals(false, Preferences.getDefaultSharedPreferences(app).getBoolean("ovpn3", true));
        assertEquals(app.getString(R.string.vpn2Enable), Main7Test.lastDialogMessage());
        connect();
        LocalHttps.waitFor(() -> level(ConnectionStatus.LEVEL_CONNECTED));
        assertTrue(VpnStatus.getLastCleanLogMessage(app).contains("OpenVPN 2"));
    }
}
