/*
 * Holds one L2 poster card's child views, found once and stored as the view's tag so later binds
 * skip the lookups.
 */
package com.jalnelin.render.lib.hybrid.poster.l2.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnHybridPosterL2BaseVH {
    public ImageView image;

    public View hld_card_content;

    public View hld_title;
    public TextView title;

    public View hld_sub_line;
    public TextView sub_line;

    public View hld_description;
    public TextView description;

    public View hld_btn_action_primary;
    public TextView btn_action_primary;

    public View hld_full_gradient;
}
