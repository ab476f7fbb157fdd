// Stand-in for Braintree's PayPalAccountNonce (see DropInActivity): a nonce of no known payer.
package com.braintreepayments.api;

public class PayPalAccountNonce extends PaymentMethodNonce {

    private final String mNonce;

    PayPalAccountNonce(String nonce) {
        mNonce = nonce;
    }

    @Override
    public String getString() {
        return mNonce;
    }

    public String getFirstName() {
        return "";
    }

    public String getLastName() {
        return "";
    }
}
