/*
 * Plain holder of public view references with no behavior of its own. A caller assigns the fields
 * after inflating a layout and reads them back later, so each field stays null until assigned.
 */
package com.jalnelin.theme.app.venus.model.epg.v2.l2;

import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public class VtnEpgTupleRenderV2VH {

    public View hld_epg;
    public View hld_no_epg_card;
    public TextView no_epg_title;
    public View hld_programs;
    public View hld_date_tab;
    public View hld_date_grid_layout;
    /**
     * Some containers are kept twice: once as a plain View, like hld_date_grid_layout, and once as
     * the GridLayout typed for adding children.
     */
    public GridLayout date_grid_layout;

    public View hld_loader;

    public HorizontalScrollView hld_horizontal_scrollview;

    public GridLayout epg_row_grid_layout;

    public View hld_time_slot;
    public GridLayout time_slot_grid_layout;
    public View hld_epg_row;

    public View hld_channel;
    public View hld_epg_live_indicator;
    public View hld_epg_channel_grid_layout;

    public View btn_filter;
    public GridLayout epg_live_indicator_grid_layout;
    public GridLayout epg_channel_grid_layout;
}
