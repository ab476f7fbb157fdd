package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

/**
 * The Stripe card token of one payment; empty, not null, until a token arrives.
 */
public class VtnStripeParamHolder {
    public String token = "";
}
