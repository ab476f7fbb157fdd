package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2ForgotConfirmationVH;
import com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment.vh.VtnForgotPasswordL2HeaderL1VH;

/**
 * Groups one view holder per step of the L2 forgot-password flow; all are created eagerly.
 */
class VtnForgotPasswordL2FragmentVH {

    public FormAccountVH mFormAccountVH = new FormAccountVH();
    public FormForgotVH mFormForgotVH = new FormForgotVH();
    public PageVH mPageVH = new PageVH();
    public FormOtpVH mFormOtpVH = new FormOtpVH();
    public ChooseCountryVH mChooseCountryVH = new ChooseCountryVH();
    public VtnForgotPasswordL2ForgotConfirmationVH mForgotConfirmationVH = new VtnForgotPasswordL2ForgotConfirmationVH();

    static class FormAccountVH {
        public EditText input_phone;
        public EditText input_email;
        public View hld_form_alert_message;
        public TextView form_alert_message;
        public Button btn_action_primary;
        public View form_loader;
        public TextView label_phone_prefix;
        public View root;
        public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();
        public View hld_input_email;
        public View hld_form_or;
        public View hld_input_phone;
        public View hld_phone_prefix;
        public View hld_input_country;
        public View overlay_trigger_country;
        public EditText input_country;
        public View hld_btn_action_primary;
    }

    static class FormForgotVH {
        public EditText input_password;
        public EditText input_confirm_password;
        public View hld_form_alert_message;
        public TextView form_alert_message;
        public Button btn_action_primary;
        public View form_loader;
        public View root;
        public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();
        public View hld_form_title;
        public TextView label_form_title;
        public View hld_input_password;
        public View hld_input_confirm_password;
        public View hld_btn_action_primary;
    }

    static class PageVH {
        public View hld_page_background;
        public View mask_page_background;
        public View hld_page_content;
    }

    static class FormOtpVH {
        public View root;
        public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();
        public View form_loader;
        public View hld_form_alert_message;
        public TextView form_alert_message;
        public View hld_form_head_text;
        public TextView label_form_head_text;
        public View hld_change_phone;
        public View hld_label_phone_number;
        public TextView label_phone_number;
        public View hld_btn_change_phone;
        public TextView btn_change_phone;
        public View hld_input_otp;
        public GridLayout input_otp_gridView;
        public View hld_btn_action_primary;
        public TextView btn_action_primary;
        public View hld_label_tag_text_resend_otp;
        public TextView label_tag_text_resend_otp;
        public View hld_btn_resend_otp;
        public TextView label_resend_otp;
    }

    static class ChooseCountryVH {
        public View root;
        public VtnForgotPasswordL2HeaderL1VH mHeaderVH = new VtnForgotPasswordL2HeaderL1VH();
        public GridView gridview;
    }
}
