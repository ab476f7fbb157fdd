/*
 * Holds a level-two video detail card's views: description block, title, duration and movie texts,
 * primary and secondary buttons, each action button with its hld_ counterpart, two dummy views and
 * the download label.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l2;

import android.view.View;
import android.widget.TextView;

public class VtnVideoDetailL2CardVH {

    /**
     * Package-private, so only classes in this package can fill or read these references.
     */
    View info_desc_hld;
    TextView info_desc_title;
    TextView info_desc_info;
    TextView title;
    TextView duration;
    TextView movie;

    View hld_btn_group;
    TextView btn_primary;
    TextView btn_secondary;

    View hld_btn_watchlist_add;
    View hld_btn_watchlist_remove;
    View hld_btn_download;
    View hld_btn_play_trailer;
    View hld_btn_share;

    View btn_watchlist_add;
    View btn_watchlist_remove;
    View btn_download;
    View btn_play_trailer;
    View btn_share;

    View hld_dummy_left;
    View hld_dummy_right;

    TextView label_download;
}
