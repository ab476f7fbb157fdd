/*
 * Collects a plan id and gift card ids in the inherited mParams, and the final fetch passes the
 * URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.coupon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiApplyGiftCard extends VtnBaseDataAPI {

    public VtnApiApplyGiftCard(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Calls the base method, then returns this so chained calls keep this class's setters.
     */
    @Override
    public VtnApiApplyGiftCard setUrlParams(HashMap<String, String> urlParams) {
        super.setUrlParams(urlParams);
        return this;
    }

    public VtnApiApplyGiftCard set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    /**
     * Takes a single string, so any joining of several ids must already be done by the caller.
     */
    public VtnApiApplyGiftCard set_gift_card_ids(String value) {
        mParams.put("gift_card_ids", value);
        return this;
    }
}
