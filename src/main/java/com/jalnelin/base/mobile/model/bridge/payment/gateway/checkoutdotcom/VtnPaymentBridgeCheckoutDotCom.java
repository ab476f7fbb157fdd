/*
 * Wraps the checkout payment class so callers can ask whether it is present before using it.
 * isAvailable builds the class lazily, and the instance then lives as long as the bridge.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.checkoutdotcom;

import android.content.Context;

import com.jalnelin.dyn.lib.payment.gateway.checkout.VtnPaymentCheckoutDotCom;
import com.jalnelin.lib.VtnLog;

public class VtnPaymentBridgeCheckoutDotCom {

    private Context mContext = null;
    private VtnPaymentCheckoutDotCom mVtnPaymentCheckoutDotCom = null;

    public VtnPaymentBridgeCheckoutDotCom(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnPaymentCheckoutDotCom == null) {
            try {
                // Throws NoClassDefFoundError when the class is absent at runtime, and the catch
                // below turns that into a false result.
                mVtnPaymentCheckoutDotCom = new VtnPaymentCheckoutDotCom();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'Checkout.com' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentCheckoutDotCom == null)?false:true;
    }
}
