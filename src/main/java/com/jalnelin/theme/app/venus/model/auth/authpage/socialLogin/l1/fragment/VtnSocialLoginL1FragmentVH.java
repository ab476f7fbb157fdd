/*
 * Plain holder of references to the social login page's views, in a page group and a main panel
 * group created with it; it has no logic, and the view fields stay null until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Groups the view holders of the social login page: the page layers and the main panel.
 */
class VtnSocialLoginL1FragmentVH {

    /**
     * The groups are never replaced here, so code can fill their fields without checking the group
     * for null.
     */
    public PageVH mPageVH = new PageVH();
    public MainVH mMainVH = new MainVH();

    static class PageVH {
        public View hld_page_background;
        public View mask_page_background;
        public View hld_page_content;
    }

    static class MainVH {
        public View root;
        public View hld_form_title;
        public TextView label_form_title;
        public View hld_form_sub_title;
        public TextView label_form_sub_title;
        public View hld_btn_facebook;
        public TextView btn_facebook;
        public TextView label_facebook;
        public View hld_form_or;
        public TextView label_form_or;
        public View hld_btn_gmail;
        public TextView btn_gmail;
        public TextView label_gmail;
    }
}
