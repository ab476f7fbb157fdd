/*
 * Abstract request with no parameter setters of its own: a subclass can add URL parameters through
 * setUrlParams, and fetch passes the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.braintree;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiReactiveSubscription extends VtnBaseDataAPI {

    public VtnApiReactiveSubscription(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiReactiveSubscription setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }
}
