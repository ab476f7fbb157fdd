/*
 * Holds references to the child views of a movie detail card: poster, title, tag line, five star
 * icons, play, resume, download, share, trailer and watchlist buttons, each button with its holder
 * view, and description and cast sections. Most fields are package-private, so only classes in the
 * moviepage package can reach them; only the image, title and star-rating holder are public.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.app.view.VtnFontIcon;

class VtnMovieDetailCardViewHolder {
    View vtn_tags_5o1;
    View vtn_tags_closed_caption;
    public ImageView image;
    public TextView title;

    TextView tag_line;

    public View hld_star_rating;
    /**
     * One VtnFontIcon field per star, so a rating is shown by setting each of the five icons
     * separately.
     */
    VtnFontIcon vtn_star_1;
    VtnFontIcon vtn_star_2;
    VtnFontIcon vtn_star_3;
    VtnFontIcon vtn_star_4;
    VtnFontIcon vtn_star_5;

    TextView btn_secondary;

    TextView btn_play;
    TextView btn_resume;
    View btn_download;
    TextView label_download;
    View btn_share;
    View btn_play_trailer;
    View btn_watchlist_add;

    View btn_watchlist_remove;

    View hld_btn_group3;

    View hld_btn_download;
    View hld_btn_share;
    View hld_btn_play_trailer;
    View hld_btn_watchlist_add;

    View hld_btn_watchlist_remove;

    View info_desc_hld;
    TextView info_desc_title;
    TextView info_desc_info;

    View info_cast_crew_hld;
    TextView info_cast_crew_title;
    TextView info_cast_crew_info;

    View hld_dummy_left;
    View hld_dummy_right;
}
