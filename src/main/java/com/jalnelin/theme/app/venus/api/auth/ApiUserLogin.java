/*
 * Fills the inherited mParams with login fields (email, password, optional captcha token and any
 * extra URL parameters) through chained setters. The final fetch then passes the URL to the
 * inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

public abstract class ApiUserLogin extends VtnBaseDataAPI {

    public ApiUserLogin(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Call order decides which value wins. Entries merged here overwrite an email or password set
     * earlier under the same key, and later setters overwrite them in turn.
     */
    public ApiUserLogin setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    /**
     * Stored as given, with no null check, unlike the captcha setter below.
     */
    public ApiUserLogin setPassword(String value) {
        mParams.put("password", value);
        return this;
    }

    public ApiUserLogin setEmail(String value) {
        mParams.put("email", value);
        return this;
    }

    /**
     * Empty or null tokens are skipped, so the captcha_token key is only present when a real value
     * was supplied.
     */
    public ApiUserLogin setRecaptchaToken(String value) {

        if (value != null && !VtnUtils.isEmptyStr(value)) {
            mParams.put("captcha_token", value);
        }

        return this;
    }

}
