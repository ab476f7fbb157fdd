/*
 * Holds view references for a PayPal section: a pay button with its holder, a section header and a
 * change-payment text.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnPaymentV3FormPaypalVH {
    public View hld_btn_paypal_pay;
    public Button btn_paypal_pay;
    public View hld_section_header;
    public TextView label_section_header;
    public TextView btn_change_payment;
}
