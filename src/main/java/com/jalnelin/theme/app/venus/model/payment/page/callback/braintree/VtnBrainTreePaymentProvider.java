/*
 * Registers and unregisters VtnBrainTreePaymentListener objects with a host that forwards activity
 * results to them.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.braintree;

public interface VtnBrainTreePaymentProvider {
    void addVtnBrainTreePaymentListener(VtnBrainTreePaymentListener paymentListener);
    void removeVtnBrainTreePaymentListener(VtnBrainTreePaymentListener paymentListener);
}
