/*
 * Holds app-wide constants as static finals: timing limits in milliseconds, minutes or seconds,
 * the application package name, and two parallel sets of AdMob app and ad-unit IDs, one for
 * production and one for testing, each with banner, native, video and full-screen entries.
 */
package com.ralsadex.vpn.myjson.appconfig;

public final class StaticTxt {
    /**
     * Sixty seconds times 1,000 ms gives 60,000.
     */
    public final static Integer ONE_MINUTES_IN_MIllIS = 60_000;
    /**
     * The Remote Config minimum fetch interval, which Main7 passes as seconds: 1,000 s.
     */
    public final static Integer cacheExpiration = 1 * 1000;
    /**
     * 10 × 1000 × 2 gives 20,000 ms, which is twenty seconds.
     */
    public final static int AppReadyTimeoutMIllIS = 10 * 1000 * 2;
    /**
     * Counted in minutes rather than milliseconds, unlike the timing constants above: 90 minutes
     * is 90 × 60,000 = 5,400,000 ms.
     */
    public final static Integer MAX_VPN_SESSION_TIME_MINUTES = 90;
    //Admob Constants
    public final static String APP_PNAME="com.ralsadex.vpn";
    public final static String admob_app_id_only= "ca-app-pub-0000000000000000~0000000000";
    public final static String admob_banner_id= "ca-app-pub-0000000000000000/0000000000";
    public final static String admob_native_id= "ca-app-pub-0000000000000000/0000000000";
    public final static String admob_video_id= "ca-app-pub-0000000000000000/0000000000";
    public final static String admob_fullads_id = "ca-app-pub-0000000000000000/0000000000";

    //ADMOB TEST Constants
    public final static String admob_app_id_only_testing= "ca-app-pub-3940256099942544~3347511713";
    public final static String admob_banner_id_testing= "ca-app-pub-3940256099942544/6300978111";
    public final static String admob_native_id_testing= "ca-app-pub-3940256099942544/2247696110";
    public final static String admob_video_id_test= "ca-app-pub-3940256099942544/5224354917";
    public final static String admob_fullads_id_testing = "ca-app-pub-3940256099942544/1033173712";

}
