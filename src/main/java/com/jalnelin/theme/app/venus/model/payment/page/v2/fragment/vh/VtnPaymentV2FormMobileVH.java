/*
 * Public view references for the pay-by-mobile form. The page that inflates the form fills them;
 * nothing here binds or checks them, so each stays null until it is assigned.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holder for the pay-by-mobile form (prefix and number), with no logic.
 */
public class VtnPaymentV2FormMobileVH {
    public View hld_lbl_pay_by_mobile;
    public TextView label_pay_by_mobile;
    public View hld_form_mobile;
    public View hld_input_prefix;
    public TextView lbl_input_prefix;
    public EditText input_mobile_number;
    public View hld_btn_verify_mobile;
    public TextView btn_verify_mobile;
    public View mobile_form_loader;
    public TextView form_mobile_alert_message;
}
