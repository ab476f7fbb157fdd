package com.jalnelin.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * One private preferences file for the app's stored values. putCacheString and putCacheLong write
 * to the same file as the plain setters, so the plain getters read cached values back; they also
 * note the key, so clearAllCachedDataOnly can drop just those.
 */
public class VtnPreferences {

    private static final String __VTN_PREFERENCES = "__VTN_PREFERENCES";
    private static final String __VTN_CACHE_KEYS = "__VTN_CACHE_KEYS";

    private VtnPreferences() { }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(__VTN_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * A null set removes the key.
     */
    public static void putStringSet(Context context, String key, Set<String> values) {
        getPrefs(context).edit().putStringSet(key, values).apply();
    }

    public static void putCacheString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).putStringSet(__VTN_CACHE_KEYS, withCacheKey(context, key)).apply();
    }

    public static void putCacheLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).putStringSet(__VTN_CACHE_KEYS, withCacheKey(context, key)).apply();
    }

    /**
     * Removes every stored value, cached or not.
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    /**
     * Removes only the values written through putCacheString and putCacheLong.
     */
    public static void clearAllCachedDataOnly(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getStringSet(__VTN_CACHE_KEYS, new HashSet<String>())) {
            editor.remove(key);
        }
        editor.remove(__VTN_CACHE_KEYS).apply();
    }

    /**
     * A copy, since the set getStringSet returns must not be modified.
     */
    private static Set<String> withCacheKey(Context context, String key) {
        Set<String> keys = new HashSet<>(getPrefs(context).getStringSet(__VTN_CACHE_KEYS, new HashSet<String>()));
        keys.add(key);
        return keys;
    }
}
