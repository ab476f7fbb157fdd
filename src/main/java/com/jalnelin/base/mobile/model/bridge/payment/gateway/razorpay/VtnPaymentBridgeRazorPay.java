/*
 * Bridges to the Razorpay gateway. isAvailable constructs the class lazily and rejects it when it
 * reports itself as a dummy. preload and vtn_checkout_open forward to the instance only after a
 * successful check, and until then both return silently without doing anything.
 */
package com.jalnelin.base.mobile.model.bridge.payment.gateway.razorpay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.dyn.lib.payment.gateway.razorpay.VtnPaymentRazorPay;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

public class VtnPaymentBridgeRazorPay {

    private Context mContext = null;
    private VtnPaymentRazorPay mVtnPaymentRazorPay = null;

    public VtnPaymentBridgeRazorPay(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnPaymentRazorPay == null) {
            try {
                mVtnPaymentRazorPay = new VtnPaymentRazorPay();
                // The class may load yet report itself as a dummy, so its presence alone does not
                // count as available.
                if(mVtnPaymentRazorPay.isDummyLibrary()){
                    VtnLog.trace("#########DUMMY LIBRARY: PAYMENT GATEWAY 'RAZOR PAY' IS NOT AVAILABLE###########");
                    // Drop the dummy instance so later calls don't report it as available
                    mVtnPaymentRazorPay = null;
                    return false;
                }
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: PAYMENT GATEWAY 'RAZOR PAY' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnPaymentRazorPay == null)?false:true;
    }

    public void preload(Context context){
        if(mVtnPaymentRazorPay == null){
           return;
        }
        mVtnPaymentRazorPay.preload(context);
    }

    /**
     * Does nothing unless isAvailable has returned true before. Otherwise the order id, options
     * and activity are passed straight to the gateway's own checkout method.
     */
    public void vtn_checkout_open(final String orderId, final JSONObject options, final FragmentActivity activity){
        if(mVtnPaymentRazorPay == null){
           return;
        }
        mVtnPaymentRazorPay.vtn_checkout_open(orderId, options, activity);
    }
}
