// Stand-in for Flutterwave's RaveUiManager (the Rave Android SDK is not served on Maven Central;
// it is published on JitPack). Billing answers unpaid: initialize() opens the stand-in
// RavePayActivity, which closes at once as cancelled (request code 4199).
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

public class RaveUiManager {

    private final Activity activity;

    public RaveUiManager(Activity activity) {
        this.activity = activity;
    }

    public RaveUiManager setAmount(double amount) {
        return this;
    }

    public RaveUiManager setCurrency(String currency) {
        return this;
    }

    public RaveUiManager setfName(String firstName) {
        return this;
    }

    public RaveUiManager setlName(String lastName) {
        return this;
    }

    public RaveUiManager setEmail(String email) {
        return this;
    }

    public RaveUiManager setPhoneNumber(String phoneNumber, boolean displayPhoneNumber) {
        return this;
    }

    public RaveUiManager setTxRef(String txRef) {
        return this;
    }

    public RaveUiManager setPublicKey(String publicKey) {
        return this;
    }

    public RaveUiManager setEncryptionKey(String encryptionKey) {
        return this;
    }

    public RaveUiManager onStagingEnv(boolean staging) {
        return this;
    }

    public RaveUiManager acceptCardPayments(boolean accept) {
        return this;
    }

    public RaveUiManager allowSaveCardFeature(boolean allow, boolean usePhoneAndEmailSupplied) {
        return this;
    }

    public RaveUiManager setPaymentPlan(String paymentPlan) {
        return this;
    }

    public void initialize() {
        activity.startActivityForResult(new Intent(activity, RavePayActivity.class), 4199);
    }
}
