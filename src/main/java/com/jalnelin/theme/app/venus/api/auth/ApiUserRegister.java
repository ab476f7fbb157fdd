/*
 * Gathers registration fields in the inherited mParams through chained setters, and the final
 * fetch passes the URL to the inherited fetchAPI. Most setters store their value as given. The
 * verification code and Firebase UID are turned from null into an empty string so their keys are
 * always present. The captcha token is left out when null or empty. Extra URL parameters can be
 * merged in with setUrlParams.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

public abstract class ApiUserRegister extends VtnBaseDataAPI {

    public ApiUserRegister(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * A null map is ignored. Merged entries replace same-named keys set before this call, and
     * later setters replace them.
     */
    public ApiUserRegister setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    public ApiUserRegister setName(String value) {
        mParams.put("name", value);
        return this;
    }

    public ApiUserRegister setLastName(String value) {
        mParams.put("last_name", value);
        return this;
    }

    /**
     * The method name and the key differ: the value goes under nick_name.
     */
    public ApiUserRegister setNickname(String value) {
        mParams.put("nick_name", value);
        return this;
    }

    public ApiUserRegister setPassword(String value) {
        mParams.put("password", value);
        return this;
    }

    public ApiUserRegister setEmail(String value) {
        mParams.put("email", value);
        return this;
    }

    /**
     * Stored as the caller formats it; no date parsing or checking happens here.
     */
    public ApiUserRegister setDOB(String value) {
        mParams.put("dob", value);
        return this;
    }

    public ApiUserRegister setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public ApiUserRegister setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    /**
     * Null becomes "" so verification_code is always sent as a key, even when the caller has no
     * code.
     */
    public ApiUserRegister setVerificationCode(String value) {
        if (value == null) {
            value = "";
        }
        mParams.put("verification_code", value);
        return this;
    }

    /**
     * Same null-to-empty rule as the verification code, applied to firebase_uid.
     */
    public ApiUserRegister setFirebaseUID(String value) {
        if (value == null) {
            value = "";
        }
        mParams.put("firebase_uid", value);
        return this;
    }

    /**
     * A null or empty token adds nothing, and any earlier captcha_token is kept.
     */
    public ApiUserRegister setRecaptchaToken(String value) {

        if (value != null && !VtnUtils.isEmptyStr(value)) {
            mParams.put("captcha_token", value);
        }

        return this;
    }

}
