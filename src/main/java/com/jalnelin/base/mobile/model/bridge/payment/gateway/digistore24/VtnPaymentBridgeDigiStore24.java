/*
 * Answers whether the DigiStore24 payment class exists at runtime by trying to instantiate it the
 * first time isAvailable runs and keeping the instance afterwards.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.digistore24;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.digistore24.VtnPaymentDigiStore24;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeDigiStore24 {

    private Context mContext = null;
    private VtnPaymentDigiStore24 mVtnPaymentDigiStore24 = null;

    public VtnPaymentBridgeDigiStore24(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnPaymentDigiStore24 == null) {
            try {
                mVtnPaymentDigiStore24 = new VtnPaymentDigiStore24();
            } catch (NoClassDefFoundError e) {
                // The notice is traced five times in a row. Nothing is remembered, so a second
                // call after a failure repeats both the attempt and the logging.
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'DIGI STORE 24' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentDigiStore24 == null)?false:true;
    }
}
