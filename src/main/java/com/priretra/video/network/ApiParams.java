/*
 * Holds the request keys used to fill the multipart part maps and form fields, along with a
 * testing switch and ad unit ids, all as public static fields.
 */
package com.priretra.video.network;

public class ApiParams {

    /**
     * None of these fields is final, so any code can reassign one at runtime, and every later
     * request built with that key changes with it.
     */
    public static Boolean IS_TESTING = false;
    public static String USER_ID = "user_id";
    public static String ID = "id";

    public static String NAME = "name";
    public static String EMAIL = "email";
    public static String MOBILE = "mobile";
    public static String GENDER = "gender";
    public static String CITY = "city";
    public static String COUNTRY_ID = "country_id";
    public static String LOGO = "logo";
    /**
     * TYPE sends "login_type" while TYPE_FUNCTION sends "type". Pick the one the target endpoint
     * reads.
     */
    public static String TYPE = "login_type";
    public static String IMAGE = "image";
    public static String PASSWORD = "password";
    public static String FLAG_TIPS = "flag_tips";
    /**
     * Same text as FLAG_TIPS, so either constant names the same entry.
     */
    public static String FLAG_TIPS1 = "flag_tips";
    public static String STATUS = "status";
    public static String VIDEO_ID = "video_id";
    public static String TYPE_FUNCTION = "type";
    public static String LIKE_FLAG = "like";
    public static String PAGE = "page";
    public static String COMMENT = "comment";
    public static String VIDEO_NAME = "video_name";
    public static String VIDEO_PATH = "video_path";
    public static String VIDEO_THUMB = "video_thumbnail";
    public static String OTP = "otp";

    public static String ONE_SIGNAL_TOKEN = "one_signal_token";
    public static String IS_VERIFY = "is_verify";
    public static String IS_ACCEPT = "is_accept";

    public static String IS_COMMENT = "is_comment";

    public static String IS_LOGIN = "is_login";


    public static String CLICK_ADD = "click_add";
    public static String APP_ID = "YOUR_ADMOB_APP_ID"; //change by you
    public static String Banner_Unit_Id = "YOUR_BANNER_AD_UNIT_ID"; //change by you
    public static String Interstitial_Unit_Id = "YOUR_INTERSTITIAL_AD_UNIT_ID"; //change by you

}
