/*
 * Builds Main7 under Robolectric and checks the jobs on its main screen. These are the server list
 * fetch with fallback to the next host, the sorted spinner, the drawer and toolbar items, the
 * developer banner, the force-update prompt and the rating prompt. Each test builds a fresh
 * activity and reads results through shadows of the application, the main looper and the shown
 * dialogs.
 */
package com.ralsadex.vpn.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ralsadex.vpn.LocalHttps;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.myjson.model.DebugInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** The main screen's jobs: server list, drawer, menu, start-up message, force update and rating. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Main7 reads the preferences written through this application, and its shadow records the
     * activities Main7 starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Three servers out of score order (3, 90, 40), with levels 0, 1 and 2 and a cc code of DE.
     * The key CountryLong: has a trailing colon, and the spinner labels the test expects come from
     * its values.
     */
    private static final String LIST = "{\"cc\":{\"cc\":\"DE\"},\"vpns\":["
            + "{\"CountryLong:\":\"Low\",\"CountryShort\":\"fr\",\"score\":3,\"level\":0,\"vpn\":[\"eA==\"]},"
            + "{\"CountryLong:\":\"High\",\"CountryShort\":\"zz\",\"score\":90,\"level\":1,\"vpn\":[\"eA==\"]},"
            + "{\"CountryLong:\":\"Mid\",\"CountryShort\":\"fr\",\"score\":40,\"level\":2,\"vpn\":[\"eA==\"]}]}";

    /**
     * Puts last_version 1 into the app_name preferences before setup, so Main7 starts as it would
     * after an earlier run.
     */
    private Main7 startAfterEarlierRun() {
        app.getSharedPreferences("app_name", 0).edit().putInt("last_version", 1).commit();
        return Robolectric.buildActivity(Main7.class).setup().get();
    }

    /**
     * Gives false when the dialog has no appcompat title view, so untitled dialogs are skipped
     * instead of failing the match.
     */
    private static boolean titled(Dialog d, int title) {
        TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return t != null && d.getContext().getString(title).contentEquals(t.getText());
    }

    @Test
    public void firstHostFailsSecondServesTheListSortedThenRefreshFetchesAgain() throws Exception {
        // Counts only /v3list requests. The first gets 500 and every later one gets 200 with LIST,
        // so the first host fails and the second one serves the list.
        AtomicInteger calls = new AtomicInteger();
        try (LocalHttps server = new LocalHttps(ex -> {
            if (!ex.getRequestURI().getPath().equals("/v3list")) LocalHttps.respond(ex, 404, "{}");
            else LocalHttps.respond(ex, calls.getAndIncrement() == 0 ? 500 : 200, LIST);
        })) {
            Main7 main = Robolectric.buildActivity(Main7.class).setup().get();
            // The fetch runs off the main thread. The test treats two calls with try_index back at
            // -1 as the fetch being done.
            LocalHttps.waitFor(() -> main.try_index == -1 && calls.get() == 2);
            // Requests are recorded as method, host, then path and query, so each check also pins
            // which entry of urls was asked.
            assertTrue(server.requests.get(0).startsWith("GET " + main.urls.get(0) + " /v3list?code=null&currentversion=1"));
            assertTrue(server.requests.get(1).startsWith("GET " + main.urls.get(1) + " /v3list?"));
            Spinner spin = main.findViewById(R.id.simpleSpinner);
            // The spinner is sorted by score (90, 40, then 3), whatever the country code or level.
            assertEquals(3, spin.getAdapter().getCount());
            assertEquals("High", Main7Test.label(spin, 0));
            assertEquals("Mid", Main7Test.label(spin, 1));
            assertEquals("Low", Main7Test.label(spin, 2));
            assertTrue(main.session.getvpn().contains("\"High\""));
            assertEquals("DE", main.session.get_user_cc2());

            Toolbar toolbar = main.findViewById(R.id.toolbar);
            // Refresh starts again from the first host. calls is already 2, so this third call
            // gets 200 and no fallback follows.
            toolbar.getMenu().performIdentifierAction(R.id.refresh, 0);
            LocalHttps.waitFor(() -> calls.get() == 3 && main.try_index == -1);
            assertTrue(server.requests.get(2).startsWith("GET " + main.urls.get(0) + " /v3list?"));
        }
    }

    @Test
    public void drawerAndMenuOpenTheirScreens() throws Exception {
        Main7 main = Robolectric.buildActivity(Main7.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The DebugInfo extra carries the vpn count, the found-good flag and the VIP count that
        // Main7 holds at this point.
        nav.getMenu().performIdentifierAction(R.id.drawer_contact_us, 0);
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        DebugInfo info = (DebugInfo) report.getSerializableExtra("appinfo");
        assertEquals(Integer.valueOf(2), info.getVpncount());
        assertEquals(Boolean.FALSE, info.getFoundgood());
        assertEquals("30", info.getVipcount());

        nav.getMenu().performIdentifierAction(R.id.drawer_credits, 0);
        // The credits dialog loads the bundled page, and reading the asset proves it is packaged.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/full_licenses.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(app.getAssets().open("full_licenses.html").readAllBytes()).contains("Volley"));

        nav.getMenu().performIdentifierAction(R.id.drawer_dev_test, 0);
        assertEquals(Testervpn.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.drawer_invite, 0);
        // Invite starts a chooser, so the share intent is read from the chooser's EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ralsadex.vpn"));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menutestspeed, 0);
        assertEquals(SpeedTest.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.freevip, 0);
        assertEquals(FreeVipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The drawer slides open only as frames are computed, so 60 steps of 16 ms give the slide
        // about 960 ms.
        shadowOf(main).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 60; frame++) { // nothing draws here: run the slide's frames
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void developerMessageShowsWithColonsAsLineBreaks() {
        // Saved before the activity starts, so Main7 reads it during setup and turns each colon
        // into a line break.
        new SessionManager2(app).set_msg("Maintenance tonight:Use backup");
        Main7 main = startAfterEarlierRun();
        TextView banner = main.findViewById(R.id.dev_msg);
        assertEquals("Maintenance tonight\nUse backup", banner.getText().toString());
    }

    @Test
    public void forceUpdateAsksOnlyWhenTheStoredVersionIsHigher() {
        // Version 1 is not above the currentversion 1 the app sends, so no prompt shows. Version 5
        // is above it and must prompt.
        new SessionManager2(app).set_versioncode(1);
        startAfterEarlierRun();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> titled(d, R.string.update_title)));

        new SessionManager2(app).set_versioncode(5);
        startAfterEarlierRun();
        // The dialogs from the first start are still listed, so the update prompt is found by its
        // title.
        Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> titled(d, R.string.update_title)).findFirst().get();
        ((androidx.appcompat.app.AlertDialog) update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click arrives through the main looper, so idling runs it before the store
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ralsadex.vpn", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void lowRatingAfterThirtyStartsOpensTheReport() {
        // With 29 starts stored, FiveStarsDialog.showAfter counts this start as 30 and shows the
        // rating dialog.
        app.getSharedPreferences("fivestars", 0).edit().putInt("numOfAccess", 29).commit();
        Robolectric.buildActivity(Main7.class).setup();
        // FiveStarsDialog builds a platform AlertDialog, not an appcompat one. Its layout holds
        // the text at index 0 and the RatingBar at index 1. A rating of 2 stars takes the negative
        // path, which opens ReportActivity.
        AlertDialog rating = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        ((RatingBar) ((ViewGroup) shadowOf(rating).getView()).getChildAt(1)).setRating(2);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
