/*
 * Holds the view references for the new-password step: password and confirm-password inputs with
 * labels, help texts and wrappers, plus title, alert area, loader and primary button. The view
 * manager sets the inputs' hints and hides each label when its text is empty. It shows help texts
 * by field metadata and writes the title from the widget's own title.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VtnForgotPasswordL3ForgotVH {
    public View                                     root;
    public View                                     hld_form_title;
    public TextView                                 label_form_title;
    public View                                     hld_input_password;
    public View                                     hld_input_confirm_password;
    public EditText                                 input_password;
    public TextView                                 label_password;
    public TextView                                 help_text_password;
    public EditText                                 input_confirm_password;
    public TextView                                 label_confirm_password;
    public TextView                                 help_text_confirm_password;
    public TextView                                 form_alert_message;
    public View                                     hld_form_alert_message;
    public View                                     hld_btn_action_primary;
    public Button                                   btn_action_primary;
    public View                                     form_loader;

    public VtnForgotPasswordL3HeaderL1VH            mHeaderVH;

    /**
     * Eager creation keeps mHeaderVH non-null for callers that reach into the header.
     */
    public VtnForgotPasswordL3ForgotVH() {
        mHeaderVH = new VtnForgotPasswordL3HeaderL1VH();
    }
}
