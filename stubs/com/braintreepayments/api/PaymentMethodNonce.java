// Stand-in for Braintree's PaymentMethodNonce (see DropInClient).
package com.braintreepayments.api;

public abstract class PaymentMethodNonce {
    public abstract String getString();
}
