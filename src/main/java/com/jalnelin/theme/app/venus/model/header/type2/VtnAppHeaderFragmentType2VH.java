/*
 * Plain holder for the header views looked up once in setupLayout, so the fragment and its
 * listeners reuse them; a field stays null when the layout lacks that id.
 */
package com.jalnelin.theme.app.venus.model.header.type2;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.app.view.VtnJalnelinFontIconV2;

class VtnAppHeaderFragmentType2VH {
    public View                mView_vtn_nav_btn;
    public TextView            mTextView_vtn_nav_tv_btn;
    public TextView            mTextView_vtn_nav_tv_header_title;
    public View                mView_vtn_filter;
    public View                hld_search;
    public VtnJalnelinFontIconV2 vtn_header_action_icon;
}
