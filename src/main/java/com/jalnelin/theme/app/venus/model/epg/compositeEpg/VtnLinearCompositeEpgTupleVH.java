/*
 * Holds the child views of one composite EPG channel row, cached as that row's tag.
 */
package com.jalnelin.theme.app.venus.model.epg.compositeEpg;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

class VtnLinearCompositeEpgTupleVH {
    public View channel_hld;
    public ImageView image;
    public View hld_more_tv_icon;
    public GridLayout grid_layout;
    public View hld_more_icon;
}
