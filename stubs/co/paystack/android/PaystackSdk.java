// Stand-in for Paystack's PaystackSdk (co.paystack.android:paystack 3.1.3 is on the class path and its
// Card, Charge and Transaction models are used as served; only this entry point is replaced, because
// its chargeCard sends the card to Paystack's servers, a host outside this machine). Billing answers
// unpaid: every charge is declined, reported on the main thread.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Charge;

public final class PaystackSdk {

    public static synchronized void initialize(Context context) {
    }

    public static void setPublicKey(String publicKey) {
    }

    public static void chargeCard(Activity activity, Charge charge, final Paystack.TransactionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception("Your card was declined."), new Transaction());
            }
        });
    }
}
