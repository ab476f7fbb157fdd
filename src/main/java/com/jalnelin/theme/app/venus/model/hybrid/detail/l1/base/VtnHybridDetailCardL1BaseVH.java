/*
 * Holds references to the views of a level-one hybrid detail card. It has no methods or
 * constructor logic, so every field is null until code outside it assigns one. The share,
 * watchlist and live chat controls appear twice, once plain and once with an epg_ prefix.
 */
package com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.app.view.VtnJalnelinFontIconV2;

class VtnHybridDetailCardL1BaseVH {

    /**
     * The pairing of a content view with an hld_ view of the same suffix repeats through most of
     * the class.
     */
    public TextView badges;
    public View hld_badges;

    public TextView title;
    public View hld_title;

    public View hld_over_line;
    public TextView over_line;

    public View hld_description;
    public TextView description;

    /**
     * description and desc_title each have an _on_bottom copy with its own hld_ holder.
     */
    public TextView description_on_bottom;
    public View hld_description_on_bottom;

    /**
     * The full-screen actions are typed Button, while the inline btn_action_primary and
     * btn_action_secondary are only TextView, so Button-specific calls fit these two alone.
     */
    public Button btn_full_screen_action_primary;
    public View hld_btn_full_screen_action_primary;

    public Button btn_full_screen_action_secondary;
    public View hld_btn_full_screen_action_secondary;

    public View hld_btn_group;
    public View hld_btn_group_view;
    public View hld_divider_full_screen_action;
    public View hld_btn_action_primary;
    public TextView btn_action_primary;

    public View hld_btn_action_divider;

    public View hld_btn_action_secondary;
    public TextView btn_action_secondary;

    public View hld_desc_title;
    public TextView desc_title;

    public View hld_desc_title_on_bottom;
    public TextView desc_title_on_bottom;

    /**
     * Typed GridLayout so cells can be added to it; content_tag_grid_layout near the end has the
     * same type.
     */
    public GridLayout info_by_section_grid_layout;
    public View hld_info_by_section;

    /**
     * The top and bottom person sections mirror each other field for field.
     */
    public View hld_action_person_by_section_top;
    public TextView top_person_by_section_title;
    public View hld_person_by_section_on_top;
    public ImageView person_image_top;
    public TextView person_title_top;
    public Button person_top_card_action;

    public View hld_action_person_by_section_bottom;
    public TextView bottom_person_by_section_title;
    public View hld_person_by_section_on_bottom;
    public ImageView person_image_bottom;
    public TextView person_title_bottom;
    public Button person_bottom_card_action;

    public View btn_share;
    /**
     * The watchlist icons are VtnJalnelinFontIconV2 views, not plain TextViews.
     */
    public VtnJalnelinFontIconV2 icon_watchlist_add;
    public VtnJalnelinFontIconV2 epg_icon_watchlist_add;

    public View hld_btn_share;
    public View btn_watchlist_add;

    public VtnJalnelinFontIconV2 icon_watchlist_remove;
    public VtnJalnelinFontIconV2 epg_icon_watchlist_remove;
    public View hld_btn_watchlist_add;

    public View btn_watchlist_remove;
    public View hld_btn_watchlist_remove;

    public View btn_action_live_chat;
    public View hld_btn_action_live_chat;

    public TextView label_share;
    public TextView epg_label_share;

    public TextView watchlist_add_label;
    public TextView epg_watchlist_add_label;

    public TextView watchlist_remove_label;
    public TextView epg_watchlist_remove_label;

    public TextView label_action_live_chat;
    public TextView epg_label_action_live_chat;

    /**
     * The epg_ fields repeat the share, watchlist and live chat controls with separate holders and
     * their own group views, so both sets can be filled independently.
     */
    public View epg_btn_share;
    public View epg_hld_btn_share;

    public View epg_btn_watchlist_add;
    public View epg_hld_btn_watchlist_add;

    public View epg_btn_watchlist_remove;
    public View epg_hld_btn_watchlist_remove;

    public View epg_btn_action_live_chat;
    public View epg_hld_btn_action_live_chat;

    public View epg_hld_btn_group;
    public View epg_hld_btn_group_view;

    public TextView btn_action_button;
    public View hld_btn_action_button;

    /**
     * Show more and show less have separate views and labels but share this one holder.
     */
    public View hld_action_show_more_less;

    public View action_show_more;
    public TextView label_action_show_more;

    public View action_show_less;
    public TextView label_action_show_less;

    public View btn_action_trailer;
    public TextView label_action_trailer;

    public View btn_download;
    public TextView label_download;

    public View hld_btn_action_trailer;

    public View hld_btn_download;

    public View hld_full_screen_btn_group;
    public View hld_action_buttons;

    public GridLayout content_tag_grid_layout;
    public View hld_content_tag;

    public View hld_action_button;

}
