/*
 * Gives callers a guarded route to the PayStack payment class. isAvailable lazily constructs and
 * caches the class, and getInstance hands out that cached object for direct use.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.paystack;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.paystack.VtnPaymentPayStack;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgePayStack {

    private Context mContext = null;
    private VtnPaymentPayStack mVtnPaymentPayStack = null;

    public VtnPaymentBridgePayStack(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnPaymentPayStack == null) {
            try {
                mVtnPaymentPayStack = new VtnPaymentPayStack();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'PAYSTACK' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentPayStack == null)?false:true;
    }

    /**
     * Returns null until isAvailable has succeeded at least once, so call isAvailable first and
     * check its result.
     */
    public VtnPaymentPayStack getInstance(){
       return mVtnPaymentPayStack;
    }
}
