/*
 * Carries a Braintree payment nonce and device data, both defaulting to empty strings rather than
 * null.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

class VtnBraintreeParams {
    public String payment_nonce = "";
    public String device_data = "";
}
