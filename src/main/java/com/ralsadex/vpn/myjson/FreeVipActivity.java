/*
 * Lets the user earn VIP minutes, which are stored through SessionManager2. There are three ways:
 * watching a rewarded video, claiming a gift once per day, and a one-time bonus for sharing a page
 * link. The video path runs ask_for_video, then load_ad, whose load callback calls show_full_; the
 * reward listener then adds the ad's amount to the stored minutes. The daily gift is tracked in
 * the "my_sp" preferences under a key built from today's date. rewardedDay reads that key to
 * enable or disable the gift button in both onCreate and onResume. The minutes label is written
 * only in onCreate and onResume.
 */
package com.ralsadex.vpn.myjson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralsadex.vpn.R;
import com.ralsadex.vpn.core.VpnStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FreeVipActivity extends AppCompatActivity {
    Context context;
    Button videoview ,giftbutton;
    TextView drawer_viptime;
    Toolbar toolbar;
    Activity activity=this;
    private SessionManager2 session ;

    private final String TAG = "FreeVipActivity";
    /**
     * Set when a load succeeds. It is cleared when loading fails and again once the ad has been
     * displayed, so show_full_ has nothing to show until a fresh load.
     */
    private RewardedAd mRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_vip);
        toolbar = findViewById(R.id.toolbar);
        videoview = findViewById(R.id.videoview);
        giftbutton = findViewById(R.id.giftbutton);
        context=this;
        drawer_viptime=findViewById(R.id.drawer_viptime);
        session=new SessionManager2(activity);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Sets the gift button state from today's preference key before the screen is first shown.
        rewardedDay();
        if (session!=null && drawer_viptime!=null)
            drawer_viptime.setText(String.format(getString(R.string.account_type),session.get_vipmin()));

    }

    /**
     * Each call starts a new load, and on success the ad is shown at once without a second tap. On
     * failure the button text reports it and the stored ad is dropped.
     */
    void load_ad(){
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId=  "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        RewardedAd.load(this, adUnitId ,      adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        videoview.setText(R.string.loading_video_fail);
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                    }
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        videoview.setText(R.string.get_free_vip_vpn);
                        show_full_();
                    }
                });
    }

    /**
     * Only logs when no ad is loaded. Otherwise it shows the ad with a reward listener and then
     * attaches the full-screen callback.
     */
    public void show_full_(){
        if (mRewardedAd != null) {
        // Adds the reward to the stored minutes when they are above zero; otherwise the reward
        // replaces them. For example, 20 minutes plus a reward of 10 gives 30, while -5 or 0 with
        // the same reward gives 10.
        mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    if (session.get_vipmin()>0)
                        session.set_vipmin(session.get_vipmin()+rewardItem.getAmount());
                    else
                       session.set_vipmin(rewardItem.getAmount());


                        show_text_to_user_alert(String.format(getString(R.string.vip_enabled),rewardItem.getAmount()));
                    // Hides the video button after a reward; nothing in this class makes it
                    // visible again.
                    videoview.setVisibility(View.INVISIBLE);
                }
        });

        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad was shown.");
                    // A rewarded ad can be shown only once.
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "Ad failed to show.");
                    videoview.setText(R.string.loading_video_fail);
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(TAG, "Ad was dismissed.");
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Checks the last VPN status log line for "running", ignoring case. While it matches, no ad is
     * loaded and a toast explains why.
     */
    public void ask_for_video(View view){

        if (VpnStatus.getLastCleanLogMessage(context).toLowerCase().contains(
                "running".toLowerCase())) {
            Toast.makeText(getApplicationContext(), R.string.can_not_watch_while_vpn,Toast.LENGTH_LONG).show();
        }
        else{
            videoview.setText(R.string.video_loading);
            load_ad();
        }
    }
    /**
     * Shows a message with the gift icon and one button that only closes the dialog.
     */
    public void show_text_to_user_alert(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting alert dialog icon
        alertDialog.setIcon(R.drawable.gift);
        alertDialog.setNegativeButton("ok", null);
        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * The key is the current date in the default time zone, formatted as year_month_day with
     * underscores, so a new key appears after local midnight and the button re-enables. A true
     * value under that key means today's gift was taken. A null button is left alone.
     */
    private void rewardedDay() {
        //gets user's unique date
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        Date date = new Date();
        String day =  dateFormat.format(date);
        SharedPreferences rewardDay = getSharedPreferences("my_sp", MODE_PRIVATE);

        if (giftbutton != null) {
            //if user has not received a reward today then enable the button.
            if (!rewardDay.getBoolean(day, false)) {
                giftbutton.setText(R.string.claim_prize);
                giftbutton.setEnabled(true);

            } else {
                giftbutton.setText(R.string.done);
                giftbutton.setEnabled(false);
            }
        }
    }

    /**
     * Grants minutes only if today's key is not set yet. The stored "days" counter rises with each
     * claim while it is below 10, and the grant is 30 plus twice the counter. So the first claim
     * gives 30, the second 32 and the tenth 48. After that every claim gives 40 and the counter
     * stays at 10.
     */
    public void addfreevip(View view) {
        //get user's date value
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        Date date = new Date();
        String day =  dateFormat.format(date);
        SharedPreferences rewardDay = getSharedPreferences("my_sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = rewardDay.edit();
            //if the button has not been pressed then allow
            if (!rewardDay.getBoolean(day, false)) {
                int min;
                int days=rewardDay.getInt("days",0);
                if (days<10) {
                    min = 30 + (days * 2);
                    editor.putInt("days",days+1);
                }
                else min=40;

                session.set_vipmin(session.get_vipmin()+min);

                show_text_to_user_alert(String.format(getString(R.string.vip_enabled_newuser),min));

                // The day flag and the counter are saved in one apply, so both or neither reach
                // the preferences.
                editor.putBoolean(day, true);
                editor.apply();
            }

        // The button is disabled whether or not a grant happened, matching what rewardedDay shows
        // for a day already claimed.
        giftbutton.setText(R.string.done);
        giftbutton.setEnabled(false);
    }

    /**
     * Among activities that accept a plain-text send, looks for one whose package name starts with
     * a fixed prefix and sends the link straight to it. If none matches, it opens a sharer URL
     * with that link through ACTION_VIEW instead.
     */
    public void likefacebook(View view) {
            Intent intentSend = new Intent(android.content.Intent.ACTION_SEND);
            intentSend.setType("text/plain");

            String weburl="https://www.facebook.com/examplepage";

        intentSend.putExtra(Intent.EXTRA_TEXT, weburl);

        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(intentSend, 0);

        boolean resolved = false;
        for(ResolveInfo resolveInfo: resolvedInfoList){
            if(resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")){
                intentSend.setPackage(resolveInfo.activityInfo.packageName);
                resolved = true;
                break;
            }
        }
        if(resolved){
            startActivity(intentSend);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" +
                            weburl));
            startActivity(intent);
        }

            // The bonus is given only once, as recorded by the session flag. It doubles the stored
            // minutes, so 45 becomes 90 and 0 stays 0. It is granted as soon as the intent is
            // started, whether or not the user completes the share.
            if (!session.facebooklike()){

                show_text_to_user_alert(getString(R.string.facebook_gift_dup));
                session.set_vipmin(session.get_vipmin()*2);
                session.setfacebooklike(true);

            }
    }

    /**
     * Opens a chooser to share a plain-text install message.
     */
    private void sentinvite(){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "Simple one-click VPN  install now https://play.google.com/store/apps/details?id=com.ralsadex.vpn");
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "Share RalsaDex With .."));
    }


    /**
     * Re-reads the daily gift state and the minutes, so a date change or minutes earned elsewhere
     * show on return. A failure while writing the label is only printed.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        rewardedDay();
        try {
            drawer_viptime.setText (String.format(getString(R.string.account_type),session.get_vipmin()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
