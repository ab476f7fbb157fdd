/*
 * Plain holder of the nav bar fragment's ListView and one border view.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.fragment;

import android.view.View;
import android.widget.ListView;

class VtnAppNavBarFragmentVH {
    public ListView listview;
    public View hld_left_menu_right_border_line;
}
