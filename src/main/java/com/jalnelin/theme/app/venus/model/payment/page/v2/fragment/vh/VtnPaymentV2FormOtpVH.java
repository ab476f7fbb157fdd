/*
 * Public view references for the OTP form, each null until assigned. resend_otp is a plain View.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holder for the OTP form, with no logic.
 */
public class VtnPaymentV2FormOtpVH {
    public View hld_form_otp;
    public EditText input_otp;
    public View resend_otp;
    public View hld_btn_verify_otp;
    public TextView btn_verify_otp;
    public View otp_form_loader;
    public TextView form_otp_alert_message;
}
