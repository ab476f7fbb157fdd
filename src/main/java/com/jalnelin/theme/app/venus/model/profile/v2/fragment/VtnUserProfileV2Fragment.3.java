package com.jalnelin.theme.app.venus.model.profile.v2.fragment;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.profile.v2.adapter.VtnUserProfileV2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfilePickPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.profile.v2.footer.VtnUserProfileV2FooterTupleRender;
import java.util.ArrayList;
import java.util.Map;

/**
 * Hosts the profile page and its sub-frames (profile update, language, billing mode, payment mode,
 * subscription cancel), and also takes the image pick and crop callbacks. Each sub-frame's back
 * button returns to PROFILE_PAGE through the view manager.
 */
public class VtnUserProfileV2Fragment extends Fragment implements VtnProfilePickListener, VtnProfileCropListener {

    protected Context mContext;

    private View mRootView;

    private boolean isProfileImagePickRequested = false;

    private VtnProfilePickPageCallback mVtnProfilePickPageCallback;

    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;

    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;

    private VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileV2WidgetAdapter mAdapter;

    private VtnUserProfileWidget mVtnUserProfileWidget;

    private VtnUserProfileV2UpdateForm mVtnUserProfileV2UpdateForm;
    private VtnUserProfileV2LanguageUpdate mVtnUserProfileV2LanguageUpdate;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;

    private VtnSubscriptionCancelParams mVtnSubscriptionCancelParams;

