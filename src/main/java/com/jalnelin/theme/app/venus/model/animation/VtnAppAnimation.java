/*
 * Disables an activity's pending transition animation; ignores a null activity and swallows any
 * RuntimeException from the call.
 */
package com.jalnelin.theme.app.venus.model.animation;

import android.app.Activity;

public class VtnAppAnimation {
    public static void overridePendingTransition(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.overridePendingTransition(0, 0);
        } catch (RuntimeException e) {
            return;
        }
        return;
    }
}
