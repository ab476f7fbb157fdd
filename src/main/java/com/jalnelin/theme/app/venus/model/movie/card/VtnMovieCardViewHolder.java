/*
 * Caches the child views of one movie card. It is created once per view and kept as that view's
 * tag, so later binds reuse it.
 */
package com.jalnelin.theme.app.venus.model.movie.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnMovieCardViewHolder {
    public ImageView image;
    public TextView title;

    public View vtn_tag_premium_hld;
    public TextView vtn_tag_premium_text;

    View btn_watchlist_add;
    View btn_watchlist_add_tv;
    View btn_watchlist_delete;
    View btn_watchlist_delete_tv;
    View hld_btn_watchlist;
}
