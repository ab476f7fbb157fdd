/*
 * Plain holder for the views of a level-three hybrid card: image, split title and sub line, over
 * line, title, primary and secondary callouts and tags, sub text, watchlist add and delete
 * controls, and a saved text colour list. It has no logic and every field starts null. Because the
 * class is package-private, only classes in this package can use it.
 */
package com.jalnelin.render.lib.hybrid.card.l3.base;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class VtnHybridCardL3BaseVH {
    public View hld_frame_card_content;

    public View hld_card_content;
    public ImageView image;

    /**
     * The title and sub line rows each hold a primary text, a separator text and a secondary text.
     */
    public LinearLayout hld_multi_title;
    public TextView multi_title_primary;
    public TextView multi_title_separator;
    public TextView multi_title_secondary;

    public LinearLayout hld_multi_sub_line;
    public TextView multi_sub_line_primary;
    public TextView multi_sub_line_separator;
    public TextView multi_sub_line_secondary;

    public View hld_over_line;
    public TextView over_line;

    public View hld_title;
    public TextView title;

    /**
     * Each callout and tag has an outer holder plus image, icon and text slots, and the icon and
     * text each have their own holder view.
     */
    public View hld_callout_primary;
    public ImageView callout_primary_image;
    public View hld_callout_primary_icon;
    public TextView callout_primary_icon;
    public View hld_callout_primary_text;
    public TextView callout_primary_text;

    public View hld_callout_secondary;
    public ImageView callout_secondary_image;
    public View hld_callout_secondary_icon;
    public TextView callout_secondary_icon;
    public View hld_callout_secondary_text;
    public TextView callout_secondary_text;

    public View hld_sub_text;
    public TextView sub_text;

    /**
     * Watchlist add and delete each pair a view with the TextView for its label.
     */
    public View btn_watchlist_add;
    public TextView tv_btn_watchlist_add;

    public View btn_watchlist_delete;
    public TextView tv_btn_watchlist_delete;

    public View hld_tag_primary;
    public ImageView tag_primary_image;
    public View hld_tag_primary_icon;
    public TextView tag_primary_icon;
    public View hld_tag_primary_text;
    public TextView tag_primary_text;

    public View hld_tag_secondary;
    public ImageView tag_secondary_image;
    public View hld_tag_secondary_icon;
    public TextView tag_secondary_icon;
    public View hld_tag_secondary_text;
    public TextView tag_secondary_text;

    /**
     * The layout's colour of the tag and callout texts, which a live element's override replaces.
     */
    public ColorStateList tag_text_colors;

    public View hld_tag_watchlist;

    public VtnHybridCardL3BaseVH() {}
}
