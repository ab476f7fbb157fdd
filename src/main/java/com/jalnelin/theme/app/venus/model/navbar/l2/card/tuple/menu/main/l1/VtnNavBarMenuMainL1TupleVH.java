/*
 * Plain holder of a main menu row's views: content and frame containers, a bottom border, an icon
 * image and a title text.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.main.l1;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnNavBarMenuMainL1TupleVH {
    public View hld_content;
    public View vtn_bottom_border;
    public View hld_frame_icon;
    public ImageView image;
    public View hld_frame_title;
    public TextView title;
}
