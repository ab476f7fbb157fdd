/*
 * Holds the user-detail card's child views, found once and stored in the view's tag.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.userDetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnNavBarUserDetailTupleVH {
    public View hld_content;
    public View hld_frame_icon;
    public ImageView image;
    public View hld_frame_title;
    public TextView title;
}
