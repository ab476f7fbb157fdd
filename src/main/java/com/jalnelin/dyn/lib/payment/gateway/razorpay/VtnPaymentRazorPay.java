/*
 * Razor Pay gateway with no behaviour: the constructor logs a trace, preload and vtn_checkout_open
 * do nothing, and isDummyLibrary always reports true.
 */
package com.jalnelin.dyn.lib.payment.gateway.razorpay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

public class VtnPaymentRazorPay {
    public VtnPaymentRazorPay() {
        VtnLog.trace("NORTHWIND DUMMY LIB PAYMENT RAZOR PAY LOADED");
    }
    public void preload(Context act) {}
    public boolean isDummyLibrary() {
        return true;
    }
    public void vtn_checkout_open(String cid,  JSONObject options, FragmentActivity act) {}
}
