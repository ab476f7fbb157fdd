/*
 * Holds the view references for the OTP step: heading, code-entry grid, resend and change-phone
 * controls, primary action, alert, loader and phone-number label. The view manager sets the
 * heading from the verify-OTP label and the action from the validate button label. It fills the
 * resend texts from one field's message and label, and the change-phone text from the change link.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class VtnForgotPasswordL3OtpFormVH {
    public View                                     root;
    public View                                     hld_form_head_text;
    public TextView                                 label_form_head_text;
    public View                                     hld_input_otp;
    /**
     * A GridLayout, not an EditText, holds the code entry on this step.
     */
    public GridLayout                               input_otp_gridView;

    public TextView                                 label_tag_text_resend_otp;
    public View                                     hld_label_tag_text_resend_otp;
    public  View                                    hld_change_phone;
    public  TextView                                btn_change_phone;
    public  View                                    hld_btn_change_phone;
    public View                                     hld_btn_resend_otp;
    public TextView                                 label_resend_otp;
    public View                                     hld_btn_action_primary;
    /**
     * Typed as TextView here, where the other step holders use Button for their primary action.
     */
    public TextView                                 btn_action_primary;
    public TextView                                 form_alert_message;
    public View                                     hld_form_alert_message;
    public View                                     form_loader;
    
    public TextView                                 label_phone_number;
    public View                                     hld_label_phone_number;

    public VtnForgotPasswordL3HeaderL1VH            mHeaderVH;

    public VtnForgotPasswordL3OtpFormVH() {
        mHeaderVH = new VtnForgotPasswordL3HeaderL1VH();
    }
}
