/*
 * Builds the profile update request. Each chained setter puts one field into the inherited
 * mParams, and fetch sends them through fetchAPI. Fields whose setters are not called are left out
 * of the request.
 */
package com.jalnelin.theme.app.venus.api.profile;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiUpdateProfile extends VtnBaseDataAPI {

    public VtnApiUpdateProfile(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiUpdateProfile setName(String name) {
        mParams.put("name", name);
        return this;
    }

    public VtnApiUpdateProfile setLastName(String last_name) {
        mParams.put("last_name", last_name);
        return this;
    }

    public VtnApiUpdateProfile setNickname(String nick_name) {
        mParams.put("nick_name", nick_name);
        return this;
    }

    /**
     * The current password goes under the key "password", not "old_password", and the new one goes
     * under "new_password".
     */
    public VtnApiUpdateProfile setOldPassword(String old_password) {
        mParams.put("password", old_password);
        return this;
    }

    public VtnApiUpdateProfile setNewPassword(String new_password) {
        mParams.put("new_password", new_password);
        return this;
    }
}
