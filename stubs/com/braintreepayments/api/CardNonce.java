// Stand-in for Braintree's CardNonce (see DropInClient).
package com.braintreepayments.api;

public abstract class CardNonce extends PaymentMethodNonce {
    public abstract String getCardType();

    public abstract String getLastFour();
}
