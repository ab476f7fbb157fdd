// Stand-in for Braintree's PayPalAccountNonce (see DropInClient).
package com.braintreepayments.api;

public abstract class PayPalAccountNonce extends PaymentMethodNonce {
    public abstract String getFirstName();

    public abstract String getLastName();
}
