/*
 * Holds references to a navbar row's frames. getInstance looks up the frame holder group and each
 * per-kind frame once, by id, in the inflated row. The adapter then shows frames directly through
 * the public fields. hideAllFrames must run only after setupLayoutReferences, because it walks the
 * holder group found there.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

/**
 * Every field stays null until setupLayoutReferences runs.
 */
class VtnNavBarWidgetVH extends VtnBaseWidgetViewHolder {
    private View mRootView;
    private ViewGroup vtn_card_frame_hld;

    // widget frames
    public View vtn_frame_navbar_icon;
    public View vtn_frame_navbar_app_logo;
    public View vtn_frame_navbar_user_detail;
    public View vtn_frame_navbar_menu_main_l1;
    public View vtn_frame_navbar_menu_callout_l2;
    public View vtn_frame_navbar_dropdown;
    public View vtn_frame_navbar_sub_menu;
    public View vtn_frame_navbar_divider;

    public static VtnBaseWidgetViewHolder getInstance(View rootView) {
        VtnNavBarWidgetVH vh = new VtnNavBarWidgetVH();
        vh.setupLayoutReferences(rootView);
        return vh;
    }

    @Override
    public View getRootView() {
        return this.mRootView;
    }

    /**
     * Stores the root first because setupCardFrames searches from mRootView. Running the two steps
     * the other way round would dereference a null root.
     */
    public void setupLayoutReferences(final View rootView) {
        this.mRootView = rootView;
        this.vtn_card_frame_hld = (ViewGroup) rootView.findViewById(R.id.vtn_card_frame_hld);
        setupCardFrames();
    }

    /**
     * Works on the holder group's direct children, not on the named fields, so any frame placed in
     * that group is hidden whether or not a field refers to it. GONE also takes the frames out of
     * layout.
     */
    public void hideAllFrames() {
        int iCnt = this.vtn_card_frame_hld.getChildCount();
        for (int i = 0; i < iCnt; i++) {
            this.vtn_card_frame_hld.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void setupCardFrames() {
        // widget frames
        this.vtn_frame_navbar_icon = this.mRootView.findViewById(R.id.vtn_frame_navbar_icon);
        this.vtn_frame_navbar_app_logo = this.mRootView.findViewById(R.id.vtn_frame_navbar_app_logo);
        this.vtn_frame_navbar_user_detail = this.mRootView.findViewById(R.id.vtn_frame_navbar_user_detail);
        this.vtn_frame_navbar_menu_main_l1 = this.mRootView.findViewById(R.id.vtn_frame_navbar_menu_main_l1);
        this.vtn_frame_navbar_menu_callout_l2 = this.mRootView.findViewById(R.id.vtn_frame_navbar_menu_callout_l2);
        this.vtn_frame_navbar_dropdown = this.mRootView.findViewById(R.id.vtn_frame_navbar_dropdown);
        this.vtn_frame_navbar_sub_menu = this.mRootView.findViewById(R.id.vtn_frame_navbar_sub_menu);
        this.vtn_frame_navbar_divider = this.mRootView.findViewById(R.id.vtn_frame_navbar_divider);
    }
}
