/*
 * Plain holder of references to the L2 login page's views, split into a page group and an account
 * form group; it has no logic, and each view field stays null until the page code assigns it.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Groups the view holders of the L2 login page: the page layers and the account form.
 */
class VtnLoginL2FragmentVH {

    /**
     * Both groups are created with the holder and never replaced here, so code may fill their
     * fields without first checking the group for null.
     */
    public PageVH mPageVH = new PageVH();
    public FormAccountVH mFormAccountVH = new FormAccountVH();

    static class PageVH {
        public View hld_page_background;
        public View mask_page_background;
        public View hld_page_content;
    }

    /**
     * Most controls are paired with a separate hld_ View field, and the two are assigned
     * independently, so either may be null if the page binds only one of them.
     */
    static class FormAccountVH {
        public View root;
        public View form_loader;
        public View hld_form_alert_message;
        public TextView form_alert_message;
        public View hld_form_image;
        public ImageView form_image;
        public View hld_form_title;
        public TextView label_form_title;
        public View hld_input_username;
        public EditText input_username;
        public View hld_input_password;
        public EditText input_password;
        public View hld_btn_login;
        public TextView btn_login;
        public View hld_btn_forgot_password;
        public TextView label_forgot_password;
        public View hld_btn_social_login;
        public TextView btn_social_login;
        public View hld_form_social_login;
        public TextView label_form_social_login;
        public View hld_btn_facebook;
        public TextView btn_facebook;
        public TextView label_facebook;
        public View hld_form_or;
        public TextView label_form_or;
        public View hld_btn_gmail;
        public TextView btn_gmail;
        public TextView label_gmail;
        public View hld_btn_create_account;
        public TextView label_create_account;
    }
}
