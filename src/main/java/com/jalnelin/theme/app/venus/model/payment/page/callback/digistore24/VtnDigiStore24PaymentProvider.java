/*
 * Registers and unregisters VtnDigiStore24PaymentListener objects with a host that forwards
 * activity results to them.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.digistore24;

public interface VtnDigiStore24PaymentProvider {
    void addVtnDigiStore24PaymentListener(VtnDigiStore24PaymentListener paymentListener);
    void removeVtnDigiStore24PaymentListener(VtnDigiStore24PaymentListener paymentListener);
}
