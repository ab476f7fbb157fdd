/*
 * Its constructor only traces a load message, which VtnLog prints when enabled.
 */
package com.jalnelin.dyn.lib.payment.gateway.checkout;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentCheckoutDotCom {
    public VtnPaymentCheckoutDotCom() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT CHECKOUT LOADED");
    }
}
