/*
 * Reads whether consent management is switched on from a boolean app resource, and answers false
 * when no context is given.
 */
package com.jalnelin.base.mobile.model.bridge.library.cmp;

import android.content.Context;

import com.jalnelin.base.mobile.v1.R;

public class VtnCmpUtils {
    public static boolean isCmpEnabled(Context context){
        if(context != null){
            return context.getResources().getBoolean(R.bool.vtn_is_cmp_enabled);
        }
        return false;
    }
}
