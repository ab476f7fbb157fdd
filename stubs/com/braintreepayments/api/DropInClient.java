// Stand-in for Braintree Drop-in's DropInClient (the drop-in SDK does not resolve from Maven
// Central: its dependencies lack types or live in a vendor repository). Billing answers unpaid: the
// stand-in DropInActivity hands back an unverified PayPal nonce, which the backend refuses.
package com.braintreepayments.api;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class DropInClient {

    public DropInClient(FragmentActivity activity, String authorization, DropInRequest request) {
    }

    public void launchDropInForResult(FragmentActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DropInActivity.class), requestCode);
    }
}
