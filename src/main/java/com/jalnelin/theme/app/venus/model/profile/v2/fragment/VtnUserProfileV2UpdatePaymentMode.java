/*
 * Fills the add-payment-method part of the profile page's payment-mode frame from the profile
 * widget. renderAddCardForm sets the header and, when the change-payment-method section uses
 * Stripe, shows the card form with its disclaimer and button label. It then calls
 * checkAndBlockPayment, which swaps the form for a blocked-payment message when that section's
 * Stripe data says payment is blocked.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

public abstract  class VtnUserProfileV2UpdatePaymentMode {
    private final Context mContext;
    private final VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData mVtnUserData;
    private Handler mHandler = new Handler();


    public VtnUserProfileV2UpdatePaymentMode(Context context,
                                             VtnUserProfileV2FragmentVH vh,
                                             VtnUserProfileWidget vtnUserProfileWidget) {
        mContext = context;
        mVH = vh;
        mVtnUserProfileWidget = vtnUserProfileWidget;
        // vtnUserProfileWidget must be non-null because it is dereferenced here, so the later null
        // checks on the widget cannot catch a null passed in.
        mVtnUserData = vtnUserProfileWidget.getVtnUserData();

    }

    public void renderAddCardForm() {
        if (mVH == null) {
            return;
        }

        if (mVtnUserProfileWidget == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }
        mVH.mPaymentModeUpdateFrameVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangePaymentMethod().getTitle()));

        // Without Stripe on change-payment-method, only the header is set and the card form's
        // visibility is left unchanged.
        if (mVtnUserProfileWidget.hasStripeOnChangePaymentMethod()) {

            mVH.mPaymentModeUpdateFrameVH.label_terms_agree.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().disclaimer_text));

            mVH.mPaymentModeUpdateFrameVH.hld_card_form.setVisibility(View.VISIBLE);
            mVH.mPaymentModeUpdateFrameVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangePaymentMethod().labels().add_card));
            checkAndBlockPayment();
        }

    }


    public void checkAndBlockPayment() {
        VtnLog.trace("checkAndBlockPayment: ", "checkAndBlockPayment");

        if(mContext == null){
            return;
        }

        if(mVH == null){
            return;
        }

        if( mVtnUserProfileWidget == null ){
            return;
        }

        if( mVtnUserProfileWidget.getChangePaymentMethod() == null ){
            return;
        }

        if( mVtnUserProfileWidget.getChangePaymentMethod().getStripe() == null ){
            return;
        }

        // Only the change-payment-method Stripe form is required here, unlike the change-card
        // version, which also needs that form.
        if( !mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm() ){
            return;
        }

        toggleBlockPaymentViewVisibility(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().isBlockPayment(),
                mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getBlockedMessage());
    }

    public void toggleBlockPaymentViewVisibility(boolean canVisible, String message) {

        if(mContext == null){
            return;
        }

        if(mVH == null){
            return;
        }

        // Uses the same mapping as the change-card version: true hides the form, its input and the
        // button and shows the message, false does the reverse, and the message text is set either
        // way.
        mVH.mPaymentModeUpdateFrameVH.hld_strip_form.setVisibility(canVisible ? View.GONE : View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.hld_strip_input_form.setVisibility(canVisible ? View.GONE : View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.hld_btn_action_primary.setVisibility(canVisible ? View.GONE : View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.hld_block_payment_message.setVisibility(canVisible ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_block_payment_message.setText(VtnUtils.formatHTML(message));
    }
}
