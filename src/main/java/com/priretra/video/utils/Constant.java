/*
 * Helpers shared by the screens: a network check, a snackbar, and checks for phone, password and
 * email input. isOnline reads the Context that init stores, so init must run first. The other
 * methods use no stored state.
 */
package com.priretra.video.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Patterns;

public class Constant {

    /**
     * Set only by init; isOnline dereferences it, so calling that first throws
     * NullPointerException.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network makes getActiveNetworkInfo return null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void showSnackBar(Activity activity, String message) {
        // Attaches the snackbar to the activity's content root, so it shows inside that screen.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    // Ten digits: the registration strips "+91" from the verified number.
    public static boolean isValidPhoneNumber(String number) {
        // matches() must cover the whole string: "98765" fails, and so does "+919876543210".
        return number.matches("[0-9]{10}");
    }

    public static boolean isValidPassword(String password) {
        // Counts characters only: "12345" fails and "secret1" passes, as the login test expects.
        return password.length() >= 6;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
