/*
 * Answers whether picture-in-picture and background playback may be used. Picture-in-picture needs
 * all three of a resource flag, API level 26 or higher, and the system app-op allowing it for this
 * app. Background playback depends only on its own resource flag.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.jalnelin.theme.app.venus.R;

public class VtnPipModeUtils {
    public static boolean isPipModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // && short-circuits, so the app-op is queried only after the resource flag and the API
        // check both pass.
        return context.getResources().getBoolean(R.bool.vtn_is_pip_mode_enabled) && isPipModeSupport() && isPipModeAllowedOnSystemSettings(context);
    }

    public static boolean isBackGroundPlayerModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.vtn_is_back_ground_player_mode_enabled);
    }

    public static boolean isPipModeSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static boolean isPipModeAllowedOnSystemSettings(Context context) {
        AppOpsManager appOpsManager;
        if (context == null) {
            return false;
        }
        boolean isAllowed = false;
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so an
        // ignored, errored or default mode gives false.
        if (isPipModeSupport() && (appOpsManager = (AppOpsManager) context.getSystemService("appops")) != null && appOpsManager.checkOpNoThrow("android:picture_in_picture", context.getApplicationInfo().uid, context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
            isAllowed = true;
        }
        return isAllowed;
    }
}
