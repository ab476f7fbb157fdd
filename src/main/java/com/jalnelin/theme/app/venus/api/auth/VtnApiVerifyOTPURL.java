package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

/**
 * Checks the code sent for a forgotten password, with the same fields as SendVerifyMobileOTPCode;
 * a success answers data.verification_id.
 */
public abstract class VtnApiVerifyOTPURL extends SendVerifyMobileOTPCode {

    public VtnApiVerifyOTPURL(Context context) {
        super(context);
    }
}
