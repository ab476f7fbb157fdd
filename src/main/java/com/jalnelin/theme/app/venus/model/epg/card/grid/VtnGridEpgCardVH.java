/*
 * Holds the child views of one grid EPG cell, cached as that cell's tag.
 */
package com.jalnelin.theme.app.venus.model.epg.card.grid;

import android.view.View;
import android.widget.TextView;

public class VtnGridEpgCardVH {
    public TextView time;
    public TextView name;
    public TextView status;
    public View hld_border_1;
    public View hld_border_2;
}
