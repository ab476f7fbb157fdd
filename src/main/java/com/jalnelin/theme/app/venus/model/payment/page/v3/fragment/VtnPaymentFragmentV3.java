/*
 * Runs a subscription checkout screen. A user can pay for a plan with a new card through a Stripe
 * card token, with a stored card, through the Braintree Drop-in sheet, or with a coupon that makes
 * the price free, and can also replace a stored card. onCreateView inflates the layout, and
 * setupVtnLayout then finds the checkout widget among the host's widgets, binds the views into
 * mVH, builds a view manager and a coupon form manager whose callbacks lead back into this
 * fragment, and wires the buttons. Choosing a plan and payment mode sets mActivePlan and
 * mActivePaymentMode; the coupon, gift-card, upgrade-price and payment requests read these,
 * together with the active coupon data and the view manager's selected gift cards. Every network
 * step checks connectivity and retries through one shared Handler, and a successful payment moves
 * on to the widget's success URL.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.DropInClient;
import com.braintreepayments.api.DropInPaymentMethod;
import com.braintreepayments.api.DropInRequest;
import com.braintreepayments.api.DropInResult;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.braintree.VtnPaymentBridgeBraintree;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.coupon.VtnNodeCouponData;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.data.VtnCouponPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.subscription.VtnUpgradeSubscriptionWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.coupon.VtnApiApplyCoupon;
import com.jalnelin.theme.app.venus.api.coupon.VtnApiApplyGiftCard;
import com.jalnelin.theme.app.venus.api.payment.braintree.VtnApiGetBraintreeNonce;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiGetUpgradeSubscriptionDetails;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiStripePayment;
import com.jalnelin.theme.app.venus.api.profile.VtnApiChangeCard;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha.VtnGoogleRecaptchaUtils;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.payment.page.callback.braintree.VtnBrainTreePaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.braintree.VtnBrainTreePaymentProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPaymentFragmentV3 extends Fragment implements VtnBrainTreePaymentListener {

    /**
     * Set in onAttach and cleared in onDetach. Every 4-second retry runnable in this class checks
     * it for null, so such a retry does nothing once the fragment has detached.
     */
    protected Context mContext;
    /**
     * The simple name of the runtime class, so a subclass logs under its own name. Used only by
     * the reCAPTCHA callbacks' trace lines.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * One Handler for every retry in the class. Each flow calls removeCallbacksAndMessages(null)
     * before it posts or starts a request, so at most one delayed retry is pending at a time, and
     * starting any request cancels a retry left over from another flow.
     */
    private Handler mHandler = new Handler();
    /**
     * Supplies the widget JSON array that getPaymentWidget scans. It stays null when the host
     * activity does not implement the interface, and setupVtnLayout then returns before building
     * anything, leaving the page empty.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
    /**
     * Used to open the landing URL for in-app premium users and the success URL after payment. If
     * it is null, proceedWithSuccessURL returns without navigating.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * A new Stripe instance is built with the widget's publishable key on each card-token attempt,
     * for both the payment form and the change-card form.
     */
    private Stripe mStripe;
    /**
     * The last reCAPTCHA token, or an empty string after a reCAPTCHA error, and null before any
     * attempt. It is sent with free-coupon, card and change-card requests.
     */
    private String mRecaptchaToken;
    /**
     * Holds the Stripe token for the current attempt, so that the network retries of
     * sendStripeCardToken and triggerChangeCard can read it again without a new tokenization.
     */
    private VtnStripeParams mVtnStripeParams;
    /**
     * Holds the Braintree nonce and device data, so that retries of sendBraintreePaymentToken
     * resend the same values.
     */
    private VtnBraintreeParams mVtnBraintreeParams;
    private DropInClient dropInClient;
    /**
     * True on the stored-card path. sendStripeCardToken then leaves out the address form
     * parameters. A fresh card token from the payment form resets it to false.
     */
    private boolean isExistingUserCardPayment = false;
    /**
     * The Braintree client token, fetched once. Once it is non-empty, later PayPal taps launch
     * Drop-in directly without a new token request.
     */
    private String mBraintreeClientToken;
    private View mRootView;
    /**
     * Stays null until setupVtnLayout gets past its widget and in-app premium checks.
     * checkAndClosePaymentPageForInvalidUser uses it as a sign that the page was built.
     */
    private VtnPaymentFragmentV3VH mVH;
    /**
     * The bridge objects' isAvailable results decide whether Stripe or Braintree views are bound
     * and whether their buttons do anything. Each is created in setupVtnLayout before the views
     * are looked up.
     */
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    private VtnPaymentBridgeBraintree mVtnPaymentBridgeBraintree;
    private VtnBrainTreePaymentProvider mVtnBrainTreePaymentProvider;
    /**
     * Owns the rendering, the loader and the gift-card selection. Its mSelectedGiftCard is read
     * directly when the gift-card, free-coupon, Stripe and Braintree requests are built.
     */
    private VtnPaymentV3ViewManager mVtnPaymentV3ViewManager;
    private VtnPaymentV3FormManagerCoupon mVtnPaymentV3FormManagerCoupon;
    /**
     * Set only through onVtnActivePlanChanged. While it is null, coupon apply, gift-card apply,
     * upgrade details and payment all return early. On resume, if it is null and the widget marks
     * the request invalid for a signed-in user, the page closes.
     */
    private VtnNodePlan mActivePlan;
    /**
     * The type string of this mode, "card_payment" or "braintree_payment", chooses the branch in
     * checkAndProcessForPayment, in the free-coupon endpoint choice and in the coupon vendor id.
     */
    private VtnNodePaymentMode mActivePaymentMode;
    /**
     * Comes from the last coupon response that had coupon data. Its Stripe coupon id goes with
     * Stripe and upgrade requests and its vendor coupon id with Braintree requests; an empty
     * string is sent when it is null.
     */
    private VtnNodeCouponData mActiveVtnNodeCouponData;
    /**
     * The repriced plan from a coupon response, shown as the bill line. preVtnExecuteCouponApply
     * clears it before each apply, so a failed apply does not leave an old price on screen.
     */
    private VtnNodePaymentPlan mActiveCouponVtnNodePaymentPlan;

    /**
     * Takes each optional host interface by instanceof; any the host lacks stays null, and the
     * steps that need it then skip their work. The Braintree listener registration made here is
     * undone in onDetach, so the provider does not keep a detached fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
        if (context instanceof VtnBrainTreePaymentProvider) {
            mVtnBrainTreePaymentProvider = (VtnBrainTreePaymentProvider) context;
            mVtnBrainTreePaymentProvider.addVtnBrainTreePaymentListener(this);
        }
    }

    /**
     * Drops the context first, so that pending 4-second retries see null and stop, and then
     * unregisters from the Braintree provider that onAttach registered with.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        if (mVtnBrainTreePaymentProvider != null) {
            mVtnBrainTreePaymentProvider.removeVtnBrainTreePaymentListener(this);
        }
    }

    /**
     * Cancels any pending retry so it cannot run against views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first widget whose type is Payment, CheckoutPayment or MultiPlanPayment and
     * ignores any later match. If nothing matches, the field keeps its previous value, which is
     * null on first setup, and setupVtnLayout then hides the page.
     */
    private void getPaymentWidget() {
        JSONArray mWidgets = mVtnWidgetProvider.getWidgets();
        if (mWidgets == null) {
            return;
        }
        for (int i = 0; i < mWidgets.length(); i++) {
            // optJSONObject gives null for entries that are not objects, so such entries are
            // skipped and do not throw.
            JSONObject mWidgetObj = mWidgets.optJSONObject(i);
            if (mWidgetObj != null) {
                switch (new VtnWidget(mWidgetObj).getType()) {
                    case "Payment":
                    case "CheckoutPayment":
                    case "MultiPlanPayment":
                        mVtnCheckoutPaymentWidget = new VtnCheckoutPaymentWidget(mWidgetObj);
                        return;
                }
            }
        }
    }

    /**
     * Inflates without attaching, because the fragment manager adds the view. setupVtnLayout can
     * use mContext here because onAttach runs before onCreateView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_payment_v3_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    //region CHECK AND CLOSE PAYMENT PAGE
    @Override
    public void onResume() {
        // Runs the invalid-user check on every resume, so a user who comes back to this page after
        // the state changed can still be sent away.
        super.onResume();
        checkAndClosePaymentPageForInvalidUser();
    }

    /**
     * Closes the activity when the user is signed in, no plan is active and the widget flags the
     * request as invalid; the trace calls this case a user who already has the highest plan. Each
     * guard returns quietly, so nothing happens before setup has bound mVH.
     */
    private void checkAndClosePaymentPageForInvalidUser() {
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVH == null) {
            return;
        }
        VtnUserProfile mVtnUserProfile = new VtnUserProfile(getActivity());
        if (mVtnUserProfile.isAuth() && mActivePlan == null && mVtnCheckoutPaymentWidget.isInvalidRequestYN()) {
            VtnLog.trace("USER HAS HIGHEST PLAN. THUS, QUITTING PAYMENT PAGE");
            // The exit transition is overridden right after finish so that the closing animation
            // is the app's own.
            getActivity().finish();
            VtnAppAnimation.overridePendingTransition(getActivity());
        }
    }

    /**
     * Runs for any of the four in-app premium flags checked in setupVtnLayout. It hides the page,
     * opens the widget's landing URL and finishes. Without a navigation handler it only hides the
     * page, and the activity stays open.
     */
    private void checkAndClosePaymentPageForAppleInAppPremiumUser() {
        if (getActivity() == null) {
            return;
        }
        if (mRootView == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        VtnLog.trace("APPLE IN APP USER. THUS, QUITTING UPGRADE OPTION ON PROFILE AND REDIRECTING TO MESSAGE PAGE");
        mRootView.setVisibility(View.GONE);
        if (mVtnNavUrlHandler != null) {
            mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getLandingURL(), null);
            getActivity().finish();
            VtnAppAnimation.overridePendingTransition(getActivity());
        }
    }
    //endregion

    //region SETUP VTN PAYMENT LAYOUT
    private void setupVtnLayout() {
        // Every guard leaves the page unbuilt. A missing widget provider means the host cannot
        // supply widgets, so there is nothing to render.
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }

        // Clears any pending retry before the page is rebuilt, so that a callback from an earlier
        // setup does not fire against the new managers.
        mHandler.removeCallbacksAndMessages(null);

        getPaymentWidget();

        // With no payment widget there is nothing to sell, so the whole root is hidden and no
        // managers or listeners are created.
        if (mVtnCheckoutPaymentWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        // Any one of these in-app premium flags sends the user away before any payment view is
        // bound, so mVH stays null for that user.
        if (mVtnCheckoutPaymentWidget.isAppleInAppPremiumUserYN() ||
                mVtnCheckoutPaymentWidget.isAmazonInAppPremiumUserYN() ||
                mVtnCheckoutPaymentWidget.isGoogleInAppPremiumUserYN() ||
                mVtnCheckoutPaymentWidget.isRokuInAppPremiumUserYN()) {
            checkAndClosePaymentPageForAppleInAppPremiumUser();
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        // The bridges are created before the views are bound because their isAvailable results
        // decide whether the Stripe card widgets and address fields are looked up at all.
        mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
        mVtnPaymentBridgeBraintree = new VtnPaymentBridgeBraintree(mContext);

        // Each sub-holder in mVH is filled from its own frame rather than from the root, because
        // ids such as hld_section_header, btn_change_payment and form_loader repeat across frames
        // and a root lookup would find the wrong copy.
        mVH = new VtnPaymentFragmentV3VH();
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.plan_loader_msg = (TextView) mRootView.findViewById(R.id.plan_loader_msg);

        mVH.hld_plan_card = mRootView.findViewById(R.id.hld_plan_card);
        mVH.plan_name = (TextView) mRootView.findViewById(R.id.plan_name);
        mVH.plan_video_name = (TextView) mRootView.findViewById(R.id.plan_video_name);
        mVH.hld_plan_description = mRootView.findViewById(R.id.hld_plan_description);
        mVH.plan_description = (TextView) mRootView.findViewById(R.id.plan_description);
        mVH.plan_duration = (TextView) mRootView.findViewById(R.id.plan_duration);

        mVH.hld_plan_benefits = mRootView.findViewById(R.id.hld_plan_benefits);
        mVH.benefits_gridlayout = (GridLayout) mRootView.findViewById(R.id.benefits_gridlayout);

        mVH.hld_plan_conditions = mRootView.findViewById(R.id.hld_plan_conditions);
        mVH.plan_conditions_text = (TextView) mRootView.findViewById(R.id.plan_conditions_text);

        mVH.hld_frame_payment_method = mRootView.findViewById(R.id.hld_frame_payment_method);
        mVH.payment_gridlayout = (GridLayout) mRootView.findViewById(R.id.payment_gridlayout);

        mVH.hld_frame_consent_block = mRootView.findViewById(R.id.hld_frame_consent_block);
        mVH.consent_checkbox = (CheckBox) mRootView.findViewById(R.id.consent_checkbox);
        mVH.consent_text = (TextView) mRootView.findViewById(R.id.consent_text);

        mVH.frame_user_credit_card = mRootView.findViewById(R.id.frame_user_credit_card);
        mVH.frame_user_gift_card = mRootView.findViewById(R.id.frame_user_gift_card);
        mVH.hld_disclaimer_text = mRootView.findViewById(R.id.hld_disclaimer_text);
        mVH.disclaimer_text = (TextView) mRootView.findViewById(R.id.disclaimer_text);
        mVH.frame_coupon = mRootView.findViewById(R.id.frame_coupon);
        mVH.hld_btn_free_coupon_pay = mRootView.findViewById(R.id.hld_btn_free_coupon_pay);
        mVH.btn_free_coupon_pay = (TextView) mRootView.findViewById(R.id.btn_free_coupon_pay);
        mVH.frame_payment_summary = mRootView.findViewById(R.id.frame_payment_summary);
        mVH.frame_payment_mobile = mRootView.findViewById(R.id.frame_payment_mobile);
        mVH.frame_payment_mobile_web = mRootView.findViewById(R.id.frame_payment_mobile_web);
        mVH.frame_consent_block = mRootView.findViewById(R.id.frame_consent_block);

        mVH.frame_upgrade_plan_summary = mRootView.findViewById(R.id.frame_upgrade_plan_summary);

        mVH.frame_auth_block = mRootView.findViewById(R.id.frame_auth_block);

        //COUPON FORM
        mVH.mFormCouponVH.hld_lbl_coupon_code = mRootView.findViewById(R.id.hld_lbl_coupon_code);
        mVH.mFormCouponVH.label_coupon_code = (TextView) mRootView.findViewById(R.id.label_coupon_code);
        mVH.mFormCouponVH.btn_remove_coupon = mRootView.findViewById(R.id.btn_remove_coupon);
        mVH.mFormCouponVH.hld_form_coupon_code = mRootView.findViewById(R.id.hld_form_coupon_code);
        mVH.mFormCouponVH.input_coupon_code = (EditText) mRootView.findViewById(R.id.input_coupon_code);
        mVH.mFormCouponVH.label_coupon_status = (TextView) mRootView.findViewById(R.id.label_coupon_status);
        // The coupon loader and alert message are looked up inside frame_coupon, since the Stripe
        // frame also has views with the same ids.
        mVH.mFormCouponVH.form_loader = mVH.frame_coupon.findViewById(R.id.form_loader);
        mVH.mFormCouponVH.form_alert_message = (TextView) mVH.frame_coupon.findViewById(R.id.form_alert_message);
        mVH.mFormCouponVH.hld_btn_coupon = mVH.frame_coupon.findViewById(R.id.hld_btn_coupon);
        mVH.mFormCouponVH.btn_coupon = (TextView) mVH.frame_coupon.findViewById(R.id.btn_coupon);

        //BILL LINE
        mVH.mBillItemVH.hld_bill_line_item = mVH.frame_payment_summary.findViewById(R.id.hld_bill_line_item);
        mVH.mBillItemVH.grid_bill_line_item = (GridLayout) mVH.frame_payment_summary.findViewById(R.id.grid_bill_line_item);
        mVH.mBillItemVH.hld_lbl_bill_total = (ViewGroup) mVH.frame_payment_summary.findViewById(R.id.hld_lbl_bill_total);

        //UPGRADE PLAN INFO
        mVH.mPlanUpgradeInfoVH.hld_section_header = mVH.frame_upgrade_plan_summary.findViewById(R.id.hld_section_header);
        mVH.mPlanUpgradeInfoVH.label_section_header = (TextView) mVH.frame_upgrade_plan_summary.findViewById(R.id.label_section_header);
        mVH.mPlanUpgradeInfoVH.hld_header_message = mVH.frame_upgrade_plan_summary.findViewById(R.id.hld_header_message);
        mVH.mPlanUpgradeInfoVH.header_message = (TextView) mVH.frame_upgrade_plan_summary.findViewById(R.id.header_message);
        mVH.mPlanUpgradeInfoVH.label_amount = (TextView) mVH.frame_upgrade_plan_summary.findViewById(R.id.label_amount);
        mVH.mPlanUpgradeInfoVH.hld_sub_text = mVH.frame_upgrade_plan_summary.findViewById(R.id.hld_sub_text);
        mVH.mPlanUpgradeInfoVH.sub_text_message = (TextView) mVH.frame_upgrade_plan_summary.findViewById(R.id.sub_text_message);
        mVH.mPlanUpgradeInfoVH.final_amount = (TextView) mVH.frame_upgrade_plan_summary.findViewById(R.id.final_amount);

        //USER EXISTING CARD
        mVH.mUserCardVH.hld_section_header = mVH.frame_user_credit_card.findViewById(R.id.hld_section_header);
        mVH.mUserCardVH.label_section_header = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_section_header);
        mVH.mUserCardVH.hld_user_existing_card_frame = mVH.frame_user_credit_card.findViewById(R.id.hld_user_existing_card_frame);
        mVH.mUserCardVH.label_user_card_message = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_user_card_message);
        mVH.mUserCardVH.label_user_card_number = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_user_card_number);
        mVH.mUserCardVH.hld_btn_change_card = mVH.frame_user_credit_card.findViewById(R.id.hld_btn_change_card);
        mVH.mUserCardVH.btn_change_card = mVH.frame_user_credit_card.findViewById(R.id.btn_change_card);
        mVH.mUserCardVH.hld_btn_user_card_confirm = mVH.frame_user_credit_card.findViewById(R.id.hld_btn_user_card_confirm);
        mVH.mUserCardVH.btn_user_card_confirm = (TextView) mVH.frame_user_credit_card.findViewById(R.id.btn_user_card_confirm);
        mVH.mUserCardVH.btn_change_payment = (TextView) mVH.frame_user_credit_card.findViewById(R.id.btn_change_payment);
        mVH.mUserCardVH.hld_input_user_card_number = mVH.frame_user_credit_card.findViewById(R.id.hld_input_user_card_number);
        mVH.mUserCardVH.hld_change_card_frame = mVH.frame_user_credit_card.findViewById(R.id.hld_change_card_frame);
        mVH.mUserCardVH.hld_change_card_form_stripe = mVH.frame_user_credit_card.findViewById(R.id.hld_change_card_form_stripe);
        mVH.mUserCardVH.hld_btn_change_card_stripe_pay = mVH.frame_user_credit_card.findViewById(R.id.hld_btn_change_card_stripe_pay);
        mVH.mUserCardVH.btn_change_card_stripe_pay = mVH.frame_user_credit_card.findViewById(R.id.btn_change_card_stripe_pay);

        // The change-card Stripe fields are bound only when the Stripe library is present;
        // otherwise they stay null, and the change-card pay handler checks isAvailable before it
        // touches them.
        if (mVtnPaymentBridgeStripe.isAvailable()) {
            mVH.mUserCardVH.vtn_stripe_cardInputWidget = (CardInputWidget) mVH.frame_user_credit_card.findViewById(R.id.vtn_stripe_cardInputWidget);
            mVH.mUserCardVH.hld_input_name = mVH.frame_user_credit_card.findViewById(R.id.hld_input_name);
            mVH.mUserCardVH.label_name = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_name);
            mVH.mUserCardVH.input_name = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_name);
            mVH.mUserCardVH.hld_input_email = mVH.frame_user_credit_card.findViewById(R.id.hld_input_email);
            mVH.mUserCardVH.label_email = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_email);
            mVH.mUserCardVH.input_email = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_email);
            mVH.mUserCardVH.hld_input_address_line_1 = mVH.frame_user_credit_card.findViewById(R.id.hld_input_address_line_1);
            mVH.mUserCardVH.label_address_line_1 = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_address_line_1);
            mVH.mUserCardVH.input_address_line_1 = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_address_line_1);
            mVH.mUserCardVH.hld_input_address_line_2 = mVH.frame_user_credit_card.findViewById(R.id.hld_input_address_line_2);
            mVH.mUserCardVH.label_address_line_2 = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_address_line_2);
            mVH.mUserCardVH.input_address_line_2 = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_address_line_2);
            mVH.mUserCardVH.hld_input_city = mVH.frame_user_credit_card.findViewById(R.id.hld_input_city);
            mVH.mUserCardVH.label_city = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_city);
            mVH.mUserCardVH.input_city = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_city);
            mVH.mUserCardVH.hld_input_state = mVH.frame_user_credit_card.findViewById(R.id.hld_input_state);
            mVH.mUserCardVH.label_state = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_state);
            mVH.mUserCardVH.input_state = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_state);
            mVH.mUserCardVH.hld_input_country = mVH.frame_user_credit_card.findViewById(R.id.hld_input_country);
            mVH.mUserCardVH.label_country = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_country);
            mVH.mUserCardVH.input_country = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_country);
            mVH.mUserCardVH.hld_input_postal_code = mVH.frame_user_credit_card.findViewById(R.id.hld_input_postal_code);
            mVH.mUserCardVH.label_postal_code = (TextView) mVH.frame_user_credit_card.findViewById(R.id.label_postal_code);
            mVH.mUserCardVH.input_postal_code = (EditText) mVH.frame_user_credit_card.findViewById(R.id.input_postal_code);
            mVH.mUserCardVH.hld_strip_input_form = mVH.frame_user_credit_card.findViewById(R.id.hld_strip_input_form);

            // The widget's configuration decides whether the card input asks for a postal code.
            // setAdvancedFraudSignalsEnabled is a static Stripe setting, so turning it on again
            // below changes nothing more.
            mVH.mUserCardVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(mVtnCheckoutPaymentWidget.getStripe().isZipCodeEnable());
            Stripe.setAdvancedFraudSignalsEnabled(true);
        }

        mVH.mUserGiftCardVH.hld_section_header = mVH.frame_user_gift_card.findViewById(R.id.hld_section_header);
        mVH.mUserGiftCardVH.label_section_header = (TextView) mVH.frame_user_gift_card.findViewById(R.id.label_section_header);
        mVH.mUserGiftCardVH.gift_card_grid_layout = (GridLayout) mVH.frame_user_gift_card.findViewById(R.id.gift_card_grid_layout);

        mVH.mUserGiftCardVH.hld_gift_apply_payment_summary = mVH.frame_user_gift_card.findViewById(R.id.hld_gift_apply_payment_summary);
        mVH.mUserGiftCardVH.label_actual_price = (TextView) mVH.frame_user_gift_card.findViewById(R.id.label_actual_price);
        mVH.mUserGiftCardVH.value_actual_price = (TextView) mVH.frame_user_gift_card.findViewById(R.id.value_actual_price);
        mVH.mUserGiftCardVH.label_gift_card_balance_used = (TextView) mVH.frame_user_gift_card.findViewById(R.id.label_gift_card_balance_used);
        mVH.mUserGiftCardVH.value_gift_card_balance_used = (TextView) mVH.frame_user_gift_card.findViewById(R.id.value_gift_card_balance_used);
        mVH.mUserGiftCardVH.label_total_price = (TextView) mVH.frame_user_gift_card.findViewById(R.id.label_total_price);
        mVH.mUserGiftCardVH.value_total_price = (TextView) mVH.frame_user_gift_card.findViewById(R.id.value_total_price);

        //STRIPE PAYMENT
        mVH.frame_payment_credit_card = mRootView.findViewById(R.id.frame_payment_credit_card);
        mVH.mFormStripeVH.hld_section_header = mVH.frame_payment_credit_card.findViewById(R.id.hld_section_header);
        mVH.mFormStripeVH.btn_change_payment = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.btn_change_payment);
        mVH.mFormStripeVH.label_section_header = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_section_header);
        mVH.mFormStripeVH.hld_form_stripe = mVH.frame_payment_credit_card.findViewById(R.id.hld_form_stripe);
        mVH.mFormStripeVH.form_loader = mVH.frame_payment_credit_card.findViewById(R.id.form_loader);
        mVH.mFormStripeVH.form_alert_message = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.form_alert_message);
        mVH.mFormStripeVH.hld_btn_stripe_pay = mVH.frame_payment_credit_card.findViewById(R.id.hld_btn_stripe_pay);
        mVH.mFormStripeVH.btn_stripe_pay = (Button) mVH.frame_payment_credit_card.findViewById(R.id.btn_stripe_pay);

        // When the Stripe library is missing, the card form holder is hidden, leaving only the
        // section header and the change-payment button in this frame.
        if (mVtnPaymentBridgeStripe.isAvailable()) {
            mVH.mFormStripeVH.vtn_stripe_cardInputWidget = (CardInputWidget) mVH.frame_payment_credit_card.findViewById(R.id.vtn_stripe_cardInputWidget);
            mVH.mFormStripeVH.hld_input_name = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_name);
            mVH.mFormStripeVH.label_name = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_name);
            mVH.mFormStripeVH.input_name = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_name);
            mVH.mFormStripeVH.hld_input_email = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_email);
            mVH.mFormStripeVH.label_email = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_email);
            mVH.mFormStripeVH.input_email = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_email);
            mVH.mFormStripeVH.hld_input_address_line_1 = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_address_line_1);
            mVH.mFormStripeVH.label_address_line_1 = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_address_line_1);
            mVH.mFormStripeVH.input_address_line_1 = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_address_line_1);
            mVH.mFormStripeVH.hld_input_address_line_2 = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_address_line_2);
            mVH.mFormStripeVH.label_address_line_2 = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_address_line_2);
            mVH.mFormStripeVH.input_address_line_2 = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_address_line_2);
            mVH.mFormStripeVH.hld_input_city = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_city);
            mVH.mFormStripeVH.label_city = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_city);
            mVH.mFormStripeVH.input_city = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_city);
            mVH.mFormStripeVH.hld_input_state = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_state);
            mVH.mFormStripeVH.label_state = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_state);
            mVH.mFormStripeVH.input_state = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_state);
            mVH.mFormStripeVH.hld_input_country = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_country);
            mVH.mFormStripeVH.label_country = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_country);
            mVH.mFormStripeVH.input_country = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_country);
            mVH.mFormStripeVH.hld_input_postal_code = mVH.frame_payment_credit_card.findViewById(R.id.hld_input_postal_code);
            mVH.mFormStripeVH.label_postal_code = (TextView) mVH.frame_payment_credit_card.findViewById(R.id.label_postal_code);
            mVH.mFormStripeVH.input_postal_code = (EditText) mVH.frame_payment_credit_card.findViewById(R.id.input_postal_code);
            mVH.mFormStripeVH.hld_strip_input_form = mVH.frame_payment_credit_card.findViewById(R.id.hld_strip_input_form);

            mVH.mFormStripeVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(mVtnCheckoutPaymentWidget.getStripe().isZipCodeEnable());
            Stripe.setAdvancedFraudSignalsEnabled(true);
        } else {
            // Hides the whole Stripe form so the user cannot see card inputs that were never
            // bound.
            mVH.mFormStripeVH.hld_form_stripe.setVisibility(View.GONE);
        }

        //FOR PAYPAL
        mVH.frame_payment_paypal = mRootView.findViewById(R.id.frame_payment_paypal);
        mVH.mFormPaypalVH.hld_section_header = mVH.frame_payment_paypal.findViewById(R.id.hld_section_header);
        mVH.mFormPaypalVH.btn_change_payment = (TextView) mVH.frame_payment_paypal.findViewById(R.id.btn_change_payment);
        mVH.mFormPaypalVH.label_section_header = (TextView) mVH.frame_payment_paypal.findViewById(R.id.label_section_header);
        mVH.mFormPaypalVH.hld_btn_paypal_pay = mVH.frame_payment_paypal.findViewById(R.id.hld_btn_paypal_pay);
        mVH.mFormPaypalVH.btn_paypal_pay = (Button) mVH.frame_payment_paypal.findViewById(R.id.btn_paypal_pay);

        //INIT PAYMENT MANAGER
        mVtnPaymentV3ViewManager = new VtnPaymentV3ViewManager(mContext, mVH, mVtnCheckoutPaymentWidget) {

            @Override
            protected void onActivePlanChanged(VtnNodePlan mVtnNodePlan, VtnNodePaymentMode mPaymentMode) {
                onVtnActivePlanChanged(mVtnNodePlan, mPaymentMode);
            }

            @Override
            protected void executeGiftCardApply() {
                onVtnExecuteGiftCardApply();
            }

            @Override
            protected void executeGiftCardRemove() {
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.clearGiftCard(VtnPaymentFragmentV3.this.mActivePaymentMode,
                        VtnPaymentFragmentV3.this.mVtnCheckoutPaymentWidget);
            }

        };
        // Renders plans and payment modes from the widget. A plan or mode the user then picks
        // comes back through onActivePlanChanged.
        mVtnPaymentV3ViewManager.renderPaymentDetailsView();

        //INIT COUPON MANAGER
        mVtnPaymentV3FormManagerCoupon = new VtnPaymentV3FormManagerCoupon(mContext, mVH, mVtnPaymentV3ViewManager) {

            @Override
            protected void executeCouponApply() {
                // Clears the old repriced plan and bill line before sending, so a failed or slow
                // apply never shows the previous coupon's price.
                preVtnExecuteCouponApply();
                onVtnExecuteCouponApply();
            }

            @Override
            protected void processOnCouponApplied(VtnCouponPageData mVtnCouponPageData) {
                onVtnCouponApplied(mVtnCouponPageData);
            }

            @Override
            protected void renderGiftCardWhenCouponClear() {
                if (VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager != null) {
                    VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.clearGiftCard(VtnPaymentFragmentV3.this.mActivePaymentMode,
                            VtnPaymentFragmentV3.this.mVtnCheckoutPaymentWidget);
                }
            }

        };

        // Listeners are attached last because their handlers call the view and coupon managers
        // created above.
        setupVtnListeners();
    }
    //endregion

    //region SETUP VTN PAYMENT LISTENERS
    private void setupVtnListeners() {
        // Every button gets its click listener from VtnUtils.getDummyOnClickListener and does its
        // real work in a touch listener wrapped by VtnUtils.getTouchUpListener. Each wrapped
        // listener returns false. Any guard below leaves all buttons without handlers.
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVH == null) {
            return;
        }

        // FOR STRIPE
        mVH.mFormStripeVH.btn_stripe_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Card pay needs the Stripe library and a ticked consent box. When the widget defines an
        // address form, every required field must pass validation before a card token is made.
        mVH.mFormStripeVH.btn_stripe_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentBridgeStripe.isAvailable()) {
                    if (!mVH.consent_checkbox.isChecked()) {
                        String contentText = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                        Toast.makeText(mContext, contentText, Toast.LENGTH_SHORT).show();
                    } else {
                        if (mVtnCheckoutPaymentWidget.getStripe().hasStripeForm()) {
                            if (isValidStripeFormFields()) {
                                createStripeCardToken();
                            }
                        } else {
                            createStripeCardToken();
                        }
                    }
                }
                return false;
            }
        }));

        //FOR PAYPAL
        mVH.mFormPaypalVH.btn_paypal_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // PayPal pay needs the Braintree library and consent. It then fetches a client token if
        // none is cached and launches Drop-in.
        mVH.mFormPaypalVH.btn_paypal_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentBridgeBraintree.isAvailable()) {
                    if (!mVH.consent_checkbox.isChecked()) {
                        String contentText = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                        Toast.makeText(mContext, contentText, Toast.LENGTH_SHORT).show();
                    } else {
                        fetchBraintreeTokenAndLoadRequest();
                    }
                }
                return false;
            }
        }));

        // FOR EXISTING USER CARD
        mVH.mUserCardVH.btn_user_card_confirm.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The stored-card path checks only consent, not the Stripe library, because it sends no
        // new card token, only the plan and the stored account's email.
        mVH.mUserCardVH.btn_user_card_confirm.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!mVH.consent_checkbox.isChecked()) {
                    String contentText = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                    Toast.makeText(mContext, contentText, Toast.LENGTH_SHORT).show();
                } else {
                    buildAndTriggerExistingUserCardPaymentByStripe();
                }
                return false;
            }
        }));

        mVH.mUserCardVH.btn_change_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // All three change-payment buttons run the same four steps in this order: switch the
        // visible mode, switch gift cards, hide the disclaimer, and refresh the mode-dependent
        // views.
        mVH.mUserCardVH.btn_change_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentV3ViewManager != null) {
                    mVtnPaymentV3ViewManager.togglePaymentModeVisibility();
                    mVtnPaymentV3ViewManager.toggleUserGiftCardVisibility();
                    mVtnPaymentV3ViewManager.toggleDisclaimerText(false);
                    mVtnPaymentV3ViewManager.updateViewWhenPaymentModeChanged();
                }
                return false;
            }
        }));

        mVH.mFormStripeVH.btn_change_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormStripeVH.btn_change_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentV3ViewManager != null) {
                    mVtnPaymentV3ViewManager.togglePaymentModeVisibility();
                    mVtnPaymentV3ViewManager.toggleUserGiftCardVisibility();
                    mVtnPaymentV3ViewManager.toggleDisclaimerText(false);
                    mVtnPaymentV3ViewManager.updateViewWhenPaymentModeChanged();
                }
                return false;
            }
        }));

        mVH.mFormPaypalVH.btn_change_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormPaypalVH.btn_change_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentV3ViewManager != null) {
                    mVtnPaymentV3ViewManager.togglePaymentModeVisibility();
                    mVtnPaymentV3ViewManager.toggleUserGiftCardVisibility();
                    mVtnPaymentV3ViewManager.toggleDisclaimerText(false);
                    mVtnPaymentV3ViewManager.updateViewWhenPaymentModeChanged();
                }
                return false;
            }
        }));

        mVH.mUserCardVH.btn_change_card.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Shows or hides the form for entering a replacement card in place of the stored one.
        mVH.mUserCardVH.btn_change_card.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentV3ViewManager != null) {
                    mVtnPaymentV3ViewManager.toggleChangeCardVisibility();
                }
                return false;
            }
        }));

        mVH.mUserCardVH.btn_change_card_stripe_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Change-card pay mirrors the card pay handler but validates and tokenizes the change-card
        // form inside frame_user_credit_card.
        mVH.mUserCardVH.btn_change_card_stripe_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentBridgeStripe.isAvailable()) {
                    if (!mVH.consent_checkbox.isChecked()) {
                        String contentText = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                        Toast.makeText(mContext, contentText, Toast.LENGTH_SHORT).show();
                    } else {
                        if (mVtnCheckoutPaymentWidget.getStripe().hasStripeForm()) {
                            if (isValidStripeFormFieldsForChangeCard()) {
                                createStripeCardTokenForChangeCard();
                            }
                        } else {
                            createStripeCardTokenForChangeCard();
                        }
                    }
                }
                return false;
            }
        }));

        //FOR COUPON
        mVH.mFormCouponVH.btn_coupon.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The apply request starts only when the coupon form manager accepts the typed code; its
        // triggerCouponApply leads back to executeCouponApply above.
        mVH.mFormCouponVH.btn_coupon.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentV3FormManagerCoupon.isValidFormFields()) {
                    mVtnPaymentV3FormManagerCoupon.triggerCouponApply();
                }
                return false;
            }
        }));

        mVH.mFormCouponVH.btn_remove_coupon.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormCouponVH.btn_remove_coupon.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A removed coupon and its repriced plan are not sent with a later payment.
                mActiveVtnNodeCouponData = null;
                mActiveCouponVtnNodePaymentPlan = null;
                // clearCoupon receives the current mode and widget so the manager can restore the
                // uncouponed view for that mode.
                if (mVtnPaymentV3FormManagerCoupon != null) {
                    mVtnPaymentV3FormManagerCoupon.clearCoupon(mActivePaymentMode, mVtnCheckoutPaymentWidget);
                }
                return false;
            }
        }));

        //FOR FREE PAYMENT
        mVH.btn_free_coupon_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // With reCAPTCHA on, the loader is shown before the token request; the Success callback
        // hides it and triggerFreeCouponPayment shows it again while the payment request runs.
        mVH.btn_free_coupon_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!mVH.consent_checkbox.isChecked()) {
                    String contentText = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                    Toast.makeText(mContext, contentText, Toast.LENGTH_SHORT).show();
                } else {
                    if (mVtnCheckoutPaymentWidget.getStripe().canEnableRecaptchaYN()) {
                        mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
                        createRecaptchaTokenForFreePayment();
                    } else {
                        triggerFreeCouponPayment();
                    }
                }
                return false;
            }
        }));
    }
    //endregion

    //region RECAPTCHA FOR FREE PAYMENT
    private void createRecaptchaTokenForFreePayment() {
        // Each guard returns without making a token, so with reCAPTCHA off, or with no public key,
        // this path never calls triggerFreeCouponPayment.
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget.getStripe() == null) {
            return;
        }
        if (!mVtnCheckoutPaymentWidget.getStripe().canEnableRecaptchaYN()) {
            return;
        }
        if (mVtnCheckoutPaymentWidget.getStripe().getRecaptcha() == null) {
            return;
        }
        if (VtnUtils.isEmptyStr(mVtnCheckoutPaymentWidget.getStripe().getRecaptcha().getPublicKey())) {
            return;
        }

        // Success stores the token and sends the free payment. Error stores an empty token, hides
        // the loader and re-enables the Stripe pay button, leaving the user on the page to try
        // again.
        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String mToken) {
                VtnLog.trace(VtnPaymentFragmentV3.this.TAG, "Recaptcha Token Created!");
                VtnPaymentFragmentV3.this.mRecaptchaToken = mToken;
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
                triggerFreeCouponPayment();
            }

            @Override
            public void Error() {
                VtnLog.trace(VtnPaymentFragmentV3.this.TAG, "Recaptcha Token Error!");
                VtnPaymentFragmentV3.this.mRecaptchaToken = "";
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
                setStripeFormFieldsEnabledState(true);
            }

            @Override
            public void hideLoaderView() {
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
            }
        }.getRecaptchaToken(mVtnCheckoutPaymentWidget.getStripe().getRecaptcha().getPublicKey(), getActivity());
    }
    //endregion

    //region VALIDATE FORM FIELDS
    private boolean isValidStripeFormFields() {
        // Checks the payment form's address fields against the widget's form rules. It returns
        // false without touching any field when the widget has no form, which is why callers check
        // hasStripeForm first.
        if (mVtnCheckoutPaymentWidget == null) {
            return false;
        }
        if (!mVtnCheckoutPaymentWidget.getStripe().hasStripeForm()) {
            return false;
        }

        VtnHybridFormWidget mVtnHybridFormWidget = mVtnCheckoutPaymentWidget.getStripe().getStripeForm();
        String alertMessage = null;

        // Old errors are cleared first, so a field the user has fixed does not keep its previous
        // message.
        mVH.mFormStripeVH.input_name.setError(null);
        mVH.mFormStripeVH.input_email.setError(null);
        mVH.mFormStripeVH.input_address_line_1.setError(null);
        mVH.mFormStripeVH.input_address_line_2.setError(null);
        mVH.mFormStripeVH.input_city.setError(null);
        mVH.mFormStripeVH.input_state.setError(null);
        mVH.mFormStripeVH.input_country.setError(null);
        mVH.mFormStripeVH.input_postal_code.setError(null);

        // Validation runs on normalized text, so the emptiness check applies after
        // VtnUtils.normalizeText has processed the input.
        String customer_name = VtnUtils.normalizeText(mVH.mFormStripeVH.input_name.getText().toString());
        String stripeEmail = VtnUtils.normalizeText(mVH.mFormStripeVH.input_email.getText().toString());
        String address_line1 = VtnUtils.normalizeText(mVH.mFormStripeVH.input_address_line_1.getText().toString());
        String address_line2 = VtnUtils.normalizeText(mVH.mFormStripeVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mFormStripeVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mFormStripeVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mFormStripeVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mFormStripeVH.input_postal_code.getText().toString());

        // The first message found becomes the toast text. Name is checked first, so an empty name
        // always wins the toast.
        if (VtnUtils.isEmptyStr(customer_name)) {
            alertMessage = mVtnHybridFormWidget.field_name().getRequiredMessage();
            mVH.mFormStripeVH.input_name.setError(alertMessage);
            mVH.mFormStripeVH.input_name.requestFocus();
        }

        // An empty email gets the form's required message, and a non-empty but malformed one gets
        // the widget's valid-email label or the app string. Focus moves to email only in the
        // malformed case.
        if (VtnUtils.isEmptyStr(stripeEmail)) {
            String mMesssage = mVtnHybridFormWidget.field_email().getRequiredMessage();
            mVH.mFormStripeVH.input_email.setError(mMesssage);
            if (alertMessage == null) {
                alertMessage = mMesssage;
            }
        } else if (!VtnUtils.isValidEmail(stripeEmail)) {
            String mMesssage = mVtnCheckoutPaymentWidget.labels().enter_valid_email;
            if (VtnUtils.isEmptyStr(mMesssage)) {
                mMesssage = mContext.getString(R.string.vstr_please_enter_valid_email);
            }
            mVH.mFormStripeVH.input_email.setError(mMesssage);
            mVH.mFormStripeVH.input_email.requestFocus();
            if (alertMessage == null) {
                alertMessage = mMesssage;
            }
        }

        if (VtnUtils.isEmptyStr(address_line1)) {
            String mFieldMessage = mVtnHybridFormWidget.field_address_line_1().getRequiredMessage();
            mVH.mFormStripeVH.input_address_line_1.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (mVtnHybridFormWidget.meta_field_address_line_2().isRequired()) {
            if (VtnUtils.isEmptyStr(address_line2)) {
                String mFieldMessage = mVtnHybridFormWidget.field_address_line_2().getRequiredMessage();
                mVH.mFormStripeVH.input_address_line_2.setError(mFieldMessage);
                if (alertMessage == null) {
                    alertMessage = mFieldMessage;
                }
            }
        }

        if (VtnUtils.isEmptyStr(city)) {
            String mFieldMessage = mVtnHybridFormWidget.field_city().getRequiredMessage();
            mVH.mFormStripeVH.input_city.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (VtnUtils.isEmptyStr(state)) {
            String mFieldMessage = mVtnHybridFormWidget.field_state().getRequiredMessage();
            mVH.mFormStripeVH.input_state.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (VtnUtils.isEmptyStr(country)) {
            String mFieldMessage = mVtnHybridFormWidget.field_country().getRequiredMessage();
            mVH.mFormStripeVH.input_country.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (VtnUtils.isEmptyStr(postal_code)) {
            String mFieldMessage = mVtnHybridFormWidget.field_postal_code().getRequiredMessage();
            mVH.mFormStripeVH.input_postal_code.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        // For example, with name filled, email "abc" and city empty, email gets the valid-email
        // message and focus, city gets its required message, and the toast shows the email message
        // because it was found first; the method returns false.
        if (alertMessage != null) {
            Toast.makeText(mContext, alertMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    private boolean isValidStripeFormFieldsForChangeCard() {
        // Applies the same rules as isValidStripeFormFields, field for field, to the change-card
        // form inside the stored-card frame.
        if (mVtnCheckoutPaymentWidget == null) {
            return false;
        }
        if (!mVtnCheckoutPaymentWidget.getStripe().hasStripeForm()) {
            return false;
        }

        VtnHybridFormWidget mVtnHybridFormWidget = mVtnCheckoutPaymentWidget.getStripe().getStripeForm();
        String alertMessage = null;

        mVH.mUserCardVH.input_name.setError(null);
        mVH.mUserCardVH.input_email.setError(null);
        mVH.mUserCardVH.input_address_line_1.setError(null);
        mVH.mUserCardVH.input_address_line_2.setError(null);
        mVH.mUserCardVH.input_city.setError(null);
        mVH.mUserCardVH.input_state.setError(null);
        mVH.mUserCardVH.input_country.setError(null);
        mVH.mUserCardVH.input_postal_code.setError(null);

        String customer_name = VtnUtils.normalizeText(mVH.mUserCardVH.input_name.getText().toString());
        String stripeEmail = VtnUtils.normalizeText(mVH.mUserCardVH.input_email.getText().toString());
        String address_line1 = VtnUtils.normalizeText(mVH.mUserCardVH.input_address_line_1.getText().toString());
        String address_line2 = VtnUtils.normalizeText(mVH.mUserCardVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mUserCardVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mUserCardVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mUserCardVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mUserCardVH.input_postal_code.getText().toString());

        // As on the payment form, an empty name sets the toast text and takes focus first.
        if (VtnUtils.isEmptyStr(customer_name)) {
            alertMessage = mVtnHybridFormWidget.field_name().getRequiredMessage();
            mVH.mUserCardVH.input_name.setError(alertMessage);
            mVH.mUserCardVH.input_name.requestFocus();
        }

        // Same email rules as the payment form: a required message when empty, and the widget
        // label or the app string with focus when malformed.
        if (VtnUtils.isEmptyStr(stripeEmail)) {
            String mMesssage = mVtnHybridFormWidget.field_email().getRequiredMessage();
            mVH.mUserCardVH.input_email.setError(mMesssage);
            if (alertMessage == null) {
                alertMessage = mMesssage;
            }
        } else if (!VtnUtils.isValidEmail(stripeEmail)) {
            String mMesssage = mVtnCheckoutPaymentWidget.labels().enter_valid_email;
            if (VtnUtils.isEmptyStr(mMesssage)) {
                mMesssage = mContext.getString(R.string.vstr_please_enter_valid_email);
            }
            mVH.mUserCardVH.input_email.setError(mMesssage);
            mVH.mUserCardVH.input_email.requestFocus();
            if (alertMessage == null) {
                alertMessage = mMesssage;
            }
        }

        if (VtnUtils.isEmptyStr(address_line1)) {
            String mFieldMessage = mVtnHybridFormWidget.field_address_line_1().getRequiredMessage();
            mVH.mUserCardVH.input_address_line_1.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (mVtnHybridFormWidget.meta_field_address_line_2().isRequired()) {
            if (VtnUtils.isEmptyStr(address_line2)) {
                String mFieldMessage = mVtnHybridFormWidget.field_address_line_2().getRequiredMessage();
                mVH.mUserCardVH.input_address_line_2.setError(mFieldMessage);
                if (alertMessage == null) {
                    alertMessage = mFieldMessage;
                }
            }
        }

        if (VtnUtils.isEmptyStr(city)) {
            String mFieldMessage = mVtnHybridFormWidget.field_city().getRequiredMessage();
            mVH.mUserCardVH.input_city.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (VtnUtils.isEmptyStr(state)) {
            String mFieldMessage = mVtnHybridFormWidget.field_state().getRequiredMessage();
            mVH.mUserCardVH.input_state.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (VtnUtils.isEmptyStr(country)) {
            String mFieldMessage = mVtnHybridFormWidget.field_country().getRequiredMessage();
            mVH.mUserCardVH.input_country.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        if (VtnUtils.isEmptyStr(postal_code)) {
            String mFieldMessage = mVtnHybridFormWidget.field_postal_code().getRequiredMessage();
            mVH.mUserCardVH.input_postal_code.setError(mFieldMessage);
            if (alertMessage == null) {
                alertMessage = mFieldMessage;
            }
        }

        // Shows only the first collected message; the other invalid fields keep their inline
        // errors.
        if (alertMessage != null) {
            Toast.makeText(mContext, alertMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    //endregion

    //region VTN PAYMENT VIEW LISTENERS

    private void onVtnActivePlanChanged(VtnNodePlan mSelectedPlan, VtnNodePaymentMode mPaymentMode) {
        // Stores the plan and mode before anything else, because updateConsentText and
        // checkAndProcessForPayment both read the new values.
        mActivePlan = mSelectedPlan;
        mActivePaymentMode = mPaymentMode;

        if (mVtnPaymentV3ViewManager != null) {
            mVtnPaymentV3ViewManager.updateConsentText(mActivePaymentMode);
        }

        checkAndProcessForPayment();
    }

    /**
     * Runs just before each coupon request, so the bill never shows a repriced plan from an
     * earlier coupon while the new one is pending.
     */
    private void preVtnExecuteCouponApply() {
        mActiveCouponVtnNodePaymentPlan = null;
        if (mVtnPaymentV3ViewManager != null) {
            mVtnPaymentV3ViewManager.updateBillLineItem(null);
        }
    }

    /**
     * Sends the typed coupon for the active plan. Nothing is sent until a plan is active.
     */
    private void onVtnExecuteCouponApply() {
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnPaymentV3FormManagerCoupon == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }

        // The code is normalized the same way the form fields are before it is sent.
        String planId = mActivePlan.getPlanId();
        String couponCode = VtnUtils.normalizeText(mVH.mFormCouponVH.input_coupon_code.getText().toString());

        // Offline, it tries again every 4 seconds until the network returns or the fragment
        // detaches.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteCouponApply();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl mUrl = mVtnCheckoutPaymentWidget.getCoupon().getApplyURL();
        VtnLog.trace("Apply Coupon: " + mUrl);

        // A vendor id goes only with Braintree modes; for card modes an empty string is sent.
        String vendorId = "";
        if ("braintree_payment".equals(mActivePaymentMode.getType())) {
            vendorId = mActivePaymentMode.getVendorId();
        }

        // Starting the request cancels any pending retry, including one left by another flow.
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiApplyCoupon(getActivity()) {
            protected void onResult(JSONObject response) {
                if (mVtnPaymentV3FormManagerCoupon == null) {
                    return;
                }
                VtnLog.trace("Coupon result: " + response);
                // The coupon manager parses the response; its processOnCouponApplied override
                // above sends the parsed page data to onVtnCouponApplied.
                mVtnPaymentV3FormManagerCoupon.handleOnCouponApplyResponse(response);
            }

            @Override
            protected void onError() {
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        onVtnExecuteCouponApply();
                    }
                }, 4000);
            }
        }.setUrlParams(mUrl.getUrlParams())
        .set_coupon(couponCode)
        .set_plan_id(planId)
        .set_vendor_id(vendorId)
        .fetch(mUrl.getDataURL());
    }

    /**
     * Coupon data and the repriced plan are applied independently, so a response may update only
     * one of them. The old upgrade summary is then cleared and fetched again so its amount
     * reflects the new coupon id.
     */
    private void onVtnCouponApplied(VtnCouponPageData mVtnCouponPageData) {
        if (mVtnCouponPageData.hasCouponData()) {
            mActiveVtnNodeCouponData = mVtnCouponPageData.getCouponData();
            if (mVtnPaymentV3ViewManager != null) {
                // A coupon that makes the payment free lets the view manager switch to the
                // free-pay button path.
                mVtnPaymentV3ViewManager.checkOnFreeCouponApplied(mActiveVtnNodeCouponData.isFreePayment());
            }
        }

        if (mVtnCouponPageData.hasPlan()) {
            mActiveCouponVtnNodePaymentPlan = mVtnCouponPageData.getPlan();
            if (mVtnPaymentV3ViewManager != null) {
                mVtnPaymentV3ViewManager.updateBillLineItem(mActiveCouponVtnNodePaymentPlan);
            }
        }

        if (mVtnPaymentV3ViewManager != null) {
            mVtnPaymentV3ViewManager.clearPlanUpgradeInfo();
        }

        // This must follow the coupon assignment above, because the upgrade request reads the
        // Stripe coupon id from mActiveVtnNodeCouponData.
        checkAndProcessForPlanUpgradeDetails();
    }

    /**
     * Applies the selected gift cards to the active plan and shows the loader while doing so; the
     * view manager handles the response.
     */
    private void onVtnExecuteGiftCardApply() {
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnPaymentV3ViewManager == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }

        mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
        // The loader shows without its plan message during gift-card apply.
        mVH.plan_loader_msg.setVisibility(View.GONE);

        String planId = mActivePlan.getPlanId();

        // An empty selection sends an empty string; otherwise the selection's String.valueOf form
        // is sent as one value.
        String gift_card_ids = "";
        if (mVtnPaymentV3ViewManager.mSelectedGiftCard != null && mVtnPaymentV3ViewManager.mSelectedGiftCard.size() > 0) {
            gift_card_ids = String.valueOf(mVtnPaymentV3ViewManager.mSelectedGiftCard);
        }
        VtnLog.trace("gift_card_ids: " + gift_card_ids);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteGiftCardApply();
                }
            }, 4000);
            return;
        }

        // The gift-card URL comes from the active payment mode, not from the widget, so each mode
        // can have its own endpoint.
        VtnNodeUrl mUrl = mActivePaymentMode.getGiftCard().getActionURL();
        VtnLog.trace("Apply GiftCard: " + mUrl);

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiApplyGiftCard(getActivity()) {
            protected void onResult(JSONObject response) {
                if (mVtnPaymentV3ViewManager == null) {
                    return;
                }
                VtnLog.trace("Gift card apply result: " + response);
                // The view manager parses the result and updates the gift-card summary views.
                mVtnPaymentV3ViewManager.handleOnGiftCardApplyResponse(response);
            }

            @Override
            protected void onError() {
                // Errors retry every 4 seconds, with the plan and selection read again at each
                // attempt.
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        onVtnExecuteGiftCardApply();
                    }
                }, 4000);
            }
        }.setUrlParams(mUrl.getUrlParams())
        .set_gift_card_ids(gift_card_ids)
        .set_plan_id(planId)
        .fetch(mUrl.getDataURL());
    }
    //endregion

    //region CHECK AND PROCESS FOR PLAN UPGRADE DETAILS

    private void checkAndProcessForPlanUpgradeDetails() {
        // Only card modes fetch upgrade pricing; for Braintree modes nothing is requested and the
        // cleared summary stays empty.
        VtnLog.trace("Check and Process upgrade");
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }
        if (mActivePaymentMode == null) {
            return;
        }
        if ("card_payment".equals(mActivePaymentMode.getType())) {
            VtnLog.trace("fetch stripe subscribe details");
            fetchUpgradeStripeSubscriptionDetails();
        }
    }

    /**
     * Asks the server what moving to the active plan would cost, with the active coupon applied.
     */
    private void fetchUpgradeStripeSubscriptionDetails() {

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }
        if (mActivePaymentMode == null) {
            return;
        }

        // The plan id comes from the active plan and the video id from the widget's plan; the
        // coupon id is an empty string when no coupon is active.
        String mPlanId = mActivePlan.getPlanId();
        String videoId = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String mCouponId = "";
        if (mActiveVtnNodeCouponData != null) {
            mCouponId = mActiveVtnNodeCouponData.getStripeCouponId();
        }

        // Offline, it retries every 4 seconds until the network returns or the fragment detaches.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    fetchUpgradeStripeSubscriptionDetails();
                }
            }, 4000);
            return;
        }

        // The endpoint and its query parameters both come from the widget's Stripe upgrade-details
        // URL.
        VtnNodeUrl upgradePlanDetailsURL = mVtnCheckoutPaymentWidget.getStripe().upgradePlanDetailsURL();

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiGetUpgradeSubscriptionDetails(getActivity()) {
            protected void onResult(JSONObject response) {
                VtnLog.trace("Stripe response");
                handleOnUpgradeStripeSubscriptionDetailsResponse(response);
            }

            @Override
            protected void onError() {
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                // Errors retry after 4 seconds, reading the active plan and coupon again each
                // time.
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        fetchUpgradeStripeSubscriptionDetails();
                    }
                }, 4000);
            }
        }.setUrlParams(upgradePlanDetailsURL.getUrlParams())
        .set_plan_id(mPlanId)
        .set_video_id(videoId)
        .set_stripe_coupon_id(mCouponId)
        .fetch(upgradePlanDetailsURL.getDataURL());
    }

    /**
     * Shows upgrade pricing only from an UpgradeSubscriptionWidget in the response's "response"
     * object; missing pieces end the method quietly.
     */
    private void handleOnUpgradeStripeSubscriptionDetailsResponse(JSONObject response) {
        if (response == null) {
            return;
        }
        if (mVtnPaymentV3ViewManager == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }
        if (mActivePaymentMode == null) {
            return;
        }

        VtnLog.trace("Handle on user upgrade stripe");
        VtnLog.logger(String.valueOf(response));

        JSONObject resJsonObj = response.optJSONObject("response");
        if (resJsonObj == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(resJsonObj);
        // Finds the widget of that type among the page data; an invalid or missing widget leaves
        // the summary untouched.
        JSONObject mUpgradeSubscriptionWidgetObj = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData, "UpgradeSubscriptionWidget");
        VtnLog.logger(String.valueOf(mUpgradeSubscriptionWidgetObj));

        if (VtnUtilWidget.isValidWidget(mUpgradeSubscriptionWidgetObj)) {
            VtnUpgradeSubscriptionWidget mVtnUpgradeSubscriptionWidget = new VtnUpgradeSubscriptionWidget(mUpgradeSubscriptionWidgetObj);
            if (mVtnPaymentV3ViewManager != null) {
                // Drops a response for a plan other than the current one. For example, if plan A
                // is requested and the user switches to B before the reply, A's pricing is not
                // shown under B.
                if (mActivePlan.getPlanId().equals(mVtnUpgradeSubscriptionWidget.getPlanId())) {
                    mVtnPaymentV3ViewManager.updatePlanUpgradeInfo(mVtnUpgradeSubscriptionWidget);
                } else {
                    VtnLog.trace("SKIPPED INVALID PLAN UPGRADE DETAILS: " + mVtnUpgradeSubscriptionWidget.getPlanId());
                }
            }
        }
    }
    //endregion

    //region CHECK AND PROCESS FOR PAYMENT
    public void checkAndProcessForPayment() {
        // Called on every plan or mode change. It decides which payment section to show and, for
        // Braintree modes without coupon or gift cards, starts payment at once.
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }
        if (mActivePaymentMode == null) {
            return;
        }

        // Mode types other than these two change nothing here.
        switch (mActivePaymentMode.getType()) {
            case "braintree_payment": {
                if (mVtnPaymentBridgeBraintree.isAvailable()) {
                    // With coupons or gift cards on, the PayPal section is shown so they can be
                    // applied before the user taps pay. Otherwise selecting the mode starts
                    // Drop-in at once if consent is ticked, or shows the consent toast.
                    if (mActivePaymentMode.isCouponEnabled() ||
                            mActivePaymentMode.isGiftCardEnabled()) {
                        mVtnPaymentV3ViewManager.renderPaypalPaymentGateway(mActivePaymentMode);
                        mVtnPaymentV3ViewManager.renderUserGiftCard(mActivePaymentMode);
                        mVtnPaymentV3ViewManager.updateLabels();
                        mVtnPaymentV3ViewManager.toggleDisclaimerText(false);
                    } else {
                        if (!mVH.consent_checkbox.isChecked()) {
                            String contentText = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                            Toast.makeText(mContext, contentText, Toast.LENGTH_SHORT).show();
                        } else {
                            fetchBraintreeTokenAndLoadRequest();
                        }
                    }
                } else {
                    VtnLog.trace("BRAINTREE LIBRARY NOT AVAILABLE");
                }
                break;
            }
            case "card_payment": {
                if (mVtnPaymentBridgeStripe.isAvailable()) {
                    // When the widget carries the user's card details, the stored-card view is
                    // shown; otherwise the card entry form is.
                    if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
                        mVtnPaymentV3ViewManager.checkAndUpdateUserCard(mActivePaymentMode);
                    } else {
                        mVtnPaymentV3ViewManager.renderStripePaymentGateway(mActivePaymentMode);
                    }
                } else {
                    VtnLog.trace("STRIPE LIBRARY NOT AVAILABLE");
                }

                // Gift cards, labels and the disclaimer are shown for card modes even when the
                // Stripe library is missing.
                mVtnPaymentV3ViewManager.renderUserGiftCard(mActivePaymentMode);
                mVtnPaymentV3ViewManager.updateLabels();
                mVtnPaymentV3ViewManager.toggleDisclaimerText(true);
                break;
            }
        }

    }
    //endregion

    //region STRIPE FREE COUPON PAYMENT
    private void triggerFreeCouponPayment() {
        // Sends a payment flagged free with no card token, carrying the active coupon and any gift
        // cards.
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mActivePlan == null) {
            return;
        }

        mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);

        // The plan id comes from the active plan and the video id from the widget's plan.
        String planId = mActivePlan.getPlanId();
        String videoId = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String mCouponId = "";
        if (mActiveVtnNodeCouponData != null) {
            mCouponId = mActiveVtnNodeCouponData.getStripeCouponId();
        }
        // The default email is the Stripe section's user email; the stored-card case below
        // replaces it with the account email.
        String stripeEmail = mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String gift_card_ids = "";
        if (mVtnPaymentV3ViewManager.mSelectedGiftCard != null && mVtnPaymentV3ViewManager.mSelectedGiftCard.size() > 0) {
            gift_card_ids = String.valueOf(mVtnPaymentV3ViewManager.mSelectedGiftCard);
        }

        // For example, a card mode with no stored card posts to the Stripe action URL; a card mode
        // with a stored card posts to the upgrade-subscription URL; other modes post to the
        // Braintree action data URL.
        String endPointUrl;
        HashMap<String, String> mUrlParams;
        if ("card_payment".equals(mActivePaymentMode.getType())) {
            endPointUrl = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getDataURL();
            mUrlParams = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getUrlParams();
        } else {
            endPointUrl = mVtnCheckoutPaymentWidget.getBraintreePayment().getActionURL().getDataURL();
            mUrlParams = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getUrlParams();
        }

        if ("card_payment".equals(mActivePaymentMode.getType())) {
            if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
                stripeEmail = mVtnCheckoutPaymentWidget.getUser().getUserEmail();
                endPointUrl = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
                mUrlParams = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getUrlParams();
            }
        }

        VtnLog.trace("plan_id: " + planId);
        VtnLog.trace("video_id: " + videoId);
        VtnLog.trace("coupon_id: " + mCouponId);
        VtnLog.trace("email: " + stripeEmail);
        VtnLog.trace("gift_card_ids: " + gift_card_ids);
        VtnLog.trace("use_giftcard: " + !VtnUtils.isEmptyStr(gift_card_ids));
        VtnLog.trace("isFreePayment: " + true);
        VtnLog.trace("endPointUrl: " + endPointUrl);

        // Offline, it retries every 4 seconds, building the parameters again from the current
        // state each time.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    triggerFreeCouponPayment();
                }
            }, 4000);
            return;
        }

        // Stripe and free payments share handleOnStripePaymentResponse for navigation and error
        // display.
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiStripePayment(getActivity()) {
            protected void onResult(JSONObject response) {
                handleOnStripePaymentResponse(response);
            }

            @Override
            protected void onError() {
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        triggerFreeCouponPayment();
                    }
                }, 4000);
            }
        }.setUrlParams(mUrlParams)
        .set_plan_id(planId)
        .set_video_id(videoId)
        .set_stripeEmail(stripeEmail)
        .set_stripe_coupon_id(mCouponId)
        .set_gift_card_ids(gift_card_ids)
        .set_use_gift_card(!VtnUtils.isEmptyStr(gift_card_ids) ? "true" : "false")
        .set_isFreePayment("true")
        .setRecaptchaToken(mRecaptchaToken)
        .fetch(endPointUrl);
    }
    //endregion

    //region PAYMENT FORM FUNCTIONS
    private void setUserExistingCardFormFieldsEnabledState(boolean isEnabled) {
        // Toggles only the stored-card confirm button, so a second tap cannot start another
        // payment while one is pending.
        if (mVH == null) {
            return;
        }
        mVH.mUserCardVH.btn_user_card_confirm.setEnabled(isEnabled);
    }

    private void setStripeFormFieldsEnabledState(boolean isEnabled) {
        // Toggles only the card pay button; the form inputs stay editable.
        if (mVH == null) {
            return;
        }
        mVH.mFormStripeVH.btn_stripe_pay.setEnabled(isEnabled);
    }

    /**
     * Tokenizes the card typed in the payment form and passes the token on. With the Stripe card
     * widget, getCardParams gives null for incomplete or invalid input, and nothing further
     * happens.
     */
    private void createStripeCardToken() {
        if (mVtnPaymentBridgeStripe == null) {
            return;
        }
        if (!mVtnPaymentBridgeStripe.isAvailable()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVH == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnPaymentV3ViewManager == null) {
            return;
        }

        CardParams cardParams = mVH.mFormStripeVH.vtn_stripe_cardInputWidget.getCardParams();
        if (cardParams != null) {
            // The button is disabled and the loader shown before the async call, so repeated taps
            // do not create several tokens.
            setStripeFormFieldsEnabledState(false);
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);

            mStripe = new Stripe(mContext, mVtnCheckoutPaymentWidget.getStripe().getPublishableKey());
            mStripe.createCardToken(cardParams,
                    new ApiResultCallback<Token>() {
                        @Override
                        public void onSuccess(Token token) {
                            String tokenDetails = "";
                            if (token != null) {
                                tokenDetails += " , " + token.getId();
                                tokenDetails += " , " + token.getType();
                                tokenDetails += " , " + token.toString();
                            }
                            VtnLog.trace("onSuccess: " + tokenDetails);

                            // Only the token id is kept; the rest of the token is used for the
                            // trace line alone.
                            VtnStripeParams mStripeParams = new VtnStripeParams();
                            if (token != null) {
                                mStripeParams.stripe_token = token.getId();
                            }
                            // Reset here so sendStripeCardToken includes the address form fields
                            // for a newly entered card.
                            isExistingUserCardPayment = false;
                            triggerStripeCardToken(mStripeParams);
                        }

                        @Override
                        public void onError(Exception e) {
                            VtnLog.trace("onError: " + e.getMessage());
                            setStripeFormFieldsEnabledState(true);
                            mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
                            if (mContext != null) {
                                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * The stored-card path sends empty params with no token. The flag makes sendStripeCardToken
     * leave out the address fields.
     */
    private void buildAndTriggerExistingUserCardPaymentByStripe() {
        setUserExistingCardFormFieldsEnabledState(false);
        isExistingUserCardPayment = true;
        triggerStripeCardToken(new VtnStripeParams());
    }

    /**
     * Stores the params so later retries can reuse them, shows the loader, then sends right away
     * or first gets a reCAPTCHA token.
     */
    private void triggerStripeCardToken(final VtnStripeParams mVtnStripeParams) {
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnStripeParams == null) {
            return;
        }

        this.mVtnStripeParams = mVtnStripeParams;
        mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);

        if (mVtnCheckoutPaymentWidget.getStripe().canEnableRecaptchaYN()) {
            createRecaptchaToken();
        } else {
            sendStripeCardToken();
        }
    }

    /**
     * Its guards mirror the free-payment variant. Success keeps the loader visible and sends the
     * card token; Error clears the token, hides the loader and re-enables the card pay button.
     */
    private void createRecaptchaToken() {
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget.getStripe() == null) {
            return;
        }
        if (!mVtnCheckoutPaymentWidget.getStripe().canEnableRecaptchaYN()) {
            return;
        }
        if (mVtnCheckoutPaymentWidget.getStripe().getRecaptcha() == null) {
            return;
        }
        if (VtnUtils.isEmptyStr(mVtnCheckoutPaymentWidget.getStripe().getRecaptcha().getPublicKey())) {
            return;
        }

        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String mToken) {
                VtnLog.trace(VtnPaymentFragmentV3.this.TAG, "Recaptcha Token Created!");
                VtnPaymentFragmentV3.this.mRecaptchaToken = mToken;
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
                sendStripeCardToken();
            }

            @Override
            public void Error() {
                VtnLog.trace(VtnPaymentFragmentV3.this.TAG, "Recaptcha Token Error!");
                VtnPaymentFragmentV3.this.mRecaptchaToken = "";
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
                setStripeFormFieldsEnabledState(true);
            }

            @Override
            public void hideLoaderView() {
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
            }
        }.getRecaptchaToken(mVtnCheckoutPaymentWidget.getStripe().getRecaptcha().getPublicKey(), getActivity());
    }

    private void sendStripeCardToken() {
        // Builds the card or stored-card payment request from the saved params and the current
        // coupon and gift-card state.
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnStripeParams == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        // This path takes the plan id from the widget's plan, not from mActivePlan.
        String planId = mVtnCheckoutPaymentWidget.getPlan().getPlanId();
        String videoId = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String stripeEmail = mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String mCouponId = "";
        if (mActiveVtnNodeCouponData != null) {
            mCouponId = mActiveVtnNodeCouponData.getStripeCouponId();
        }
        String gift_card_ids = "";
        if (mVtnPaymentV3ViewManager.mSelectedGiftCard != null && mVtnPaymentV3ViewManager.mSelectedGiftCard.size() > 0) {
            gift_card_ids = String.valueOf(mVtnPaymentV3ViewManager.mSelectedGiftCard);
        }

        // The payment form's fields are always read, but they go into the request only for a new
        // card when the widget defines an address form; otherwise an empty map is sent.
        String customer_name = VtnUtils.normalizeText(mVH.mFormStripeVH.input_name.getText().toString());
        String user_email = VtnUtils.normalizeText(mVH.mFormStripeVH.input_email.getText().toString());
        String address_line1 = VtnUtils.normalizeText(mVH.mFormStripeVH.input_address_line_1.getText().toString());
        String address_line2 = VtnUtils.normalizeText(mVH.mFormStripeVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mFormStripeVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mFormStripeVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mFormStripeVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mFormStripeVH.input_postal_code.getText().toString());

        HashMap<String, String> addressFormParams = new HashMap<String, String>();
        if (!isExistingUserCardPayment) {
            if (mVtnCheckoutPaymentWidget.getStripe().hasStripeForm()) {
                addressFormParams.put("customer_name", customer_name);
                addressFormParams.put("stripeEmail", user_email);
                addressFormParams.put("address_line1", address_line1);
                addressFormParams.put("address_line2", address_line2);
                addressFormParams.put("city", city);
                addressFormParams.put("state", state);
                addressFormParams.put("country", country);
                addressFormParams.put("postal_code", postal_code);
            }
        }

        // Defaults to the Stripe action URL. When the widget has card details, the account email
        // and the upgrade-subscription URL are used instead.
        String endPointUrl = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getDataURL();
        HashMap<String, String> mUrlParams = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getUrlParams();

        if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            stripeEmail = mVtnCheckoutPaymentWidget.getUser().getUserEmail();
            endPointUrl = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
            mUrlParams = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getUrlParams();
        }


        VtnLog.trace("plan_id: " + planId);
        VtnLog.trace("video_id: " + videoId);
        VtnLog.trace("email: " + stripeEmail);
        VtnLog.trace("token: " + mVtnStripeParams.stripe_token);
        VtnLog.trace("gift_card_ids: " + gift_card_ids);

        // Offline, it retries every 4 seconds with the stored params, so no new token is created.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    sendStripeCardToken();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiStripePayment(getActivity()) {
            protected void onResult(JSONObject response) {
                handleOnStripePaymentResponse(response);
            }

            @Override
            protected void onError() {
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        sendStripeCardToken();
                    }
                }, 4000);
            }
        }.setUrlParams(mUrlParams)
        .set_plan_id(planId)
        .set_video_id(videoId)
        .set_stripeToken(mVtnStripeParams.stripe_token)
        .set_stripeEmail(stripeEmail)
        .set_stripe_coupon_id(mCouponId)
        .set_gift_card_ids(gift_card_ids)
        .set_use_gift_card(!VtnUtils.isEmptyStr(gift_card_ids) ? "true" : "false")
        .setStripeFormParams(addressFormParams)
        .setRecaptchaToken(mRecaptchaToken)
        .fetch(endPointUrl);
    }

    /**
     * An error response re-enables both pay buttons, hides the loader and shows the server
     * message. A success keeps the loader visible while navigating. Any other response changes
     * nothing.
     */
    private void handleOnStripePaymentResponse(JSONObject response) {

        if (response == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnPaymentV3ViewManager == null) {
            return;
        }

        VtnLog.trace(String.valueOf(response));

        JSONObject resJsonObj = response.optJSONObject("response");
        if (resJsonObj == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(resJsonObj);
        if (mVtnPageData.isErrorResponse()) {
            setStripeFormFieldsEnabledState(true);
            setUserExistingCardFormFieldsEnabledState(true);
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
            if (mContext != null) {
                Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (mVtnPageData.isSuccessResponse()) {
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
            proceedWithSuccessURL();
        }
    }

    /**
     * Navigates to the success URL with plan_id and video_id filled in. For example, if the widget
     * plan is "A" and the user chose "B", plan_id is "B"; with no active plan it falls back to
     * "A".
     */
    private void proceedWithSuccessURL() {
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnNavUrlHandler == null) {
            return;
        }

        VtnNodePaymentPlan mPaymentPlan = mVtnCheckoutPaymentWidget.getPlan();

        String org_plan_id = mPaymentPlan.getPlanId();
        String track_plan_id = org_plan_id;
        if (mActivePlan != null) {
            track_plan_id = mActivePlan.getPlanId();
        }

        Map<String, String> mReplaceParams = mVtnCheckoutPaymentWidget.getSuccessURL().getUrlParams();
        mReplaceParams.put("plan_id", track_plan_id);
        mReplaceParams.put("video_id", mPaymentPlan.getVideoId());

        // The activity stack is invalidated before navigating, so that other screens can refresh
        // after the purchase.
        VtnActivityManager.reqInvalidateActivityStack();
        mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getSuccessURL(), mReplaceParams);
    }

    //endregion

    //region CHANGE CARD

    private void createStripeCardTokenForChangeCard() {
        // Tokenizes the card typed into the change-card form; the Stripe widget gives null params
        // for incomplete input, and nothing happens then.
        if (mVtnPaymentBridgeStripe == null) {
            return;
        }
        if (!mVtnPaymentBridgeStripe.isAvailable()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVH == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnPaymentV3ViewManager == null) {
            return;
        }

        CardParams cardParams = mVH.mUserCardVH.vtn_stripe_cardInputWidget.getCardParams();
        if (cardParams != null) {
            // The change-card pay button is disabled during tokenization, so a second tap cannot
            // start a parallel token request.
            mVH.mUserCardVH.btn_change_card_stripe_pay.setEnabled(false);
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);

            mStripe = new Stripe(mContext, mVtnCheckoutPaymentWidget.getStripe().getPublishableKey());
            mStripe.createCardToken(cardParams,
                    new ApiResultCallback<Token>() {
                        @Override
                        public void onSuccess(Token token) {
                            String tokenDetails = "";
                            if (token != null) {
                                tokenDetails += " , " + token.getId();
                                tokenDetails += " , " + token.getType();
                                tokenDetails += " , " + token.toString();
                            }
                            VtnLog.trace("onSuccess: " + tokenDetails);

                            VtnStripeParams mStripeParams = new VtnStripeParams();
                            if (token != null) {
                                mStripeParams.stripe_token = token.getId();

                                // The token is stored on the field and then handed on;
                                // triggerChangeCard and its retries read it from there.
                                mVtnStripeParams = mStripeParams;
                                sendStripeCardTokenForChangeCard(mVtnStripeParams);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure the change-card button is re-enabled, the loader hidden
                            // and Stripe's message shown.
                            VtnLog.trace("onError: " + e.getMessage());
                            mVH.mUserCardVH.btn_change_card_stripe_pay.setEnabled(true);
                            mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
                            if (mContext != null) {
                                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Stores the token params, then gets a reCAPTCHA token or goes straight to triggerChangeCard,
     * which sends the actual request.
     */
    private void sendStripeCardTokenForChangeCard(final VtnStripeParams mVtnStripeParams) {
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnStripeParams == null) {
            return;
        }
        this.mVtnStripeParams = mVtnStripeParams;

        if (mVtnCheckoutPaymentWidget.getStripe().canEnableRecaptchaYN()) {
            createRecaptchaTokenForChangeCard();
        } else {
            triggerChangeCard();
        }
    }

    /**
     * Same guards as the other reCAPTCHA paths. Success keeps the loader visible and submits the
     * new card; Error clears the token and hides the loader.
     */
    private void createRecaptchaTokenForChangeCard() {
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget.getStripe() == null) {
            return;
        }
        if (!mVtnCheckoutPaymentWidget.getStripe().canEnableRecaptchaYN()) {
            return;
        }
        if (mVtnCheckoutPaymentWidget.getStripe().getRecaptcha() == null) {
            return;
        }
        if (VtnUtils.isEmptyStr(mVtnCheckoutPaymentWidget.getStripe().getRecaptcha().getPublicKey())) {
            return;
        }

        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String mToken) {
                VtnLog.trace(VtnPaymentFragmentV3.this.TAG, "Recaptcha Token Created!");
                VtnPaymentFragmentV3.this.mRecaptchaToken = mToken;
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
                triggerChangeCard();
            }

            @Override
            public void Error() {
                VtnLog.trace(VtnPaymentFragmentV3.this.TAG, "Recaptcha Token Error!");
                VtnPaymentFragmentV3.this.mRecaptchaToken = "";
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
            }

            @Override
            public void hideLoaderView() {
                VtnPaymentFragmentV3.this.mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
            }
        }.getRecaptchaToken(mVtnCheckoutPaymentWidget.getStripe().getRecaptcha().getPublicKey(), getActivity());
    }

    /**
     * Posts the new card token, the account email and any address fields to the widget's add-card
     * URL.
     */
    private void triggerChangeCard() {
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnStripeParams == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);

        String customer_name = VtnUtils.normalizeText(mVH.mUserCardVH.input_name.getText().toString());
        String user_email = VtnUtils.normalizeText(mVH.mUserCardVH.input_email.getText().toString());
        String address_line1 = VtnUtils.normalizeText(mVH.mUserCardVH.input_address_line_1.getText().toString());
        String address_line2 = VtnUtils.normalizeText(mVH.mUserCardVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mUserCardVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mUserCardVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mUserCardVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mUserCardVH.input_postal_code.getText().toString());

        // Address fields are sent only when the widget defines an address form; otherwise the map
        // is empty.
        HashMap<String, String> addressFormParams = new HashMap<String, String>();
        if (mVtnCheckoutPaymentWidget.getStripe().hasStripeForm()) {
            addressFormParams.put("customer_name", customer_name);
            addressFormParams.put("stripeEmail", user_email);
            addressFormParams.put("address_line1", address_line1);
            addressFormParams.put("address_line2", address_line2);
            addressFormParams.put("city", city);
            addressFormParams.put("state", state);
            addressFormParams.put("country", country);
            addressFormParams.put("postal_code", postal_code);
        }

        // Offline, it retries every 4 seconds, reusing the same token.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    triggerChangeCard();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiChangeCard(mContext) {
            protected void onResult(JSONObject response) {
                if (mContext == null) {
                    return;
                }
                VtnLog.trace("result: " + response);
                JSONObject resJsonObj = response.optJSONObject("response");
                if (resJsonObj == null) {
                    return;
                }
                VtnPageData mVtnPageData = new VtnPageData(resJsonObj);
                // Both success and failure hide the loader and show the server message before
                // branching.
                mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
                Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();

                if (mVtnPageData.isSuccessResponse()) {
                    if (VtnPaymentFragmentV3.this.getActivity() != null) {
                        try {
                            // On success the activity is started again with its own intent and the
                            // current one finished, which reloads the page so it shows the new
                            // card; ActivityNotFoundException is ignored.
                            Intent nextIntent = VtnPaymentFragmentV3.this.getActivity().getIntent();
                            mContext.startActivity(nextIntent);
                            VtnPaymentFragmentV3.this.getActivity().finish();
                        } catch (ActivityNotFoundException ex) {}
                    }
                } else {
                    // On a non-success reply only the change-card button is re-enabled, so the
                    // user can correct the card and retry.
                    mVH.mUserCardVH.btn_change_card_stripe_pay.setEnabled(true);
                }
            }

            @Override
            protected void onError() {
                // Server errors retry after 2 seconds, not the 4 used elsewhere.
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        triggerChangeCard();
                    }
                }, 2000);
            }
        }.setStripeToken(mVtnStripeParams.stripe_token)
        .setStripeEmail(mVtnCheckoutPaymentWidget.getUser().getUserEmail())
        .setStripeFormParams(addressFormParams)
        .setRecaptchaToken(mRecaptchaToken)
        .fetch(mVtnCheckoutPaymentWidget.getStripe().getAddCardURL());
    }

    //endregion

    //region BRAINTREE PAYMENT
    private void fetchBraintreeTokenAndLoadRequest() {
        // Launches Drop-in right away when a client token is cached; otherwise shows the loader
        // and fetches one first.
        if (mVtnPaymentBridgeBraintree == null) {
            return;
        }
        if (VtnUtils.isEmptyStr(mBraintreeClientToken)) {
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
            fetchBraintreeTokenAndLoadRequestInSafeMode();
        } else {
            triggerBraintreePayment();
        }
    }

    /**
     * Fetches the Braintree client token. Offline or on error it retries every 2 seconds.
     */
    private void fetchBraintreeTokenAndLoadRequestInSafeMode() {
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    fetchBraintreeTokenAndLoadRequestInSafeMode();
                }
            }, 2000);
            return;
        }

        // The endpoint and parameters come from the widget's Braintree client-token URL.
        VtnNodeUrl actionUrl = mVtnCheckoutPaymentWidget.getBraintreePayment().getClientTokenURL();
        VtnLog.trace("Braintree: actionUrl: " + actionUrl);
        VtnLog.trace("Braintree: UrlParams: " + actionUrl.getUrlParams());
        VtnLog.trace("Fetch Braintree Token And Load Request");

        mHandler.removeCallbacksAndMessages(null);
        new GetPageData(mContext) {
            protected void onResult(JSONObject res) {
                if (mContext == null) {
                    return;
                }
                handleOnBraintreeTokenResponse(res);
            }

            @Override
            protected void onError() {
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        fetchBraintreeTokenAndLoadRequestInSafeMode();
                    }
                }, 2000);
            }
        }.setUrlParams(actionUrl.getUrlParams())
        .fetch(actionUrl.getDataURL());
    }

    /**
     * Hides the loader before the guards, so it clears even if the fragment has lost its activity.
     * A success caches the client token and launches Drop-in; anything else shows the server
     * message.
     */
    private void handleOnBraintreeTokenResponse(JSONObject response) {
        mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);

        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(response.optJSONObject("response"));

        if (mVtnPageData.isSuccessResponse()) {
            // The token is cached here, so later PayPal taps skip this request.
            mBraintreeClientToken = VtnUtilPageData.getClientToken(mVtnPageData);
            triggerBraintreePayment();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
        }
    }

    /**
     * Opens the Braintree Drop-in sheet with card entry, Google Pay and Venmo turned off. Request
     * code 2000 is the value braintree_onActivityResult checks.
     */
    private void triggerBraintreePayment() {
        if (mBraintreeClientToken == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (VtnUtils.isEmptyStr(mBraintreeClientToken)) {
            return;
        }

        VtnLog.trace("Trigger Braintree Payment");

        final DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.setCardDisabled(true);
        dropInRequest.setGooglePayDisabled(true);
        dropInRequest.setVenmoDisabled(true);

        // The client is kept in a field; launchDropInForResult delivers its result to the host
        // activity with request code 2000.
        dropInClient = new DropInClient(getActivity(), mBraintreeClientToken, dropInRequest);
        dropInClient.launchDropInForResult(getActivity(), 2000);
    }

    /**
     * Reached through the listener this fragment registered in onAttach. Only request code 2000 is
     * handled: OK carries the DropInResult, cancel is only logged, and other codes log the error
     * extra if present.
     */
    @Override
    public void braintree_onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        VtnLog.trace("braintree_onActivityResult: " + requestCode);
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The result is read from the Drop-in extra by its key; a missing result ends
                // handling quietly.
                DropInResult result = (DropInResult) data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                if (result == null) {
                    return;
                }
                handleOnBraintreeResult(result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                VtnLog.trace("BRAINTREE: RESULT_CANCELED");
            } else {
                if (data == null) {
                    return;
                }
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                VtnLog.trace("BRAINTREE: ERROR: " + (error != null ? error.getMessage() : ""));
            }
        }
    }

    /**
     * Turns a Drop-in result into a nonce and device data. The card or PayPal details go only into
     * the trace line.
     */
    private void handleOnBraintreeResult(DropInResult result) {
        if (result == null) {
            return;
        }
        PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
        if (paymentMethodNonce != null) {
            String deviceData = "";
            String payDetails = "";

            DropInPaymentMethod paymentMethodType = result.getPaymentMethodType();
            if (paymentMethodType != null) {
                payDetails += " , " + paymentMethodType.getLocalizedName();
            }

            if (paymentMethodNonce instanceof CardNonce) {
                CardNonce mCardNonce = (CardNonce) paymentMethodNonce;
                payDetails += " , CARD";
                payDetails += " , " + mCardNonce.getCardType();
                payDetails += " , " + mCardNonce.getLastFour();
            } else if (paymentMethodNonce instanceof PayPalAccountNonce) {
                PayPalAccountNonce mPayPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;
                payDetails += " , PAY_PAL";
                payDetails += " , " + mPayPalAccountNonce.getFirstName();
                payDetails += " , " + mPayPalAccountNonce.getLastName();
            }
            VtnLog.trace("BRAINTREE: " + payDetails);

            VtnLog.trace("getDeviceData: " + result.getDeviceData());
            // Device data defaults to an empty string, so the request never carries null for it.
            if (!VtnUtils.isEmptyStr(result.getDeviceData())) {
                deviceData = result.getDeviceData();
            }
            String nonceString = paymentMethodNonce.getString();

            VtnBraintreeParams mVtnBraintreeParams = new VtnBraintreeParams();
            mVtnBraintreeParams.payment_nonce = nonceString;
            mVtnBraintreeParams.device_data = deviceData;
            triggerBraintreePayment(mVtnBraintreeParams);
        }
    }

    /**
     * Stores the params so retries resend the same nonce, then shows the loader while the payment
     * is posted.
     */
    private void triggerBraintreePayment(VtnBraintreeParams mVtnBraintreeParams) {
        if (mVtnBraintreeParams == null) {
            return;
        }
        this.mVtnBraintreeParams = mVtnBraintreeParams;
        mVtnPaymentV3ViewManager.toggleLoaderVisibility(true);
        sendBraintreePaymentToken();
    }

    /**
     * Posts the nonce, device data, plan, coupon and gift cards to the Braintree action URL.
     */
    private void sendBraintreePaymentToken() {
        if (getActivity() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnBraintreeParams == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        // The plan and video ids come from the widget's plan, not from mActivePlan.
        VtnNodePaymentPlan mPaymentPlan = mVtnCheckoutPaymentWidget.getPlan();

        String gift_card_ids = "";
        if (mVtnPaymentV3ViewManager.mSelectedGiftCard != null && mVtnPaymentV3ViewManager.mSelectedGiftCard.size() > 0) {
            gift_card_ids = String.valueOf(mVtnPaymentV3ViewManager.mSelectedGiftCard);
        }

        VtnLog.trace("gift_card_ids: " + gift_card_ids);

        // Offline, it retries every 2 seconds with the stored nonce.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    sendBraintreePaymentToken();
                }
            }, 2000);
            return;
        }

        VtnNodeUrl mBraintreeUrl = mVtnCheckoutPaymentWidget.getBraintreePayment().getActionURL();

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiGetBraintreeNonce(mContext) {
            protected void onResult(JSONObject response) {
                if (mContext == null) {
                    return;
                }
                handleOnBraintreePaymentResponse(response);
            }

            @Override
            protected void onError() {
                // Server errors retry after 2 seconds, resending the same nonce and device data.
                VtnPaymentFragmentV3.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV3.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        sendBraintreePaymentToken();
                    }
                }, 2000);
            }
        }.setUrlParams(mBraintreeUrl.getUrlParams())
        .set_device_data(mVtnBraintreeParams.device_data)
        .set_payment_nonce(mVtnBraintreeParams.payment_nonce)
        .set_plan_id(mPaymentPlan.getPlanId())
        .set_video_id(mPaymentPlan.getVideoId())
        .set_vendor_coupon_id(mActiveVtnNodeCouponData != null ? mActiveVtnNodeCouponData.getVendorCouponId() : "")
        .set_gift_card_ids(gift_card_ids)
        .set_use_gift_card(!VtnUtils.isEmptyStr(gift_card_ids) ? "true" : "false")
        .fetch(mBraintreeUrl.getDataURL());
    }

    /**
     * A success goes to the success URL with the loader still showing; any other response shows
     * the server message for a long toast and hides the loader.
     */
    private void handleOnBraintreePaymentResponse(JSONObject response) {
        if (response == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(response));
        VtnPageData mVtnPageData = new VtnPageData(response.optJSONObject("response"));

        if (mVtnPageData.isSuccessResponse()) {
            proceedWithSuccessURL();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            mVtnPaymentV3ViewManager.toggleLoaderVisibility(false);
        }
    }

    //endregion
}
