package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holder for the mobile web payment form (prefix and number), with no logic.
 */
public class VtnPaymentV2FormMobileWebVH {
    public View hld_section_header;
    public TextView label_section_header;
    public View hld_form_mobile_web;
    public View hld_input_prefix;
    public TextView lbl_input_prefix;
    public EditText input_web_mobile_number;
    public View hld_btn_verify_mobile_web;
    public TextView btn_verify_mobile_web;
    public View form_loader;
    public TextView form_alert_message;
}
