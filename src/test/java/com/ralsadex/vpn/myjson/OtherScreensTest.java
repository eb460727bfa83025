/*
 * Opens the app's secondary screens directly and checks each one's job. These cover VIP minutes
 * from the daily gift, the rewarded video and the like button, then the report screen's lookup,
 * flag post and email. They also cover the speed test download, the tester code check and the
 * licence page. Network calls go to a LocalHttps server whose handler shapes every answer, and the
 * tests poll with LocalHttps.waitFor wherever work finishes off the main thread. Expected texts
 * come from the app's string resources.
 */
package com.ralsadex.vpn.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.StandInAdServer;
import com.google.android.material.textfield.TextInputEditText;
import com.ralsadex.vpn.LocalHttps;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.core.ConnectionStatus;
import com.ralsadex.vpn.core.VpnStatus;
import com.ralsadex.vpn.myjson.help.licenses;
import com.ralsadex.vpn.myjson.model.DebugInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

/** Free VIP, report, speed test, tester and licences, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void giftOnceADayAndRewardedVideo() {
        // The balance starts at 10 minutes. The gift makes it 40, the served video 55 and the two
        // like taps 110, so each check builds on the one before.
        SessionManager2 session = new SessionManager2(app);
        session.set_vipmin(10);
        FreeVipActivity vip = Robolectric.buildActivity(FreeVipActivity.class).setup().get();
        TextView balance = vip.findViewById(R.id.drawer_viptime);
        assertEquals(app.getString(R.string.account_type, 10), balance.getText().toString());
        Button gift = vip.findViewById(R.id.giftbutton);
        // The gift adds 30 minutes, shows its message and disables the button. A fresh activity
        // built right after must leave the balance at 40.
        gift.performClick();
        assertEquals(40, session.get_vipmin());
        assertEquals(app.getString(R.string.vip_enabled_newuser, 30), Main7Test.lastDialogMessage());
        assertFalse(gift.isEnabled());
        Robolectric.buildActivity(FreeVipActivity.class).setup();
        assertEquals(40, session.get_vipmin());

        // No ad has been served yet, so the load fails and the button shows the failure text once
        // idling runs the callback.
        Button video = vip.findViewById(R.id.videoview);
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.loading_video_fail), video.getText().toString());

        // The next load succeeds with a 15-minute reward, which is credited after idling.
        StandInAdServer.serveNextAd(15);
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(55, session.get_vipmin());
        assertEquals(app.getString(R.string.vip_enabled, 15), Main7Test.lastDialogMessage());

        // While VpnStatus reports connected, a tap only shows a toast. The finally block resets
        // the static state so that later tests do not start connected.
        VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
        try {
            video.performClick();
            assertEquals(app.getString(R.string.can_not_watch_while_vpn), ShadowToast.getTextOfLatestToast());
        } finally {
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
        }

        // The two taps together add 55 minutes.
        vip.findViewById(R.id.likefacebook).performClick();
        vip.findViewById(R.id.likefacebook).performClick();
        assertEquals(110, session.get_vipmin());
    }

    @Test
    public void reportPostsFlagsToSupportAndEmailsTheText() throws Exception {
        // Every request gets this body, so the country lookup and the bug post both answer 200.
        try (LocalHttps server = new LocalHttps(ex -> LocalHttps.respond(ex, 200, "{\"country\":\"NL\",\"ip\":\"127.0.0.1\"}"))) {
            DebugInfo info = new DebugInfo();
            info.setVpncount(2);
            Intent open = new Intent(app, ReportActivity.class).putExtra("appinfo", info);
            ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, open).setup();
            ReportActivity report = controller.get();
            // Waiting for the lookup's country makes the lookup request 0, so the bug post is
            // request 1.
            LocalHttps.waitFor(() -> report.ip_debug_info.equals("NL"));

            // The flag views are found by tag. Tapping tags 1 and 4 turns on allvpnnotworking and
            // vpnareslow, and the other two flags stay false.
            report.findViewById(R.id.sendetoapi).getRootView().findViewWithTag("1").performClick();
            report.findViewById(R.id.sendetoapi).getRootView().findViewWithTag("4").performClick();
            report.findViewById(R.id.sendetoapi).performClick();
            LocalHttps.waitFor(() -> server.requests.size() == 2);
            String post = server.requests.get(1);
            assertTrue(post, post.startsWith("POST api.appservice.example /bug "));
            assertTrue(post, post.contains("\"allvpnnotworking\":true") && post.contains("\"vpnareslow\":true")
                    && post.contains("\"vpncalls\":false") && post.contains("\"notcountrylist\":false"));

            Toolbar toolbar = report.findViewById(R.id.toolbar);
            // With the feedback field empty, send only shows the need-feedback message.
            toolbar.getMenu().performIdentifierAction(R.id.sendnow, 0);
            assertEquals(app.getString(R.string.need_feedback), Main7Test.lastDialogMessage());

            // Registers an app for a mailto SENDTO intent so the package manager can resolve the
            // email intent.
            ResolveInfo mail = new ResolveInfo();
            mail.activityInfo = new android.content.pm.ActivityInfo();
            mail.activityInfo.packageName = "mail.app";
            mail.activityInfo.name = "Compose";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
            ((TextInputEditText) report.findViewById(R.id.feedback_text)).setText("Nothing connects");
            toolbar.getMenu().performIdentifierAction(R.id.sendnow, 0);
            String text = shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
            // The mail body starts with the typed text, followed by the country line and the
            // DebugInfo as JSON.
            assertTrue(text, text.startsWith("Nothing connects") && text.contains("NL\n") && text.contains("\"vpncount\":2"));
        }
    }

    @Test
    public void speedTestDownloadsAndShowsMbps() throws Exception {
        // The body is sent with its exact length, and the result must read as a whole number of
        // Mbps.
        byte[] file = new byte[2_000_000];
        try (LocalHttps server = new LocalHttps(ex -> {
            ex.sendResponseHeaders(200, file.length);
            try (java.io.OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
        })) {
            SpeedTest test = Robolectric.buildActivity(SpeedTest.class).setup().get();
            Button start = test.findViewById(R.id.start_stop_button);
            start.performClick();
            // The button is disabled while the download runs and enabled again once the result
            // shows.
            assertFalse(start.isEnabled());
            TextView state = test.findViewById(R.id.appstate);
            LocalHttps.waitFor(() -> state.getText().toString().matches("Result \\d+ Mbps"));
            assertTrue(start.isEnabled());
            // The path ends in 10mb.test on the speed-test host, although the local body is only 2
            // MB.
            assertTrue(server.requests.get(0), server.requests.get(0).matches("GET cachefly.cachefly.net \\S*/10mb.test .*"));
            server.close();
            start.performClick(); // nothing answers now: the error gives the button back
            assertFalse(start.isEnabled());
            LocalHttps.waitFor(start::isEnabled);
        }
    }

    @Test
    public void testerCodeIsCheckedSavedAndCleared() throws Exception {
        // A one-element array lets the handler read the current value on each request. Setting it
        // to false later makes the next answer a disabled code.
        String[] enable = {"true"};
        // Only /testsers/ paths get 200; all other paths get 404 with the same body.
        try (LocalHttps server = new LocalHttps(ex -> LocalHttps.respond(ex, ex.getRequestURI().getPath().startsWith("/testsers/") ? 200 : 404, "{\"error\":false,\"code\":\"T-1\",\"email\":\"t@app.example\","
                + "\"ban_note\":\"-\",\"status\":\"ok\",\"enable\":" + enable[0] + "}"))) {
            Testervpn tester = Robolectric.buildActivity(Testervpn.class).setup().get();
            Button save = tester.findViewById(R.id.btn_save);
            // With no code typed, save only shows the need-feedback message and sends nothing, so
            // the check below is request 0.
            save.performClick();
            assertEquals(app.getString(R.string.need_feedback), Main7Test.lastDialogMessage());

            ((TextInputEditText) tester.findViewById(R.id.code_text)).setText("T-1");
            save.performClick();
            SessionManager2 session = new SessionManager2(app);
            // The check is answered off the main thread, and the code and enable flag are saved
            // once the 200 arrives.
            LocalHttps.waitFor(() -> "T-1".equals(session.get_tester_code()));
            assertTrue(session.isTesterEnable());
            assertTrue(server.requests.get(0).startsWith("GET api.appservice.example /testsers/T-1"));
            assertEquals("code is saved", Main7Test.lastDialogMessage());
            // A Main7 started after an earlier run shows Dev Mode in its title while the tester
            // code is enabled.
            app.getSharedPreferences("app_name", 0).edit().putInt("last_version", 1).commit();
            Main7 main = Robolectric.buildActivity(Main7.class).setup().get();
            assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString().endsWith(" - Dev Mode"));

            // Saving again with enable false clears the stored code and disables the remove
            // button.
            enable[0] = "false";
            save.performClick();
            LocalHttps.waitFor(() -> session.get_tester_code() == null);
            assertFalse(tester.findViewById(R.id.btn_remove).isEnabled());
        }
    }

    @Test
    public void licensesShowTheBundledPage() {
        // The licences screen loads the same bundled page as the credits dialog.
        licenses screen = Robolectric.buildActivity(licenses.class).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/full_licenses.html", shadowOf(page).getLastLoadedUrl());
    }
}
