// Stand-in for Braintree Drop-in's DropInPaymentMethod (see DropInClient).
package com.braintreepayments.api;

public abstract class DropInPaymentMethod {
    public abstract String getLocalizedName();
}
