/*
 * Stores and reads the app's flags, counters and strings in one private SharedPreferences file,
 * one getter/setter pair per key. Every getter supplies its own default when the key is absent, so
 * callers see false, 0, null, "-" or a fixed value until a setter runs. Each setter writes through
 * one shared editor and calls commit, which writes to disk before returning.
 */
package com.ralsadex.vpn.myjson;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SessionManager2 {

  /**
   * Name of the preferences file every accessor uses; changing it makes all earlier saved values
   * unreachable.
   */
  private static final String PREF_NAME = "mag1";
  private SharedPreferences pref;
  /**
   * One editor is shared by all setters. Puts are buffered in it, so any commit also writes
   * whatever other edits are pending on the same editor.
   */
  private SharedPreferences.Editor editor;
  Context context;
  


  private static String TAG = SessionManager2.class.getSimpleName();
  private Gson gson = new Gson();

  public SessionManager2(Context context) {
    this.context = context;
    pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    editor = pref.edit();
  }
  /**
   * Unlike the setters, this uses apply, which updates memory at once and writes to disk in the
   * background. Afterwards every getter falls back to its default.
   */
  public void clear() {
    editor.clear();
    editor.apply();
  }
  public String get_tester_code() {
    return pref.getString("tester", null);
  }
  /**
   * Passing null removes the key, so get_tester_code returns null again. Testervpn treats that
   * null as "no code saved".
   */
  public void set_tester_code(String code) {
    editor.putString("tester", code);
    editor.commit();
  }
  public boolean isTesterEnable() {
    return pref.getBoolean("isTester", false);
  }
  public void setTester(boolean isTester) {
    editor.putBoolean("isTester", isTester);
    editor.commit();
  }
  public boolean isFilterSystemEnable() {
    return pref.getBoolean("fire_filtersystem", false);
  }
  public void setFilterSystem(boolean isfilter) {
    editor.putBoolean("fire_filtersystem", isfilter);
    editor.commit();
  }


  public boolean get_googleplay() {
    return pref.getBoolean("googleplay", false);
  }
  public void set_googleplay(boolean googleplay) {
    editor.putBoolean("googleplay", googleplay);
    editor.commit();
  }

  public boolean isfilterUser() {
    return pref.getBoolean("filterUser", false);
  }

  public void SetfilterUser(boolean filter) {
    editor.putBoolean("filterUser", filter);
    editor.commit();
  }
  /**
   * Defaults to true until setfirstTime writes a value. isnewuser and get_msg_show follow the same
   * pattern.
   */
  public boolean firstTime() {
    return pref.getBoolean("firstTime", true);
  }

  public void setfirstTime(boolean filter) {
    editor.putBoolean("firstTime", filter);
    editor.commit();
  }

  public boolean facebooklike() {
    return pref.getBoolean("facebooklike", false);
  }

  public void setfacebooklike(boolean filter) {
    editor.putBoolean("facebooklike", filter);
    editor.commit();
  }
  public boolean isdataupdate() {
    return pref.getBoolean("dataupdate", false);
  }

  public void setdataupdate(boolean filter) {
    editor.putBoolean("dataupdate", filter);
    editor.commit();
  }

  public boolean isnewuser() {
    return pref.getBoolean("isnewuser", true);
  }

  public void setnewuser(boolean isnew) {
    editor.putBoolean("isnewuser", isnew);
    editor.commit();
  }

  /**
   * A colon-separated host list. The default has the shape that VPTools.extract_urls splits on
   * ':'.
   */
  public String get_configurls() {
    return pref.getString("configurls", "alpha.example:api.appservice.example:beta.example");
  }

  public void set_configurls(String configurls) {
    editor.putString("configurls", configurls);
    editor.commit();
  }

  public String getsupport() {
    return pref.getString("supporturl", "https://api.appservice.example/bug");
  }

  public void setsupport(String configurls) {
    editor.putString("supporturl", configurls);
    editor.commit();
  }

  public void set_configTime(long configTime) {
    editor.putLong("configTime", configTime);
    editor.commit();
  }
  public long get_configTime() {
    return pref.getLong("configTime", 0);
  }

  public void setlastTimeShowFullAdd(long t) {
    editor.putLong("lastTimeShowFullAdd", t);
    editor.commit();
  }
  public long getlastTimeShowFullAdd() {
    return pref.getLong("lastTimeShowFullAdd", 0);
  }


  public void set_vipmin(int vipmin) {
    editor.putInt("vipmin", vipmin);
    editor.commit();
  }

  public int get_vipmin() {
    return pref.getInt("vipmin", 0);
  }

  public void set_versioncode(int versioncode) {
    editor.putInt("versioncode", versioncode);
    editor.commit();
  }

  public int get_versioncode() {
    return pref.getInt("versioncode", 0);
  }

  public void setvpns(String data) {
    editor.putString("savevpns", data);
    editor.commit();
  }

  public String getvpn() {
    return pref.getString("savevpns", null);
  }
  public void set_msg(String msg) {
    editor.putString("user_msg", msg);
    editor.commit();
  }

  /**
   * Returns a boxed Boolean, but getBoolean yields a primitive, so the result is never null and
   * unboxing by callers cannot fail.
   */
  public Boolean get_msg_show(){
    return pref.getBoolean("user_msg_show",true);
  }

  public void set_msg_show(Boolean show) {
    editor.putBoolean("user_msg_show", show);
    editor.commit();
  }

  public String get_msg() {
    return pref.getString("user_msg", "-");
  }

  public void set_user_cc1(String msg) {
    editor.putString("user_cc1", msg);
    editor.commit();
  }

  public String get_user_cc1() {
    return pref.getString("user_cc1", "-");
  }

  public void set_user_cc2(String msg) {
    editor.putString("user_cc2", msg);
    editor.commit();
  }

  /**
   * Unlike user_cc1, which defaults to "-", this key defaults to null, so callers must check for
   * it.
   */
  public String get_user_cc2() {
    return pref.getString("user_cc2", null);
  }

  public void setuuid(String msg) {
    editor.putString("uuid", msg);
    editor.commit();
  }
  public String getuuid() {
    return pref.getString("uuid", "---");
  }

}
