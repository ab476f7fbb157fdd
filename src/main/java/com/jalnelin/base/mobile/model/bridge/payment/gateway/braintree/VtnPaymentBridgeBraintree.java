/*
 * Tests on demand whether the Braintree gateway class can be constructed, and remembers the
 * instance when it can.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.braintree;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.braintree.VtnPaymentBraintree;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeBraintree {

    private Context mContext = null;
    private VtnPaymentBraintree mVtnPaymentBraintree = null;

    public VtnPaymentBridgeBraintree(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnPaymentBraintree == null) {
            try {
                mVtnPaymentBraintree = new VtnPaymentBraintree();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'BRAINTREE' IS NOT AVAILABLE###########");
                }
            }
        }
        // The field is null exactly when construction has never succeeded, so it alone decides the
        // answer, and a failed attempt is made again on the next call.
        return (mVtnPaymentBraintree == null)?false:true;
    }
}
