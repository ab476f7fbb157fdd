// Stand-in for Braintree Drop-in's payment screen (see DropInClient): no PayPal account can be reached
// from here, so it shows nothing and hands back at once an unverified PayPal nonce of its own, which
// only the merchant's server could check (the stub backend refuses it: unpaid). It needs an
// <activity> entry in the app's manifest.
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                new DropInResult(new PayPalAccountNonce("local-paypal-" + UUID.randomUUID()))));
        finish();
    }
}
