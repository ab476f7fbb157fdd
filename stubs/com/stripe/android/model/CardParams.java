// Stand-in for the Stripe Android SDK's CardParams (see com.stripe.android.Stripe): made from the card
// number typed into the stand-in CardInputWidget.
package com.stripe.android.model;

public class CardParams {

    public CardParams(String number) {
    }
}
