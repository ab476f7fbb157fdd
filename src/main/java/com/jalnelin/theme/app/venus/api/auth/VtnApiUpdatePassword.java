/*
 * Gathers the contact details, new password and verification data for a password update in the
 * inherited mParams through chained setters. The final fetch passes the URL to the inherited
 * fetchAPI. The verification code, verification id and Firebase UID setters turn null into "" so
 * those keys are always present. Email, phone, dial code and password are stored as given.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiUpdatePassword extends VtnBaseDataAPI {

    public VtnApiUpdatePassword(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * A null map is ignored. Otherwise its entries overwrite same-named keys set before this call.
     */
    public VtnApiUpdatePassword setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    public VtnApiUpdatePassword setEmail(String value) {
        mParams.put("email", value);
        return this;
    }

    public VtnApiUpdatePassword setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public VtnApiUpdatePassword setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    /**
     * Null becomes "", so verification_code is sent as an empty value rather than as null.
     */
    public VtnApiUpdatePassword setVerificationCode(String value) {
        if (value == null) {
            value = "";
        }
        mParams.put("verification_code", value);
        return this;
    }

    /**
     * Same null-to-empty rule as the verification code, for verification_id.
     */
    public VtnApiUpdatePassword setVerificationId(String value) {
        if (value == null) {
            value = "";
        }
        mParams.put("verification_id", value);
        return this;
    }

    /**
     * Stored as given, with no null or length check.
     */
    public VtnApiUpdatePassword setPassword(String value) {
        mParams.put("password", value);
        return this;
    }

    /**
     * Same null-to-empty rule, for firebase_uid.
     */
    public VtnApiUpdatePassword setFirebaseUID(String value) {
        if (value == null) {
            value = "";
        }
        mParams.put("firebase_uid", value);
        return this;
    }
}
