/*
 * Holds one L3 poster card's views: each section's holder that is shown or hidden, plus the
 * TextView inside it. Kept as the card view's tag so lookups run once.
 */
package com.jalnelin.render.lib.hybrid.poster.l3.base;

import android.view.View;
import android.widget.TextView;

class VtnHybridPosterL3BaseVH {
    public View hld_card_content;
    public View hld_title;
    public TextView title;
    public View hld_sub_line;
    public TextView sub_line;
    public View hld_description;
    public TextView description;
    public View hld_footnote;
    public TextView footnote;

    public View hld_btn_action_primary;
    public TextView btn_action_primary;

    public View hld_action_primary;
    public TextView label_action_primary;
}
