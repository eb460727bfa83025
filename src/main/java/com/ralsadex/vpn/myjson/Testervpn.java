/*
 * Lets a user enter a tester code, checks it against a web endpoint, and keeps the code and tester
 * flag in SessionManager2. testcode sends a Volley GET, writes the reply into the info views, and
 * stores or drops the code depending on the reply's error and enable fields. updateUi redraws the
 * screen purely from the stored session state, so every path ends by calling it. A progress dialog
 * covers each request, and the request queue is stopped in onDestroy.
 */
package com.ralsadex.vpn.myjson;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralsadex.vpn.R;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;

public class Testervpn extends AppCompatActivity {
 Toolbar toolbar;
 Activity activity=this;
 private SessionManager2 session;
    AppCompatButton btn_save,btn_remove,btn_enable;
    TextView account_status,account_code,account_email,account_info,account_type;
    TextInputEditText code_text;
    Context context;
    public ProgressDialog mProgressDialog;
    RequestQueue requestQueue;
    private static final String TAG = "testers";

    @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_testervpn);
  toolbar = findViewById(R.id.toolbar);
  session = new SessionManager2(activity);
  btn_save=findViewById(R.id.btn_save);
  btn_remove=findViewById(R.id.btn_remove);
  btn_enable=findViewById(R.id.btn_enable);
  account_code=findViewById(R.id.account_code);
  account_email=findViewById(R.id.account_email);
  account_type=findViewById(R.id.account_type);
  account_info=findViewById(R.id.account_info);
  code_text=findViewById(R.id.code_text);
  account_status=findViewById(R.id.account_status);
  context=this;
  requestQueue= Volley.newRequestQueue(this);
  setSupportActionBar(toolbar);
  ActionBar actionBar = getSupportActionBar();
  if (actionBar != null) {
   actionBar.setDisplayHomeAsUpEnabled(true);
  }
  // Shows the stored state before any network reply arrives.
  updateUi();
  // When no code is stored, testcode returns at once. So a request is sent only when tester mode
  // is on and a code exists.
  if(session.isTesterEnable() || (session.get_tester_code()==null) ){
   testcode(session.get_tester_code(),false);
  }

  btn_save.setOnClickListener(v -> {
   // Missing or empty input shows an alert and sends no request.
   if(code_text.getText()==null || code_text.getText().toString().equals("")){
    show_text_to_user_alert(getString(R.string.need_feedback));
    return;
   }
   testcode(code_text.getText().toString(),true);
  });
 }
    public void testcode(String code,Boolean savetester) {
     if(code==null){
         return;
     }
 // Uri.encode keeps the code inside one path segment; for example, "a b/c" becomes "a%20b%2Fc".
 String url="https://api.appservice.example/testsers/"+Uri.encode(code);
 showProgressDialog();
 // A null body makes Volley send a GET. Both listeners run on the main thread, so they update
 // views directly.
 JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
  hideProgressDialog();
  Log.v(TAG,response.toString());
   try {
    // Every field read here must be present. Otherwise the read throws JSONException, and the
    // remaining steps, including session updates and updateUi, are skipped.
    Boolean error= response.getBoolean("error");
    String tcode= response.getString("code");
    String email= response.getString("email");
    String banNote= response.getString("ban_note");
    String status= response.getString("status");
    Boolean enable= response.getBoolean("enable");
    account_code.setText(String.format(" Enable : %s", tcode));
    account_email.setText(String.format(" Email : %s", email));
    account_info.setText(String.format(" Note : %s", banNote));
    account_type.setText(String.format(" Valid : %s", enable));
    account_status.setText(String.format(" Status : %s", status));
    // When the server reports an error, the session is left unchanged and only the views above
    // show the reply.
    if (error==false){
     // account is active
     if (enable) {
      // set code saved.
      if(savetester){
       show_text_to_user_alert("code is saved");
      }
      session.setTester(true);
      session.set_tester_code( response.getString("code"));
     }
     else {
      // A disabled code is dropped, but the isTester flag keeps its value. updateUi then shows the
      // empty-code state.
      session.set_tester_code(null);
     }
    }
    // Runs last, so its " Enable : yes/No" text replaces the code written into account_code above.
    updateUi();
  }
  catch (JSONException e) {
   e.printStackTrace();
  }
 }, error -> {
  // On a network or HTTP failure the stored code is kept. The alert appears only for an explicit
  // save, so the check made on launch stays silent.
  hideProgressDialog();
  updateUi();
  if(savetester){
   show_text_to_user_alert(getString(R.string.no_connect));
  }
 });
 requestQueue.add(jsonObjectRequest);
 }
    /**
     * Clears both the code and the flag, so the next launch sends no check.
     */
    public void revmoecode(View v) {
        session.set_tester_code(null);
        session.setTester(false);
        updateUi();
    }
    /**
     * Turning tester mode on re-validates the stored code. If the server reports it disabled, the
     * code is removed.
     */
    public void enableTesting(View v) {
        if(session.isTesterEnable()){
            session.setTester(false);
        }else{
            session.setTester(true);
            testcode(session.get_tester_code(),false);
        }

        updateUi();
    }

    /**
     * With a stored code, both buttons are enabled and btn_enable offers the opposite of the
     * current flag. Without one, both buttons are disabled and every info field resets to "-".
     */
    public void updateUi(){
        // show data and update buttons based on the saved code
        if(session.get_tester_code()!=null){
            code_text.setText(session.get_tester_code());
            if(session.isTesterEnable()){
                account_code.setText(String.format(" Enable : %s", "yes"));
                btn_enable.setText(R.string.Disable);
            }else{
                account_code.setText(String.format(" Enable : %s", "No"));
                btn_enable.setText(R.string.Enable);
            }
            // enable remove && enable
           btn_enable.setEnabled(true);
           btn_remove.setEnabled(true);
        }else{
            code_text.setText("");
            account_code.setText(String.format(" Enable : %s", "No"));
            btn_enable.setEnabled(false);
            btn_remove.setEnabled(false);
            account_status.setText(String.format(" Status : %s", "-"));
            account_email.setText(String.format(" Email : %s", "-"));
            account_info.setText(String.format(" Note : %s", "-"));
            account_type.setText(String.format(" Valid : %s", "-"));
        }
    }
    public void show_text_to_user_alert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.gift);
        alertDialog.setNegativeButton("ok", null);
        alertDialog.create().show();
    }

    public void showProgressDialog() {
        try {
            // The dialog is created once and reused on later calls. Exceptions from showing it,
            // such as when the window is already gone, are swallowed.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
            }
            mProgressDialog.show();
        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that queued requests are not processed after the
        // activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

}
