/*
 * Holds FlutterWave payment state: a reference token string that starts empty and a
 * transaction-token widget.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment;

import com.jalnelin.base.v2.model.widget.data.payment.flutterWave.VtnFlutterWaveTransactionTokenWidget;

public class VtnFlutterWaveParams {
    public String flutter_wave_reference_token = "";
    public VtnFlutterWaveTransactionTokenWidget mVtnFlutterWaveTransactionTokenWidget;

    /**
     * Resets only the reference token to empty; the transaction-token widget reference is kept.
     */
    public void clearPaymentValues() {
        this.flutter_wave_reference_token = "";
    }
}
