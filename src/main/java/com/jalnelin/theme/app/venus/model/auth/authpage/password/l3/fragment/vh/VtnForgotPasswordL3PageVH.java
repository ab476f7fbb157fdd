/*
 * Holds three page-level view references: content, background and a mask over the background.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;

public class VtnForgotPasswordL3PageVH {
    public View hld_page_content;
    public View hld_page_background;
    public View mask_page_background;
}
