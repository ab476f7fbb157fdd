/*
 * Abstract request that gathers the payment fields in the inherited mParams through chained
 * setters, a bulk setStripeFormParams merge and a conditional captcha token. fetch then forwards
 * the URL to the inherited fetchAPI. It also raises the timeout cycle value the base class
 * reports.
 */
package com.jalnelin.theme.app.venus.api.payment.stripe;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

public abstract class VtnApiStripePayment extends VtnBaseDataAPI {

    public VtnApiStripePayment(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Adds 100 to the base value and never returns less than 100: a base of 50 gives 150, while a
     * base of -30 gives 70, which is raised to 100; if the addition overflows int to a negative,
     * the result is also 100.
     */
    @Override
    protected int getAPICustomTimeoutCycle() {
        return Math.max(100, super.getAPICustomTimeoutCycle() + 100);
    }

    public VtnApiStripePayment set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiStripePayment set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
    public VtnApiStripePayment set_stripeToken(String val) {
        mParams.put("stripeToken", val);
        return this;
    }
    public VtnApiStripePayment set_stripeEmail(String val) {
        mParams.put("stripeEmail", val);
        return this;
    }
    public VtnApiStripePayment set_stripe_coupon_id(String val) {
        mParams.put("stripe_coupon_id", val);
        return this;
    }
    public VtnApiStripePayment set_gift_card_ids(String val) {
        mParams.put("gift_card_ids", val);
        return this;
    }
    public VtnApiStripePayment set_use_gift_card(String val) {
        mParams.put("use_giftcard", val);
        return this;
    }
    public VtnApiStripePayment set_isFreePayment(String val) {
        mParams.put("isFreePayment", val);
        return this;
    }

    /**
     * Copies every entry of params into mParams at once, next to whatever the named setters
     * stored.
     */
    public VtnApiStripePayment setStripeFormParams(HashMap<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public VtnApiStripePayment setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    /**
     * Adds captcha_token only when the value is non-null and VtnUtils.isEmptyStr does not report
     * it empty; otherwise mParams is left as it was.
     */
    public VtnApiStripePayment setRecaptchaToken(String captcha_token) {
        if((captcha_token != null) && (!VtnUtils.isEmptyStr(captcha_token))) {
            mParams.put("captcha_token", captcha_token);
        }

        return this;
    }
}
