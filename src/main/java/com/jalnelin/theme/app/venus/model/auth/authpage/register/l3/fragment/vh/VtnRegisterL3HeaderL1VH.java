/*
 * Groups a header's back button and title label, each with its container; every field starts null.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.app.view.VtnJalnelinFontIconV2;

public class VtnRegisterL3HeaderL1VH {
    public VtnJalnelinFontIconV2 btn_back;
    public View hld_btn_back;
    public TextView label_header_text;
    public View hld_label_header_text;
}
