/*
 * Holds the header views the fragment looks up once in setupLayout and then reuses.
 */
package com.jalnelin.theme.app.venus.model.header;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.app.view.VtnJalnelinFontIconV2;

class VtnAppHeaderFragmentVH {
    public TextView btn_tv_nav;
    public View btn_nav;
    public View hld_search;
    public VtnJalnelinFontIconV2 vtn_header_action_icon;

}
