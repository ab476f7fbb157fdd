/*
 * Holds the page content container, its background and a mask over that background; all start null
 * until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment.vh;

import android.view.View;

public class VtnLoginL3PageVH {
    public View hld_page_content;
    public View hld_page_background;
    public View mask_page_background;
}
