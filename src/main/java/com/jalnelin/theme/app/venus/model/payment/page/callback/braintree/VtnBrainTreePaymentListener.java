/*
 * Callback that receives forwarded activity results: the request code, result code and data
 * Intent.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.braintree;

import android.content.Intent;

public interface VtnBrainTreePaymentListener {
    void braintree_onActivityResult(int requestCode, int resultCode, Intent data);
}
