package com.jalnelin.theme.app.venus.model.payment.page.fragment;

/**
 * The Checkout.com card sent for one payment: a new card's token or a saved card's fields. The
 * strings start empty, not null.
 */
public class VtnCheckoutDotComParamHolder {
    public String card_token = "";
    public String card_id = "";
    public String last4 = "";
    public String expiry_month = "";
    public String expiry_year = "";
}
