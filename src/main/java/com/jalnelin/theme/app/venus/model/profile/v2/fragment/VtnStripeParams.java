/*
 * Carries a stripe_token field that starts as an empty string, not null.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

class VtnStripeParams {
    public String stripe_token;
    public VtnStripeParams() {
        stripe_token="";
    }
}
