/*
 * Holds view references for a coupon form: code label, status, input, apply and remove buttons,
 * their holders, a loader view and an alert message text.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class VtnPaymentV3FormCouponVH {
    public View hld_form_coupon_code;
    public View hld_lbl_coupon_code;
    public View hld_btn_coupon;
    public TextView label_coupon_code;
    public TextView label_coupon_status;
    public EditText input_coupon_code;
    public TextView btn_coupon;
    public View btn_remove_coupon;
    public View form_loader;
    public TextView form_alert_message;
}
