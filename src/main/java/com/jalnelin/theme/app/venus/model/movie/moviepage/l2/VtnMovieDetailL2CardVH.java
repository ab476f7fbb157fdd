/*
 * Plain holder of view references for a movie detail card: title and tag line, five star icons,
 * tag views, play, resume and secondary buttons, download, trailer, watchlist and share buttons
 * with their holder views, and description and cast text blocks. No code here fills it.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage.l2;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.app.view.VtnFontIcon;

class VtnMovieDetailL2CardVH {


    /**
     * Only title and hld_star_rating are public; the other fields are package-private and can only
     * be reached from this package.
     */
    public TextView title;

    TextView tag_line;

    public View hld_star_rating;
    VtnFontIcon vtn_star_1;
    VtnFontIcon vtn_star_2;
    VtnFontIcon vtn_star_3;
    VtnFontIcon vtn_star_4;
    VtnFontIcon vtn_star_5;

    View vtn_tags_closed_caption;
    View vtn_tags_5o1;


    View hld_btn_group3;

    TextView btn_play;
    TextView btn_resume;
    TextView btn_secondary;

    View hld_btn_download;
    View btn_download;
    TextView label_download;

    View hld_btn_play_trailer;
    View btn_play_trailer;
    TextView label_trailer;

    View hld_btn_watchlist_add;
    View hld_btn_watchlist_remove;
    View btn_watchlist_add;
    View btn_watchlist_remove;


    View hld_btn_share;
    View btn_share;

    View hld_dummy_left;
    View hld_dummy_right;


    View info_desc_hld;
    TextView info_desc_title;
    TextView info_desc_info;

    View info_cast_crew_hld;
    TextView info_cast_crew_title;
    TextView info_cast_crew_info;


}
