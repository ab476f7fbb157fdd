/*
 * Its constructor only logs a trace, printed when VtnLog logging is enabled.
 */
package com.jalnelin.dyn.lib.payment.gateway.stripe;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentStripe {
    public VtnPaymentStripe() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT STRIPE LOADED");
    }
}
