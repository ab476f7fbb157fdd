package com.jalnelin.theme.app.venus.model.payment.page.callback;

/**
 * Marks a host that takes Stripe payments; it declares no methods.
 */
public interface VtnStripeCallback {

}
