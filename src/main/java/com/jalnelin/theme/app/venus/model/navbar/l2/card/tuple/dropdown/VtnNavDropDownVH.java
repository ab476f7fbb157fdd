/*
 * Caches the title, content holder and bottom border views of one dropdown row.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.dropdown;

import android.view.View;
import android.widget.TextView;

public class VtnNavDropDownVH {
    public View hld_content;
    public TextView title;
    public View vtn_bottom_border;

}
