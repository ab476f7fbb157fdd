/*
 * Holds the view references for the final confirmation step: title, sub-title and primary button
 * with their wrappers. The view manager fills their texts from the password-confirmation field and
 * the success URL label. This holder has no header holder.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnForgotPasswordL3ForgotConfirmationVH {
    public View                                     root;
    public View                                     hld_form_title;
    public TextView                                 label_form_title;
    public View                                     hld_form_sub_title;
    public TextView                                 label_form_sub_title;
    public View                                     hld_btn_action_primary;
    public Button                                   btn_action_primary;
}
