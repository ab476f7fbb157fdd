/*
 * Holds the top menu's fixed row, horizontal scroll view and scrollable row, looked up in
 * setupVtnLayout.
 */
package com.jalnelin.theme.app.venus.model.topMenu;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class VtnTopMenuVH {

    HorizontalScrollView top_menu_horizontal_scrollView;
    ViewGroup vtn_top_menu_view_hld;
    ViewGroup vtn_top_menu_scrollable_view_hld;
}
