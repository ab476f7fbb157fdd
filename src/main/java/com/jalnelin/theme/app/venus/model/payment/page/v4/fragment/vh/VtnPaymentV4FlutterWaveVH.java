/*
 * Holds the FlutterWave payment form's change-button holder, section header label and confirm
 * button, nested inside VtnPaymentFragmentV4VH.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnPaymentV4FlutterWaveVH {
    public View hld_btn_change;
    public TextView label_section_header;
    public Button btn_flutter_wave_confirm_payment;
}
