/*
 * Builds the request that changes the stored payment card. It puts the Stripe token, email and
 * form fields, an optional captcha token and any URL parameters into the inherited mParams before
 * fetch calls fetchAPI. Each setter returns this for chaining.
 */
package com.jalnelin.theme.app.venus.api.profile;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

public abstract class VtnApiChangeCard extends VtnBaseDataAPI {

    public VtnApiChangeCard(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiChangeCard setStripeToken(String stripeToken) {
        mParams.put("stripeToken", stripeToken);
        return this;
    }

    public VtnApiChangeCard setStripeEmail(String stripeEmail) {
        mParams.put("stripeEmail", stripeEmail);
        return this;
    }

    public VtnApiChangeCard setStripeFormParams(HashMap<String, String> stripeFormParams) {
        // The form map is merged as given, with no null check on the map itself; its keys can
        // overwrite stripeToken or stripeEmail if they share a name.
        mParams.putAll(stripeFormParams);
        // Only the keys are logged; the values carry payment data
        VtnLog.trace("mStripeFormParams: "+stripeFormParams.keySet());
        return this;
    }

    public VtnApiChangeCard setRecaptchaToken(String recaptchaToken) {
        // A null or empty token is dropped, so the request then carries no "captcha_token" key at
        // all rather than an empty one.
        if(recaptchaToken==null || VtnUtils.isEmptyStr(recaptchaToken))
            return this;

        mParams.put("captcha_token", recaptchaToken);
        return this;
    }

    /**
     * Unlike the telecom builders, this merges the URL parameters straight into mParams; a null
     * map is ignored.
     */
    public VtnApiChangeCard setUrlParams_2(HashMap<String, String> urlParams) {
        if(urlParams==null)
            return this;
        mParams.putAll(urlParams);
        return this;
    }
}
