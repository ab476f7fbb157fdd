// Stand-in for the Stripe Android SDK's ApiResultCallback (see com.stripe.android.Stripe).
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
