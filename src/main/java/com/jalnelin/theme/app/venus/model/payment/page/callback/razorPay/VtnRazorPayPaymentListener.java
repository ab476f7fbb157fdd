/*
 * Declares no methods, so it currently acts only as a marker type.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay;

public interface VtnRazorPayPaymentListener {

}
