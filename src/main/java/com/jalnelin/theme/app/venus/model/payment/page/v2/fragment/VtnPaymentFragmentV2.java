/*
 * Runs a checkout screen where a user pays for a plan in one of five ways: a new card tokenized
 * with Stripe, a card already on file, a free coupon, a mobile number confirmed by OTP, or a
 * mobile-web consent page opened in another activity. onCreateView takes the payment widget from
 * the JSON the host activity supplies, binds the views into one holder, and creates form managers
 * and a view manager whose hooks call back into this fragment. The chosen plan, payment mode and
 * applied coupon live in shared fields that the requests read when they are built. Every network
 * call posts its retry on one shared Handler after clearing it, so at most one retry is waiting at
 * a time. Each successful payment path ends in proceedWithSuccessURL, which asks the host to
 * navigate.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.coupon.VtnNodeCouponData;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.data.VtnCouponPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.subscription.VtnUpgradeSubscriptionWidget;
import com.jalnelin.base.v2.model.widget.data.telecom.du.VtnDuTelecomWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.coupon.VtnApiApplyCoupon;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiGetUpgradeSubscriptionDetails;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiStripePayment;
import com.jalnelin.theme.app.venus.api.payment.telecom.du.VtnApiDuTelecomPayment;
import com.jalnelin.theme.app.venus.api.payment.telecom.du.VtnApiDuTelecomPaymentStatus;
import com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo.VtnApiConfirmOoredooOtp;
import com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo.VtnApiSendOoredooOtp;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.payment.page.callback.VtnStripeCallback;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPaymentFragmentV2 extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private View mRootView;
    /**
     * Shared by every retry path below. Each one clears all pending callbacks before posting a new
     * one, so starting any request or retry cancels whatever retry of any flow was queued before
     * it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onAttach and nulled in onDetach. The delayed retry runnables test it for null, so a
     * retry that fires after detachment does nothing.
     */
    protected Context mContext;
    /**
     * Each of these interface fields is assigned only when the host context implements the
     * interface, and otherwise stays null. setupVtnLayout stops early without a widget provider,
     * and navigation calls are skipped without a nav handler.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;

    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    private Stripe mStripe;
    private VtnStripeCallback mVtnStripeCallback;
    /**
     * Holds the parameters of the Stripe payment in progress. sendStripeCardToken takes no
     * arguments, so its retry runnables re-run it with the same stored token.
     */
    private VtnStripeParamHolder mVtnStripeParamHolder;

    /**
     * Built only when setupVtnLayout gets past its early exits, which is why methods reached from
     * onResume or from response callbacks check it for null.
     */
    private VtnPaymentFragmentV2VH mVH;

    private VtnPaymentV2ViewManager mVtnPaymentV2ViewManager;
    private VtnFormManagerMobileVerify mVtnFormManagerMobileVerify;
    private VtnFormManagerMobileWebVerify mVtnFormManagerMobileWebVerify;
    private VtnFormManagerOtpVerify mVtnFormManagerOtpVerify;
    private VtnFormManagerCoupon mVtnFormManagerCoupon;

    /**
     * These four fields hold the user's current choice. Plan and payment mode are set together
     * through the view manager's onActivePlanChanged hook. The coupon data and the coupon-priced
     * plan come from a successful coupon apply, and changing the plan clears both coupon fields.
     */
    private VtnNodePlan mActivePlan;
    private VtnNodePaymentMode mActivePaymentMode;
    private VtnNodeCouponData mActiveVtnNodeCouponData;
    private VtnNodePaymentPlan mActiveCouponVtnNodePaymentPlan;

    public VtnPaymentFragmentV2() {

    }

    /**
     * Attach runs before onCreateView in the fragment lifecycle, so the interfaces captured here
     * are ready when setupVtnLayout checks them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
        }
        if( context instanceof  VtnStripeCallback) {
            mVtnStripeCallback = (VtnStripeCallback)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every queued retry so that none fires against views that have been torn down.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the host's widget array in order and keeps the first entry whose type is Payment,
     * MultiPlanPayment or CheckoutPayment. Null entries are skipped. If nothing matches, the field
     * keeps whatever value it already had, which is null on a first run.
     */
    private void getPaymentWidget() {

        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets == null) {
            return;
        }

        for(int index=0; index<widgets.length(); index++) {

            JSONObject jsonObject = widgets.optJSONObject(index);
            if(jsonObject == null) {
                continue;
            }

            VtnWidget vtnWidget = new VtnWidget(jsonObject);

            switch (vtnWidget.getType()) {
                case "Payment":
                case "MultiPlanPayment":
                case "CheckoutPayment": {
                    mVtnCheckoutPaymentWidget = new VtnCheckoutPaymentWidget(jsonObject);
                }
                // Only the three matching types reach this return: their case group falls through
                // from the block to it, so the loop stops at the first match. Other types fall out
                // of the switch and the scan goes on.
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If setupVtnLayout exits early, the inflated root is still returned, but it has no bound
        // holder and no listeners.
        mRootView = inflater.inflate(R.layout.vtn_payment_v2_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not just once, because the active plan and the user's sign-in
        // state may have changed while another screen was in front.
        checkAndClosePaymentPageForInvalidUser();
    }

    /**
     * Finishes the hosting activity for a signed-in user when the widget marks the request invalid
     * and no plan is active. The guards make it a no-op whenever setupVtnLayout stopped before
     * building the holder and view manager.
     */
    private void checkAndClosePaymentPageForInvalidUser() {

        if(getActivity() == null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnPaymentV2ViewManager == null) {
            return;
        }

        VtnUserProfile vtnUserProfile = new VtnUserProfile(getActivity());
        if(vtnUserProfile.isAuth()) {
            // Both conditions are required: once a plan has been chosen, the page stays open even
            // if the widget flags the request invalid.
            if(mActivePlan == null && mVtnCheckoutPaymentWidget.isInvalidRequestYN()) {
                VtnLog.trace("USER HAS HIGHEST PLAN. THUS, QUITTING PAYMENT PAGE");
                getActivity().finish();
                VtnAppAnimation.overridePendingTransition(getActivity());
            }
        }
    }

    /**
     * Hides the page and asks the host to open the widget's landing URL. The activity is finished
     * only when a nav handler exists; without one, the root stays hidden and the activity remains
     * open.
     */
    private void checkAndClosePaymentPageForAppleInAppPremiumUser() {

        if(getActivity() == null) {
            return;
        }

        if(mRootView == null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace("APPLE IN APP USER. THUS, QUITTING UPGRADE OPTION ON PROFILE AND REDIRECTING TO MESSAGE PAGE");
        mRootView.setVisibility(View.GONE);

        if(mVtnNavUrlHandler != null) {
            mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getLandingURL(), null);
            getActivity().finish();
            VtnAppAnimation.overridePendingTransition(getActivity());
        }
    }

    /**
     * Builds the page in a fixed order: find the checkout widget, decide whether to show the page
     * at all, bind views, create the form managers and view manager, let the view manager draw its
     * initial state, then attach listeners. Listeners come last because their handlers use the
     * managers created just before.
     */
    private void setupVtnLayout() {

        if(mRootView==null) {
            return;
        }

        if(mContext==null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }

        // Cancels any retry left over from an earlier layout pass before a fresh one starts.
        mHandler.removeCallbacksAndMessages(null);

        getPaymentWidget();

        // Without a matching widget there is nothing to pay for, so the page is hidden and no
        // holder or manager is created; later callbacks then find mVH and the managers null.
        if (mVtnCheckoutPaymentWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        // Users carrying the widget's in-app premium flag are redirected instead of being shown
        // the form, and the rest of setup is skipped.
        if(mVtnCheckoutPaymentWidget.isAppleInAppPremiumUserYN()) {
            checkAndClosePaymentPageForAppleInAppPremiumUser();
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
        mVH = new VtnPaymentFragmentV2VH();

        // The frame containers are bound first because several child views below are looked up
        // inside a specific frame rather than across the whole root.
        mVH.frame_coupon = mRootView.findViewById(R.id.frame_coupon);
        mVH.frame_payment_summary = mRootView.findViewById(R.id.frame_payment_summary);
        mVH.frame_payment_credit_card = mRootView.findViewById(R.id.frame_payment_credit_card);
        mVH.frame_payment_mobile = mRootView.findViewById(R.id.frame_payment_mobile);
        mVH.frame_payment_mobile_web = mRootView.findViewById(R.id.frame_payment_mobile_web);
        mVH.frame_user_credit_card = mRootView.findViewById(R.id.frame_user_credit_card);
        mVH.frame_consent_block = mRootView.findViewById(R.id.frame_consent_block);
        mVH.frame_upgrade_plan_summary = mRootView.findViewById(R.id.frame_upgrade_plan_summary);
        mVH.frame_auth_block = mRootView.findViewById(R.id.frame_auth_block);
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);

        mVH.hld_choose_plan = mRootView.findViewById(R.id.hld_choose_plan);
        mVH.label_choose_plan = mRootView.findViewById(R.id.label_choose_plan);
        mVH.hld_payment_mode = mRootView.findViewById(R.id.hld_payment_mode);
        mVH.grid_payment_mode = mRootView.findViewById(R.id.grid_payment_mode);
        mVH.hld_plan_section = mRootView.findViewById(R.id.hld_plan_section);
        mVH.grid_plan = mRootView.findViewById(R.id.grid_plan);

        mVH.consent_checkbox = mRootView.findViewById(R.id.consent_checkbox);
        mVH.consent_text = mRootView.findViewById(R.id.consent_text);

        mVH.mFormCouponVH.hld_lbl_coupon_code = mRootView.findViewById(R.id.hld_lbl_coupon_code);
        mVH.mFormCouponVH.label_coupon_code = mRootView.findViewById(R.id.label_coupon_code);
        mVH.mFormCouponVH.hld_form_coupon_code = mRootView.findViewById(R.id.hld_form_coupon_code);
        mVH.mFormCouponVH.input_coupon_code = mRootView.findViewById(R.id.input_coupon_code);
        mVH.mFormCouponVH.label_coupon_status = mRootView.findViewById(R.id.label_coupon_status);
        // Several frames reuse the same child ids (form_loader, form_alert_message,
        // hld_section_header, hld_input_prefix, lbl_input_prefix). findViewById returns the first
        // match in the tree, so these lookups are scoped to their own frame to get that frame's
        // copy.
        mVH.mFormCouponVH.form_loader = mVH.frame_coupon.findViewById(R.id.form_loader);
        mVH.mFormCouponVH.form_alert_message = mVH.frame_coupon.findViewById(R.id.form_alert_message);
        mVH.mFormCouponVH.hld_btn_coupon = mVH.frame_coupon.findViewById(R.id.hld_btn_coupon);
        mVH.mFormCouponVH.btn_coupon = mVH.frame_coupon.findViewById(R.id.btn_coupon);

        mVH.mBillItemVH.hld_bill_line_item = mVH.frame_payment_summary.findViewById(R.id.hld_bill_line_item);
        mVH.mBillItemVH.grid_bill_line_item = mVH.frame_payment_summary.findViewById(R.id.grid_bill_line_item);
        mVH.mBillItemVH.hld_lbl_bill_total = mVH.frame_payment_summary.findViewById(R.id.hld_lbl_bill_total);

        mVH.mFormMobileVH.hld_lbl_pay_by_mobile = mRootView.findViewById(R.id.hld_lbl_pay_by_mobile);
        mVH.mFormMobileVH.label_pay_by_mobile = mRootView.findViewById(R.id.label_pay_by_mobile);
        mVH.mFormMobileVH.hld_form_mobile = mRootView.findViewById(R.id.hld_form_mobile);
        mVH.mFormMobileVH.hld_input_prefix = mVH.frame_payment_mobile.findViewById(R.id.hld_input_prefix);
        mVH.mFormMobileVH.lbl_input_prefix = mVH.frame_payment_mobile.findViewById(R.id.lbl_input_prefix);
        mVH.mFormMobileVH.input_mobile_number = mRootView.findViewById(R.id.input_mobile_number);
        mVH.mFormMobileVH.mobile_form_loader = mRootView.findViewById(R.id.mobile_form_loader);
        mVH.mFormMobileVH.form_mobile_alert_message = mRootView.findViewById(R.id.form_mobile_alert_message);
        mVH.mFormMobileVH.hld_btn_verify_mobile = mRootView.findViewById(R.id.hld_btn_verify_mobile);
        mVH.mFormMobileVH.btn_verify_mobile = mRootView.findViewById(R.id.btn_verify_mobile);

        mVH.mFormOtpVH.hld_form_otp = mRootView.findViewById(R.id.hld_form_otp);
        mVH.mFormOtpVH.input_otp = mRootView.findViewById(R.id.input_otp);
        mVH.mFormOtpVH.resend_otp = mRootView.findViewById(R.id.resend_otp);
        mVH.mFormOtpVH.otp_form_loader = mRootView.findViewById(R.id.otp_form_loader);
        mVH.mFormOtpVH.form_otp_alert_message = mRootView.findViewById(R.id.form_otp_alert_message);
        mVH.mFormOtpVH.hld_btn_verify_otp = mRootView.findViewById(R.id.hld_btn_verify_otp);
        mVH.mFormOtpVH.btn_verify_otp = mRootView.findViewById(R.id.btn_verify_otp);

        mVH.mFormMobileWebVH.hld_section_header = mVH.frame_payment_mobile_web.findViewById(R.id.hld_section_header);
        mVH.mFormMobileWebVH.label_section_header = mVH.frame_payment_mobile_web.findViewById(R.id.label_section_header);
        mVH.mFormMobileWebVH.hld_form_mobile_web = mVH.frame_payment_mobile_web.findViewById(R.id.hld_form_mobile_web);
        mVH.mFormMobileWebVH.input_web_mobile_number = mVH.frame_payment_mobile_web.findViewById(R.id.input_web_mobile_number);
        mVH.mFormMobileWebVH.hld_input_prefix = mVH.frame_payment_mobile_web.findViewById(R.id.hld_input_prefix);
        mVH.mFormMobileWebVH.lbl_input_prefix = mVH.frame_payment_mobile_web.findViewById(R.id.lbl_input_prefix);
        mVH.mFormMobileWebVH.form_loader = mVH.frame_payment_mobile_web.findViewById(R.id.form_loader);
        mVH.mFormMobileWebVH.form_alert_message = mVH.frame_payment_mobile_web.findViewById(R.id.form_alert_message);
        mVH.mFormMobileWebVH.hld_btn_verify_mobile_web = mVH.frame_payment_mobile_web.findViewById(R.id.hld_btn_verify_mobile_web);
        mVH.mFormMobileWebVH.btn_verify_mobile_web = mVH.frame_payment_mobile_web.findViewById(R.id.btn_verify_mobile_web);

        mVH.mUserCardVH.hld_section_header = mVH.frame_user_credit_card.findViewById(R.id.hld_section_header);
        mVH.mUserCardVH.label_section_header = mVH.frame_user_credit_card.findViewById(R.id.label_section_header);
        mVH.mUserCardVH.label_user_card_message = mVH.frame_user_credit_card.findViewById(R.id.label_user_card_message);
        mVH.mUserCardVH.label_user_card_number = mVH.frame_user_credit_card.findViewById(R.id.label_user_card_number);
        mVH.mUserCardVH.hld_btn_user_card_confirm = mVH.frame_user_credit_card.findViewById(R.id.hld_btn_user_card_confirm);
        mVH.mUserCardVH.btn_user_card_confirm = mVH.frame_user_credit_card.findViewById(R.id.btn_user_card_confirm);

        mVH.mPlanUpgradeInfoVH.hld_section_header = mVH.frame_upgrade_plan_summary.findViewById(R.id.hld_section_header);
        mVH.mPlanUpgradeInfoVH.label_section_header = mVH.frame_upgrade_plan_summary.findViewById(R.id.label_section_header);
        mVH.mPlanUpgradeInfoVH.hld_header_message = mVH.frame_upgrade_plan_summary.findViewById(R.id.hld_header_message);
        mVH.mPlanUpgradeInfoVH.header_message = mVH.frame_upgrade_plan_summary.findViewById(R.id.header_message);
        mVH.mPlanUpgradeInfoVH.label_amount = mVH.frame_upgrade_plan_summary.findViewById(R.id.label_amount);

        mVH.mFormStripeVH.hld_lbl_pay_by_credit_card = mVH.frame_payment_credit_card.findViewById(R.id.hld_lbl_pay_by_credit_card);
        mVH.mFormStripeVH.label_pay_by_credit_card = mVH.frame_payment_credit_card.findViewById(R.id.label_pay_by_credit_card);
        mVH.mFormStripeVH.hld_form_stripe = mVH.frame_payment_credit_card.findViewById(R.id.hld_form_stripe);
        mVH.mFormStripeVH.form_loader = mVH.frame_payment_credit_card.findViewById(R.id.form_loader);
        mVH.mFormStripeVH.form_alert_message = mVH.frame_payment_credit_card.findViewById(R.id.form_alert_message);
        mVH.mFormStripeVH.hld_btn_stripe_pay = mVH.frame_payment_credit_card.findViewById(R.id.hld_btn_stripe_pay);
        mVH.mFormStripeVH.btn_stripe_pay = mVH.frame_payment_credit_card.findViewById(R.id.btn_stripe_pay);
        // The card input widget is bound only when the Stripe bridge reports it is available.
        // Otherwise the card form is hidden and the holder's input field stays unset, which is why
        // the pay handler and createStripeCardToken both re-check isAvailable before touching it.
        if(mVtnPaymentBridgeStripe.isAvailable()) {
            mVH.mFormStripeVH.vtn_stripe_cardInputWidget = mRootView.findViewById(R.id.vtn_stripe_cardInputWidget);
            mVH.mFormStripeVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(false);
        } else {
            mVH.mFormStripeVH.hld_form_stripe.setVisibility(View.GONE);
        }

        mVH.mAuthCalloutVH.hld_btn_auth_callout = mVH.frame_auth_block.findViewById(R.id.hld_btn_auth_callout);
        mVH.mAuthCalloutVH.btn_auth_callout = mVH.frame_auth_block.findViewById(R.id.btn_auth_callout);

        mVH.hld_btn_free_coupon_pay = mRootView.findViewById(R.id.hld_btn_free_coupon_pay);
        mVH.btn_free_coupon_pay  = mRootView.findViewById(R.id.btn_free_coupon_pay);

        // Each form manager is an anonymous subclass whose hooks forward into this fragment. The
        // execute hook is where the network request is issued, and the processOn hook receives the
        // outcome the manager passes back.
        mVtnFormManagerMobileVerify = new VtnFormManagerMobileVerify(mContext, mVH) {

            @Override
            public void executeMobileVerify() {
                onVtnExecuteMobileVerify();
            }

            @Override
            protected void processOnMobileVerified() {
                onVtnMobileVerified();
            }
        };

        mVtnFormManagerOtpVerify = new VtnFormManagerOtpVerify(mContext, mVH) {

            @Override
            protected void executeOtpVerify() {
                onVtnExecuteOtpVerify();
            }

            @Override
            protected void processOnOtpVerified() {
                onVtnOtpVerified();
            }
        };

        mVtnFormManagerMobileWebVerify = new VtnFormManagerMobileWebVerify(mContext, mVH) {

            @Override
            public void executeMobileVerify() {
                onVtnExecuteMobileWebVerify();
            }

            @Override
            protected void processOnMobileVerified(VtnPageData vtnPageData) {
                onVtnMobileWebVerified(vtnPageData);
            }
        };

        mVtnFormManagerCoupon = new VtnFormManagerCoupon(mContext, mVH) {

            // The coupon-priced plan and the bill line are cleared before the request, so a failed
            // or slow apply never leaves the previous coupon's price on screen.
            @Override
            protected void executeCouponApply() {
                preVtnExecuteCouponApply();
                onVtnExecuteCouponApply();
            }

            @Override
            protected void processOnCouponApplied(VtnCouponPageData vtnCouponPageData) {
                onVtnCouponApplied(vtnCouponPageData);
            }
        };

        // The view manager reports plan and payment-mode selection through this hook. The hook
        // leads to onVtnActivePlanChanged, the only place mActivePlan and mActivePaymentMode are
        // assigned.
        mVtnPaymentV2ViewManager = new VtnPaymentV2ViewManager(mContext, mVH, mVtnCheckoutPaymentWidget) {

            @Override
            protected void onActivePlanChanged(VtnNodePlan vtnNodePlan, VtnNodePaymentMode vtnNodePaymentMode) {
                onVtnActivePlanChanged(vtnNodePlan, vtnNodePaymentMode);
            }
        };
        // These calls run only after every manager exists. If the view manager reports a selection
        // during them, onVtnActivePlanChanged already finds the coupon manager created.
        mVtnPaymentV2ViewManager.updateConsentText();
        mVtnPaymentV2ViewManager.updateLabels();
        mVtnPaymentV2ViewManager.checkAndUpdateUserCard();
        mVtnPaymentV2ViewManager.renderPaymentMode();
        mVtnPaymentV2ViewManager.checkAndUpdateUIOnAuthState();

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {

    }

    /**
     * Every button gets the same pairing: a click listener from VtnUtils.getDummyOnClickListener,
     * and a touch listener wrapped by VtnUtils.getTouchUpListener that holds the real action. Each
     * inner handler returns false. The buttons must already be bound by setupVtnLayout, which is
     * why it calls this method last.
     */
    private void setupVtnListeners() {

        if(mRootView == null) {
            return;
        }

        if(mContext==null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        mVH.mFormMobileVH.btn_verify_mobile.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormMobileVH.btn_verify_mobile.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Validation runs first; an invalid form sends no request.
                if(mVtnFormManagerMobileVerify.isValidFormFields()) {
                    mVtnFormManagerMobileVerify.triggerMobileVerify();
                }
                return false;
            }
        }));

        mVH.mFormOtpVH.resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.resend_otp.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Resend reuses the mobile form. It validates the number still held in the hidden
                // mobile input, sends a new OTP through the same path as the first send, and shows
                // the sent message without waiting for the response.
                if(mVtnFormManagerMobileVerify.isValidFormFields()) {
                    mVtnFormManagerMobileVerify.triggerMobileVerify();
                    mVtnFormManagerOtpVerify.showOtpSentMessage();
                }
                return false;
            }
        }));

        mVH.mFormOtpVH.btn_verify_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_verify_otp.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnFormManagerOtpVerify.isValidFormFields()) {
                    mVtnFormManagerOtpVerify.triggerOtpVerify();
                }
                return false;
            }
        }));

        mVH.mFormMobileWebVH.btn_verify_mobile_web.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormMobileWebVH.btn_verify_mobile_web.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnFormManagerMobileWebVerify.isValidFormFields()) {
                    mVtnFormManagerMobileWebVerify.triggerMobileVerify();
                }
                return false;
            }
        }));

        mVH.mFormStripeVH.btn_stripe_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormStripeVH.btn_stripe_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Paying with a new card needs both an available Stripe bridge and the consent
                // checkbox. An unchecked box only shows a toast and sends nothing.
                if(mVtnPaymentBridgeStripe.isAvailable()) {
                    if(!mVH.consent_checkbox.isChecked()) {
                        String errMsg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        createStripeCardToken();
                    }
                }
                return false;
            }
        }));

        mVH.mFormCouponVH.btn_coupon.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormCouponVH.btn_coupon.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnFormManagerCoupon.isValidFormFields()) {
                    mVtnFormManagerCoupon.triggerCouponApply();
                }
                return false;
            }
        }));

        mVH.mUserCardVH.btn_user_card_confirm.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mUserCardVH.btn_user_card_confirm.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Paying with the stored card goes straight to the payment request without a card
                // token, so the consent checkbox is its only check in the app.
                if(!mVH.consent_checkbox.isChecked()) {
                    String errMsg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    buildAndTriggerExistingUserCardPaymentByStripe();
                }
                return false;
            }
        }));

        mVH.mAuthCalloutVH.btn_auth_callout.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mAuthCalloutVH.btn_auth_callout.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The login URL comes from the checkout widget, so the button does nothing once
                // the widget is gone.
                if(mVtnCheckoutPaymentWidget == null) {
                    return false;
                }

                if(mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getLoginURL(), null);
                }
                return false;
            }
        }));

        mVH.btn_free_coupon_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_free_coupon_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A free coupon payment involves no card. It still requires consent, then posts
                // the plan and coupon id to the same endpoint the card payments use.
                if(!mVH.consent_checkbox.isChecked()) {
                    String errMsg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    triggerFreeCouponPayment();
                }
                return false;
            }
        }));
    }

    /**
     * An applied coupon was priced for the previous plan, so switching plan or mode drops both
     * coupon fields and clears the coupon form, bill line and upgrade info. It then asks for fresh
     * upgrade details. Example: apply a coupon on plan A, pick plan B, and the next card payment
     * sends an empty coupon id.
     */
    private void onVtnActivePlanChanged(VtnNodePlan vtnNodePlan, VtnNodePaymentMode vtnNodePaymentMode) {
        mActivePlan = vtnNodePlan;
        mActivePaymentMode = vtnNodePaymentMode;

        mActiveVtnNodeCouponData = null;
        mActiveCouponVtnNodePaymentPlan = null;

        if(mVtnFormManagerCoupon != null) {
            mVtnFormManagerCoupon.clearCoupon();
        }
        if(mVtnPaymentV2ViewManager != null) {
            mVtnPaymentV2ViewManager.updateBillLineItem(null);
        }

        if(mVtnPaymentV2ViewManager != null) {
            mVtnPaymentV2ViewManager.clearPlanUpgradeInfo();
        }
        checkAndProcessForPlanUpgradeDetails();
    }

    private void preVtnExecuteCouponApply() {
        mActiveCouponVtnNodePaymentPlan = null;
        if(mVtnPaymentV2ViewManager != null) {
            mVtnPaymentV2ViewManager.updateBillLineItem(null);
        }
    }

    /**
     * Sends the normalized coupon text with the active plan's id to the widget's coupon apply URL.
     * An active plan is required because plan_id is part of the request. While there is no
     * network, and after a request error, it re-runs itself every 4000 ms until it gets through or
     * the context is cleared.
     */
    private void onVtnExecuteCouponApply() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mVtnFormManagerCoupon == null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        final String plan_id = mActivePlan.getPlanId();
        final String coupon = VtnUtils.normalizeText(mVH.mFormCouponVH.input_coupon_code.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    onVtnExecuteCouponApply();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl applyURL = mVtnCheckoutPaymentWidget.getCoupon().getApplyURL();

        // Any retry still queued, from this flow or another, is dropped now that a live request is
        // going out.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiApplyCoupon vtnApiApplyCoupon = new VtnApiApplyCoupon(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                // The response goes to the coupon manager, whose processOnCouponApplied hook is
                // wired to onVtnCouponApplied.
                if (mVtnFormManagerCoupon == null) {
                    return;
                }
                mVtnFormManagerCoupon.handleOnCouponApplyResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        onVtnExecuteCouponApply();
                    }
                }, 4000);
            }
        };
        vtnApiApplyCoupon.setUrlParams(applyURL.getUrlParams());
        vtnApiApplyCoupon.set_coupon(coupon);
        vtnApiApplyCoupon.set_plan_id(plan_id);
        vtnApiApplyCoupon.fetch(applyURL.getDataURL());
    }

    /**
     * Stores what the coupon page returned. Coupon data supplies the Stripe coupon id for later
     * payment and upgrade requests and lets the view manager react to a free coupon. A returned
     * plan replaces the bill line with its coupon price. Upgrade info is then cleared and fetched
     * again, because the upgrade request includes the coupon id.
     */
    private void onVtnCouponApplied(VtnCouponPageData vtnCouponPageData) {

        if(vtnCouponPageData.hasCouponData()) {
            mActiveVtnNodeCouponData = vtnCouponPageData.getCouponData();

            if(mVtnPaymentV2ViewManager != null) {
                mVtnPaymentV2ViewManager.checkOnFreeCouponApplied(mActiveVtnNodeCouponData);
            }
        }

        if(vtnCouponPageData.hasPlan()) {
            mActiveCouponVtnNodePaymentPlan = vtnCouponPageData.getPlan();

            if(mVtnPaymentV2ViewManager != null) {
                mVtnPaymentV2ViewManager.updateBillLineItem(mActiveCouponVtnNodePaymentPlan);
            }
        }

        if(mVtnPaymentV2ViewManager != null) {
            mVtnPaymentV2ViewManager.clearPlanUpgradeInfo();
        }
        checkAndProcessForPlanUpgradeDetails();
    }

    /**
     * Requests an OTP for a phone built as the payment mode's prefix plus the normalized input,
     * with no separator: prefix "+99" and input "12345" give "+9912345". It needs both a plan and
     * a mode because the send URL comes from that mode's mobile gateway. Offline or on error it
     * retries itself every 4000 ms.
     */
    private void onVtnExecuteMobileVerify() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mVtnFormManagerMobileVerify == null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        if(mActivePaymentMode==null) {
            return;
        }

        final String plan_id = mActivePlan.getPlanId();
        final String phone = mActivePaymentMode.getPhoneNumberPrefix()+VtnUtils.normalizeText(mVH.mFormMobileVH.input_mobile_number.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    onVtnExecuteMobileVerify();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl sendOtpURL = mActivePaymentMode.getMobilePaymentGateway().getSendOtpURL();

        mHandler.removeCallbacksAndMessages(null);

        VtnApiSendOoredooOtp vtnApiSendOoredooOtp = new VtnApiSendOoredooOtp(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                if (mVtnFormManagerMobileVerify == null) {
                    return;
                }
                mVtnFormManagerMobileVerify.handleOnMobileVerifyResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        onVtnExecuteMobileVerify();
                    }
                }, 4000);
            }
        };
        vtnApiSendOoredooOtp.setUrlParams_2(sendOtpURL.getUrlParams());
        vtnApiSendOoredooOtp.set_phone(phone);
        vtnApiSendOoredooOtp.set_plan_id(plan_id);
        vtnApiSendOoredooOtp.fetch(sendOtpURL.getDataURL());
    }

    /**
     * Swaps the number form for the OTP form. The number input keeps its text, and both the OTP
     * confirm and the resend read it again.
     */
    private void onVtnMobileVerified() {
        mVH.mFormMobileVH.hld_form_mobile.setVisibility(View.GONE);
        mVH.mFormOtpVH.hld_form_otp.setVisibility(View.VISIBLE);
    }

    /**
     * Confirms the OTP by sending it with the plan id, the checkout widget's video id and a phone
     * rebuilt from the now hidden mobile input. That input must therefore still hold the number
     * used for the send. The target is the mode's confirm URL, and it retries every 4000 ms
     * offline or on error.
     */
    private void onVtnExecuteOtpVerify() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mVtnFormManagerOtpVerify == null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        if(mActivePaymentMode==null) {
            return;
        }

        final String plan_id = mActivePlan.getPlanId();
        final String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        final String phone = mActivePaymentMode.getPhoneNumberPrefix()+VtnUtils.normalizeText(mVH.mFormMobileVH.input_mobile_number.getText().toString());
        final String otp = VtnUtils.normalizeText(mVH.mFormOtpVH.input_otp.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    onVtnExecuteOtpVerify();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl confirmOtpURL = mActivePaymentMode.getMobilePaymentGateway().getConfirmOtpURL();

        mHandler.removeCallbacksAndMessages(null);

        VtnApiConfirmOoredooOtp vtnApiConfirmOoredooOtp = new VtnApiConfirmOoredooOtp(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                if (mVtnFormManagerOtpVerify == null) {
                    return;
                }
                mVtnFormManagerOtpVerify.handleOnOtpVerifyResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        onVtnExecuteOtpVerify();
                    }
                }, 4000);
            }
        };
        vtnApiConfirmOoredooOtp.setUrlParams_2(confirmOtpURL.getUrlParams());
        vtnApiConfirmOoredooOtp.set_phone(phone);
        vtnApiConfirmOoredooOtp.set_otp(otp);
        vtnApiConfirmOoredooOtp.set_plan_id(plan_id);
        vtnApiConfirmOoredooOtp.set_video_id(video_id);
        vtnApiConfirmOoredooOtp.fetch(confirmOtpURL.getDataURL());
    }

    /**
     * A confirmed OTP is treated as a completed payment. All mobile forms are hidden, the loader
     * stays up, VtnActivityManager.reqInvalidateActivityStack is called, and the host navigates to
     * the success URL.
     */
    private void onVtnOtpVerified() {
        mVH.mFormMobileVH.hld_form_mobile.setVisibility(View.GONE);
        mVH.mFormOtpVH.hld_form_otp.setVisibility(View.GONE);
        mVH.frame_payment_mobile.setVisibility(View.GONE);
        mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

        VtnActivityManager.reqInvalidateActivityStack();
        proceedWithSuccessURL();
    }

    /**
     * Starts the mobile-web payment by posting phone, plan id and video id to the mode's
     * mobile-web action URL. A response the form manager passes on reaches onVtnMobileWebVerified
     * as page data, with the same offline and error retry as the other flows.
     */
    private void onVtnExecuteMobileWebVerify() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mVtnFormManagerMobileWebVerify == null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        if(mActivePaymentMode==null) {
            return;
        }

        final String plan_id = mActivePlan.getPlanId();
        final String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        final String phone = mActivePaymentMode.getPhoneNumberPrefix()+VtnUtils.normalizeText(mVH.mFormMobileWebVH.input_web_mobile_number.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    onVtnExecuteMobileWebVerify();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl actionURL = mActivePaymentMode.getMobileWebPaymentGateway().getActionURL();

        mHandler.removeCallbacksAndMessages(null);

        VtnApiDuTelecomPayment vtnApiDuTelecomPayment = new VtnApiDuTelecomPayment(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                if (mVtnFormManagerMobileWebVerify == null) {
                    return;
                }
                mVtnFormManagerMobileWebVerify.handleOnMobileVerifyResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        onVtnExecuteMobileWebVerify();
                    }
                }, 4000);
            }
        };
        vtnApiDuTelecomPayment.setUrlParams_2(actionURL.getUrlParams());
        vtnApiDuTelecomPayment.set_phone(phone);
        vtnApiDuTelecomPayment.set_plan_id(plan_id);
        vtnApiDuTelecomPayment.set_video_id(video_id);
        vtnApiDuTelecomPayment.fetch(actionURL.getDataURL());
    }

    /**
     * Takes the telecom widget of the named type out of the response page and hands it on, so its
     * action URL can be opened as the consent page.
     */
    private void onVtnMobileWebVerified(VtnPageData vtnPageData) {
        JSONObject vtnWidgetData = VtnUtilPageData.getWidgetJsonObjOfType(vtnPageData, "DuTelecomWidget");
        VtnDuTelecomWidget vtnDuTelecomWidget = new VtnDuTelecomWidget(vtnWidgetData);
        processMobileWebTelecomWebpage(vtnDuTelecomWidget);
    }

    /**
     * These three setters only toggle their flow's submit button; input fields stay editable. Each
     * returns early when no holder was ever built.
     */
    private void setStripeFormFieldsEnabledState(boolean enable) {
        if(mVH == null) {
            return;
        }

        mVH.mFormStripeVH.btn_stripe_pay.setEnabled(enable);
    }

    private void setUserExistingCardFormFieldsEnabledState(boolean enable) {
        if(mVH == null) {
            return;
        }

        mVH.mUserCardVH.btn_user_card_confirm.setEnabled(enable);
    }

    private void setFreeCouponPayEnabledState(boolean enable) {
        if(mVH == null) {
            return;
        }

        mVH.btn_free_coupon_pay.setEnabled(enable);
    }

    /**
     * Turns the card typed into the Stripe widget into a token and hands its id to
     * triggerStripeCardToken. getCardParams returns null for an incomplete or invalid card;
     * nothing happens then and the button stays enabled. A Stripe client is built from the
     * widget's publishable key on each attempt. A tokenizing error restores the button and loader
     * and toasts the message, with no automatic retry.
     */
    private void createStripeCardToken() {

        if (mVtnPaymentBridgeStripe == null) {
            return;
        }
        if (!mVtnPaymentBridgeStripe.isAvailable()) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        CardParams card = mVH.mFormStripeVH.vtn_stripe_cardInputWidget.getCardParams();
        if(card == null) {
            return;
        }

        setStripeFormFieldsEnabledState(false);
        mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

        mStripe = new Stripe(mContext, mVtnCheckoutPaymentWidget.getStripe().getPublishableKey());
        mStripe.createCardToken(card, new ApiResultCallback<Token>() {

                    public void onSuccess(Token token) {
                        // The trace records only the token type, never its id.
                        String result = "";
                        if (token != null) {
                            result += " , " + token.getType();
                        }
                        VtnLog.trace("onSuccess: " + result);

                        VtnStripeParamHolder vtnStripeParamHolder = new VtnStripeParamHolder();
                        if (token != null) {
                            vtnStripeParamHolder.token = token.getId();
                        }
                        triggerStripeCardToken(vtnStripeParamHolder);
                    }

                    public void onError(Exception error) {
                        VtnLog.trace("onError: " + error.getMessage());

                        setStripeFormFieldsEnabledState(true);
                        mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);

                        String errMsg = error.getMessage();
                        if (mContext != null) {
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * The stored-card path builds a holder without setting a token, so the request carries plan,
     * video, email and coupon id plus whatever the holder's token field holds by default. Only the
     * stored-card button is disabled here.
     */
    private void buildAndTriggerExistingUserCardPaymentByStripe() {
        setUserExistingCardFormFieldsEnabledState(false);
        VtnStripeParamHolder vtnStripeParamHolder = new VtnStripeParamHolder();
        triggerStripeCardToken(vtnStripeParamHolder);
    }

    /**
     * Stores the holder where sendStripeCardToken and its retries read it. With no active plan
     * there is nothing to charge, so the loader is hidden and no request is made.
     */
    private void triggerStripeCardToken(VtnStripeParamHolder vtnStripeParamHolder) {

        if(vtnStripeParamHolder==null) {
            return;
        }

        mVtnStripeParamHolder = vtnStripeParamHolder;

        if(mActivePlan==null) {
            mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
            return;
        }

        mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

        sendStripeCardToken();
    }

    /**
     * Posts the active plan, the widget's video id, the stored token, an email and the applied
     * coupon's Stripe id (an empty string when no coupon is applied). It re-runs itself every 4000
     * ms offline or on error, reusing the same stored holder.
     */
    private void sendStripeCardToken() {
        if(getActivity()==null) {
            return;
        }

        if(mContext==null) {
            return;
        }

        if(mVtnStripeParamHolder==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget==null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        String plan_id = mActivePlan.getPlanId();
        String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String coupon_id = (mActiveVtnNodeCouponData == null) ? "" : mActiveVtnNodeCouponData.getStripeCouponId();
        String email = mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String action_url = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getDataURL();
        HashMap<String, String> url_params = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getUrlParams();

        // When the widget reports card details available, the email, the URL and its params are
        // all replaced together. The URL and params therefore always come from the same node:
        // either the Stripe action URL or the upgrade subscription URL.
        if(mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            email = mVtnCheckoutPaymentWidget.getUser().getUserEmail();
            action_url = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
            url_params = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getUrlParams();
        }

        VtnLog.trace("plan_id: " + plan_id);
        VtnLog.trace("video_id: " + video_id);
        VtnLog.trace("coupon_id: " + coupon_id);
        VtnLog.trace("email: " + email);
        // Only whether a token is present is logged, so its value stays out of the trace.
        VtnLog.trace("token present: " + (mVtnStripeParamHolder.token != null));

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    sendStripeCardToken();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        VtnApiStripePayment vtnApiStripePayment = new VtnApiStripePayment(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                handleOnStripePaymentResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        sendStripeCardToken();
                    }
                }, 4000);
            }
        };
        vtnApiStripePayment.setUrlParams(url_params);
        vtnApiStripePayment.set_plan_id(plan_id);
        vtnApiStripePayment.set_video_id(video_id);
        vtnApiStripePayment.set_stripeToken(mVtnStripeParamHolder.token);
        vtnApiStripePayment.set_stripeEmail(email);
        vtnApiStripePayment.set_stripe_coupon_id(coupon_id);
        vtnApiStripePayment.fetch(action_url);
    }

    /**
     * Sends the same request as sendStripeCardToken, with the same endpoint choice, but sets no
     * token. Because the retry re-runs this whole method, each retry disables the free-coupon
     * button and shows the loader again, which changes nothing when they are already in that
     * state.
     */
    private void triggerFreeCouponPayment() {

        if(getActivity() == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget==null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        setFreeCouponPayEnabledState(false);
        mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

        String plan_id = mActivePlan.getPlanId();
        String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String coupon_id = (mActiveVtnNodeCouponData == null) ? "" : mActiveVtnNodeCouponData.getStripeCouponId();
        String email = mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String action_url = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getDataURL();
        HashMap<String, String> url_params = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getUrlParams();

        if(mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            email = mVtnCheckoutPaymentWidget.getUser().getUserEmail();
            action_url = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
            url_params = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getUrlParams();
        }

        VtnLog.trace("plan_id: " + plan_id);
        VtnLog.trace("video_id: " + video_id);
        VtnLog.trace("coupon_id: " + coupon_id);
        VtnLog.trace("email: " + email);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    triggerFreeCouponPayment();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        VtnApiStripePayment vtnApiStripePayment = new VtnApiStripePayment(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                handleOnStripePaymentResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        triggerFreeCouponPayment();
                    }
                }, 4000);
            }
        };
        vtnApiStripePayment.setUrlParams(url_params);
        vtnApiStripePayment.set_plan_id(plan_id);
        vtnApiStripePayment.set_video_id(video_id);
        vtnApiStripePayment.set_stripeEmail(email);
        vtnApiStripePayment.set_stripe_coupon_id(coupon_id);
        vtnApiStripePayment.fetch(action_url);
    }

    /**
     * Shared by the new-card, stored-card and free-coupon paths. On an error page it re-enables
     * all three submit buttons, since it cannot tell which one started the request, hides the
     * loader and toasts the server's message. On success the loader stays up while the host
     * navigates away. A missing response object, or a page that is neither error nor success,
     * changes nothing.
     */
    private void handleOnStripePaymentResponse(JSONObject response) {
        if(response==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget==null) {
            return;
        }

        if(mVtnPaymentV2ViewManager==null) {
            return;
        }

        VtnLog.trace("" + response);
        JSONObject vtnJsonObjectPageResponse = response.optJSONObject("response");
        if(vtnJsonObjectPageResponse == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(vtnJsonObjectPageResponse);
        if(vtnPageData.isErrorResponse()) {

            setStripeFormFieldsEnabledState(true);
            setUserExistingCardFormFieldsEnabledState(true);
            setFreeCouponPayEnabledState(true);

            mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);

            String errMsg = vtnPageData.getMessage();
            if(mContext != null) {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }

        } else if(vtnPageData.isSuccessResponse()) {

            mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        }
    }

    /**
     * Opens the consent page from the widget's action URL: through the app router when the URL has
     * a route, otherwise as an ACTION_VIEW intent on the raw URL. An empty URL aborts before the
     * loader is shown. The loader is hidden again when no intent could be built or no activity can
     * handle it.
     */
    private void processMobileWebTelecomWebpage(VtnDuTelecomWidget vtnDuTelecomWidget) {

        String consent_url = vtnDuTelecomWidget.getActionURL().getNavURL();
        if(consent_url == null || VtnUtils.isEmptyStr(consent_url)) {
            return;
        }

        VtnLog.trace("DU consent Url: " + consent_url);

        mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

        Intent telecomAppIntent = null;
        if(vtnDuTelecomWidget.getActionURL().hasRoute()) {
            telecomAppIntent = VtnRouter.getActivityIntentForRouteNavUrl(getActivity(), vtnDuTelecomWidget.getActionURL(), null);
        } else {
            telecomAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(consent_url));
        }

        // the payment status is checked in onActivityResult once the consent page returns
        try {
            if(telecomAppIntent!=null) {
                // Request code 1001 must match the check in onActivityResult, which is what starts
                // the status check.
                startActivityForResult(telecomAppIntent, 1001);
            } else {
                mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        VtnLog.trace("telecom: onActivityResult: "+requestCode);

        // Only the request code is checked. The status call runs whatever the resultCode, so
        // leaving the consent page by any means leads to a status request.
        if(1001 == requestCode) {
            checkForMobileWebTelecomStatus();
        }
    }

    /**
     * Asks the mobile-web gateway's status URL whether the payment went through, sending the same
     * phone, plan id and video id as the original request. The loader is shown first and stays up
     * through the offline and error retries, which come 4000 ms apart.
     */
    private void checkForMobileWebTelecomStatus() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        if(mActivePaymentMode==null) {
            return;
        }

        if(mVtnPaymentV2ViewManager != null) {
            mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);
        }

        final String plan_id = mActivePlan.getPlanId();
        final String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        final String phone = mActivePaymentMode.getPhoneNumberPrefix()+VtnUtils.normalizeText(mVH.mFormMobileWebVH.input_web_mobile_number.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext==null) {
                        return;
                    }

                    checkForMobileWebTelecomStatus();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl paymentStatusUrl = mActivePaymentMode.getMobileWebPaymentGateway().getPaymentStatusUrl();

        mHandler.removeCallbacksAndMessages(null);

        VtnApiDuTelecomPaymentStatus vtnApiDuTelecomPaymentStatus = new VtnApiDuTelecomPaymentStatus(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                handleOnDuTelecomPaymentStatusResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext==null) {
                            return;
                        }

                        checkForMobileWebTelecomStatus();
                    }
                }, 4000);
            }
        };
        vtnApiDuTelecomPaymentStatus.setUrlParams_2(paymentStatusUrl.getUrlParams());
        vtnApiDuTelecomPaymentStatus.set_phone(phone);
        vtnApiDuTelecomPaymentStatus.set_plan_id(plan_id);
        vtnApiDuTelecomPaymentStatus.set_video_id(video_id);
        vtnApiDuTelecomPaymentStatus.fetch(paymentStatusUrl.getDataURL());
    }

    /**
     * Needs the nav handler because its success branch navigates. An error page re-enables the
     * mobile-web form, hides the loader and shows the server message. Success keeps the loader up
     * and proceeds to the success URL.
     */
    private void handleOnDuTelecomPaymentStatusResponse(JSONObject response) {
        if(response==null) {
            return;
        }

        if(mVtnPaymentV2ViewManager==null) {
            return;
        }

        if(mVtnNavUrlHandler==null) {
            return;
        }

        JSONObject vtnJsonObjectPageResponse = response.optJSONObject("response");
        if(vtnJsonObjectPageResponse == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(vtnJsonObjectPageResponse);
        if(vtnPageData.isErrorResponse()) {

            if(mVtnFormManagerMobileWebVerify != null) {
                mVtnFormManagerMobileWebVerify.setFormFieldsEnabledState(true);
            }

            mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);

            String errMsg = vtnPageData.getMessage();
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();

        } else if(vtnPageData.isSuccessResponse()) {

            mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        }
    }

    /**
     * Navigates to the widget's success URL with plan_id and video_id added to its params. plan_id
     * falls back to the widget's own plan when no plan is active, while video_id always comes from
     * the widget's plan. Example: widget plan "p1" and active plan "p2" send plan_id "p2".
     */
    private void proceedWithSuccessURL() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mVtnNavUrlHandler==null) {
            return;
        }

        VtnNodePaymentPlan vtnNodePaymentPlan = mVtnCheckoutPaymentWidget.getPlan();
        String plan_id = vtnNodePaymentPlan.getPlanId();

        if(mActivePlan != null) {
            plan_id = mActivePlan.getPlanId();
        }

        Map<String, String> url_params = mVtnCheckoutPaymentWidget.getSuccessURL().getUrlParams();
        url_params.put("plan_id", plan_id);
        url_params.put("video_id", vtnNodePaymentPlan.getVideoId());

        mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getSuccessURL(), url_params);
    }

    /**
     * Upgrade quotes are fetched only for the "card_payment" mode, so other modes skip the
     * request. It is called after every plan change and after every coupon apply.
     */
    private void checkAndProcessForPlanUpgradeDetails() {
        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mActivePlan == null) {
            return;
        }

        if(mActivePaymentMode == null) {
            return;
        }

        if("card_payment".equals(mActivePaymentMode.getType())) {
            fetchUpgradeStripeSubscriptionDetails();
        }
    }

    /**
     * Requests the upgrade quote for the active plan, with the applied coupon's Stripe id or an
     * empty string, from the Stripe node's upgrade details URL. It retries every 4000 ms offline
     * or on error. Because it clears the shared handler, starting it cancels any other flow's
     * pending retry.
     */
    private void fetchUpgradeStripeSubscriptionDetails() {

        if(getActivity()==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        if(mActivePaymentMode==null) {
            return;
        }

        final String plan_id = mActivePlan.getPlanId();
        final String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        final String coupon = (mActiveVtnNodeCouponData == null) ? "" : mActiveVtnNodeCouponData.getStripeCouponId();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mContext == null) {
                        return;
                    }

                    fetchUpgradeStripeSubscriptionDetails();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl upgradePlanDetailsURL = mVtnCheckoutPaymentWidget.getStripe().upgradePlanDetailsURL();

        mHandler.removeCallbacksAndMessages(null);

        VtnApiGetUpgradeSubscriptionDetails vtnApiGetUpgradeSubscriptionDetails = new VtnApiGetUpgradeSubscriptionDetails(getActivity()) {

            @Override
            protected void onResult(JSONObject response) {
                handleOnUpgradeStripeSubscriptionDetailsResponse(response);
            }

            @Override
            protected void onError() {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        fetchUpgradeStripeSubscriptionDetails();
                    }
                }, 4000);
            }
        };
        vtnApiGetUpgradeSubscriptionDetails.setUrlParams(upgradePlanDetailsURL.getUrlParams());
        vtnApiGetUpgradeSubscriptionDetails.set_plan_id(plan_id);
        vtnApiGetUpgradeSubscriptionDetails.set_video_id(video_id);
        vtnApiGetUpgradeSubscriptionDetails.set_stripe_coupon_id(coupon);
        vtnApiGetUpgradeSubscriptionDetails.fetch(upgradePlanDetailsURL.getDataURL());
    }

    /**
     * Ignores responses without a valid UpgradeSubscriptionWidget and drops quotes for a plan that
     * is no longer active. Example: the user picks plan A, then plan B before A's quote returns;
     * A's response carries plan id A, fails the equality check and is only logged.
     */
    private void handleOnUpgradeStripeSubscriptionDetailsResponse(JSONObject response) {
        if(response==null) {
            return;
        }

        if(mVtnPaymentV2ViewManager==null) {
            return;
        }

        if(mVtnCheckoutPaymentWidget==null) {
            return;
        }

        if(mActivePlan==null) {
            return;
        }

        if(mActivePaymentMode==null) {
            return;
        }

        VtnLog.logger(""+response);

        JSONObject vtnJsonObjectPageResponse = response.optJSONObject("response");
        if(vtnJsonObjectPageResponse == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(vtnJsonObjectPageResponse);
        JSONObject vtnWidgetData = VtnUtilPageData.getWidgetJsonObjOfType(vtnPageData, "UpgradeSubscriptionWidget");
        VtnLog.logger(""+vtnWidgetData);
        if(VtnUtilWidget.isValidWidget(vtnWidgetData)) {
            VtnUpgradeSubscriptionWidget vtnUpgradeSubscriptionWidget = new VtnUpgradeSubscriptionWidget(vtnWidgetData);
            if(mVtnPaymentV2ViewManager != null) {
                if(mActivePlan.getPlanId().equals(vtnUpgradeSubscriptionWidget.getPlanId())) {
                    mVtnPaymentV2ViewManager.updatePlanUpgradeInfo(vtnUpgradeSubscriptionWidget);
                } else {
                    VtnLog.trace("SKIPPED INVALID PLAN UPGRADE DETAILS: "+vtnUpgradeSubscriptionWidget.getPlanId());
                }
            }
        }
    }
}
