/*
 * Applies a HybridForm widget to the social login views: setupFields sets each holder's visibility
 * from the widget's meta flags, and updateLabels fills the labels with formatted text. Both assume
 * every referenced holder field is already bound, since they call methods on them with no null
 * checks.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnSocialLoginL1ViewManager {
    private final Context mContext;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    private final VtnSocialLoginL1FragmentVH mVH;

    /**
     * Only stores references; no view work happens until setupFields or updateLabels is called.
     */
    public VtnSocialLoginL1ViewManager(
            Context context,
            VtnSocialLoginL1FragmentVH vh,
            VtnHybridFormWidget formWidget)  {
        mContext  = context;
        mVH = vh;
        mVtnHybridFormWidget = formWidget;
    }

    public void setupFields() {
        mVH.mMainVH.hld_form_title.setVisibility(
                (mVtnHybridFormWidget.meta_field_title().canShow()) ? View.VISIBLE : View.GONE
        );
        mVH.mMainVH.hld_form_sub_title.setVisibility(
                (mVtnHybridFormWidget.meta_field_description().canShow()) ? View.VISIBLE : View.GONE
        );
        mVH.mMainVH.hld_btn_facebook.setVisibility(
                (mVtnHybridFormWidget.meta_field_link_facebook().canShow()) ? View.VISIBLE : View.GONE
        );
        mVH.mMainVH.hld_btn_gmail.setVisibility(
                (mVtnHybridFormWidget.meta_field_link_gmail().canShow()) ? View.VISIBLE : View.GONE
        );
        // The divider shows only when both buttons show; with Facebook shown and Gmail hidden it
        // is GONE.
        mVH.mMainVH.hld_form_or.setVisibility(
                (mVtnHybridFormWidget.meta_field_link_facebook().canShow() && mVtnHybridFormWidget.meta_field_link_gmail().canShow()) ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Text is set whether or not the holder is visible; the description alone goes through
     * formatHTMLURLSpan.
     */
    public void updateLabels() {
        mVH.mMainVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.mMainVH.label_form_sub_title.setText(VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.getDescription()));

        mVH.mMainVH.label_facebook.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_facebook().getLabel()));
        mVH.mMainVH.label_gmail.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_gmail().getLabel()));
    }
}
