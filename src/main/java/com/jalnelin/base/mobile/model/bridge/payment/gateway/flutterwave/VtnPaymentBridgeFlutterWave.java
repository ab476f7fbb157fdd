/*
 * Probes for the Flutterwave payment class through isAvailable, which constructs it lazily and
 * stores it, so checks after the first success skip construction.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.flutterwave;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.flutterwave.VtnPaymentFlutterWave;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeFlutterWave {

    private Context mContext = null;
    private VtnPaymentFlutterWave mVtnPaymentFlutterWave = null;

    public VtnPaymentBridgeFlutterWave(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnPaymentFlutterWave == null) {
            try {
                mVtnPaymentFlutterWave = new VtnPaymentFlutterWave();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'FLUTTERWAVE' IS NOT AVAILABLE###########");
                }
            }
        }
        // Returns true only when the constructor has completed. Errors other than
        // NoClassDefFoundError are not caught and propagate to the caller.
        return (mVtnPaymentFlutterWave == null)?false:true;
    }

}