    /**
     * Appends the footer card to the profile list. It does nothing unless the root view, context,
     * view holder, list and profile widget all exist. ListView keeps every footer it is given, so
     * each extra call adds another footer.
     */
    private void renderUserProfileFooterTuple() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        if(mVH.mProfileContentVH.listview == null) {
            return;
        }
        if(mVtnUserProfileWidget == null) {
            return;
        }
        // A new renderer is created on each call. The card is filled before it is attached, so the
        // footer shows its data as soon as it is added.
        VtnUserProfileV2FooterTupleRender mVtnUserProfileV2FooterTupleRender = new VtnUserProfileV2FooterTupleRender(mContext);
        View footerView = mVtnUserProfileV2FooterTupleRender.getCardView(mVH.mProfileContentVH.listview);
        mVtnUserProfileV2FooterTupleRender.renderCardView(footerView, mVtnUserProfileWidget);
        mVH.mProfileContentVH.listview.addFooterView(footerView);
    }
    /**
     * Wires every sub-frame's buttons. This needs mVH, because each handler reaches into its frame
     * holders.
     */
    private void setupVtnListeners() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        // Clicks are swallowed by a dummy listener; actions run on touch-up.
        mVH.mProfileContentVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mProfileContentVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }));
        mVH.mProfileUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mProfileUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                // The three password inputs are emptied on leaving, so typed passwords are not
                // still there when the frame is shown again.
                mVH.mProfileUpdateFrameVH.input_new_password.getText().clear();
                mVH.mProfileUpdateFrameVH.input_confirm_password.getText().clear();
                mVH.mProfileUpdateFrameVH.input_old_password.getText().clear();
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnProfilePickPageCallback != null) {
                // The flag is raised before the picker starts, so it is already set when the pick
                // result comes back. Without a pick callback, the touch does nothing.
                isProfileImagePickRequested = true;
                mVtnProfilePickPageCallback.startVtnProfilePickActivityForResultFromFragment();
            }
            return true;
        }));
        mVH.mProfileUpdateFrameVH.action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mProfileUpdateFrameVH.action_button.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2UpdateForm.isValidFormFields()) {
                mVtnUserProfileV2UpdateForm.triggerAccountFormAction();
            }
            // The action buttons return false, while the back buttons return true. The touch is
            // therefore not reported as handled, even after the form action runs.
            return false;
        }));
        mVH.mLanguageUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mLanguageUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mLanguageUpdateFrameVH.action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mLanguageUpdateFrameVH.action_button.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            // This runs on every touch-up, with no validation or null check first.
            mVtnUserProfileV2LanguageUpdate.triggerLanguagePreferenceUpdate();
            return false;
        }));
        mVH.mBillingModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBillingModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnUserProfileV2UpdatePaymentDetails != null) {
                    // The card form is rendered only when the payment-details helper exists.
                    // Otherwise the touch is ignored.
                    mVtnUserProfileV2UpdatePaymentDetails.renderChangeCardForm();
                }
                return false;
            }
        }));
        mVH.mBillingModeUpdateFrameVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBillingModeUpdateFrameVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Nothing happens when the Stripe bridge is unavailable.
                if(mVtnPaymentBridgeStripe.isAvailable()) {
                    // With no Stripe form there are no billing fields to check, so the card token
                    // is created straight away.
                    if(mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() == false) {
                        createStripeCardToken();
                    } else {
                        if(isValidStripeFormFields()) {
                            createStripeCardToken();
                        }
                    }
                }
                return false;
            }
        }));
        mVH.mPaymentModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mPaymentModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mPaymentModeUpdateFrameVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mPaymentModeUpdateFrameVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnPaymentBridgeStripe.isAvailable()) {
                    // This mirrors the billing-mode button, but reads the change-payment-method
                    // Stripe config and uses the update-payment validator and token call.
                    if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm() == false) {
                        createStripeCardTokenForUpdatePayment();
                    } else {
                        if (isValidStripeFormFieldsForUpdatePayment()) {
                            createStripeCardTokenForUpdatePayment();
                        }
                    }
                }
                return false;
            }
        }));
        mVH.mCancelSubscriptionFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mCancelSubscriptionFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
    }

    /**
     * Builds the list adapter and hooks its card callbacks back into this fragment. It has the
     * same guards as the footer, and skips quietly when any of them is missing.
     */
    private void setupVtnListAdapter() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        if(mVH.mProfileContentVH.listview == null) {
            return;
        }
        if(mVtnUserProfileWidget == null) {
            return;
        }
        // The adapter starts with an empty list.
        ArrayList category_list = new ArrayList<>();
        mAdapter = new VtnUserProfileV2WidgetAdapter(mContext, category_list ) {

            @Override
            protected void onVtnCardClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.handleVtnCardClick(view, obj, map);
            }

            @Override
            protected void OnVtnEditProfileBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderUpdateProfilePage();
            }

            @Override
            protected void OnVtnProfileImageClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderProfileImagePreview(obj);
                // The overlay's own click is swallowed. Any touch on it hides it again.
                VtnUserProfileV2Fragment.this.mVH.mPageVH.hld_overlay_profile_image.setOnClickListener(VtnUtils.getDummyOnClickListener());
                VtnUserProfileV2Fragment.this.mVH.mPageVH.hld_overlay_profile_image.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        VtnUserProfileV2Fragment.this.mVH.mPageVH.hld_overlay_profile_image.setVisibility(View.GONE);
                        return false;
                    }
                });
            }

            @Override
            protected void OnVtnLanguageChangeBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderUpdateLanguagePreferencePage(obj);
            }

            @Override
            protected void OnVtnChangeCardBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderChangeCardPage();
            }

            @Override
            protected void OnVtnPaypalPaymentUpdateBtnClicked(View view, Object obj, Map<String, String> map) {
                // The PayPal popup is shown only when every link from the view manager down to the
                // popup node exists. A missing link makes the click a no-op.
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager == null) {
                    return;
                }
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget == null) {
                    return;
                }
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget.getChangeCard() == null) {
                    return;
                }
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget.getChangeCard().getPayPalChangeCardPopUp() == null) {
                    return;
                }
                VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.renderPopUp(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget.getChangeCard().getPayPalChangeCardPopUp());
            }

            @Override
            protected void OnVtnUpdatePaymentModeBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderAddCardPage();
            }

            @Override
            protected void OnVtnCancelCardClicked(String order_id, String subscription_id) {
                // The subscription id is stored before the page is rendered. order_id is not kept.
                mVtnSubscriptionCancelParams.subscription_id = subscription_id;
                renderCancelSubscriptionPage();
            }

            @Override
            protected void OnVtnCancelCardClickedV2(VtnNodeUrl mVtnNodeUrl) {
                renderCancelSubscriptionPageV2(mVtnNodeUrl);
            }

            @Override
            protected void OnVtnRedeemConfirmation(VtnNodePopup mVtnNodePopup) {
                executeRedeemConfirmation(mVtnNodePopup);
            }

            @Override
            protected void OnVtnReactivateSubscription(VtnNodePopup mVtnNodePopup) {
                executeReactivateSubscription(mVtnNodePopup);
            }
        };
        mVH.mProfileContentVH.listview.setAdapter(mAdapter);
        // The page title comes from the widget. It is set only when a metadata provider is
        // attached.
        if(mVtnAppPageMetaDataProvider != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnUserProfileWidget.getTitle());
        }
    }

    /**
     * Validates the billing-address form shown for a Stripe card change. It returns false with no
     * widget or no Stripe form, and also whenever any field fails. Only the name and the email are
     * held to a format or emptiness rule beyond required text.
     */
    private boolean isValidStripeFormFields() {
        if(mVtnUserProfileWidget == null) {
            return false;
        }
        if(mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() == false) {
            return false;
        }
        VtnHybridFormWidget formWidget = mVtnUserProfileWidget.getChangeCard().getStripe().getStripeForm();
        // Errors from the previous attempt are cleared first. A field that has since been fixed
        // therefore loses its old message.
        mVH.mBillingModeUpdateFrameVH.input_name.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_email.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_address_line_1.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_address_line_2.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_city.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_state.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_country.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_postal_code.setError(null);
        String name = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_name.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_email.getText().toString());
        String address_1 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_1.getText().toString());
        String address_2 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_postal_code.getText().toString());
        // Every invalid field gets its error; the first message found is shown as a toast.
        String errorMsg = null;
        // Name is checked first, so its message becomes errorMsg without a null check.
        if(VtnUtils.isEmptyStr(name)) {
            errorMsg = formWidget.field_name().getRequiredMessage();
            mVH.mBillingModeUpdateFrameVH.input_name.setError(errorMsg);
            // Focus goes to an empty name, and then to an invalid email if there is one. An empty
            // email sets its error but does not take focus.
            mVH.mBillingModeUpdateFrameVH.input_name.requestFocus();
        }
        if(VtnUtils.isEmptyStr(email)) {
            String tmpMsg = formWidget.field_email().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_email.setError(tmpMsg);
        } else {
            if(VtnUtils.isValidEmail(email) == false) {
                // The widget's label is preferred. The string resource is used only when that
                // label is empty.
                String tmpMsg = mVtnUserProfileWidget.labels().enter_valid_email;
                if(VtnUtils.isEmptyStr(tmpMsg)) {
                    tmpMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
                }
                if(errorMsg == null) {
                    errorMsg = tmpMsg;
                }
                mVH.mBillingModeUpdateFrameVH.input_email.setError(tmpMsg);
                mVH.mBillingModeUpdateFrameVH.input_email.requestFocus();
            }
        }
        if(VtnUtils.isEmptyStr(address_1)) {
            String tmpMsg = formWidget.field_address_line_1().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_address_line_1.setError(tmpMsg);
        }
        if(formWidget.meta_field_address_line_2().isRequired()) {
            if (VtnUtils.isEmptyStr(address_2)) {
                String tmpMsg = formWidget.field_address_line_2().getRequiredMessage();
                if(errorMsg == null) {
                    errorMsg = tmpMsg;
                }
                mVH.mBillingModeUpdateFrameVH.input_address_line_2.setError(tmpMsg);
            }
        }
        if(VtnUtils.isEmptyStr(city)) {
            String tmpMsg = formWidget.field_city().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_city.setError(tmpMsg);
        }
        if(VtnUtils.isEmptyStr(state)) {
            String tmpMsg = formWidget.field_state().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_state.setError(tmpMsg);
        }
        if(VtnUtils.isEmptyStr(country)) {
            String tmpMsg = formWidget.field_country().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_country.setError(tmpMsg);
        }
        if(VtnUtils.isEmptyStr(postal_code)) {
            String tmpMsg = formWidget.field_postal_code().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_postal_code.setError(tmpMsg);
        }
        // Validity depends only on whether some message was picked up. One toast appears even when
        // several fields fail, for example with name and city both empty, the name message is
        // shown.
        if(errorMsg != null) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
