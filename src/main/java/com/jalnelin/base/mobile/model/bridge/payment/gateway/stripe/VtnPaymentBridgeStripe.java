/*
 * Checks whether the optional Stripe payment library can be loaded. isAvailable builds a
 * VtnPaymentStripe the first time, catches NoClassDefFoundError when the class is missing, and
 * keeps the instance so later calls only test it for null.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.stripe.VtnPaymentStripe;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeStripe {

    private Context mContext = null;
    private VtnPaymentStripe mVtnPaymentStripe = null;

    public VtnPaymentBridgeStripe(Context con) {
        mContext = con;
    }

    public boolean isAvailable()
    {
        // A failed load leaves the field null, so each later call retries the load and logs the
        // warning again.
        if(mVtnPaymentStripe == null) {
            try {
                mVtnPaymentStripe = new VtnPaymentStripe();
            }
            catch (NoClassDefFoundError ncdfe){
                for(int i=0; i<5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'STRIPE' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentStripe != null);
    }
}
