/*
 * Applies the form widget's configuration to the already-bound form views. setupFields shows or
 * hides each holder from its meta field's canShow flag. updateLabels fills titles, hints and
 * button texts through VtnUtils formatting. The fragment calls setupFields and then updateLabels
 * once, after every view in the holder has been looked up, and both assume the holder and widget
 * are non-null.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnLoginL2ViewManager {

    private final Context mContext;
    private final VtnLoginL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;


    public VtnLoginL2ViewManager(
            Context context,
            VtnLoginL2FragmentVH vh,
            VtnHybridFormWidget vtnHybridFormWidget
    ) {
        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    /**
     * Each holder becomes GONE, not INVISIBLE, when its flag is false, so hidden rows take no
     * layout space.
     */
    public void setupFields() {

        mVH.mFormAccountVH.hld_form_title.setVisibility(
                mVtnHybridFormWidget.meta_field_title().canShow()?View.VISIBLE:View.GONE
        );

        mVH.mFormAccountVH.hld_btn_forgot_password.setVisibility(
                mVtnHybridFormWidget.meta_field_link_forgotPassword().canShow()?View.VISIBLE:View.GONE
        );

        mVH.mFormAccountVH.hld_btn_create_account.setVisibility(
                mVtnHybridFormWidget.meta_field_link_createAccount().canShow()?View.VISIBLE:View.GONE
        );

        mVH.mFormAccountVH.hld_btn_social_login.setVisibility(
                mVtnHybridFormWidget.meta_field_link_socialLogin().canShow()?View.VISIBLE:View.GONE
        );

        mVH.mFormAccountVH.hld_btn_facebook.setVisibility(
                mVtnHybridFormWidget.meta_field_link_facebook().canShow()?View.VISIBLE:View.GONE
        );

        mVH.mFormAccountVH.hld_btn_gmail.setVisibility(
                mVtnHybridFormWidget.meta_field_link_gmail().canShow()?View.VISIBLE:View.GONE
        );

        // The "or" separator needs both social buttons. With facebook shown and gmail hidden, it
        // is GONE while the social-login header below stays VISIBLE.
        mVH.mFormAccountVH.hld_form_or.setVisibility(
            mVtnHybridFormWidget.meta_field_link_facebook().canShow() &&
            mVtnHybridFormWidget.meta_field_link_gmail().canShow()?View.VISIBLE:View.GONE
        );

        // The social-login header shows when at least one of the two social buttons shows, and is
        // GONE only when both are hidden.
        mVH.mFormAccountVH.hld_form_social_login.setVisibility(
            mVtnHybridFormWidget.meta_field_link_facebook().canShow() ||
            mVtnHybridFormWidget.meta_field_link_gmail().canShow()?View.VISIBLE:View.GONE
        );
    }

    /**
     * Texts are set even on views whose holders setupFields hid. The create-account message and
     * the social-login label go through formatHTMLRaw, while all other texts use formatHTML.
     */
    public void updateLabels() {
        mVH.mFormAccountVH.label_form_title.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle())
        );

        mVH.mFormAccountVH.input_username.setHint(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder())
        );

        mVH.mFormAccountVH.input_password.setHint(
            VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder())
        );

        // The login button's label comes from the primary action button, the same widget object
        // whose data URL the fragment uses for the login request.
        mVH.mFormAccountVH.btn_login.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel())
        );

        mVH.mFormAccountVH.label_forgot_password.setText(
            VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_forgotPassword().getLabel())
        );

        mVH.mFormAccountVH.btn_social_login.setText(
            VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_socialLogin().getLabel())
        );

        mVH.mFormAccountVH.label_facebook.setText(
            VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_facebook().getLabel())
        );

        mVH.mFormAccountVH.label_gmail.setText(
            VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_gmail().getLabel())
        );

        mVH.mFormAccountVH.label_create_account.setText(
            VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.field_link_createAccount().getMessage())
        );

        mVH.mFormAccountVH.label_form_social_login.setText(
            VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.labels().social_login)
        );
    }
}
