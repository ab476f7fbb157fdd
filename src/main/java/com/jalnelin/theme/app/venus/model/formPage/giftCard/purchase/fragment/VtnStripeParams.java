/*
 * Holds a Stripe token string that is empty on construction.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.purchase.fragment;

class VtnStripeParams {

    public String stripe_token = "";
    public VtnStripeParams() {
        this.stripe_token = "";
    }

}
