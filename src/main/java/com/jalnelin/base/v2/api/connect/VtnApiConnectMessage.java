package com.jalnelin.base.v2.api.connect;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Sends the code shown on the connect screen to the connect action URL.
 */
public abstract class VtnApiConnectMessage extends VtnBaseDataAPI {

    public VtnApiConnectMessage(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiConnectMessage setDisplayCode(String value) {
        mParams.put("display_code", value);
        return this;
    }
}
