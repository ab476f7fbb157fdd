/*
 * Builds a card-payment request. Each setter writes one field into the inherited parameter map and
 * returns this object, so calls chain, for example set_card_id(...).set_price(...).fetch(token).
 * The class is abstract, so a subclass is needed before anything can be sent, and fetch hands the
 * given token to the base class's fetchAPI. Calling a setter twice for the same key keeps only the
 * last value.
 */
package com.jalnelin.base.v2.api.payment.checkoutDotCom;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiCheckoutDotComPayment extends VtnBaseDataAPI {

    public VtnApiCheckoutDotComPayment(Context context) {
        super(context);
    }

    /**
     * Final so that every subclass sends through the base fetchAPI unchanged.
     */
    public final void fetch(String token) {
        fetchAPI(token);
    }

    /**
     * Delegates to the base setUrlParams but returns this class's type, so a chain can go on with
     * the payment setters below.
     */
    public VtnApiCheckoutDotComPayment setUrlParams_2(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_card_id(String card_id) {
        mParams.put("card_id", card_id);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_card_token(String card_token) {
        mParams.put("card_token", card_token);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_plan_id(String plan_id) {
        mParams.put("plan_id", plan_id);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_video_id(String video_id) {
        mParams.put("video_id", video_id);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_price(String price) {
        mParams.put("price", price);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_last4(String last4) {
        mParams.put("last4", last4);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_currency_id(String currency_id) {
        mParams.put("currency_id", currency_id);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_expiry_month(String expiry_month) {
        mParams.put("expiry_month", expiry_month);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_expiry_year(String expiry_year) {
        mParams.put("expiry_year", expiry_year);
        return this;
    }

    public VtnApiCheckoutDotComPayment set_email(String email) {
        mParams.put("email", email);
        return this;
    }
}
