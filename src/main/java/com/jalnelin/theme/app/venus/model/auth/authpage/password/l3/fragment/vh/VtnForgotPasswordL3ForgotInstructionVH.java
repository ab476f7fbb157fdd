/*
 * Holds the view references for the instruction step: title, primary button with wrappers, a
 * loader and a header holder created eagerly in the constructor. The view manager only toggles
 * this root; updateLabels fills none of these texts.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnForgotPasswordL3ForgotInstructionVH {
    public View                                      root;
    public View                                      hld_form_title;
    public TextView                                 label_form_title;
    public View                                     hld_btn_action_primary;
    public Button                                    btn_action_primary;
    public View                                     form_loader;

    public VtnForgotPasswordL3HeaderL1VH            mHeaderVH;

    public VtnForgotPasswordL3ForgotInstructionVH() {
        mHeaderVH = new VtnForgotPasswordL3HeaderL1VH();
    }
}
