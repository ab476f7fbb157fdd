// Stand-in for Braintree Drop-in's DropInResult (see DropInClient); the stand-in never makes one.
package com.braintreepayments.api;

public abstract class DropInResult {

    public abstract PaymentMethodNonce getPaymentMethodNonce();

    public abstract DropInPaymentMethod getPaymentMethodType();

    public abstract String getDeviceData();
}
