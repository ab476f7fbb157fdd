/*
 * Sets how the login screen looks, working on the same view holder as the form logic. setupFields
 * decides which title, links and social buttons appear, using the widget's meta flags and, when
 * CMP is active, GDPR consent. updateLabels fills texts, hints and help texts from the widget.
 * togglePageFrame switches between the account form and the loader frame. Both setupFields and
 * updateLabels set the title's visibility, so whichever runs last decides it.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.mobile.model.bridge.library.cmp.VtnCmpUtils;
import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;

class VtnLoginL3ViewManager {

    /**
     * Only the form root and the loader root are switched by togglePageFrame; the page holder is
     * never touched.
     */
    public enum PAGE_FRAME {
        FORM_ACCOUNT,
        LOADER_CREATING_USER
    };

    private final Context mContext;
    private final VtnLoginL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    private final VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    public VtnLoginL3ViewManager(final Context mContext,
                                 final VtnLoginL3FragmentVH mVH,
                                 final VtnHybridFormWidget mVtnHybridFormWidget,
                                 final VtnLibraryBridgeCMPSibbo vtnLibraryBridgeCMPSibbo) {
        this.mContext = mContext;
        this.mVH = mVH;
        this.mVtnHybridFormWidget = mVtnHybridFormWidget;
        this.mVtnLibraryBridgeCMPSibbo = vtnLibraryBridgeCMPSibbo;
    }
    public void setupFields() {

        mVH.mFormAccountVH.label_form_title.setVisibility(mVtnHybridFormWidget.meta_field_title().canShow() ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.hld_btn_forgot_password.setVisibility(mVtnHybridFormWidget.meta_field_link_forgotPassword().canShow() ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.hld_btn_create_account.setVisibility(mVtnHybridFormWidget.meta_field_link_createAccount().canShow() ? View.VISIBLE : View.GONE);

        // When CMP is enabled and the bridge is available, the Facebook button shows only if GDPR
        // applies and both storage consents are granted. So under CMP, a user for whom GDPR does
        // not apply also gets GONE. Without CMP, the meta flag alone decides.
        if(mVtnHybridFormWidget.meta_field_link_facebook().canShow()) {

            if (VtnCmpUtils.isCmpEnabled(mContext) && mVtnLibraryBridgeCMPSibbo.isAvailable()) {
                mVH.mFormAccountVH.hld_btn_facebook.setVisibility(
                        ((VtnGDPRUtils.isGDPRApplies(mContext)) &&
                         (VtnGDPRUtils.canStoreAndAccessInformation(mContext)) &&
                         (VtnGDPRUtils.canStoreAndAccessInformationForThirdParty(mContext)))
                                ? View.VISIBLE
                                : View.GONE);
            } else {
                mVH.mFormAccountVH.hld_btn_facebook.setVisibility(View.VISIBLE);
            }

        } else {
            mVH.mFormAccountVH.hld_btn_facebook.setVisibility(View.GONE);
        }

        if(mVtnHybridFormWidget.meta_field_link_gmail().canShow()) {
            if (VtnCmpUtils.isCmpEnabled(mContext) && mVtnLibraryBridgeCMPSibbo.isAvailable()) {

                // Uses the same rule as Facebook, plus getGoogleInfoConsent.
                mVH.mFormAccountVH.hld_btn_gmail.setVisibility(
                        ((VtnGDPRUtils.isGDPRApplies(mContext)) &&
                                (VtnGDPRUtils.canStoreAndAccessInformation(mContext)) &&
                                (VtnGDPRUtils.canStoreAndAccessInformationForThirdParty(mContext)) && (VtnGDPRUtils.getGoogleInfoConsent()))
                                ? View.VISIBLE
                                : View.GONE);

            } else {
                mVH.mFormAccountVH.hld_btn_gmail.setVisibility(View.VISIBLE);
            }

        } else {
            mVH.mFormAccountVH.hld_btn_gmail.setVisibility(View.GONE);
        }

        // The label appears if either social link may show. Under CMP, though, it uses the
        // stricter Gmail condition, Google consent included. So if Facebook is visible but Google
        // consent is missing, the label is hidden.
        if(
                (mVtnHybridFormWidget.meta_field_link_facebook().canShow() ||
                 (mVtnHybridFormWidget.meta_field_link_gmail().canShow()))
           ) {
            if (VtnCmpUtils.isCmpEnabled(mContext) && mVtnLibraryBridgeCMPSibbo.isAvailable()) {
                mVH.mFormAccountVH.label_form_social_login.setVisibility(
                        ((VtnGDPRUtils.isGDPRApplies(mContext)) &&
                         (VtnGDPRUtils.canStoreAndAccessInformation(mContext)) &&
                         (VtnGDPRUtils.canStoreAndAccessInformationForThirdParty(mContext)) &&
                         (VtnGDPRUtils.getGoogleInfoConsent()))
                                ? View.VISIBLE
                                : View.GONE);
            } else {
                mVH.mFormAccountVH.label_form_social_login.setVisibility(View.VISIBLE);
            }
        } else {
            mVH.mFormAccountVH.label_form_social_login.setVisibility(View.GONE);
        }

        // Close and skip are mutually exclusive: when skip may show, close is hidden, and the
        // reverse.
        mVH.mFormAccountVH.hld_btn_close.setVisibility(mVtnHybridFormWidget.meta_field_link_skip().canShow() ? View.GONE : View.VISIBLE);

        mVH.mFormAccountVH.hld_btn_skip_login.setVisibility(mVtnHybridFormWidget.meta_field_link_skip().canShow() ? View.VISIBLE : View.GONE);
        // The skip label is set even when its holder is hidden, so it is ready if the flag
        // changes.
        mVH.mFormAccountVH.btn_skip_login.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_skip().getLabel()));
    }
    /**
     * Label visibility follows whether the label text is empty, while help text visibility follows
     * the meta canShowHelpText flag. The same formatHTML path is applied to every text taken from
     * the widget, except the welcome message.
     */
    public void updateLabels() {


        // This overrides the title visibility that setupFields derived from canShow. A title that
        // is allowed but empty ends up GONE when this runs after setupFields.
        mVH.mFormAccountVH.label_form_title.setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.getTitle()) ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));

        mVH.mFormAccountVH.input_username.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));

        mVH.mFormAccountVH.label_username.setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_email().getLabel()) ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.label_username.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getLabel()));

        mVH.mFormAccountVH.help_text_username.setVisibility(mVtnHybridFormWidget.meta_field_email().canShowHelpText() ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.help_text_username.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getHelpText()));

        mVH.mFormAccountVH.input_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));

        mVH.mFormAccountVH.label_password.setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_password().getLabel()) ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.label_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getLabel()));

        mVH.mFormAccountVH.help_text_password.setVisibility(!mVtnHybridFormWidget.meta_field_password().canShowHelpText() ? View.GONE : View.VISIBLE);
        mVH.mFormAccountVH.help_text_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getHelpText()));

        mVH.mFormAccountVH.btn_login.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));

        // Falls back to the link's label when its message is empty. For example, an empty message
        // with label "Forgot?" shows "Forgot?".
        String forgotPasswordMessage = VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_link_forgotPassword().getMessage()) ?
                mVtnHybridFormWidget.field_link_forgotPassword().getLabel() : mVtnHybridFormWidget.field_link_forgotPassword().getMessage();

        mVH.mFormAccountVH.label_forgot_password.setText(VtnUtils.formatHTMLRaw(forgotPasswordMessage));

        mVH.mFormAccountVH.label_facebook.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_facebook().getLabel()));
        mVH.mFormAccountVH.label_gmail.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_gmail().getLabel()));
        mVH.mFormAccountVH.label_create_account.setText(VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.field_link_createAccount().getMessage()));

        mVH.mFormAccountVH.label_form_social_login.setText(VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.labels().social_login));

        // Fills the loader frame's text as plain text, without HTML formatting.
        mVH.mLoginUserVH.user_register_message_label.setText(mVtnHybridFormWidget.labels().welcome_message);
    }
    /**
     * Both flags start false and exactly one enum value sets one of them, so exactly one of the
     * two roots is visible after the call. Passing null throws from the switch before any view
     * changes.
     */
    public void togglePageFrame(final VtnLoginL3ViewManager.PAGE_FRAME page_frame) {

        boolean isVisibleFormAccount = false;
        boolean isVisibleLoaderCreatingUser = false;

        switch(page_frame) {
            case FORM_ACCOUNT:
                isVisibleFormAccount = true;
                break;
            case LOADER_CREATING_USER:
                isVisibleLoaderCreatingUser = true;
                break;
            default:
        }

        mVH.mFormAccountVH.root.setVisibility(isVisibleFormAccount ? View.VISIBLE : View.GONE);
        mVH.mLoginUserVH.root.setVisibility(isVisibleLoaderCreatingUser ? View.VISIBLE : View.GONE);
    }
}
