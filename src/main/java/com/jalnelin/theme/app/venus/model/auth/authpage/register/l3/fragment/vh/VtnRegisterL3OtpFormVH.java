/*
 * Holds public view references for the OTP step: an eagerly created header holder, loader and
 * alert views, the phone number label with its change button, a GridLayout for the OTP input,
 * resend controls and the primary action. All other fields start null until assigned from outside.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class VtnRegisterL3OtpFormVH {
    public View root;

    public VtnRegisterL3HeaderL1VH mHeaderVH = new VtnRegisterL3HeaderL1VH();

    public View form_loader;
    public TextView form_alert_message;
    public View hld_form_alert_message;


    public TextView label_tag_text_resend_otp;
    public View hld_label_tag_text_resend_otp;

    public TextView label_phone_number;
    public View hld_label_phone_number;

    public TextView btn_change_phone;
    public View hld_btn_change_phone;
    public View hld_change_phone;

    public TextView label_form_head_text;
    public View hld_form_head_text;

    public GridLayout input_otp_gridView;
    public View hld_input_otp;

    public TextView label_resend_otp;
    public View hld_btn_resend_otp;

    public TextView btn_action_primary;
    public View hld_btn_action_primary;
}
