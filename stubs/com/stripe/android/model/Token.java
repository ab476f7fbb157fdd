// Stand-in for the Stripe Android SDK's Token (see com.stripe.android.Stripe); the stand-in client
// declines every card, so no token is ever made.
package com.stripe.android.model;

public abstract class Token {
    public abstract String getId();

    public abstract String getType();
}
