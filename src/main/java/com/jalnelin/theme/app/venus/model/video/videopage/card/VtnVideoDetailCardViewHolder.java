package com.jalnelin.theme.app.venus.model.video.videopage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of the video detail card, looked up once and kept in the card view's tag.
 */
class VtnVideoDetailCardViewHolder {
    ImageView image;
    TextView title;
    TextView duration;
    TextView movie;
    View btn_play;
    View vtn_play_icon;
    TextView btn_primary;
    TextView btn_resume;
    TextView btn_secondary;
    View btn_download;
    View btn_watchlist_add;
    View btn_watchlist_delete;
    View btn_share;
    View hld_action_buttons;
    View hld_btn_watchlist;
    View hld_btn_download;
    View info_cast_crew_hld;
    TextView info_cast_crew_title;
    TextView info_cast_crew_info;
    View info_desc_hld;
    TextView info_desc_title;
    TextView info_desc_info;
}
