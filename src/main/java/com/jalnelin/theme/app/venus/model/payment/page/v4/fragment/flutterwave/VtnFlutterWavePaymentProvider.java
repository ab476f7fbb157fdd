/*
 * Contract for an object that accepts VtnFlutterWavePaymentListener registrations and drops them
 * again, so a listener is attached only between its add and remove calls.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.flutterwave;

public interface VtnFlutterWavePaymentProvider {
    public void addVtnFlutterWavePaymentListener(final VtnFlutterWavePaymentListener listener);
    public void removeFlutterWavePaymentListener(final VtnFlutterWavePaymentListener listener);
}
