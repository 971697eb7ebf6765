/*
 * Every method opens the same private preferences file "app_shared" and works only with string
 * values. put and remove use apply, so the disk write runs in the background but get sees the
 * change at once. get returns defaultValue when the key is absent.
 */
package com.lanrilia.traffic.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's SharedPreferences (the login token, the first-run flag).
 */
public class AppSharedUtil {
    private static final String FILE_NAME = "app_shared";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
