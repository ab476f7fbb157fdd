// Stand-in for the Stripe Android SDK's Stripe client (com.stripe:stripe-android is not used: its
// versions that keep this API pin dependencies Maven Central does not serve and drag a large
// Compose tree). Billing answers unpaid: every card is declined, reported on the main thread (a test
// alone may set sTestPaidTokenId to reach the paid path).
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

public class Stripe {

    /**
     * Test-only switch (set by tests alone, never by the app): when not null, cards are accepted and
     * the token carries this id. Null (the default) declines every card.
     */
    public static String sTestPaidTokenId = null;

    public Stripe(Context context, String publishableKey) {
    }

    public static void setAdvancedFraudSignalsEnabled(boolean enabled) {
    }

    public void createCardToken(CardParams cardParams, final ApiResultCallback<Token> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String paidTokenId = sTestPaidTokenId;
                if (paidTokenId != null) {
                    callback.onSuccess(new Token() {
                        public String getId() {
                            return paidTokenId;
                        }

                        public String getType() {
                            return "card";
                        }
                    });
                    return;
                }
                callback.onError(new Exception("Your card was declined."));
            }
        });
    }
}
