/*
 * Logs a trace message when constructed and has no other behaviour or state.
 */
package com.jalnelin.dyn.lib.payment.gateway.braintree;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentBraintree {
    public VtnPaymentBraintree() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT BRAINTREE LOADED");
    }
}
