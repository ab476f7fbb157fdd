// Stand-in for Braintree Drop-in's DropInRequest (see DropInClient).
package com.braintreepayments.api;

public class DropInRequest {

    public void setCardDisabled(boolean disabled) {
    }

    public void setGooglePayDisabled(boolean disabled) {
    }

    public void setVenmoDisabled(boolean disabled) {
    }
}
