/*
 * Creating it writes one debug trace; nothing prints until VtnLog is switched on.
 */
package com.jalnelin.dyn.lib.payment.gateway.digistore24;

import com.jalnelin.lib.VtnLog;

public class VtnPaymentDigiStore24 {
    public VtnPaymentDigiStore24() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT DIGISTORE24 LOADED");
    }
}
