/*
 * Holds one public GridLayout reference, which is null until assigned.
 */
package com.jalnelin.theme.app.venus.model.epg.v2.optimized;

import android.widget.GridLayout;

public class VtnEpgChannelRowVH {


    public GridLayout epg_grid_layout;
}
