/*
 * Holds only an email and any extra URL parameters in the inherited mParams, and the final fetch
 * passes the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiConfirmForgotInstruction extends VtnBaseDataAPI {

    public VtnApiConfirmForgotInstruction(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * A null map is skipped. Merged entries can replace an email set earlier, and a later setEmail
     * replaces theirs.
     */
    public VtnApiConfirmForgotInstruction setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    public VtnApiConfirmForgotInstruction setEmail(String value) {
        mParams.put("email", value);
        return this;
    }
}
