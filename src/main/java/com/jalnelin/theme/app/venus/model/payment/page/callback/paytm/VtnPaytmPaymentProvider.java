/*
 * Contract for registering and unregistering VtnPaytmPaymentListener objects with the implementing
 * object.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.paytm;

public interface VtnPaytmPaymentProvider {
    void addVtnPaytmPaymentListener(VtnPaytmPaymentListener listener);
    void removeVtnPaytmPaymentListener(VtnPaytmPaymentListener listener);
}
