/*
 * Abstract request that chains video_id, plan_id and stripe_coupon_id into the inherited mParams,
 * can add URL parameters, and sends them when fetch forwards the URL to fetchAPI. The setters and
 * setUrlParams each return this, so their order within the chain does not matter.
 */
package com.jalnelin.theme.app.venus.api.payment.stripe;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiGetUpgradeSubscriptionDetails extends VtnBaseDataAPI {

    public VtnApiGetUpgradeSubscriptionDetails(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiGetUpgradeSubscriptionDetails set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }

    public VtnApiGetUpgradeSubscriptionDetails set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }

    public VtnApiGetUpgradeSubscriptionDetails set_stripe_coupon_id(String val) {
        mParams.put("stripe_coupon_id", val);
        return this;
    }

    /**
     * Declared after the setters but returns this class all the same, so it can sit anywhere in
     * the chain.
     */
    public VtnApiGetUpgradeSubscriptionDetails setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }
}
