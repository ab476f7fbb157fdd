/*
 * Caches a divider row's views, found once by VtnNavDividerRender and kept in the row's tag.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.divider;

import android.view.View;
import android.widget.TextView;

class VtnNavDividerViewHolder {

    public TextView title;

    public View vtn_bottom_border;
    public View hld_content;
    public View vtn_nav_padding_start;
}
