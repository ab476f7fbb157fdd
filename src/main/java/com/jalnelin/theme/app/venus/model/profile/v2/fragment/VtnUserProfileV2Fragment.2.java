package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.stripe.android.Stripe;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2CancelSubscriptionFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2LanguageUpdateFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2PageFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdateFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdatePaymentDetailsVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdatePaymentModeVH;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import java.util.HashMap;

/**
 * This class is responsible for render user profile profile.
 */
public class VtnUserProfileV2Fragment extends Fragment
    implements VtnProfilePickListener, VtnProfileCropListener {
    protected Context mContext;
    private View mRootView;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnWidgetProvider mVtnWidgetProvider;

    /**
     * Rebuilt on every setup pass. Helpers built in an earlier pass keep the holder they were
     * given.
     */
    private VtnUserProfileV2FragmentVH mVH;
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserProfileV2UpdateForm mVtnUserProfileV2UpdateForm;
    private VtnUserProfileV2LanguageUpdate mVtnUserProfileV2LanguageUpdate;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;
    private VtnUserProfileV2UpdatePaymentMode mVtnUserProfileV2UpdatePaymentMode;
    private VtnUserProfileV2SubscriptionCancel mVtnUserProfileV2SubscriptionCancel;
    private VtnUserProfileV2SubscriptionCancelV2 mVtnUserProfileV2SubscriptionCancelV2;
    /**
     * Starts empty. The language update callback replaces it wholesale, and that can set it to
     * null.
     */
    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();
    private VtnSubscriptionCancelParams mVtnSubscriptionCancelParams;


    /**
     * Binds every frame's views and builds the helpers, then renders and wires listeners. Setup
     * stops silently if the root view, context, widget provider or page data is missing, and
     * leaves earlier state in place. If there is no profile widget, it hides the root and stops.
     */
    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        // Pending posts on mHandler are dropped before the page-data checks below. They are
        // dropped even when setup later stops early, but not when one of the three checks above
        // stops it.
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider == null) {
            return;
        }

        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        // The return value is ignored. The check below reads the field mVtnUserProfileWidget, so
        // getUserProfileWidget has to leave its result there, or null when there is no profile
        // widget.
        getUserProfileWidget();
        if(mVtnUserProfileWidget == null) {
            // Only a missing profile widget hides the root. The earlier early returns leave its
            // visibility as it was.
            mRootView.setVisibility(View.GONE);
            return;
        }

        // A new holder and new cancel params are made on each pass, so reason values from an
        // earlier cancel attempt do not carry over.
        mVH = new VtnUserProfileV2FragmentVH();
        mVtnSubscriptionCancelParams = new VtnSubscriptionCancelParams();

        // Visibility is set back explicitly because an earlier pass with no profile widget may
        // have left the root GONE.
        mRootView.setVisibility(View.VISIBLE);
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);
        mVH.mPageVH.hld_overlay_profile_image = mRootView.findViewById(R.id.hld_overlay_profile_image);
        mVH.mPageVH.overlay_profile_image = mRootView.findViewById(R.id.overlay_profile_image);

        // The frame roots have to be assigned before any of the lookups below, because each of
        // those calls root.findViewById on its frame. A null root here makes those calls throw.
        mVH.mProfileContentVH.root = mRootView.findViewById(R.id.frame_profile_page);
        mVH.mProfileUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_profile_update);
        mVH.mLanguageUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_language_update);
        mVH.mBillingModeUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_update_payment_details);
        mVH.mPaymentModeUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_update_payment_mode);
        mVH.mCancelSubscriptionFrameVH.root = mRootView.findViewById(R.id.frame_form_cancel_subscription);

        // Every frame uses the same ids (hld_btn_back, label_header_text, action_button and so
        // on). Each lookup is therefore made on that frame's own root, since findViewById on a
        // parent returns the first match in its tree. A lookup on mRootView could bind a view from
        // another frame.
        VtnUserProfileV2PageFrameVH profileContentVH = mVH.mProfileContentVH;
        profileContentVH.mHeaderVH.hld_btn_back = profileContentVH.root.findViewById(R.id.hld_btn_back);
        profileContentVH.mHeaderVH.hld_label_header_text = profileContentVH.root.findViewById(R.id.hld_label_header_text);
        profileContentVH.mHeaderVH.label_header_text = profileContentVH.root.findViewById(R.id.label_header_text);
        profileContentVH.listview = profileContentVH.root.findViewById(R.id.listview);

        /// UPDATE PROFILE -- USERNAME + PROFILE IMAGE
        VtnUserProfileV2UpdateFrameVH profileUpdateFrameVH = mVH.mProfileUpdateFrameVH;
        profileUpdateFrameVH.mHeaderVH.hld_btn_back =
            profileUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        profileUpdateFrameVH.mHeaderVH.hld_label_header_text =
            profileUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        profileUpdateFrameVH.mHeaderVH.label_header_text =
            profileUpdateFrameVH.root.findViewById(R.id.label_header_text);
        profileUpdateFrameVH.form_loader =
            profileUpdateFrameVH.root.findViewById(R.id.form_loader);

        profileUpdateFrameVH.hld_form_alert_message =
            profileUpdateFrameVH.root.findViewById(R.id.hld_form_alert_message);
        profileUpdateFrameVH.form_alert_message =
            profileUpdateFrameVH.root.findViewById(R.id.form_alert_message);
        profileUpdateFrameVH.hld_action_change_profile_img =
            profileUpdateFrameVH.root.findViewById(R.id.hld_action_change_profile_img);
        profileUpdateFrameVH.label_change_profile_img =
            profileUpdateFrameVH.root.findViewById(R.id.label_change_profile_img);
        profileUpdateFrameVH.hld_section_title =
            profileUpdateFrameVH.root.findViewById(R.id.hld_section_title);
        profileUpdateFrameVH.label_section_title =
            profileUpdateFrameVH.root.findViewById(R.id.label_section_title);

        profileUpdateFrameVH.hld_input_username =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_username);
        profileUpdateFrameVH.input_username =
            profileUpdateFrameVH.root.findViewById(R.id.input_username);
        profileUpdateFrameVH.label_username =
            profileUpdateFrameVH.root.findViewById(R.id.label_username);
        profileUpdateFrameVH.help_text_username =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_username);

        profileUpdateFrameVH.hld_input_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_last_name );
        profileUpdateFrameVH.input_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.input_last_name );
        profileUpdateFrameVH.label_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.label_last_name );
        profileUpdateFrameVH.help_text_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_last_name );

        profileUpdateFrameVH.hld_input_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_nickname  );
        profileUpdateFrameVH.input_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.input_nickname  );
        profileUpdateFrameVH.label_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.label_nickname  );
        profileUpdateFrameVH.help_text_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_nickname  );

        profileUpdateFrameVH.hld_input_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_new_password);
        profileUpdateFrameVH.input_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.input_new_password);
        profileUpdateFrameVH.help_text_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_new_password);
        profileUpdateFrameVH.label_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.label_new_password);

        profileUpdateFrameVH.hld_input_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_old_password);
        profileUpdateFrameVH.input_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.input_old_password);
        profileUpdateFrameVH.label_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.label_old_password);
        profileUpdateFrameVH.help_text_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_old_password);

        profileUpdateFrameVH.hld_input_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_confirm_password);
        profileUpdateFrameVH.input_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.input_confirm_password);
        profileUpdateFrameVH.label_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.label_confirm_password);
        profileUpdateFrameVH.help_text_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_confirm_password);

        profileUpdateFrameVH.hld_action_button =
            profileUpdateFrameVH.root.findViewById(R.id.hld_action_button);
        profileUpdateFrameVH.action_button =
            profileUpdateFrameVH.root.findViewById(R.id.action_button);

        profileUpdateFrameVH.hld_profile_image_fallback =
            profileUpdateFrameVH.root.findViewById(R.id.hld_profile_image_fallback);
        profileUpdateFrameVH.hld_profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.hld_profile_image);
        profileUpdateFrameVH.profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.profile_image);
        profileUpdateFrameVH.hld_overlay_profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.hld_overlay_profile_image);
        profileUpdateFrameVH.overlay_profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.overlay_profile_image);

        /// LANGUAGE UPDATE
        VtnUserProfileV2LanguageUpdateFrameVH languageUpdateFrameVH = mVH.mLanguageUpdateFrameVH;
        languageUpdateFrameVH.mHeaderVH.hld_btn_back =
            languageUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        languageUpdateFrameVH.mHeaderVH.hld_label_header_text =
            languageUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        languageUpdateFrameVH.mHeaderVH.label_header_text =
            languageUpdateFrameVH.root.findViewById(R.id.label_header_text);
        languageUpdateFrameVH.hld_form_item_list_language =
            languageUpdateFrameVH.root.findViewById(R.id.hld_form_item_list_language);
        languageUpdateFrameVH.vtn_options_grid_layout =
            languageUpdateFrameVH.root.findViewById(R.id.vtn_options_grid_layout);
        languageUpdateFrameVH.hld_action_button =
            languageUpdateFrameVH.root.findViewById(R.id.hld_action_button);
        languageUpdateFrameVH.action_button =
            languageUpdateFrameVH.root.findViewById(R.id.action_button);
        languageUpdateFrameVH.form_loader =
            languageUpdateFrameVH.root.findViewById(R.id.form_loader);

        /// UPDATE BILLING MODE
        VtnUserProfileV2UpdatePaymentDetailsVH billingModeUpdateFrameVH = mVH.mBillingModeUpdateFrameVH;
        billingModeUpdateFrameVH.mHeaderVH.hld_btn_back =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        billingModeUpdateFrameVH.mHeaderVH.hld_label_header_text =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        billingModeUpdateFrameVH.mHeaderVH.label_header_text =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_header_text);

        billingModeUpdateFrameVH.label_section_title =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_section_title);

        billingModeUpdateFrameVH.hld_active_card =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_active_card);
        billingModeUpdateFrameVH.vtn_grid_layout =
            billingModeUpdateFrameVH.root.findViewById(R.id.vtn_grid_layout);

        billingModeUpdateFrameVH.label_payment_mode =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_payment_mode);
        billingModeUpdateFrameVH.hld_payment_mode =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_payment_mode);

        billingModeUpdateFrameVH.hld_vtn_grid_layout =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_vtn_grid_layout);
        billingModeUpdateFrameVH.hld_card_form =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_card_form);

        billingModeUpdateFrameVH.hld_btn_action_primary =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_btn_action_primary);
        billingModeUpdateFrameVH.btn_action_primary =
            billingModeUpdateFrameVH.root.findViewById(R.id.btn_action_primary);

        billingModeUpdateFrameVH.hld_terms_agree =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_terms_agree);
        billingModeUpdateFrameVH.label_terms_agree =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_terms_agree);

        /// UPDATE PAYMENT MODE
        VtnUserProfileV2UpdatePaymentModeVH paymentModeUpdateFrameVH = mVH.mPaymentModeUpdateFrameVH;
        paymentModeUpdateFrameVH.mHeaderVH.hld_btn_back =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        paymentModeUpdateFrameVH.mHeaderVH.hld_label_header_text =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        paymentModeUpdateFrameVH.mHeaderVH.label_header_text =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_header_text);

        paymentModeUpdateFrameVH.label_section_title =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_section_title);
        paymentModeUpdateFrameVH.hld_action_update_payment_method =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_action_update_payment_method);
        paymentModeUpdateFrameVH.action_update_payment_method =
            paymentModeUpdateFrameVH.root.findViewById(R.id.action_update_payment_method);

        paymentModeUpdateFrameVH.hld_card_form =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_card_form);

        paymentModeUpdateFrameVH.hld_btn_action_primary =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_btn_action_primary);
        paymentModeUpdateFrameVH.btn_action_primary =
            paymentModeUpdateFrameVH.root.findViewById(R.id.btn_action_primary);

        paymentModeUpdateFrameVH.hld_terms_agree =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_terms_agree);
        paymentModeUpdateFrameVH.label_terms_agree =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_terms_agree);

        paymentModeUpdateFrameVH.hld_input_name =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_name);
        paymentModeUpdateFrameVH.label_name =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_name);
        paymentModeUpdateFrameVH.input_name =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_name);

        paymentModeUpdateFrameVH.hld_input_email =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_email);
        paymentModeUpdateFrameVH.label_email =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_email);
        paymentModeUpdateFrameVH.input_email =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_email);

        paymentModeUpdateFrameVH.hld_input_address_line_1 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_1);
        paymentModeUpdateFrameVH.label_address_line_1 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_address_line_1);
        paymentModeUpdateFrameVH.input_address_line_1 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_address_line_1);

        paymentModeUpdateFrameVH.hld_input_address_line_2 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_2);
        paymentModeUpdateFrameVH.label_address_line_2 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_address_line_2);
        paymentModeUpdateFrameVH.input_address_line_2 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_address_line_2);

        paymentModeUpdateFrameVH.hld_input_city =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_city);
        paymentModeUpdateFrameVH.label_city =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_city);
        paymentModeUpdateFrameVH.input_city =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_city);

        paymentModeUpdateFrameVH.hld_input_state =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_state);
        paymentModeUpdateFrameVH.label_state =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_state);
        paymentModeUpdateFrameVH.input_state =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_state);

        paymentModeUpdateFrameVH.hld_input_country =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_country);
        paymentModeUpdateFrameVH.label_country =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_country);
        paymentModeUpdateFrameVH.input_country =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_country);

        paymentModeUpdateFrameVH.hld_input_postal_code =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_postal_code);
        paymentModeUpdateFrameVH.label_postal_code =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_postal_code);
        paymentModeUpdateFrameVH.input_postal_code =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_postal_code);

        paymentModeUpdateFrameVH.hld_strip_input_form =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_strip_input_form);
        // The field is spelled hld_strip_form but the id is hld_stripe_form. It is a different
        // view from hld_strip_input_form above.
        paymentModeUpdateFrameVH.hld_strip_form =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_stripe_form);

        paymentModeUpdateFrameVH.hld_block_payment_message =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_block_payment_message);
        paymentModeUpdateFrameVH.label_block_payment_message =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_block_payment_message);

        /// CANCEL SUBSCRIPTION
        VtnUserProfileV2CancelSubscriptionFrameVH cancelSubscriptionFrameVH = mVH.mCancelSubscriptionFrameVH;
        cancelSubscriptionFrameVH.mHeaderVH.hld_btn_back =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_btn_back);
        cancelSubscriptionFrameVH.mHeaderVH.hld_label_header_text =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_label_header_text);
        cancelSubscriptionFrameVH.mHeaderVH.label_header_text =
            cancelSubscriptionFrameVH.root.findViewById(R.id.label_header_text);

        cancelSubscriptionFrameVH.hld_section_title =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_section_title);
        cancelSubscriptionFrameVH.label_section_title =
            cancelSubscriptionFrameVH.root.findViewById(R.id.label_section_title);

        cancelSubscriptionFrameVH.input_cancel_reason =
            cancelSubscriptionFrameVH.root.findViewById(R.id.input_cancel_reason);
        cancelSubscriptionFrameVH.hld_cancel_reason =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_cancel_reason);
        cancelSubscriptionFrameVH.cancel_reason_radio_group =
            cancelSubscriptionFrameVH.root.findViewById(R.id.cancel_reason_radio_group);

        cancelSubscriptionFrameVH.hld_action_button =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_action_button);
        cancelSubscriptionFrameVH.action_button =
            cancelSubscriptionFrameVH.root.findViewById(R.id.action_button);
        cancelSubscriptionFrameVH.hld_form_alert_message =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_form_alert_message);
        cancelSubscriptionFrameVH.form_alert_message =
            cancelSubscriptionFrameVH.root.findViewById(R.id.form_alert_message);
        cancelSubscriptionFrameVH.form_loader =
            cancelSubscriptionFrameVH.root.findViewById(R.id.form_loader);

        // The billing frame's input fields are bound here, after the cancel frame. The order has
        // no effect because every lookup is scoped to billingModeUpdateFrameVH.root. The ids match
        // those used for the payment mode frame.
        billingModeUpdateFrameVH.hld_input_name =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_name);
        billingModeUpdateFrameVH.label_name =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_name);
        billingModeUpdateFrameVH.input_name =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_name);

        billingModeUpdateFrameVH.hld_input_email =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_email);
        billingModeUpdateFrameVH.label_email =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_email);
        billingModeUpdateFrameVH.input_email =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_email);

        billingModeUpdateFrameVH.hld_input_address_line_1 =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_1);
        billingModeUpdateFrameVH.label_address_line_1 =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_address_line_1);
        billingModeUpdateFrameVH.input_address_line_1 =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_address_line_1);

        billingModeUpdateFrameVH.hld_input_address_line_2 =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_2);
        billingModeUpdateFrameVH.label_address_line_2 =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_address_line_2);
        billingModeUpdateFrameVH.input_address_line_2 =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_address_line_2);

        billingModeUpdateFrameVH.hld_input_city =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_city);
        billingModeUpdateFrameVH.label_city =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_city);
        billingModeUpdateFrameVH.input_city =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_city);

        billingModeUpdateFrameVH.hld_input_state =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_state);
        billingModeUpdateFrameVH.label_state =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_state);
        billingModeUpdateFrameVH.input_state =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_state);

        billingModeUpdateFrameVH.hld_input_country =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_country);
        billingModeUpdateFrameVH.label_country =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_country);
        billingModeUpdateFrameVH.input_country =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_country);

        billingModeUpdateFrameVH.hld_input_postal_code =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_postal_code);
        billingModeUpdateFrameVH.label_postal_code =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_postal_code);
        billingModeUpdateFrameVH.input_postal_code =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_postal_code);

        billingModeUpdateFrameVH.hld_strip_input_form =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_strip_input_form);
        billingModeUpdateFrameVH.hld_strip_form =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_stripe_form);

        billingModeUpdateFrameVH.hld_block_payment_message =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_block_payment_message);
        billingModeUpdateFrameVH.label_block_payment_message =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_block_payment_message);



        // Only NoClassDefFoundError is caught, which covers a build without the Stripe SDK. In
        // that case, and when isAvailable() returns false, both vtn_stripe_cardInputWidget fields
        // stay null. Code that reads them has to allow for that. mVtnPaymentBridgeStripe still
        // holds the bridge when it is not available.
        try {
            mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
            if (mVtnPaymentBridgeStripe.isAvailable()) {
                billingModeUpdateFrameVH.vtn_stripe_cardInputWidget =
                        billingModeUpdateFrameVH.root.findViewById(R.id.vtn_stripe_cardInputWidget);
                // Each frame reads its zip-code switch from its own section of the widget. The
                // billing frame uses getChangeCard() and the payment mode frame uses
                // getChangePaymentMethod(), so they can differ.
                billingModeUpdateFrameVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(
                    (mVtnUserProfileWidget
                        .getChangeCard()
                        .getStripe()
                        .isZipCodeEnable()));
                paymentModeUpdateFrameVH.vtn_stripe_cardInputWidget =
                        paymentModeUpdateFrameVH.root.findViewById(R.id.vtn_stripe_cardInputWidget);
                paymentModeUpdateFrameVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(
                    (mVtnUserProfileWidget
                        .getChangePaymentMethod()
                        .getStripe()
                        .isZipCodeEnable()));
                // This is a static setting on the Stripe class, not on this fragment. It is only
                // switched on when the bridge reports itself available.
                Stripe.setAdvancedFraudSignalsEnabled(true);
            }
        }
        catch (NoClassDefFoundError e) {
            // Stripe SDK is not on the classpath
        }

        // The form helpers are anonymous subclasses. Their actions and responses are routed back
        // to the fragment, which owns the network calls and page refresh.
        mVtnUserProfileV2UpdateForm =
            new VtnUserProfileV2UpdateForm(mContext, mVH, mVtnUserProfileWidget) {
                @Override
                public void executeUpdateProfileFormAction() {
                    VtnUserProfileV2Fragment.this.onExecuteUpdateProfileFormAction();
                }

                @Override
                protected void processUpdateProfileFormResponse(VtnPageData pageData) {
                    VtnUserProfileV2Fragment.this.onProcessUpdateProfileFormResponse(pageData);
                }
            };

        mVtnUserProfileV2LanguageUpdate =
            new VtnUserProfileV2LanguageUpdate(mContext, mVH, mVtnUserProfileWidget) {
                @Override
                public void executeLanguagePreferenceUpdate(
                        HashMap<String, VtnProfileOptionGroupHelper> filterGroupMap) {
                    // The map is stored before the null check. A null result clears the previous
                    // map instead of keeping it, and no update is sent.
                    VtnUserProfileV2Fragment.this.mFilterGroupMap = filterGroupMap;
                    if(VtnUserProfileV2Fragment.this.mFilterGroupMap == null) {
                        return;
                    }
                    VtnUserProfileV2Fragment.this.onExecuteLanguagePreferenceUpdate();
                }

                @Override
                protected void processOnLanguagePreferenceUpdate(VtnPageData pageData) {
                    // A language change response goes through the same handler as a profile form
                    // response.
                    VtnUserProfileV2Fragment.this.onProcessUpdateProfileFormResponse(pageData);
                }
            };

        // Created with an empty anonymous body, so this helper routes no callback back to the
        // fragment.
        mVtnUserProfileV2UpdatePaymentDetails =
            new VtnUserProfileV2UpdatePaymentDetails(mContext, mVH, mVtnUserProfileWidget) {
            };

        mVtnUserProfileV2UpdatePaymentMode =
            new VtnUserProfileV2UpdatePaymentMode(mContext, mVH, mVtnUserProfileWidget) {
            };

        mVtnUserProfileV2SubscriptionCancel =
            new VtnUserProfileV2SubscriptionCancel(mContext, mVH, mVtnUserProfileWidget) {
                @Override
                public void executeCancelSubscription(String reason_id, String other_reason) {
                    // Both values go onto the shared mVtnSubscriptionCancelParams before
                    // onExecuteCancelSubscription is called. That object is replaced with a new
                    // one on each setup pass.
                    VtnUserProfileV2Fragment.this.mVtnSubscriptionCancelParams.reason_id = reason_id;
                    VtnUserProfileV2Fragment.this.mVtnSubscriptionCancelParams.other_reasons = other_reason;
                    VtnUserProfileV2Fragment.this.onExecuteCancelSubscription();
                }

                @Override
                protected void processOnCancelSubscription(
                        VtnPageData pageData) {
                    // The view manager is read when this callback runs, not when the helper is
                    // built. It is assigned a few statements below.
                    VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                    VtnUserProfileV2Fragment.this.executeGetProfilePageDataAPI();
                }
            };

        // The fragment is passed in as the last argument. This must run before the V2 cancel
        // helper is built, because that helper takes the view manager in its constructor.
        mVtnUserProfileV2ViewManager =
            new VtnUserProfileV2ViewManager(mContext,
                        mVH,
                        mVtnUserProfileWidget,
                        this
                );
        // Labels are applied only after every holder field above has been bound.
        mVtnUserProfileV2ViewManager.updateLabels();

        // Built after the view manager because it takes that manager as a constructor argument.
        mVtnUserProfileV2SubscriptionCancelV2 =
            new VtnUserProfileV2SubscriptionCancelV2(mContext,
                        mVH,
                        mVtnUserProfileWidget,
                        mVtnUserProfileV2ViewManager) {
                        @Override
                        protected void onVtnClaimDiscount() {
                            // Either outcome of the V2 cancel flow returns to the profile frame
                            // and reloads the profile page data. The null guard skips both steps
                            // if there is no view manager.
                            if(VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager == null) {
                                return;
                            }
                            VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                            VtnUserProfileV2Fragment.this.executeGetProfilePageDataAPI();
                        }

                        @Override
                        protected void onVtnCancelSubscription() {
                            if(VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager == null) {
                                return;
                            }
                            VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                            VtnUserProfileV2Fragment.this.executeGetProfilePageDataAPI();
                        }
                    };

        // The list adapter is set up before the render calls that follow.
        setupVtnListAdapter();

        renderUserProfilePage();
        renderUserProfileFooterTuple();
        renderStripeForm();
        renderAddCardStripeForm();

        // Listeners are attached last, when every helper above is assigned. This keeps a tap
        // handled during setup from reaching a field that is still null.
        setupVtnListeners();

    }

}
