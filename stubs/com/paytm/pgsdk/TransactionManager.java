// Stand-in for the Paytm payments SDK's TransactionManager (not served on Maven Central; Paytm
// publishes it in its own repository). Billing answers unpaid: every transaction is reported
// cancelled on the main thread.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TransactionManager {

    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.callback = callback;
    }

    public void setShowPaymentUrl(String url) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionCancel("Transaction cancelled", new Bundle());
            }
        });
    }
}
