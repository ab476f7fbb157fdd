/*
 * Minimal abstract request with no setters of its own: fetch passes the URL straight to the
 * inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.stripe;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiPaymentTracking extends VtnBaseDataAPI {

    public VtnApiPaymentTracking(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }
}
