package com.jalnelin.theme.app.venus.api.auth.social;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Signs in with a social account: the provider type ("google") and the account data as JSON.
 */
public abstract class VtnApiSocialLogin extends VtnBaseDataAPI {

    public VtnApiSocialLogin(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    public VtnApiSocialLogin setType(String value) {
        mParams.put("type", value);
        return this;
    }

    public VtnApiSocialLogin setData(String value) {
        mParams.put("data", value);
        return this;
    }
}
