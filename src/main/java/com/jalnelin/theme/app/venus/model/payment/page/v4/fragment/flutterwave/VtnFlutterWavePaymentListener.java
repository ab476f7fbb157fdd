/*
 * Callback that hands an activity result, as request code, result code and result intent, to a
 * registered payment listener.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.flutterwave;

import android.content.Intent;

public interface VtnFlutterWavePaymentListener {
    public void flutterWave_onActivityResult(final int requestCode, final int resultCode, Intent data);
}
