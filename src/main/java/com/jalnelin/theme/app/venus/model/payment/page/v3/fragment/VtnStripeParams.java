package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

class VtnStripeParams {
    public String stripe_token = "";
}
