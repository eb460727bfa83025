/*
 * Main VPN screen: it fetches a server list, builds an OpenVPN profile from the chosen server's
 * Base64 config, and starts or stops the tunnel. askurl_V2 tries each config URL in turn and falls
 * back to the cached list (restoreVPN) and then the bundled backup list (backupserver). The
 * spinner, VpnListData, profile and vpn are the shared state: Create_profile turns a spinner
 * position into a saved profile and sets vpn, and buttonfun launches that profile or stops the
 * running one. VpnStatus callbacks reach updateState, which updates the UI, may show an
 * interstitial and starts a per-minute countdown that spends the user's VIP minutes. onResume
 * binds OpenVPNService and onPause unbinds it, so StopVPN can reach the service only while the
 * screen is in the foreground.
 */
package com.ralsadex.vpn.myjson;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;
import angtrim.com.fivestarslibrary.ReviewListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dd.processbutton.iml.ActionProcessButton;
import com.ralsadex.vpn.LaunchVPN;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.VpnProfile;
import com.ralsadex.vpn.core.ConfigParser;
import com.ralsadex.vpn.core.ConnectionStatus;
import com.ralsadex.vpn.core.IOpenVPNServiceInternal;
import com.ralsadex.vpn.core.OpenVPNService;
import com.ralsadex.vpn.core.Preferences;
import com.ralsadex.vpn.core.ProfileManager;
import com.ralsadex.vpn.core.VpnStatus;
import com.ralsadex.vpn.myjson.appconfig.StaticTxt;
import com.ralsadex.vpn.myjson.help.Foundgood;
import com.ralsadex.vpn.myjson.help.AppInfo;
import com.ralsadex.vpn.myjson.model.DebugInfo;
import com.ralsadex.vpn.myjson.model.Vpn;
import com.ralsadex.vpn.myjson.model.VpnModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements StateListener so updateState receives every connection state change while registered,
 * and the two review listeners so the rating dialog can report back.
 */
public class Main7 extends BaseActivity implements VpnStatus.StateListener, NegativeReviewListener, ReviewListener {
    private static final String TAG = "Main7";
    /**
     * Loaded only once in onCreate and set to null once shown, so at most one interstitial shows
     * per activity instance; showfullad does nothing while it is null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Flag with a listener. onCreate sets it false, and a successful list fetch sets it true,
     * which (through the listener in SetupListeners) hides the progress dialog, resets try_index
     * and cancels pending "testing" requests.
     */
    private final Foundgood foundgood = new Foundgood();
    private CustomAdapterSpinner6 customAdapter;
    private Context context;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Volley response caching for list requests; false until the remote config fetch completes and
     * overrides it.
     */
    private boolean shouldcache = false;
    private boolean enablefullads = true;
    /**
     * Minimum gap in seconds between interstitials, compared with epoch seconds in showfullad;
     * remote config can replace the default of 900.
     */
    int time_between_Ad = 900;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    RequestQueue requestQueue;
    FirebaseAnalytics mFirebaseAnalytics;
    CountDownTimer countdownTimer;
    /**
     * Set true on the first tick and false only in onFinish; cancel() leaves it true, so
     * StartVipTimer then cancels before restarting, which is harmless.
     */
    boolean CountdownisRunning = false;
    boolean remoteConfigOne = false;
    /**
     * Last id used by show_notif_alert, a random value from 20 to 80; -1 until a notification is
     * posted.
     */
    int notification_id = -1;
    /**
     * Host of the URL currently being tried; askurl_V2 overwrites it on every attempt.
     */
    String mainurl = "server.example";
    /**
     * Spinner selections build a profile only while this is true. Only openvpnlist sets it, and
     * Create_profile clears it, so selection callbacks not started by the user leave the current
     * profile alone.
     */
    public boolean can_make_profile = false;
    /**
     * Index into urls of the last attempted URL; -1 means the next askurl_V2 call starts at the
     * first URL.
     */
    int try_index = -1;
    ArrayList<String> urls = new ArrayList<>();

    private DebugInfo debugInfo;

    /**
     * String.valueOf turns a null installer into the text "null", which is sent as is in the list
     * request.
     */
    String InstallerPackageName = "null";

