/*
 * Measures download speed with a SpeedTestSocket on an AsyncTask and shows live and final rates in
 * one TextView. start_test_speed cancels any earlier task, starts a new one and disables the
 * button. The task's listener reports progress and results back to the activity through
 * runOnUiThread. The button is enabled again only when the download completes or fails.
 */
package com.ralsadex.vpn.myjson;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralsadex.vpn.R;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

public class SpeedTest extends AppCompatActivity  {
    TextView appstate;
    Toolbar toolbar;
    Button start_stop_button;
    SpeedTestTask speedTestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        appstate = findViewById(R.id.appstate);
        toolbar=findViewById(R.id.toolbar);
        start_stop_button=findViewById(R.id.start_stop_button);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    // maximum 7 seconds for speed test
    // limit 10Mb
    public void start_test_speed(View view) {
        appstate.setText(R.string.start_test_speed);
        // Cancelling only sets the old task's cancel flag. Its download notices the flag on its
        // next onProgress call, which stops and closes the socket.
        if (speedTestTask != null)
            speedTestTask.cancel(true);
        speedTestTask = new SpeedTestTask(SpeedTest.this, appstate);
        speedTestTask.execute();
        // The button stays disabled until the listener's onCompletion or onError re-enables it on
        // the UI thread.
        start_stop_button.setEnabled(false);
    }

    /**
     * This is a non-static inner class, so the listener can call the activity's runOnUiThread and
     * reach start_stop_button directly.
     */
    public  class SpeedTestTask extends AsyncTask<Void, Void, String> {

        private static final String DOWNLOAD_URL = "https://cachefly.cachefly.net/10mb.test";
        private static final int MAX_DOWNLOAD_TIME_MS = 7000;

        private final Context context;
        private final TextView appstate;

        public SpeedTestTask(Context context, TextView appstate) {
            this.context = context;
            this.appstate = appstate;
        }

        @Override
        protected String doInBackground(Void... voids) {
            SpeedTestSocket speedTestSocket = new SpeedTestSocket();
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {
                    long res;
                    // Converts bits per second to whole megabits with two integer divisions by
                    // 1024. For example, 15,000,000 bit/s gives 14648 and then 14, so fractions
                    // are dropped and any rate under 1,048,576 bit/s shows 0.
                    res=report.getTransferRateBit().toBigInteger().longValue();
                    res=res/1024/1024;
                    // Copied into an effectively final local so the lambda can capture it.
                    long finalRes = res;
                    runOnUiThread(() ->{
                        appstate.setText(String.format("Result %s Mbps", finalRes));
                        start_stop_button.setEnabled(true);
                    });
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    Log.e("SpeedTestTask", errorMessage);
                    runOnUiThread(() ->{
                        start_stop_button.setEnabled(true);
                    });
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    long res;
                    res=report.getTransferRateBit().toBigInteger().longValue();
                    res=res/1024/1024;
                    String message = "Testing .. " + res + " Mbps";
                    runOnUiThread(() ->{
                        appstate.setText(message);
                    });
                    // The cancel flag is checked only here, so a cancelled task keeps downloading
                    // until its next progress report.
                    if (isCancelled()){
                        speedTestSocket.forceStopTask();
                        speedTestSocket.closeSocket();
                    }
                }
            });
            // Starts a download bounded by MAX_DOWNLOAD_TIME_MS. Results arrive only through the
            // listener, so the null return value carries nothing.
            speedTestSocket.startFixedDownload(DOWNLOAD_URL, MAX_DOWNLOAD_TIME_MS);
            return null;
        }
    }






}
