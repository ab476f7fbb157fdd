/*
 * Stores and reads the config, content and user salts and the salt expiry in preferences, each
 * under a key built from the package name, a fixed tag and the current user's id. Setters do
 * nothing when context is null. Getters then return an empty string or 0L, and give the same
 * defaults when nothing is stored, so a user with no salts yet yields an empty combined
 * fingerprint.
 */
package com.jalnelin.base.v2.api.salt;

import android.content.Context;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.preferences.VtnPreferences;

public class VtnApiSaltUtils {

    public static void setCurrentSaltFor_Config(Context context, String salt) {
        if(context == null) {
            return;
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        // The key takes the form <package>.SALT_CONFIG_<userId>, so switching user switches to
        // that user's own salt.
        VtnPreferences.putCacheString(context, context.getPackageName()+".SALT_CONFIG_" + userProfile.getUserId(), salt);
    }

    public static void setCurrentSaltFor_Content(Context context, String salt) {
        if(context == null) {
            return;
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        VtnPreferences.putCacheString(context, context.getPackageName()+".SALT_CONTENT_" + userProfile.getUserId(), salt);
    }

    public static void setCurrentSaltFor_User(Context context, String salt) {
        if(context == null) {
            return;
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        VtnPreferences.putCacheString(context, context.getPackageName()+".SALT_USER_" + userProfile.getUserId(), salt);
    }

    public static void setCurrentSalt_Expiry(Context context, Long expiry) {
        if(context == null) {
            return;
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        // Expiry is an absolute epoch time in milliseconds, as the controller computes it.
        VtnPreferences.putCacheLong(context, context.getPackageName()+".SALT_EXPIRY_" + userProfile.getUserId(),  expiry);
    }

    public static String getCurrentSaltFor_Config(Context context) {
        if(context == null) {
            return "";
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        return VtnPreferences.getString(context, context.getPackageName()+".SALT_CONFIG_" + userProfile.getUserId(),  "");
    }

    public static String getCurrentSaltFor_Content(Context context) {
        if(context == null) {
            return "";
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        return VtnPreferences.getString(context, context.getPackageName()+".SALT_CONTENT_" + userProfile.getUserId(),  "");
    }

    public static String getCurrentSaltFor_User(Context context) {
        if(context == null) {
            return "";
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        return VtnPreferences.getString(context, context.getPackageName()+".SALT_USER_" + userProfile.getUserId(),  "");
    }

    /**
     * 0L means no expiry is stored, which the controller treats as due for a look-up.
     */
    public static Long getCurrentSalt_Expiry(Context context) {
        if(context == null) {
            return 0L;
        }
        VtnUserProfile userProfile = new VtnUserProfile(context);
        return VtnPreferences.getLong(context, context.getPackageName()+".SALT_EXPIRY_" + userProfile.getUserId(),  0L);
    }
}
