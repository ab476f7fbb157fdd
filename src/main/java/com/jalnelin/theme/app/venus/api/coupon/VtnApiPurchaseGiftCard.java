/*
 * Collects the sender, recipient, plan, amount, message, schedule date and payment details for
 * buying a gift card in the inherited mParams through chained setters. The final fetch passes the
 * URL to the inherited fetchAPI. URL parameters go through the base setUrlParams, whereas Stripe
 * form fields are merged directly into mParams. The captcha token is added only when it is neither
 * null nor empty.
 */
package com.jalnelin.theme.app.venus.api.coupon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

public abstract class VtnApiPurchaseGiftCard extends VtnBaseDataAPI {

    public VtnApiPurchaseGiftCard (Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Calls the base method and returns this, so chaining continues with the gift card setters.
     */
    @Override
    public VtnApiPurchaseGiftCard setUrlParams(HashMap<String, String> urlParams) {
        super.setUrlParams(urlParams);
        return this;
    }

    /**
     * Stored as given; nothing here restricts which gift types are accepted.
     */
    public VtnApiPurchaseGiftCard setGiftType(String value) {
        mParams.put("gift_type", value);
        return this;
    }

    public VtnApiPurchaseGiftCard setSenderName(String value) {
        mParams.put("sender_name", value);
        return this;
    }

    public VtnApiPurchaseGiftCard setSenderEmail(String value) {
        mParams.put("sender_email", value);
        return this;
    }

    public VtnApiPurchaseGiftCard setRecipientEmail(String value) {
        mParams.put("recipient_email", value);
        return this;
    }

    public VtnApiPurchaseGiftCard setRecipientName(String value) {
        mParams.put("recipient_name", value);
        return this;
    }

    public VtnApiPurchaseGiftCard setPlanId(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    /**
     * Passed as a string exactly as given; no parsing, rounding or currency handling happens here.
     */
    public VtnApiPurchaseGiftCard setAmount(String value) {
        mParams.put("amount", value);
        return this;
    }


    public VtnApiPurchaseGiftCard setMessage(String value) {
        mParams.put("message", value);
        return this;
    }

    /**
     * Stored in the caller's format, with no date check.
     */
    public VtnApiPurchaseGiftCard setScheduleDate(String value) {
        mParams.put("schedule_date", value);
        return this;
    }

    /**
     * Unlike the other keys, this one is camelCase: stripeToken.
     */
    public VtnApiPurchaseGiftCard setStripeToken(String stripeToken) {
        mParams.put("stripeToken", stripeToken);
        return this;
    }

    /**
     * Merges the entries straight into mParams rather than through setUrlParams, so they overwrite
     * any same-named keys set earlier.
     */
    public VtnApiPurchaseGiftCard setStripeFormParams(HashMap<String, String> urlParams) {
        mParams.putAll(urlParams);
        return this;
    }

    /**
     * A null or empty token adds no captcha_token key, so a token stored earlier is kept.
     */
    public VtnApiPurchaseGiftCard setRecaptchaToken(String value) {

        if (value != null && !VtnUtils.isEmptyStr(value)) {
            mParams.put("captcha_token", value);
        }
        return this;
    }

}
