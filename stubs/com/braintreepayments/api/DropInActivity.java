// Stand-in for Braintree Drop-in's payment screen (see DropInClient): shows nothing and finishes at
// once with RESULT_CANCELED. It needs an <activity> entry in the app's manifest.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
