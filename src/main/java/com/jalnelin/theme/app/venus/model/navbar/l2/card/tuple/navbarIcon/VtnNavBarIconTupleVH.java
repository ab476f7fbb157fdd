/*
 * Caches the icon tuple's button view and font icon between binds.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.navbarIcon;

import android.view.View;

import com.jalnelin.app.view.VtnFontIcon;

class VtnNavBarIconTupleVH {
    public View vtn_nav_btn;
    public VtnFontIcon vtn_nav_tv_btn;
}
