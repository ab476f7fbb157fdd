// Stand-in for the Stripe Android SDK's CardParams (see com.stripe.android.Stripe): the card number
// typed into the stand-in CardInputWidget.
package com.stripe.android.model;

public class CardParams {
    private final String number;

    public CardParams(String number) {
        this.number = number;
    }
}
