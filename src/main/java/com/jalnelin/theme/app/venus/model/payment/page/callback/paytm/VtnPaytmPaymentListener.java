/*
 * Lets an implementer receive forwarded Android activity results: request code, result code and
 * Intent.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.paytm;

import android.content.Intent;

public interface VtnPaytmPaymentListener {
    void  paytm_onActivityResult(int requestCode, int resultCode, Intent data);
}
