/*
 * Holds a grid card's child views, looked up once and kept in the card view's tag so later renders
 * skip repeated findViewById calls.
 */
package com.jalnelin.theme.app.venus.model.video.card.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnVideoCardViewHolder {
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
