/*
 * Caches a user row's views, found once by VtnNavUserRender and kept in the row's tag.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.user;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.app.view.VtnFontIcon;

class VtnNavUserVH {

    public TextView title;
    public View vtn_nav_btn;
    public VtnFontIcon vtn_nav_tv_btn;
}
