package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh;

import android.view.View;
import android.widget.TextView;

/**
 * Back button and header text for one screen. Each screen holder creates its own instance.
 */
public class VtnForgotPasswordL2HeaderL1VH {
    public View hld_btn_back;
    public View hld_label_header_text;
    public TextView label_header_text;
}
