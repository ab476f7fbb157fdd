package com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay;

/**
 * Lets a listener register for Razorpay payment results and unregister again.
 */
public interface VtnRazorPayPaymentProvider {
    void addVtnRazorPayPaymentListener(VtnRazorPayPaymentListener listener);
    void removeVtnRazorPayPaymentListener(VtnRazorPayPaymentListener listener);
}
