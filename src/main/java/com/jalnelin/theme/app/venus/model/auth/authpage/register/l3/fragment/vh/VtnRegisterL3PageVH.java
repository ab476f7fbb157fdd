/*
 * Holds the page background, its mask and the content container; all start null.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh;

import android.view.View;

public class VtnRegisterL3PageVH {

    public View hld_page_content;
    public View hld_page_background;
    public View mask_page_background;
}
