/*
 * Lets a payment fragment ask its host to start an activity for a result.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback;

import android.content.Intent;

public interface VtnPaymentPageCallback {
    void startVtnActivityForResultFromFragment(Intent intent, int requestCode);
}
