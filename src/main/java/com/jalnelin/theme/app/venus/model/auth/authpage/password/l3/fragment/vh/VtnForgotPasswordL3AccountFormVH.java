/*
 * Holds the view references for the account-lookup step: email, phone and country inputs with
 * their labels, help texts and hld_ wrappers, plus the primary button, alert area, loader and
 * country overlay trigger. The fields are public and start null, and must be assigned before the
 * view manager writes to them.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VtnForgotPasswordL3AccountFormVH {
    public View                                     root;
    public View                                     hld_input_email;
    public EditText                                 input_email;
    public TextView                                 label_email;
    public View                                     hld_input_phone;
    public TextView                                 help_text_email; 
    public View                                     hld_phone_prefix;
    public View                                     hld_label_email;
    /**
     * Separator between the email and phone inputs; the view manager shows it only when both
     * inputs can show.
     */
    public View                                     hld_form_or;
    public TextView                                 label_phone_prefix;
    public EditText                                 input_phone;
    public TextView                                 label_phone;
    public TextView                                 help_text_phone;
    public View                                     hld_input_country;
    public TextView                                 label_country;
    public EditText                                 input_country;
    public TextView                                 help_text_country;
    public View                                     hld_btn_action_primary;
    public Button                                   btn_action_primary;
    public TextView                                 form_alert_message;
    public View                                     hld_form_alert_message;
    public View                                     form_loader;
    public View                                     overlay_trigger_country;

    public VtnForgotPasswordL3HeaderL1VH            mHeaderVH;

    /**
     * Creates the header holder eagerly, so mHeaderVH is never null, though its view fields still
     * start null.
     */
    public VtnForgotPasswordL3AccountFormVH() {
        mHeaderVH = new VtnForgotPasswordL3HeaderL1VH();
    }
}
