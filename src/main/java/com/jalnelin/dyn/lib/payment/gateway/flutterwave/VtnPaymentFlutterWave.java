/*
 * Its constructor only emits a trace line through VtnLog at debug priority.
 */
package com.jalnelin.dyn.lib.payment.gateway.flutterwave;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentFlutterWave {
    public VtnPaymentFlutterWave() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT FLUTTERWAVE LOADED");
    }
}
