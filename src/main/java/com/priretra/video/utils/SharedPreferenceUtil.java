/*
 * Static access to one private preferences file named after the package. init must run before any
 * other call. putValue only stages changes on the one shared editor, and getString and getBoolean
 * do not see those changes until save commits them.
 */
package com.priretra.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored profile. Values are put on one editor and written together by save().
 */
public class SharedPreferenceUtil {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // One editor for the whole process: values any caller stages are all written by the next
        // save, whoever calls it.
        editor = preferences.edit();
    }

    public static void putValue(String key, String value) {
        editor.putString(key, value);
    }

    public static void putValue(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void save() {
        // commit writes synchronously and blocks until the write finishes.
        editor.commit();
    }
}
