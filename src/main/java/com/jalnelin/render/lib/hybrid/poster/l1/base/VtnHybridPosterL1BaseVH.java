/*
 * Public fields, null until assigned: an image and mask layer, then title, description and
 * primary-button TextViews, each paired with a hld_ View.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnHybridPosterL1BaseVH {
    public ImageView image;
    public View mask_layer;

    public View hld_title;
    public TextView label_title;

    public View hld_desc;
    public TextView label_desc;

    public View hld_btn_primary;
    public TextView btn_primary;
}
