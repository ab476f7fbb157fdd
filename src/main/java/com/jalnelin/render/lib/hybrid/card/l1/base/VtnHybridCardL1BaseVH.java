/*
 * Holds references to the views of a single card so they can be found once and reused. It has only
 * public fields and no methods, so whatever fills it must assign every field it later reads. Most
 * card elements come as a pair: an outer "hld_" view and the TextView or ImageView inside it, so
 * one can be hidden while the other has its content set.
 */
package com.jalnelin.render.lib.hybrid.card.l1.base;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class VtnHybridCardL1BaseVH {

    /**
     * The outermost frame of the card and the view that wraps the card's content inside it.
     */
    public View     hld_frame_view;
    public View     hld_frame_card_content;

    public ImageView image;

    public LinearLayout hld_multi_title;

    public View hld_title;
    public TextView title;

    /**
     * Paired with hld_multi_title; each row holds a primary text, a separator text and a secondary
     * text.
     */
    public LinearLayout     hld_multi_sub_line;
    public TextView multi_title_primary;
    public TextView multi_title_separator;
    public TextView multi_title_secondary;

    public TextView multi_sub_line_primary;
    public TextView multi_sub_line_separator;
    public TextView  multi_sub_line_secondary;

    public View hld_over_line;
    public TextView over_line;

    public View hld_sub_line;
    public TextView sub_line;

    public View hld_callout_primary;
    /**
     * The callout and tag icons are held as TextViews, while the ImageView fields at the end of
     * the class hold image icons for the same four slots.
     */
    public View hld_callout_primary_icon;
    public TextView callout_primary_icon;

    public View hld_callout_primary_text;
    public TextView callout_primary_text;

    public View hld_callout_secondary;
    public View hld_callout_secondary_icon;
    public TextView callout_secondary_icon;

    public View hld_callout_secondary_text;
    public TextView callout_secondary_text;

    public View hld_tag_primary;
    public View hld_tag_primary_icon;
    public TextView tag_primary_icon;

    public View hld_tag_primary_text;
    public TextView tag_primary_text;

    public View hld_tag_secondary;
    public View hld_tag_secondary_icon;
    public TextView tag_secondary_icon;

    public View hld_tag_secondary_text;
    public TextView tag_secondary_text;

    /**
     * The layout's colour of the tag and callout texts, which a live element's override replaces.
     */
    public ColorStateList tag_text_colors;

    /**
     * The add and delete watchlist buttons each have their own label TextView.
     */
    public View hld_watchlist;
    public View hld_tag_watchlist;
    public View btn_watchlist_add;
    public TextView tv_btn_watchlist_add;
    public View btn_watchlist_delete;
    public TextView tv_btn_watchlist_delete;

    // Icon Image
    public ImageView callout_primary_image;
    public ImageView tag_primary_image;
    public ImageView tag_secondary_image;
    public ImageView callout_secondary_image;
}
