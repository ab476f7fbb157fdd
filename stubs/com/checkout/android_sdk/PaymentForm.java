// Stand-in for Checkout.com's Frames PaymentForm (this Frames API is not served on Maven Central;
// it was published on JitPack): an empty form that never produces a card token.
package com.checkout.android_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PaymentForm extends FrameLayout {

    public PaymentForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvvLabel(String label) {
    }

    public void includeBilling(boolean include) {
    }

    public void setFormListener(PaymentFormCallback listener) {
    }

    public void setEnvironment(Utils.Environment environment) {
    }

    public void setKey(String key) {
    }

    public interface PaymentFormCallback {
        void onTokenGenerated(PaymentForm paymentForm, String token);

        void onValid(PaymentForm paymentForm);

        void onInvalid(PaymentForm paymentForm, String message);
    }
}
