/*
 * Carries a Stripe token string that defaults to empty rather than null.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

public class VtnStripeParams {
    public String stripe_token = "";
}
