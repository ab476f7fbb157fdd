package com.jalnelin.theme.app.venus.api.profile;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiChangePassword extends VtnBaseDataAPI {

    public VtnApiChangePassword(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * The old password is sent under the key "password", as the update profile call does.
     */
    public VtnApiChangePassword set_password(String old_password) {
        mParams.put("password", old_password);
        return this;
    }

    public VtnApiChangePassword set_new_password(String new_password) {
        mParams.put("new_password", new_password);
        return this;
    }
}