    /**
     * Static copy of the package name set in onCreate, sent as the app parameter of the list
     * request.
     */
    public static String PACKAGE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main6);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        PACKAGE_NAME = getApplicationContext().getPackageName();
        // getInstallerPackageName can return null, for example for sideloaded installs;
        // String.valueOf keeps this from throwing.
        InstallerPackageName = String.valueOf(context.getPackageManager().getInstallerPackageName(context.getPackageName()));

        // The session must exist before anything below, because almost every later step reads or
        // writes it. The URL list comes from what a previous RemoteConfig run stored.
        session = new SessionManager2(activity);
        urls = VPTools.extract_urls(session.get_configurls());
        prefs = Preferences.getDefaultSharedPreferences(context);
        editor = prefs.edit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24px);
        }
        adContainerView = findViewById(R.id.ad_view_container);
        dev_msg = findViewById(R.id.dev_msg);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        spinnerCard = findViewById(R.id.spinnerCard);
        MainButton = findViewById(R.id.flatbut);
        statusCard = findViewById(R.id.statusCard);
        appstate = findViewById(R.id.appstate);
        spin = findViewById(R.id.simpleSpinner);
        openlistbtn = findViewById(R.id.openlistbtn);
        vpnflag = findViewById(R.id.vpnflag);
        vpnflag.setVisibility(View.INVISIBLE);

        // A selection rebuilds the profile only after the user opened the list through
        // openvpnlist; the flag button is refreshed on every selection.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                Log.v(TAG, String.format("TTTT %s create  ", VpnListData.get(spin.getSelectedItemPosition()).getIp()));
                if (can_make_profile) Create_profile(spin.getSelectedItemPosition());
                update_vpn_flag_btn();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });//end onclick
        get_connect_type();
        requestQueue = Volley.newRequestQueue(context);
        // Starts "not found" so the first successful fetch fires the listener's reset and cancel
        // logic.
        foundgood.setFound(false);//used in cancel in progress
        profile = null;
        VpnListData = null;
        debugInfo = new DebugInfo();

        // Runs after the session is created, since it may clear it, and before addfreevip and the
        // uuid check, so those see the session as clearData left it.
        clearData();

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous: the ad is stored only when loading succeeds, which may be
            // after the first connection.
            InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    Log.i(TAG, "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(TAG, loadAdError.getMessage());
                    mInterstitialAd = null;
                }
            });

        } catch (Exception e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        }

        // SetupListeners runs before restoreVPN and askurl_V2 so the foundgood listener and the
        // countdown timer exist before a fetch can succeed or a connection can report
        // LEVEL_CONNECTED.
        SetupListeners();
        RemoteConfig();
        try {
            // Rating prompt; a negative review calls onNegativeReview, which opens the contact
            // message flow.
            new FiveStarsDialog(this, "support@app.example")
                    .setRateText(getString(R.string.you_like_app))
                    .setTitle(getString(R.string.feedback))
                    .setForceMode(false)
                    .setUpperBound(5)
                    .setNegativeReviewListener(this)
                    .setReviewListener(this)
                    .showAfter(30);
        } catch (Exception e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        }
        // On the very first launch the OpenVPN 3 mode preference is explicitly stored as enabled.
        if (session.firstTime()) {
            editor.putBoolean("ovpn3", true);
            editor.apply();
            session.setfirstTime(false);
        }
        addfreevip();
        // A uuid is made once and kept. It is sent with every list request and written into each
        // generated profile config.
        if (session.getuuid().equals("---"))
            session.setuuid(UUID.randomUUID().toString());

        VPTools.loadBanner(context, getWindowManager().getDefaultDisplay(), adContainerView);
        show_dev_msg();
        // The cached or backup list is shown at once, and askurl_V2 then tries to replace it with
        // a fresh list from the network.
        restoreVPN();
        askurl_V2();
    }

    /**
     * Posts a warning on the "openvpn_userreq" channel that removes itself after one minute; the
     * countdown timer calls it when two VIP minutes remain.
     */
    public void show_notif_alert() {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "openvpn_userreq")
                    .setSmallIcon(R.drawable.fire)
                    .setContentTitle("VIP VPN session disconnect in 2 min ")
                    .setContentText("use free or add more VIP")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSilent(false)
                    .setTimeoutAfter(StaticTxt.ONE_MINUTES_IN_MIllIS)
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // nextInt(61) gives 0 to 60, so ids fall in 20 to 80 and each alert may replace or sit
            // beside an earlier one.
            notification_id = new Random().nextInt(61) + 20;
            notificationManager.notify(notification_id, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the developer message when there is no session, no message, the placeholder "-", or
     * the show flag is off. Colons become line breaks, so "a:b" shows as two lines.
     */
    void show_dev_msg() {
        if (session == null || session.get_msg() == null || session.get_msg().equals("-") || session.get_msg_show() == false) {
            dev_msg.setText("");
            dev_msg.setVisibility(View.GONE);
        } else {
            dev_msg.setVisibility(View.VISIBLE);
            dev_msg.setText(session.get_msg().replace(":", "\n"));
        }
    }

    /**
     * Wires the drawer, the main button, the foundgood listener and the VIP countdown. A failure
     * is logged to analytics with the device uuid.
     */
    public void SetupListeners() {
        try {


            navigationView.setNavigationItemSelectedListener(
                    menuItem -> {
                        mDrawerLayout.closeDrawers();
                        int id = menuItem.getItemId();
                        if (id == R.id.drawer_credits)
                            display_web_url("file:///android_asset/full_licenses.html");
                        else if (id == R.id.drawer_policy)
                            display_web_url("https://app.example/privacy-policy.html");
                        else if (id == R.id.drawer_contact_us) {
                            // Passes the current list, debug info and fetch state so the contact
                            // message can include them.
                            sendMessages(VpnListData, debugInfo, foundgood);
                        } else if (id == R.id.drawer_testspeed) {
                            startActivity(new Intent(context, SpeedTest.class));
                        } else if (id == R.id.drawer_invite) {
                            sentinvite();
                        } else if (id == R.id.drawer_rate) {
                            updateUs();
                        } else if (id == R.id.drawer_fix_no_vpn) {
                            restoreVPN();
                        } else if (id == R.id.drawer_dev_test) {
                            startActivity(new Intent(context, Testervpn.class));
                        }
                        return true;
                    });

            MainButton.setOnClickListener(view -> buttonfun());

            force_update_f(VpnListData, debugInfo, foundgood);
            // Fires whenever the found flag changes; it acts only on success, where it stops
            // further URL attempts by cancelling all requests tagged "testing".
            foundgood.setListener(() -> {
                if (foundgood.isFound()) {
                    try_index = -1;//reset try counter
                    hideProgressDialog();
                    if (Main7.this.requestQueue != null) {
                        Main7.this.requestQueue.cancelAll("testing");
                    }
                }
            });

            // Ticks once per ONE_MINUTES_IN_MIllIS, and the total length is
            // MAX_VPN_SESSION_TIME_MINUTES*60 of those intervals. CountDownTimer fires its first
            // tick at once when started, so a minute is charged immediately.
            countdownTimer = new CountDownTimer((StaticTxt.MAX_VPN_SESSION_TIME_MINUTES * 60L) * StaticTxt.ONE_MINUTES_IN_MIllIS, StaticTxt.ONE_MINUTES_IN_MIllIS) {
                @Override
                public void onTick(long l) {
                    CountdownisRunning = true;
                    // alert user here.
                    if (vpn != null && session.get_vipmin() == 2 && vpn.getLevel() == 2) {
                        Log.v(TAG, "remove notify 2 ");
                        Main7.this.show_notif_alert();
                    }
                    // Only level 2 servers spend minutes; free servers let the timer run without
                    // touching the balance.
                    if (vpn != null && vpn.getLevel() == 2 && session.get_vipmin() > 0) {
                        session.set_vipmin(session.get_vipmin() - 1);
                        Log.v(TAG, "remove one min " + session.get_vipmin());
                    } else if (session.get_vipmin() <= 0 && vpn != null && vpn.getLevel() == 2) {//level 2 is vip pnly
                        session.set_vipmin(0);
                        Main7.this.StopVPN();
                        countdownTimer.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    CountdownisRunning = false;
                    Main7.this.StopVPN();
                }
            };


        } catch (Exception e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
            Bundle params = new Bundle();
            params.putString("device_id", session.getuuid());
            params.putString("exception", "MA9" + e);
            mFirebaseAnalytics.logEvent("SetupListeneres_error", params);
        }
    }

    /**
     * Fetches remote config asynchronously, respecting the minimum fetch interval and falling back
     * to the XML defaults. The completion handler copies values into the session and fields
     * whether or not the fetch succeeded, so defaults or earlier activated values are used on
     * failure.
     */
    public void RemoteConfig() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(StaticTxt.cacheExpiration.intValue())
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.defaults_remote_config);
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        remoteConfigOne = true;
                    } else {
                        Log.v(TAG, "Config params faild: ");
                    }
                    // v2_urls feeds the URL list the next time onCreate runs: this start has
                    // already read the list before this fetch finishes.
                    session.set_configurls(mFirebaseRemoteConfig.getString("v2_urls"));
                    session.set_msg(mFirebaseRemoteConfig.getString("v2_msg"));
                    session.set_msg_show(mFirebaseRemoteConfig.getBoolean("v2_msg_show"));
                    session.set_configTime(mFirebaseRemoteConfig.getLong("mytime"));
                    shouldcache = mFirebaseRemoteConfig.getBoolean("v2_shouldcache");
                    enablefullads = mFirebaseRemoteConfig.getBoolean("v2_fulladmob");
                    force_update = mFirebaseRemoteConfig.getBoolean("force_update");
                    // Integer.parseInt needs a plain integer string. Because it runs before
                    // set_versioncode, a non-integer value throws here and the version code is not
                    // stored.
                    time_between_Ad = Integer.parseInt(mFirebaseRemoteConfig.getString("time_between_Ad"));
                    session.set_versioncode((int) mFirebaseRemoteConfig.getLong("lastapknumber"));
                }
            });
        } catch (Exception e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Rebuilds the list from the JSON cached by the last successful fetch, sorted by score. With
     * no cache, or an empty list, it falls back to the bundled backup servers.
     */
    public void restoreVPN() {
        Gson gson = new Gson();
        Log.v(TAG, "restoreVPN");
        VpnModel vpnModel = gson.fromJson(session.getvpn(), VpnModel.class);
        debugInfo.setRestore(true);
        if (vpnModel != null && vpnModel.getVpns().size() > 0) {
            List<Vpn> vpns = vpnModel.getVpns();
            // Sorts by score, highest first. Scores are truncated with intValue, so 7.9 and 7.1
            // compare equal and, since Collections.sort is stable, keep their cached order.
            Collections.sort(vpns, (o1, o2) -> Double.compare(o2.getScore().intValue(), o1.getScore().intValue()));
            vpnModel.setVpns(vpns);
            VpnListData = vpnModel;

            if (VpnListData.size() > 0) {
                CustomAdapterSpinner6 adapter = new CustomAdapterSpinner6(getApplicationContext(), VpnListData);
                adapter.notifyDataSetChanged();
                spin.setAdapter(adapter);
                update_vpn_flag_btn();
            }
            debugInfo.addError("found so data to restore ");
        } else {
            backupserver(null);
            debugInfo.addError("no data to restore");
        }
        try {
            mFirebaseAnalytics.logEvent("restorevpn", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While connected it shows the flag of the connected server, otherwise the flag of the
     * spinner's current entry. Failures such as an empty list are only logged.
     */
    public void update_vpn_flag_btn() {
        try {
            if (VpnStatus.isVPNActive()) {
                openlistbtn.setImageResource(getFlagResource(vpn.getCountryShort()));
            } else {
                openlistbtn.setImageResource(getFlagResource(VpnListData.get(spin.getSelectedItemPosition()).getCountryShort()));
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
    }


    /**
     * The View parameter is unused, so the method can also serve as a layout onClick handler. The
     * shown list is replaced only when the backup list is not empty.
     */
    public void backupserver(View view) {//use onclick for debug
        VpnModel vpnModel = VPTools.backupServer(this);

        if (vpnModel.size() > 0) {
            VpnListData = vpnModel;
            CustomAdapterSpinner6 adapter = new CustomAdapterSpinner6(getApplicationContext(), VpnListData);
            adapter.notifyDataSetChanged();
            spin.setAdapter(adapter);
            update_vpn_flag_btn();
        }
    }

    /**
     * Tries config URLs one at a time: each call moves try_index forward and the request's success
     * or error handler calls back in for the next URL. Example with urls [a,b]: a fails (index 0),
     * b fails (index 1), and the next call reaches index 2, stops and restores only if no list is
     * shown. try_index then stays 2, so later calls return at once until refresh or a success
     * resets it to -1.
     */
    public void askurl_V2() {
        String cc = session.get_tester_code();
        int versioncode = 0;
        try {
            versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try_index++;
        if (try_index >= urls.size()) {//exhausted url list
            if (VpnListData == null || VpnListData.size() < 1) {
                restoreVPN();
            }
            return;
        }

        mainurl = urls.get(try_index);
        // Only the tester code is URL-encoded; the other values are inserted as they are.
        final String myurl = String.format("https://%s/v3list?code=%s&currentversion=%s&cc=%s&uuid=%s&app=%s&vip=%s&installer=%s",
                mainurl, Uri.encode(cc), versioncode, session.get_user_cc2(), session.getuuid(), PACKAGE_NAME, session.get_vipmin(), InstallerPackageName);


        try {
            JsonObjectRequest objectRequest = new JsonObjectRequest(myurl, null, response -> {
                hideProgressDialog();
                // Updates the stored country code from the response before parsing it, even if the
                // server list in it turns out empty.
                update_session_cc(response);
                Gson gson = new Gson();
                VpnModel parsed = gson.fromJson(response.toString(), VpnModel.class);
                // A response counts as success only if it parses into a non-empty VpnModel. An
                // empty or unparsable body falls through to the next URL and keeps the list shown.
                if (parsed != null && parsed.size() > 0) {//sucess case
                    VpnListData = parsed;
                    foundgood.setFound(true);
                    // The list is cached before sorting; restoreVPN sorts again on load, so cached
                    // order does not matter.
                    session.setvpns(gson.toJson(VpnListData));
                    List<Vpn> vpns = VpnListData.getVpns();
                    Collections.sort(vpns, (o1, o2) -> Double.compare(o2.getScore().intValue(), o1.getScore().intValue()));
                    VpnListData.setVpns(vpns);
                    if (VpnListData != null && VpnListData.size() > 0) {
                        customAdapter = new CustomAdapterSpinner6(getApplicationContext(), VpnListData);
                        customAdapter.notifyDataSetChanged();
                        spin.setAdapter(customAdapter);
                        update_vpn_flag_btn();
                        debugInfo.setRestore(false);
                        mFirebaseAnalytics.logEvent("prossesvpn", null);
                        // Resets so a later refresh starts again from the first URL.
                        try_index = -1;
                        return;
                    }
                }
                askurl_V2();
            }, error -> {
                // Any network or HTTP error simply advances to the next URL.
                askurl_V2();
                Log.v(TAG, myurl + " erro: " + VPTools.VolleyErrorText(error));

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every list request carries the custom headers from AppInfo.
                    return AppInfo.makemyheader();
                }
            };
            objectRequest.setShouldCache(shouldcache);
            // 4 second timeout, one retry and a backoff multiplier of 1, so a dead URL costs about
            // 8 seconds before the next is tried.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1));
            // This tag lets the foundgood listener cancel every outstanding list request at once.
            objectRequest.setTag("testing");
            requestQueue.add(objectRequest);


        } catch (Exception e) {
            // If the request could not even be built or queued, the user is told and the next URL
            // is tried at once.
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_LONG).show();
            Log.v(TAG, String.valueOf(e.getMessage()));
            askurl_V2();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aboutx, menu);
        return true;
    }

    /**
     * Home opens the drawer. Refresh resets try_index so the URL sequence starts over; calling
     * askurl_V2 without the reset could return at once after the list was used up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            } else if (id == R.id.refresh) {
                try_index = -1;//reset try counter
                askurl_V2();
                return true;
            } else if (id == R.id.menutestspeed) {
                startActivity(new Intent(context, SpeedTest.class));
                return true;
            } else if (id == R.id.menutesters) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    /**
     * State changes are posted to the UI thread before views are touched. i is a string resource
     * id for the status text.
     */
    @Override
    public void updateState(String detailstatus, String status, int i, ConnectionStatus level, Intent intent) {
        runOnUiThread(() -> {
            if (appstate != null) {
                appstate.setText(i);
            }
            switch (level) {
                case LEVEL_CONNECTED:
                    try {
                        // A missing vpn makes the flag lookup throw here; the catch keeps the rest
                        // of the connected handling running.
                        showfullad();
                        openlistbtn.setVisibility(View.INVISIBLE);
                        vpnflag.setVisibility(View.VISIBLE);
                        vpnflag.setImageResource(getFlagResource(vpn.getCountryShort()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainButton.setProgress(100);
                    appstate.setText(vpn != null ? String.format("%s", vpn.getCountryLong()) : "");
                    // Only level 2 (VIP) connections start the minute countdown.
                    if (vpn != null && vpn.getLevel() == 2) {
                        try {
                            StartVipTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case LEVEL_AUTH_FAILED:
                    // No break: after the toast, the auth failure falls through to the same reset
                    // that shows the server list button again.
                    Toast.makeText(context, getString(R.string.fildconnnect), Toast.LENGTH_LONG).show();
                case UNKNOWN_LEVEL:
                case LEVEL_WAITING_FOR_USER_INPUT:
                case LEVEL_NONETWORK:
                case LEVEL_CONNECTING_SERVER_REPLIED:
                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                    openlistbtn.setVisibility(View.VISIBLE);
                    vpnflag.setVisibility(View.INVISIBLE);
                    break;
                case LEVEL_NOTCONNECTED:
                    openlistbtn.setVisibility(View.VISIBLE);
                    vpnflag.setVisibility(View.INVISIBLE);
                    MainButton.setProgress(0);//reset arccircle
                    try {
                        // Disconnecting stops VIP minute spending; any remaining minutes stay in
                        // the session.
                        countdownTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LEVEL_VPNPAUSED:
                case LEVEL_START:
                    //start animation
                    openlistbtn.setVisibility(View.INVISIBLE);
                    vpnflag.setVisibility(View.VISIBLE);
                    break;
                default:
                    openlistbtn.setVisibility(View.VISIBLE);
                    vpnflag.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    /**
     * Cancelling first makes a reconnect restart the countdown from its full length.
     */
    void StartVipTimer() {
        if (CountdownisRunning) countdownTimer.cancel();
        countdownTimer.start();
    }

    void showfullad() {
        // Example: last ad at 1000 s, now 1800 s, gap 800 s, which is not above 900, so no ad
        // shows; at 1901 s it would.
        boolean can_show = ((System.currentTimeMillis() / 1000) - session.getlastTimeShowFullAdd()) > time_between_Ad;
        if (mInterstitialAd != null && (enablefullads && can_show)) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                }
            });
            // Records the show time in epoch seconds, the same unit getlastTimeShowFullAdd is
            // compared in above.
            session.setlastTimeShowFullAdd(System.currentTimeMillis() / 1000);
        }
    }

    @Override
    public void onNegativeReview(int i) {
        sendMessages(VpnListData, debugInfo, foundgood);
    }

    @Override
    public void onReview(int rate) {
        Log.v(TAG, "onreview " + rate);
    }

    /**
     * Changing server is refused while a VPN is active. Otherwise the next spinner selection is
     * allowed to rebuild the profile.
     */
    public void openvpnlist(View view) {
        if (VpnStatus.isVPNActive()) {
            //show toast
            Toast.makeText(getApplicationContext(), "can't change vpn while connected", Toast.LENGTH_LONG).show();
        } else {
            can_make_profile = true;
            spin.performClick();
        }
    }

    /**
     * Flips the stored OpenVPN 3 mode, read with the same default of true used elsewhere, and
     * tells the user the new mode.
     */
    public void change_mode(MenuItem item) {
        boolean ovpn3_enabled = prefs.getBoolean("ovpn3", true);
        editor.putBoolean("ovpn3", !ovpn3_enabled);
        editor.apply();
        update_vpn_mode_ui();
    }

    public void update_vpn_mode_ui() {
        if (prefs.getBoolean("ovpn3", true)) {
            show_text_to_user_alert(getString(R.string.vpn3Enable));
        } else {
            show_text_to_user_alert(getString(R.string.vpn2Enable));
        }
    }

    public void go2freevip(MenuItem item) {
        startActivity(new Intent(context, FreeVipActivity.class));
    }

    /**
     * Stores the app version code in the "app_name" preferences and clears the session when it
     * differs from the stored one. Example: stored 41, running 42 gives a clear. A first run has
     * -1 stored, so it clears too. commit writes synchronously before onCreate goes on.
     */
    public void clearData() {
        try {
            int nowapkversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences pref = getSharedPreferences("app_name", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.apply();
            if (pref.getInt("last_version", -1) != nowapkversion) {
                session.clear();
            }
            editor.putInt("last_version", nowapkversion);
            editor.commit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants free VIP minutes once per calendar day, keyed by a yyyy_MM_dd string in the device's
     * time zone. "days" counts earlier grants: day 0 gives 30, day 5 gives 40, day 9 gives 48, and
     * from day 10 on every grant is 40.
     */
    public void addfreevip() {
        Date nowDate = new Date();
        String dateString = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(nowDate);
        SharedPreferences sp = getSharedPreferences("my_sp", MODE_PRIVATE);
        SharedPreferences.Editor sped = sp.edit();

        if (sp.getBoolean(dateString, false) == false) {
            int days = sp.getInt("days", 0);
            int min = 40;
            if (days < 10) {
                min = 2 * days + 30;
            }
            sped.putInt("days", days + 1);
            debugInfo.addline(String.format(Locale.US, "days %d", days));
            session.set_vipmin(session.get_vipmin() + min);
            show_text_to_user_alert(String.format(getString(R.string.vip_enabled_newuser), min));
            sped.putBoolean(dateString, true);
            sped.apply();
        }
    }

    /**
     * Also unregisters here, so no state updates reach a stopped screen even if onPause did not
     * run first.
     */
    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
        VpnStatus.removeStateListener(this);
    }

    /**
     * Every onResume registers the listener and binds the service, matching the unregister and
     * unbind in onPause.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        VpnStatus.addStateListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("com.ralsadex.vpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        try {
            if (session != null && session.isTesterEnable()) {
                toolbar.setTitle(getString(R.string.app_name) + " - Dev Mode");
            } else {
                toolbar.setTitle(R.string.app_name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        VpnStatus.removeStateListener(this);
        unbindService(mConnection);
    }

    private IOpenVPNServiceInternal mService;

    /**
     * mService is non-null only while bound; StopVPN skips the service call when it is null.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * Hands the profile's UUID to LaunchVPN, which starts the connection. NEW_TASK is needed
     * because the given context may not be an activity.
     */
    void launchVPN(VpnProfile profile, Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, LaunchVPN.class);
        intent.putExtra("com.ralsadex.vpn.shortcutProfileUUID", profile.getUUIDString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.ralsadex.vpn.showNoLogWindow", true);

        context.startActivity(intent);
    }

    /**
     * Toggles the connection. When off, it needs a non-empty list, builds a profile from the first
     * server if none exists, checks the VIP balance and then launches. Each early return resets
     * the button progress to 0.
     */
    public void buttonfun() {
        if (VpnStatus.isVPNActive()) {
            Log.v(TAG, "vpn active");
            StopVPN();
        } else {
            Log.v(TAG, "vpn not active");
            if (VpnListData == null || VpnListData.size() < 1) {
                show_text_to_user_alert(getString(R.string.no_connect));
                return;
            }
            MainButton.setMode(ActionProcessButton.Mode.ENDLESS);
            MainButton.setProgress(1);//start animation or smtheng
            if (VpnListData == null || VpnListData.size() < 1) restoreVPN();//try resore for users
            if (profile == null) Create_profile(0);//for auto start
            // No profile could be built: Create_profile has told the user why.
            if (profile == null) {
                MainButton.setProgress(0);//reset arccircle
                return;
            }

            // A VIP server needs at least one minute left; the countdown spends them after the
            // connection is up.
            if (vpn.getLevel() == 2 && session.get_vipmin() < 1) {
                show_text_to_user_alert(getString(R.string.novip_free));
                MainButton.setProgress(0);//reset arccircle
                return;
            }
            launchVPN(profile, this);
        }
    }

    /**
     * Marks the saved profile disconnected, asks the bound service to stop and halts the VIP
     * countdown. The button then spins until updateState sees LEVEL_NOTCONNECTED and resets it.
     */
    void StopVPN() {
        pm = ProfileManager.getInstance(this);
        if (profile != null) {
            Log.v(TAG, "try stop : " + profile.getUUIDString());
        }
        ProfileManager.setConntectedVpnProfileDisconnected(context);
        if (mService != null) {
            try {
                mService.stopVPN(false);
            } catch (Exception e) {
                Log.v(TAG, String.valueOf(e.getMessage()));
            }
        }
        try {
            countdownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainButton.setMode(ActionProcessButton.Mode.ENDLESS);
        MainButton.setProgress(1);
    }

    /**
     * When non-empty it is applied to each new profile as embedded user authentication.
     */
    public String mEmbeddedPwFile;

    /**
     * Profile built by Create_profile; null until one is built, and buttonfun then tries to build
     * one.
     */
    VpnProfile profile;
    /**
     * Server entry behind the current profile, read by the flag, the VIP checks and the countdown.
     */
    private Vpn vpn;

    ProfileManager pm;

    /**
     * Current server list shown in the spinner, replaced as a whole by fetch, restore or backup.
     */
    VpnModel VpnListData;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    Toolbar toolbar;
    CardView spinnerCard;
    ActionProcessButton MainButton;
    RelativeLayout statusCard;
    Spinner spin;
    TextView appstate;
    FrameLayout adContainerView;
    TextView dev_msg;
    Activity activity = this;
    AppCompatImageButton vpnflag;
    AppCompatImageButton openlistbtn;

    /**
     * Builds an OpenVPN profile for list position pos and saves it as the single "ralsadex"
     * profile. On any failure it reports the error and leaves profile null.
     */
    void Create_profile(int pos) {
        can_make_profile = false;
        pm = ProfileManager.getInstance(this);
        // removing old profile
        try {
            // Only one profile named "ralsadex" is kept. The old one is removed before the new one
            // is built under the same name.
            profile = pm.getProfileByName("ralsadex");
            if (profile != null) pm.removeProfile(context, profile);
        } catch (Exception e) {
            Log.v(TAG, "Fail #2 removing profile " + e.getMessage());
        }
        // Stays null unless the new profile is built, so a removed one is never launched.
        profile = null;

        try {
            ConfigParser mProfileBuild = new ConfigParser();
            try {
                // A missing list or a position out of range ends up here and cancels the build.
                vpn = VpnListData.get(pos);
            } catch (Exception e) {
                show_text_to_user_alert("unknown error try another vpn if you get the same error report it vi contact us page");
                MainButton.setProgress(0);
                e.printStackTrace();
                return;
            }
            // The first entry of the server's config list holds a Base64 OpenVPN config.
            String conf64 = vpn.getVpn().get(0);

            // Adds push-peer-info and a setenv UV_test2 line carrying the app uuid, so the config
            // ends with "push-peer-info" and then "setenv UV_test2 <uuid>".
            String vpnConfigString = new String(Base64.decode(conf64, Base64.DEFAULT));
            vpnConfigString = vpnConfigString + "\n" + "push-peer-info" + "\n";
            String uuid = String.format("\nsetenv UV_test2 %s\n", session.getuuid());
            vpnConfigString = vpnConfigString + uuid;//app uuid

            ByteArrayInputStream conf = new ByteArrayInputStream(vpnConfigString.getBytes());

            try {
                mProfileBuild.parseConfig(new InputStreamReader(conf));
                VpnProfile p = mProfileBuild.convertProfile(); // Analysis the Config
                p.mName = "ralsadex";
                pm = ProfileManager.getInstance(context);
                if (!TextUtils.isEmpty(mEmbeddedPwFile)) {
                    ConfigParser.useEmbbedUserAuth(p, mEmbeddedPwFile);
                }
                //update profile compat for free user only
                if (vpn.getLevel() == 0) {
                    p.mCompatMode = 20400;
                }

                // The profile is added, saved itself and then listed, so it survives a restart and
                // LaunchVPN can find it by UUID.
                pm.addProfile(p);//add and save
                ProfileManager.saveProfile(context, p);
                pm.saveProfileList(context);


                // Read back by name so profile points to the stored entry.
                profile = pm.getProfileByName("ralsadex");
            } catch (Exception e) {
                Log.v(TAG, "eee " + e.getMessage());
                debugInfo.addError(e.getMessage() != null ? e.getMessage() : "ConfigParser error++ \n");
                Toast.makeText(getApplicationContext(), "ConfigParser Error", Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Stores the country code from the response only when none is stored or the stored value is
     * "ipv6". Example: {"cc":{"cc":"US"}} stores "US", and a response without a "cc" object
     * changes nothing.
     */
    public void update_session_cc(JSONObject jsonObjectData) {
        try {
            if (session != null && (session.get_user_cc2() == null || session.get_user_cc2().equals("") || session.get_user_cc2().equals("ipv6"))) {
                JSONObject cc = jsonObjectData.optJSONObject("cc");
                if (cc != null) {
                    session.set_user_cc2(cc.getString("cc"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
