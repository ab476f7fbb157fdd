/*
 * Groups the views of one hybrid card so a renderer can reach them without repeated lookups. It
 * covers the outer frame and content holders, an over line, a single title or a primary, separator
 * and secondary title row, a matching sub line row plus sub text, and the image. It also holds
 * watchlist add and delete buttons with their labels, and primary and secondary tag and callout
 * slots. The class has no methods, so every field stays null until something assigns it.
 */
package com.jalnelin.render.lib.hybrid.card.l2.base;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class VtnHybridCardL2BaseVH {
    public View hld_frame_view;
    public View hld_frame_card_content;

    public View hld_card_content;

    public View hld_over_line;

    /**
     * Row holding a primary title, a separator text and a secondary title; hld_title with title
     * forms a separate single-title slot.
     */
    public LinearLayout hld_multi_title;
    public TextView multi_title_primary;
    public TextView multi_title_separator;
    public TextView multi_title_secondary;

    public View hld_title;
    public TextView title;

    public LinearLayout hld_multi_sub_line;
    public TextView multi_sub_line_primary;
    public TextView multi_sub_line_separator;
    public TextView multi_sub_line_secondary;
    public TextView sub_text;

    public TextView over_line;

    public View   hld_sub_text;
    public ImageView image;

   public View btn_watchlist_add;
   public View btn_watchlist_delete;
   public TextView tv_btn_watchlist_add;
   public TextView tv_btn_watchlist_delete;

    public View hld_tag_watchlist;
    //tag
    public View hld_tag_primary;
    /**
     * Each tag and callout slot repeats one shape: an outer holder, an icon holder with an image
     * and an icon text, and a text holder with its text.
     */
    public View hld_tag_primary_icon;
    public ImageView tag_primary_image;
    public TextView tag_primary_icon;
    public View hld_tag_primary_text;
    public TextView tag_primary_text;

    public View hld_tag_secondary;
    public View hld_tag_secondary_icon;
    public ImageView tag_secondary_image;
    public TextView tag_secondary_icon;
    public View hld_tag_secondary_text;
    public TextView tag_secondary_text;

    /**
     * The layout's colour of the tag and callout texts, which a live element's override replaces.
     */
    public ColorStateList tag_text_colors;

    //callout
    public View hld_callout_primary;
    public View hld_callout_primary_icon;
    public ImageView callout_primary_image;
    public TextView callout_primary_icon;
    public View hld_callout_primary_text;
    public TextView callout_primary_text;

    public View hld_callout_secondary;
    public View hld_callout_secondary_icon;
    public ImageView callout_secondary_image;
    public TextView callout_secondary_icon;
    public View hld_callout_secondary_text;
    public TextView callout_secondary_text;

}
