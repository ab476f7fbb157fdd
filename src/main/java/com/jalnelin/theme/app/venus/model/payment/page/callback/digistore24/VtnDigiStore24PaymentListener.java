/*
 * Callback that receives forwarded activity results; the data Intent it is given may be null.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback.digistore24;

import android.content.Intent;

public interface VtnDigiStore24PaymentListener {
    void digi_store24_onActivityResult(int requestCode, int resultCode, Intent data);
}
