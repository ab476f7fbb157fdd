/*
 * Constructing it logs one debug trace and keeps no state.
 */
package com.jalnelin.dyn.lib.payment.gateway.paytm;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentPaytm {
    public VtnPaymentPaytm() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT PAYTM LOADED");
    }
}
