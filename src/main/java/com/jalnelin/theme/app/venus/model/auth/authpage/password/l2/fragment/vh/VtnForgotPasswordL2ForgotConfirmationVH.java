/*
 * Holds the views of the confirmation frame; the L2 view manager fills its title and sub-title and
 * toggles root.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnForgotPasswordL2ForgotConfirmationVH {
    public View root;

    public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();

    public TextView label_form_title;
    public TextView label_form_sub_title;
    public View hld_form_title;
    public View hld_form_sub_title;
}
