// Stand-in for the Stripe Android SDK's Stripe client (com.stripe:stripe-android is not used: its
// versions that keep this API pin dependencies Maven Central does not serve and drag a large
// Compose tree). Billing answers unpaid: every card is declined, reported on the main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

public class Stripe {

    public Stripe(Context context, String publishableKey) {
    }

    public static void setAdvancedFraudSignalsEnabled(boolean enabled) {
    }

    public void createCardToken(CardParams cardParams, final ApiResultCallback<Token> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception("Your card was declined."));
            }
        });
    }
}
