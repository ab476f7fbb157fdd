/*
 * Checks on demand whether the Paytm gateway class can be loaded, and keeps the created instance
 * so later checks skip construction.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.paytm;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.paytm.VtnPaymentPaytm;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgePaytm {

    private Context mContext = null;
    private VtnPaymentPaytm mVtnPaymentPaytm = null;

    public VtnPaymentBridgePaytm(Context context){
      this.mContext = context;
    }

    /**
     * For example, with the class absent, the first call traces five lines and returns false, and
     * a second call does exactly the same.
     */
    public boolean isAvailable(){
        if (mVtnPaymentPaytm == null) {
            try {
                mVtnPaymentPaytm = new VtnPaymentPaytm();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'PAYTM' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentPaytm == null)?false:true;
    }
}
