/*
 * Holds the spinner, its dropdown icon, the header title and their holders for one tab card. The
 * tab renderer fills it once per card view and keeps it in the view's tag.
 */
package com.jalnelin.theme.app.venus.model.hybrid.tab;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

public class VtnCompositeListHybridTabL1TupleVH {

    public View hld_menu_spinner;
    public Spinner vtn_menu_spinner;
    public View vtn_dropdown_icon;

    public View hld_header_title;
    public TextView header_title;

}
