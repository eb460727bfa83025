/*
 * Builds problem reports. It collects device and network details into a DebugInfo supplied by the
 * caller and looks up the user's public country and IP. The user can then send either a free-text
 * email or a checkbox-based report posted as JSON. onCreate checks for Wi-Fi first, reads the
 * extra and creates the session, then calls read_country, which fires the geo-IP request and fills
 * in the device fields. The geo-IP reply arrives asynchronously and updates ip_debug_info and
 * debugInfo, so a report sent before it arrives carries "#" for the country.
 */
package com.ralsadex.vpn.myjson;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralsadex.vpn.R;
import com.ralsadex.vpn.myjson.help.AppInfo;
import com.ralsadex.vpn.myjson.model.DebugInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity  {

    Toolbar toolbar;
    TextInputEditText feedback_text;
    Context context;
    Gson gson;
    String TAG="DDDE";
    String usertext="-";
    DebugInfo debugInfo;
    RequestQueue requestQueue;
    /**
     * Report flags, all starting false. The four problem flags are toggled by onCheckboxClicked
     * and read by sendetoapi. iswifii is filled by iswifi and copied into debugInfo.
     */
    Boolean allvpnnotworking=false,vpnareslow=false,vpncalls=false,notcountrylist=false,iswifii=false ;
    private SessionManager2 session;
    /**
     * Stays "#" until the geo-IP reply gives the country, or a JSON error message if parsing
     * fails. ip_debug_info2 holds the IP in the same way.
     */
    String ip_debug_info = "#";
    String ip_debug_info2 = "#";
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        context=this;
        // The one queue of this screen; it is stopped at onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        feedback_text=findViewById(R.id.feedback_text);
        gson = new Gson();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must run before read_country so the Wi-Fi flag copied into debugInfo is current.
        iswifi();

        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent i = getIntent();
        // The caller must pass a DebugInfo as "appinfo". If it is missing, later calls on debugInfo
        // fail and the surrounding catch blocks swallow the error.
        debugInfo = (DebugInfo) i.getSerializableExtra("appinfo");
        Log.v(TAG,gson.toJson(debugInfo));

            // The session has to exist before read_country, which reads the config URLs from it
            // and stores the SIM country in it.
            session = new SessionManager2(this);

       read_country();

    }

    public void read_country(){
        // Starts the geo-IP lookup before filling the device fields. The response arrives later
        // and appends lines to debugInfo.
        get_user_ip_for_debug("https://api.ip.sb/geoip");

        try {
            debugInfo.setSdknumber("SDK " + Build.VERSION.SDK_INT);
            debugInfo.setBRAND(Build.BRAND);
            debugInfo.setFbcurl(session.get_configurls());
            debugInfo.setModel(Build.MODEL);
            debugInfo.setWifi(iswifii);
        } catch (Exception ignored){}




        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Falls back to the network country when the SIM country is null or empty.
                if (TextUtils.isEmpty(tm.getSimCountryIso())) {
                    String countryCodeValue = tm.getNetworkCountryIso();
                    debugInfo.setUserCountry(countryCodeValue);
                } else {
                    String countryCodeValue = tm.getSimCountryIso();
                    debugInfo.setUserCountry(countryCodeValue);
                }
                // Stores the SIM country even when it was empty and the report used the network
                // country instead.
                session.set_user_cc1(tm.getSimCountryIso());
            }
        } catch (Exception ignored){}
    }

    /**
     * Shows an alert instead of sending when the feedback box is empty. Otherwise it builds a
     * mailto intent and starts it only if some app can handle it; when none can, nothing happens.
     */
    public void sendeNewEmail(View view) {
        getString(R.string.describe_problem);
        if (feedback_text.getText()==null || feedback_text.getText().toString().equals("")) {
            show_text_to_user_alert(getString(R.string.need_feedback));
        } else {
            String debugJson=gson.toJson(debugInfo);
            Log.v(TAG,debugJson);
            // The user text is followed by a separator, the geo-IP country (or "#" if the lookup
            // has not answered) and then the JSON of debugInfo.
            usertext=feedback_text.getText().toString()+
                    "\n\n\n\n\n\n\n\n\n____________________\n"+
                    "Debug information:-\n"+
                    ip_debug_info+ "\n";
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ralsadex | problem report build #"+ AppInfo.getVersionInfo(this));
            emailIntent.putExtra(Intent.EXTRA_TEXT, usertext+debugJson);
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        }
    }


    /**
     * Builds an email intent and a JSON POST from the checkbox flags. The POST is queued to the
     * support URL; the email intent is not started here.
     */
    public void sendetoapi(View view) throws JSONException {

        // The Booleans print as true or false, in the order not working, calls, list, slow. For
        // example, with only the slow box checked, every line reads false except "Slow : true".
        message=String.format("Not Working : %s\nNo Sound : %s\nNo list : %s\nSlow : %s\n " ,allvpnnotworking,vpncalls,notcountrylist,vpnareslow);
        usertext= "To solve your problem, describe the problem in detail here \n\n\n\n"+
                "...debug information ...\n"+ ip_debug_info+ "\n";


        Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ralsadex | problem report build #"+ AppInfo.getVersionInfo(this));
        String debugJson=gson.toJson(debugInfo);
        mEmailIntent.putExtra(Intent.EXTRA_TEXT, usertext+message+debugJson);

        // The body carries the app version, a fixed app name and the four checkbox flags; neither
        // the user text nor the debug JSON is included.
        JSONObject post=new JSONObject();
        post.put("ver", AppInfo.getVersionInfo(this));
        post.put("app", "ralsadex");
        post.put("allvpnnotworking", allvpnnotworking);
        post.put("vpncalls", vpncalls);
        post.put("notcountrylist", notcountrylist);
        post.put("vpnareslow", vpnareslow);

        // Posts to the support URL held by the session, through the same queue as the geo-IP
        // lookup.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,session.getsupport(),
                post, response -> {
        }, error -> {
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the send item that onOptionsItemSelected handles.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sentemail, menu);
        return true;
    }

    public void show_text_to_user_alert(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting alert dialog icon
        alertDialog.setIcon(R.drawable.gift);
        alertDialog.setNegativeButton("ok", null);
        // Showing Alert Message
        alertDialog.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The send item calls sendeNewEmail with a null view, which that method never reads.
        switch (item.getItemId()) {
            case R.id.sendnow:
                sendeNewEmail(null);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dispatches on the checkbox's tag string. Tags 1, 2, 4 and 5 map to the four flags, and any
     * other tag changes nothing. Each flag copies the box's checked state, so unchecking a box
     * resets its flag.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getTag().toString()) {
            case "1":
                if (checked)
                    allvpnnotworking=true;
                else
                    allvpnnotworking=false;
                break;
            case "2":
                if (checked)
                    notcountrylist=true;
                else
                    notcountrylist=false;
                break;
            case "4":
                if (checked)
                    vpnareslow=true;
                else
                    vpnareslow=false;
                break;
            case "5":
                if (checked)
                     vpncalls=true;
                else
                     vpncalls=false;
                break;
        }
    }

    /**
     * Sends a GET (the body is null) and expects string fields "country" and "ip"; each one adds a
     * line to debugInfo. A missing field stops at that field and puts the JSON error message into
     * ip_debug_info, so a reply with a country but no IP still adds the country line. Network
     * errors are only logged.
     */
    public void get_user_ip_for_debug(String url ){

        try{
            JsonObjectRequest request = new JsonObjectRequest(url, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String countrycode = response.getString("country");
                                ip_debug_info = countrycode;
                                debugInfo.addline(String.format("user country : %s",ip_debug_info));
                                ip_debug_info2 = response.getString("ip");
                                debugInfo.addline(String.format("user ip : %s",ip_debug_info2));

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ip_debug_info = e.getMessage();
                                 Log.v(TAG, e.getMessage());
                            }
                        }
                    }, error -> {
                Log.v(TAG, error != null ? error.toString() : "error is null");
            });

            // The first attempt times out after 5000 ms, and Volley allows one retry with a
            // backoff multiplier of 1.0.
            int socketTimeout = 5000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

            request.setRetryPolicy(policy);
            requestQueue.add(request);
        }catch (Exception e){
            Log.v(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Counts only an active Wi-Fi network as Wi-Fi. No network, mobile or any other type gives
     * false, and an exception leaves the previous value, which starts as false.
     */
    public void iswifi(){
        try {

            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                iswifii=true;
            }else iswifii=false;
        } catch (Exception ignored) {
        }
    }
}
