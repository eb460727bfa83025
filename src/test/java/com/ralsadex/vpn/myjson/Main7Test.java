/*
 * Robolectric tests of the Main7 screen in three cases: no server answers, the saved server list
 * has no servers, and there is no network. The helpers read a spinner row's label and the latest
 * dialog's message.
 */
package com.ralsadex.vpn.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsadex.vpn.LocalHttps;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.myjson.model.Vpn;
import com.ralsadex.vpn.myjson.model.VpnModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Main7Test {

    static String label(Spinner spin, int pos) {
        // Asks the adapter for the row view directly, so no drop-down has to be opened.
        View row = spin.getAdapter().getView(pos, null, spin);
        return ((TextView) row.findViewById(R.id.textView)).getText().toString();
    }

    static String lastDialogMessage() {
        // Only the most recent dialog is read, so any later dialog hides the earlier ones.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void startShowsBackupServersDailyGiftAndNoBanner() throws Exception {
        Main7 main = Robolectric.buildActivity(Main7.class).setup().get();
        // no server answers: after every host failed, the backup servers stay
        LocalHttps.waitFor(() -> main.try_index >= main.urls.size());
        Spinner spin = main.findViewById(R.id.simpleSpinner);
        // Exactly two backup servers are expected, in this order.
        assertEquals(2, spin.getAdapter().getCount());
        assertEquals("France X", label(spin, 0));
        assertEquals("Amsterdam X", label(spin, 1));
        // The message doubles as the assertion text, so a failure shows what the dialog said.
        assertTrue(lastDialogMessage(), lastDialogMessage().contains("30"));
        assertEquals(View.GONE, main.findViewById(R.id.dev_msg).getVisibility());
    }

    @Test
    public void savedListWithoutServersFallsBackToBackupAndTakesAnAddedServer() throws Exception {
        // Saves a list that has only a ca field and no servers before the screen starts.
        new SessionManager2(RuntimeEnvironment.getApplication()).setvpns("{\"ca\":\"-\"}");
        // Stores last_version as 1 in the app_name preferences before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_name", 0).edit().putInt("last_version", 1).commit();
        Main7 main = Robolectric.buildActivity(Main7.class).setup().get();
        LocalHttps.waitFor(() -> main.try_index >= main.urls.size());
        assertEquals("Amsterdam X", label(main.findViewById(R.id.simpleSpinner), 1));
        // An empty JSON object still parses into a model that addvpn can grow, giving size 1.
        VpnModel model = new Gson().fromJson("{}", VpnModel.class);
        model.addvpn(new Vpn());
        assertEquals(1, model.size());
    }

    @Test
    public void startWithoutNetworkTellsTheUser() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Removes the active network so that starting the screen meets no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main7 main = Robolectric.buildActivity(Main7.class).setup().get();
        String noConnect = main.getString(R.string.no_connect);
        // Searches every shown dialog, not just the latest, since another dialog may open after
        // the no_connect alert.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                noConnect.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())));
    }
}
