/*
 * Runs the checkout screen for a single plan, using a payment widget that the host supplies as
 * JSON, and sends the payment through whichever gateway bridges report themselves available: a
 * Checkout.com card form or saved card, a Stripe card token, a Paytm transaction, a RazorPay order
 * or subscription, or a DigiStore24 web redirect. onAttach picks up the host's callback
 * interfaces. onCreateView then calls setupVtnLayout, which parses the widget, binds the views,
 * renders the plan, wires the buttons and fills the payment-mode chooser. Each gateway follows the
 * same chain: a server create call, then the gateway SDK or an external activity, then a server
 * status check, and finally reqInvalidateActivityStack and proceedWithSuccessURL. All network
 * retries share one Handler and re-run the same method after 2 or 4 seconds. Results that arrive
 * after detach are dropped through mContext null checks.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.checkout.android_sdk.PaymentForm;
import com.checkout.android_sdk.Utils.Environment;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.checkoutdotcom.VtnPaymentBridgeCheckoutDotCom;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.digistore24.VtnPaymentBridgeDigiStore24;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.paytm.VtnPaymentBridgePaytm;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.razorpay.VtnPaymentBridgeRazorPay;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.api.payment.checkoutDotCom.VtnApiCheckoutDotComPayment;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.payment.checkout.VtnNodeCheckoutCard;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.payment.razorPay.VtnNodeRazorPay;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.checkoutDotCom.VtnCheckoutRedirectionWidget;
import com.jalnelin.base.v2.model.widget.data.payment.paytm.VtnPaytmTransactionTokenWidget;
import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPayOrderWidget;
import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPaySubscriptionWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.payment.checkoutDotCom.VtnApiCheckoutPaymentStatus;
import com.jalnelin.theme.app.venus.api.payment.digistore24.VtnApiDigiStore24WebPaymentStatus;
import com.jalnelin.theme.app.venus.api.payment.paytm.VtnApiPaytmTransactionStatusCheck;
import com.jalnelin.theme.app.venus.api.payment.paytm.VtnApiPaytmTransactionTokenCreate;
import com.jalnelin.theme.app.venus.api.payment.razorPay.VtnApiRazorPaySubscriptionCreate;
import com.jalnelin.theme.app.venus.api.payment.razorPay.VtnApiRazorPayTransactionCreate;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiStripePayment;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.VtnPaymentPageCallback;
import com.jalnelin.theme.app.venus.model.payment.page.callback.digistore24.VtnDigiStore24PaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.digistore24.VtnDigiStore24PaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.paytm.VtnPaytmPaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.paytm.VtnPaytmPaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.VtnStripeParams;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment registers itself as the RazorPay, Paytm and DigiStore24 listener on the host, so
 * the host can forward gateway activity results to it.
 */
public class VtnPaymentFragment extends Fragment
        implements VtnRazorPayPaymentListener, VtnPaytmPaymentListener, VtnDigiStore24PaymentListener {

    /**
     * Used as the log tag for the "INVALID WIDGET" traces in the RazorPay and Paytm response
     * handlers.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Request code for the Checkout.com 3DS redirect activity; onActivityResult reacts only to
     * this code and then polls the payment status.
     */
    private static final int VTN_CHECKOUT_3DS_AFR_CODE = 1001;
    /**
     * Passed to Paytm's TransactionManager.startTransaction; paytm_onActivityResult only acts when
     * the host forwards this code.
     */
    private static final int VTN_PAYTM_PAYMENT_AFR_CODE = 1002;
    /**
     * Passed with the DigiStore24 redirect intent; digi_store24_onActivityResult only starts the
     * status check for this code.
     */
    private static final int VTN_DIGISTORE_AFR_CODE = 1003;

    /**
     * Set in onAttach and cleared in onDetach. Network callbacks and delayed retries test it for
     * null so they do nothing once the fragment has left its host.
     */
    protected Context mContext;
    /**
     * One Handler is shared by every retry loop in the class. Each post is preceded by
     * removeCallbacksAndMessages(null), so at most one delayed retry is pending at any time,
     * across all gateways.
     */
    private Handler mHandler = new Handler();
    private View mRootView;

    /**
     * Each host callback stays null when the attaching context does not implement that interface.
     * Methods that use one either check it for null first or assume the host provides it.
     */
    private VtnPaymentPageCallback mVtnPaymentPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * The first Payment, MultiPlanPayment or CheckoutPayment widget found by getPaymentWidget.
     * When it is null, setupVtnLayout hides the whole page and most methods return early.
     */
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;

    /**
     * A new Stripe client is created on each card-token request, using the publishable key from
     * the widget.
     */
    private Stripe mStripe;

    /**
     * These hold the server's reply from the latest RazorPay or Paytm create call. The lazy
     * getters create them, and each successful reply clears and refills them.
     */
    private VtnRazorPayPaymentProvider mVtnRazorPayPaymentProvider;
    private VtnRazorPayParams mVtnRazorPayParams;

    /**
     * The token for the latest Stripe request. It is kept so that offline and error retries of
     * sendStripeCardToken resend the same values.
     */
    private VtnStripeParams mVtnStripeParams;

    private VtnPaytmPaymentProvider mVtnPaytmPaymentProvider;
    private VtnPaytmParams mVtnPaytmParams;

    private VtnDigiStore24PaymentProvider mVtnDigiStore24PaymentProvider;

    /**
     * The gateway bridges are created in setupVtnLayout. Their isAvailable results decide which
     * forms are bound and which gateways the buttons can start.
     */
    private VtnPaymentBridgeCheckoutDotCom mVtnPaymentBridgeCheckoutDotCom;
    private VtnPaymentBridgeRazorPay mVtnPaymentBridgeRazorPay;
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    private VtnPaymentBridgePaytm mVtnPaymentBridgePaytm;
    private VtnPaymentBridgeDigiStore24 mVtnPaymentBridgeDigiStore24;

    /**
     * The view holder filled in setupVtnLayout. Most render and toggle methods return early while
     * it is null, that is, before the layout has been set up.
     */
    private VtnPaymentFragmentVH mVH;

    /**
     * Set only by onActivePlanChanged when a payment mode is chosen in the spinner. While it is
     * null, the proceed button falls back to the widget's isPaytmPaymentYN, isRazorpayPaymentYN
     * and isDigistore24PaymentYN flags.
     */
    private VtnNodePaymentMode mActivePaymentMode;
    /**
     * When set, this plan's id replaces the widget plan's id in the RazorPay create calls, the
     * Paytm token call and the success URL. Checkout.com, Stripe and the DigiStore24 status check
     * still send the widget plan's id.
     */
    private VtnNodePlan mActivePlan;
    /**
     * The last Checkout.com request, whether a new card token or a saved card. Retries of
     * sendCheckoutDotComCardToken read it back from this field.
     */
    private VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam;

    @Override
    public void onAttach(Context context) {
        // Each interface is cast separately, so a host can implement any subset of them; the ones
        // it does not implement leave their fields null.
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnPaymentPageCallback) {
            mVtnPaymentPageCallback = (VtnPaymentPageCallback) context;
        }
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
        // Registering with the gateway providers here is undone in onDetach, so the host never
        // keeps a reference to a detached fragment.
        if (context instanceof VtnRazorPayPaymentProvider) {
            mVtnRazorPayPaymentProvider = (VtnRazorPayPaymentProvider) context;
            mVtnRazorPayPaymentProvider.addVtnRazorPayPaymentListener(this);
        }
        if (context instanceof VtnPaytmPaymentProvider) {
            mVtnPaytmPaymentProvider = (VtnPaytmPaymentProvider) context;
            mVtnPaytmPaymentProvider.addVtnPaytmPaymentListener(this);
        }
        if (context instanceof VtnDigiStore24PaymentProvider) {
            mVtnDigiStore24PaymentProvider = (VtnDigiStore24PaymentProvider) context;
            mVtnDigiStore24PaymentProvider.addVtnDigiStore24PaymentListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context marks the fragment as detached for every pending network callback
        // and Handler retry that checks mContext.
        mContext = null;
        if (mVtnRazorPayPaymentProvider != null) {
            mVtnRazorPayPaymentProvider.removeVtnRazorPayPaymentListener(this);
        }
        if (mVtnPaytmPaymentProvider != null) {
            mVtnPaytmPaymentProvider.removeVtnPaytmPaymentListener(this);
        }
        if (mVtnDigiStore24PaymentProvider != null) {
            mVtnDigiStore24PaymentProvider.removeVtnDigiStore24PaymentListener(this);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any retry still queued by any flow, so no request is re-sent after the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the host's widget array in order and stops at the first object whose type is one of
     * the three payment types. If nothing matches, or the array is null, the field keeps its
     * previous value.
     */
    private void getPaymentWidget() {
        JSONArray mWidgetsJsonArr = mVtnWidgetProvider.getWidgets();
        if (mWidgetsJsonArr == null) return;

        for (int i = 0; i < mWidgetsJsonArr.length(); i++) {
            // optJSONObject returns null for entries that are not objects, and those entries are
            // skipped.
            JSONObject mWidgetJsonObj = mWidgetsJsonArr.optJSONObject(i);
            if (mWidgetJsonObj != null) {
                VtnWidget widget = new VtnWidget(mWidgetJsonObj);
                String widgetType = widget.getType();
                switch (widgetType) {
                    case "Payment":
                    case "MultiPlanPayment":
                    case "CheckoutPayment": {
                        mVtnCheckoutPaymentWidget = new VtnCheckoutPaymentWidget(mWidgetJsonObj);
                        // Returning here makes the first matching widget win. With widgets of type
                        // [Banner, Payment, CheckoutPayment], the Payment widget is the one used.
                        return;
                    }
                }
            }
        }
    }

    /*//////////////////// OnCreateView Start ////////////////////////*/
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and then bound and
        // rendered in one pass.
        mRootView = inflater.inflate(R.layout.vtn_payment_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        // Any missing view, context, widget provider or page data stops setup before the bridges
        // and view holder are created, which leaves mVH null.
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;

        // Clears any retry left over from an earlier setup of the same fragment.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) return;
        if (mVtnPageDataProvider.getPageData() == null) return;

        getPaymentWidget();
        // A page without a recognised payment widget hides the inflated root view instead of
        // showing an empty form.
        if (mVtnCheckoutPaymentWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        // The bridges are created fresh on each setup, each with the current context.
        mVtnPaymentBridgeCheckoutDotCom = new VtnPaymentBridgeCheckoutDotCom(mContext);
        mVtnPaymentBridgeRazorPay = new VtnPaymentBridgeRazorPay(mContext);
        mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
        mVtnPaymentBridgePaytm = new VtnPaymentBridgePaytm(mContext);
        mVtnPaymentBridgeDigiStore24 = new VtnPaymentBridgeDigiStore24(mContext);

        mVH = new VtnPaymentFragmentVH();
        mVH.vtn_checkout_form_hld = mRootView.findViewById(R.id.vtn_checkout_form_hld);

        if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
            // The Checkout.com form is looked up only when its bridge is available. Otherwise
            // mPaymentForm stays null, and every later use of it is guarded by the same
            // isAvailable check.
            mVH.mPaymentForm = mRootView.findViewById(R.id.vtn_dyn_checkout_card_form);
            mVH.mPaymentForm.setCvvLabel("CVV");
        }

        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.plan_name = mRootView.findViewById(R.id.plan_name);
        mVH.plan_change = mRootView.findViewById(R.id.plan_change);
        mVH.plan_duration = mRootView.findViewById(R.id.plan_duration);
        mVH.plan_free_trail = mRootView.findViewById(R.id.plan_free_trail);
        mVH.plan_currency = mRootView.findViewById(R.id.plan_currency);
        mVH.plan_price = mRootView.findViewById(R.id.plan_price);
        mVH.plan_consent_text = mRootView.findViewById(R.id.plan_consent_text);
        mVH.hld_proceed_payment = mRootView.findViewById(R.id.hld_proceed_payment);
        mVH.btn_proceed_payment = mRootView.findViewById(R.id.btn_proceed_payment);
        mVH.hld_user_credit_card = mRootView.findViewById(R.id.hld_user_credit_card);
        mVH.hld_card_number = mRootView.findViewById(R.id.hld_card_number);
        mVH.card_number = mRootView.findViewById(R.id.card_number);
        mVH.hld_confirm_payment = mRootView.findViewById(R.id.hld_confirm_payment);
        mVH.btn_confirm_payment = mRootView.findViewById(R.id.btn_confirm_payment);
        mVH.vtn_stripe_form_hld = mRootView.findViewById(R.id.vtn_stripe_form_hld);

        if (mVtnPaymentBridgeStripe.isAvailable()) {
            // The Stripe card widget is bound, with the postal-code field turned off, only when
            // Stripe is available; otherwise its holder is hidden.
            mVH.vtn_stripe_cardInputWidget = mRootView.findViewById(R.id.vtn_stripe_cardInputWidget);
            mVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(false);
        } else {
            mVH.vtn_stripe_form_hld.setVisibility(View.GONE);
        }

        mVH.hld_lbl_pay_by_credit_card = mRootView.findViewById(R.id.hld_lbl_pay_by_credit_card);
        mVH.label_pay_by_credit_card = mRootView.findViewById(R.id.label_pay_by_credit_card);
        mVH.hld_form_stripe = mRootView.findViewById(R.id.hld_form_stripe);
        mVH.form_loader = mRootView.findViewById(R.id.form_loader);
        mVH.form_alert_message = mRootView.findViewById(R.id.form_alert_message);
        mVH.hld_btn_stripe_pay = mRootView.findViewById(R.id.hld_btn_stripe_pay);
        mVH.btn_stripe_pay = mRootView.findViewById(R.id.btn_stripe_pay);
        mVH.hld_payment_gateway = mRootView.findViewById(R.id.hld_payment_gateway);
        mVH.payment_gateway = mRootView.findViewById(R.id.payment_gateway);

        // The loader starts hidden. Each gateway flow shows it again while a request is running.
        toggleLoaderVisibility(false);
        // With a card already on file, the confirm-payment section and the saved card's number are
        // shown instead of the proceed button.
        if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            mVH.hld_proceed_payment.setVisibility(View.GONE);
            mVH.hld_confirm_payment.setVisibility(View.VISIBLE);
            mVH.hld_user_credit_card.setVisibility(View.VISIBLE);
            mVH.card_number.setText(getUserCardNumberStr());
        } else {
            mVH.hld_confirm_payment.setVisibility(View.GONE);
            mVH.hld_proceed_payment.setVisibility(View.VISIBLE);
        }

        // The change-plan link is shown only for SVOD widgets.
        mVH.plan_change.setVisibility(mVtnCheckoutPaymentWidget.isSVODYN() ? View.VISIBLE : View.GONE);
        if (mVtnAppPageMetaDataProvider != null && mVtnCheckoutPaymentWidget != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnCheckoutPaymentWidget.getTitle());
        }

        // Rendering runs before the listeners are attached, and the spinner listener is attached
        // before renderPaymentGatewayModes sets the adapter and selection.
        renderVtnLayout();
        setupVtnListeners();
        renderPaymentGatewayModes();
        setupPaymentGateway();
    }

    /**
     * Only RazorPay is preloaded ahead of time; the other gateways start only when the user taps.
     */
    private void setupPaymentGateway() {
        if (mVtnPaymentBridgeRazorPay != null
                && mVtnPaymentBridgeRazorPay.isAvailable()) {
            mVtnPaymentBridgeRazorPay.preload(mContext);
        }
    }

    private void showToastMessage(String message) {
        // The toast is skipped when the fragment is detached, when there is no activity or when
        // the message is null.
        if (mContext == null) return;
        if (getActivity() == null) return;
        if (message == null) return;
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the label-and-number text, "<card number label>: <number>", for the first saved card
     * only. It returns an empty string when there is no holder, no widget, no cards or an empty
     * card number.
     */
    private String getUserCardNumberStr() {
        if (mVH == null) return "";
        if (mVtnCheckoutPaymentWidget == null) return "";

        String strCardNumber = "";

        // Only index 0 is read, so any further saved cards are never shown.
        List<VtnUserCreditCard> cardDetailsList = mVtnCheckoutPaymentWidget.getUser().getUserCardDetails();
        if (cardDetailsList != null && cardDetailsList.size() > 0) {
            VtnUserCreditCard cardDetails = cardDetailsList.get(0);
            String mCardNumber = cardDetails.getCardNumber();
            if (!VtnUtils.isEmptyStr(mCardNumber)) {
                if (!VtnUtils.isEmptyStr(strCardNumber)) {
                    strCardNumber += "\n";
                }
                String mUpdatedCardNumberStr = "";
                mUpdatedCardNumberStr += getString(R.string.vstr_caps_card_number)
                        + ": " + mCardNumber;
                strCardNumber += VtnUtils.formatHTML(mUpdatedCardNumberStr);
            }
        }

        return strCardNumber;
    }

    private void toggleLoaderVisibility(boolean isShow) {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        // Only the page-level loader is toggled here; form_loader in the view holder is not
        // touched.
        mVH.hld_loader.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void renderVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        // All the plan labels come from the widget's default plan; onActivePlanChanged later
        // overwrites most of them for the selected mode.
        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();
        mVH.plan_name.setText(VtnUtils.formatHTML(mPlanData.getName()));
        mVH.plan_duration.setText(VtnUtils.formatHTML(mPlanData.getDuration()));
        mVH.plan_currency.setText(VtnUtils.formatHTML(mPlanData.getCurrencyId()));
        mVH.plan_price.setText(VtnUtils.formatHTML(mPlanData.getActualPrice()));
        mVH.plan_free_trail.setVisibility(mVtnCheckoutPaymentWidget.getPlan().getPlanIsTrial() ? View.VISIBLE : View.GONE);
        mVH.plan_free_trail.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.getPlan().trailPeriod().getFormattedText()));

        mVH.plan_consent_text.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.getDisclaimerText()));
        // updateConsentText replaces the text set on the line above with a link-span version, and
        // may swap in the active mode's custom terms.
        updateConsentText();

        // The Checkout.com form is configured only when its bridge is available, because
        // mPaymentForm is bound only in that case.
        if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
            renderVtnCheckoutDotComForm();
        }
    }

    private void setupVtnListeners() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;

        // Changing the plan finishes the host activity with the app's transition animation,
        // returning to the previous screen.
        mVH.plan_change.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.plan_change.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getActivity() != null) {
                    getActivity().finish();
                    VtnAppAnimation.overridePendingTransition(getActivity());
                }
                return false;
            }
        }));

        mVH.btn_proceed_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // This is the routing point for the proceed button. The available card gateways reveal
        // their forms, and then one redirect-style gateway may be started.
        mVH.btn_proceed_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Records whether a gateway has already claimed the tap. RazorPay and DigiStore24
                // are tried only while it is still false.
                boolean pm_found = false;

                // Checkout.com and Stripe only reveal their card forms here; the payment itself
                // starts later, from the form's token callback or the Stripe pay button.
                if (mVtnPaymentBridgeCheckoutDotCom != null
                        && mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
                    toggleVtnCheckoutDotComFormVisibility(true);
                    pm_found = true;
                }

                if (mVtnPaymentBridgeStripe != null
                        && mVtnPaymentBridgeStripe.isAvailable()) {
                    toggleVtnStripeFormVisibility(true);
                    pm_found = true;
                }

                // Paytm starts when the selected mode's type is "paytm_payment" (case-insensitive)
                // or, with no mode selected, when the widget's Paytm flag is set. This check
                // ignores pm_found, so it can run after a card form was revealed.
                if (mVtnPaymentBridgePaytm != null
                        && mVtnPaymentBridgePaytm.isAvailable()){
                    if (mActivePaymentMode != null) {
                        String mPaymentType = mActivePaymentMode.getType();
                        if ("paytm_payment".equalsIgnoreCase(mPaymentType)) {
                            pm_found = true;
                            triggerPaytmGateway();
                        }
                    } else if (mVtnCheckoutPaymentWidget.isPaytmPaymentYN()){
                        pm_found = true;
                        triggerPaytmGateway();
                    }
                }

                // RazorPay is considered only when nothing earlier claimed the tap. For example,
                // with Stripe available it is skipped even when the "razorpay_payment" mode is
                // selected.
                if (!pm_found
                        && mVtnPaymentBridgeRazorPay != null
                        && mVtnPaymentBridgeRazorPay.isAvailable()) {
                    if (mActivePaymentMode != null) {
                        String mPaymentType = mActivePaymentMode.getType();
                        if ("razorpay_payment".equalsIgnoreCase(mPaymentType)) {
                            pm_found = true;
                            triggerRazorPayGateway();
                        }
                    } else if (mVtnCheckoutPaymentWidget.isRazorpayPaymentYN()){
                        pm_found = true;
                        triggerRazorPayGateway();
                    }
                }

                // DigiStore24 comes last and is tried only when none of the earlier gateways set
                // pm_found.
                if (!pm_found && mVtnPaymentBridgeDigiStore24 != null
                        && mVtnPaymentBridgeDigiStore24.isAvailable()){
                    if (mActivePaymentMode != null) {
                        String mPaymentType = mActivePaymentMode.getType();
                        if ("digistore24_payment".equalsIgnoreCase(mPaymentType)) {
                            triggerDigiStore24Gateway();
                        }
                    } else if (mVtnCheckoutPaymentWidget.isDigistore24PaymentYN()){
                        triggerDigiStore24Gateway();
                    }
                }

                return false;
            }
        }));

        mVH.btn_confirm_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Pays with the saved card. Checkout.com sends the stored card id, and Stripe sends a
        // request without a token that goes to the upgrade-subscription URL.
        mVH.btn_confirm_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mVtnPaymentBridgeCheckoutDotCom != null
                        && mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
                    buildAndTriggerExistingUserCardPaymentByCheckoutDotCom();
                }

                if (mVtnPaymentBridgeStripe != null
                        && mVtnPaymentBridgeStripe.isAvailable()) {
                    buildAndTriggerExistingUserCardPaymentByStripe();
                }

                return false;
            }
        }));

        mVH.btn_stripe_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Stripe's own pay button reads the card widget and creates a token; nothing is sent when
        // the card input is incomplete.
        mVH.btn_stripe_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mVtnPaymentBridgeStripe.isAvailable()) {
                    createStripeCardToken();
                }
                return false;
            }
        }));

        // Selecting a mode switches the active plan and payment mode shown on the page.
        mVH.payment_gateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (mVtnCheckoutPaymentWidget.hasPaymentModes()
                        && mVtnCheckoutPaymentWidget.getPaymentModes().size()>0) {
                    // The spinner was filled with active modes only, so pos is rebuilt against
                    // that same filtered list and not against the full list.
                    List<VtnNodePaymentMode> allPaymentModes
                            = mVtnCheckoutPaymentWidget.getPaymentModes();
                    // The chooser lists only active modes, so pos indexes that subset.
                    List<VtnNodePaymentMode> addedPaymentModes = new ArrayList<VtnNodePaymentMode>();
                    for (int i = 0; i < allPaymentModes.size(); i++) {
                        if (allPaymentModes.get(i).isPaymentActive()) {
                            addedPaymentModes.add(allPaymentModes.get(i));
                        }
                    }
                    // Example: modes [Paytm active, Stripe inactive, RazorPay active] give choices
                    // [Paytm, RazorPay], and pos 1 selects RazorPay, which is index 2 in the full
                    // list.
                    String strSelectedPaymentMode = addedPaymentModes.get(pos).getPaymentModeName();
                    VtnLog.trace("PAYMENT MODE CHANGED: "+strSelectedPaymentMode);
                    // The first plan of the chosen mode becomes the active plan; get(0) assumes
                    // every active mode carries at least one plan.
                    onActivePlanChanged(addedPaymentModes.get(pos).getPlans().get(0),
                            addedPaymentModes.get(pos));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

    }

    private void toggleVtnStripeFormVisibility(boolean isShow) {
        // Reads the button label from the widget's labels each time the form is shown. It also
        // hides both proceed and confirm sections, so the form replaces them.
        mVH.btn_stripe_pay.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.labels().stripe_button_text));
        mVH.vtn_stripe_form_hld.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(false);

        mVH.hld_proceed_payment.setVisibility(View.GONE);
        mVH.hld_confirm_payment.setVisibility(View.GONE);
        toggleLoaderVisibility(false);
    }

    private void toggleVtnCheckoutDotComFormVisibility(boolean isShow) {
        // Only the form holder is toggled; the proceed section stays as it was.
        mVH.vtn_checkout_form_hld.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void renderVtnCheckoutDotComForm() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
            // Billing fields are turned off, the form callback is attached and the SDK's LIVE
            // environment is used with the public key from the widget.
            mVH.mPaymentForm.includeBilling(false);
            mVH.mPaymentForm.setFormListener(getVtnCheckoutDotComFormListener());
            mVH.mPaymentForm.setEnvironment(Environment.LIVE);
            mVH.mPaymentForm.setKey(mVtnCheckoutPaymentWidget
                    .getCheckoutPayment().getPublicKey());
        }
    }

    private PaymentForm.PaymentFormCallback getVtnCheckoutDotComFormListener() {
        // Only a generated token is acted on; the valid and invalid callbacks are left empty, so
        // the form's own validation feedback is all the user sees.
        return new PaymentForm.PaymentFormCallback() {

            @Override
            public void onTokenGenerated(PaymentForm paymentForm, String token) {
                // A new-card request carries only card_token. The send step passes the other
                // holder fields as they are.
                VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam = new VtnCheckoutDotComParamHolder();
                mVtnCheckoutDotComParam.card_token = token;
                triggerVtnCheckoutDotComToken(mVtnCheckoutDotComParam);
            }

            @Override
            public void onValid(PaymentForm paymentForm) {}

            @Override
            public void onInvalid(PaymentForm paymentForm, String message) {}

        };
    }

    /**
     * Uses the first saved Checkout.com card and sends its id, last four digits and expiry instead
     * of a token.
     */
    private void buildAndTriggerExistingUserCardPaymentByCheckoutDotCom() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        List<VtnNodeCheckoutCard> mUserCardDetails = mVtnCheckoutPaymentWidget.getCheckoutPayment().getUserCardDetails();
        if (mUserCardDetails != null && mUserCardDetails.size() > 0 ) {
            VtnNodeCheckoutCard mVtnNodeCheckoutCard = mUserCardDetails.get(0);

            VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam = new VtnCheckoutDotComParamHolder();
            mVtnCheckoutDotComParam.card_id = mVtnNodeCheckoutCard.getCardId();
            mVtnCheckoutDotComParam.last4 = mVtnNodeCheckoutCard.getLast4();
            mVtnCheckoutDotComParam.expiry_month = mVtnNodeCheckoutCard.getExpMonth();
            mVtnCheckoutDotComParam.expiry_year = mVtnNodeCheckoutCard.getExpYear();
            triggerVtnCheckoutDotComToken(mVtnCheckoutDotComParam);
        }
    }

    private void triggerVtnCheckoutDotComToken(VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam) {
        // The request is stored in the field before sending, because the delayed retries in
        // sendCheckoutDotComCardToken read it from there and not from a parameter.
        if (mVtnCheckoutDotComParam == null) return;
        this.mVtnCheckoutDotComParam = mVtnCheckoutDotComParam;
        toggleLoaderVisibility(true);
        sendCheckoutDotComCardToken();
    }

    private void sendCheckoutDotComCardToken() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnCheckoutDotComParam == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();

        // While offline, the send is re-posted every 2 seconds until the network returns or the
        // fragment detaches. Any other pending retry is cancelled first.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCheckoutDotComCardToken();
                }
            }, 2000);
            return;
        }

        VtnNodeUrl mCardTokenDataURL = mVtnCheckoutPaymentWidget.getCheckoutPayment().getCardTokenDataURL();

        // Cancels pending retries so that a queued re-send cannot fire while this request is in
        // flight.
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiCheckoutDotComPayment(mContext) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                // A reply that arrives after detach is ignored.
                if (mContext == null) return;
                handleOnCheckoutDotComResponse(jsonObject);
            }

            @Override
            protected void onError() {
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCheckoutDotComCardToken();
                    }
                }, 2000);
            }
        }
        .setUrlParams_2(mCardTokenDataURL.getUrlParams())
        .set_card_token(mVtnCheckoutDotComParam.card_token)
        .set_card_id(mVtnCheckoutDotComParam.card_id)
        .set_last4(mVtnCheckoutDotComParam.last4)
        .set_expiry_month(mVtnCheckoutDotComParam.expiry_month)
        .set_expiry_year(mVtnCheckoutDotComParam.expiry_year)
        .set_currency_id(mPlanData.getCurrencyId())
        .set_plan_id(mPlanData.getPlanId())
        .set_price(mPlanData.getActualPrice())
        .set_video_id(mPlanData.getVideoId())
        .set_email(mVtnCheckoutPaymentWidget
                .getCheckoutPayment().getUserEmail())
        .fetch(mCardTokenDataURL.getDataURL());
    }

    /**
     * Reads the "response" object of the reply. When 3DS is enabled it tries to open the redirect
     * from the CheckoutRedirection widget; otherwise it goes straight to the success URL.
     */
    private void handleOnCheckoutDotComResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);

        if (mVtnPageData.isSuccessResponse()) {

            // With 3DS enabled, the payment is finished by a redirect activity, and the outcome is
            // then confirmed through the status poll in onActivityResult.
            if (mVtnCheckoutPaymentWidget.getCheckoutPayment().isThreeDsEnabled()) {

                JSONObject mCheckoutRedirectionWidgetJsonObj = VtnUtilPageData.getWidgetJsonObjOfType(
                        mVtnPageData, "CheckoutRedirection");
                VtnCheckoutRedirectionWidget mVtnCheckoutRedirectionWidget = new VtnCheckoutRedirectionWidget(mCheckoutRedirectionWidgetJsonObj);

                Intent mActivityIntent = null;

                // A route action URL becomes an in-app intent from VtnRouter; otherwise a
                // non-empty nav URL is opened with ACTION_VIEW, and an empty one gives no intent.
                if (mVtnCheckoutRedirectionWidget.getActionURL().hasRoute()) {
                    mActivityIntent = VtnRouter.getActivityIntentForRouteNavUrl(getActivity(),
                            mVtnCheckoutRedirectionWidget.getActionURL(), null);
                } else {
                    String navUrlStr = mVtnCheckoutRedirectionWidget.getActionURL().getNavURL();
                    if (navUrlStr != null && navUrlStr.length() > 0) {
                        mActivityIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(navUrlStr));
                    }
                }

                if (mActivityIntent != null) {
                    try {
                        // The loader stays visible while the redirect runs, and the result comes
                        // back under VTN_CHECKOUT_3DS_AFR_CODE.
                        startActivityForResult(mActivityIntent,
                                VTN_CHECKOUT_3DS_AFR_CODE);
                    } catch (ActivityNotFoundException err) {
                        toggleLoaderVisibility(false);
                    }
                    return;
                } else {
                    // With 3DS enabled but no usable redirect, the payment is treated as complete.
                    VtnActivityManager.reqInvalidateActivityStack();
                    proceedWithSuccessURL();
                }

            } else {
                VtnActivityManager.reqInvalidateActivityStack();
                proceedWithSuccessURL();
            }

        } else {
            // A failed reply shows the server's message and unblocks the page by hiding the
            // loader.
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * Every gateway's success path ends here, always right after
     * VtnActivityManager.reqInvalidateActivityStack.
     */
    private void proceedWithSuccessURL() {

        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnNavUrlHandler == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();

        Map<String, String> mUrlParams = mVtnCheckoutPaymentWidget.getSuccessURL().getUrlParams();
        // plan_id prefers the plan selected in the spinner over the widget plan, and video_id
        // always comes from the widget plan. Both are written into the success URL's parameter map
        // before navigation.
        mUrlParams.put("plan_id", mActivePlan != null
                ? mActivePlan.getPlanId() : mPlanData.getPlanId());
        mUrlParams.put("video_id", mPlanData.getVideoId());
        mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getSuccessURL(), mUrlParams);

    }

    /* CheckoutDotCom Events Start */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VtnLog.trace("onActivityResult: "+requestCode);
        // Only the 3DS code is handled. resultCode and data are not read, so the server status
        // check decides the outcome even when the redirect was cancelled.
        switch(requestCode) {
            case VTN_CHECKOUT_3DS_AFR_CODE:
                checkForCheckoutDotCom3dsStatus();
                break;
        }
    }

    private void checkForCheckoutDotCom3dsStatus() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        // Shows the loader before the first status attempt; the polling method itself does not
        // touch it, so it stays visible across retries.
        toggleLoaderVisibility(true);
        checkForCheckoutDotCom3dsStatusInSafeMode();
    }

    private void checkForCheckoutDotCom3dsStatusInSafeMode() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();

        // Offline status checks are retried every 4 seconds, and each retry checks that the
        // fragment is still attached.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    checkForCheckoutDotCom3dsStatusInSafeMode();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl mPaymentStatusURL = mVtnCheckoutPaymentWidget.getCheckoutPayment().getPaymentStatusURL();

        mHandler.removeCallbacksAndMessages(null);
        // The status request sends the widget plan's id and video id to the payment-status URL.
        new VtnApiCheckoutPaymentStatus(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                handleOnCheckoutPaymentStatusResponse(jsonObject);
            }

            @Override
            protected void onError() {
                // A failed status request is retried after 4 seconds, with no limit on attempts.
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        checkForCheckoutDotCom3dsStatusInSafeMode();
                    }
                }, 4000);
            }

        }.setUrlParams(mPaymentStatusURL.getUrlParams())
                .set_plan_id(mPlanData.getPlanId())
                .set_video_id(mPlanData.getVideoId())
                .fetch(mPaymentStatusURL.getDataURL());
    }

    /**
     * A successful status finishes through the success URL; any other reply shows the server
     * message and hides the loader.
     */
    private void handleOnCheckoutPaymentStatusResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);

        if (mVtnPageData.isSuccessResponse()) {
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /* RazorPay Events Start */
    private VtnRazorPayParams getRazorPayParamInstance() {
        // The holder is created lazily and then reused for every later RazorPay reply.
        if (mVtnRazorPayParams == null) {
            mVtnRazorPayParams = new VtnRazorPayParams();
        }
        return mVtnRazorPayParams;
    }

    private void triggerRazorPayGateway() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        // SVOD widgets create a RazorPay subscription, and all others create a one-time order.
        if (mVtnCheckoutPaymentWidget.isSVODYN()) {
            /* SVOD Start*/
            triggerRazorPaySubscription();
        } else {
            /* TVOD Start*/
            triggerRazorPayTransaction();
        }
    }

    private void triggerRazorPaySubscription() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        // The loader is shown before the create call and stays up until an error or the gateway
        // opens.
        toggleLoaderVisibility(true);
        createRazorPaySubscription();
    }

    private void triggerRazorPayTransaction() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        toggleLoaderVisibility(true);
        createRazorPayTransaction();
    }

    /**
     * Asks the server to create a subscription for the active plan, or the widget plan when none
     * is selected. Offline and error cases are retried every 4 seconds.
     */
    private void createRazorPaySubscription() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    createRazorPaySubscription();
                }
            }, 4000);
            return;
        }

        VtnNodeRazorPay mRazorPay = mVtnCheckoutPaymentWidget.getRazorPay();
        VtnNodeUrl mSubscriptionCreateURL = mRazorPay.getSubscriptionCreateURL();

        mHandler.removeCallbacksAndMessages(null);
        // Pending retries are cleared so that only this request's error handler can schedule the
        // next attempt.
        new VtnApiRazorPaySubscriptionCreate(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) return;
                handleOnRazorPaySubscriptionResponse(jsonObject);
            }
            @Override
            protected void onError() {
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        createRazorPaySubscription();
                    }
                }, 4000);
            }
        }
        .setUrlParams(mSubscriptionCreateURL.getUrlParams())
        .set_plan_id(mActivePlan != null ? mActivePlan.getPlanId() : mPlanData.getPlanId())
        .set_video_id(mPlanData.getVideoId())
        .fetch(mSubscriptionCreateURL.getDataURL());
    }

    /**
     * Same flow as the subscription call, but it posts to the order-create URL and hands the reply
     * to the transaction handler.
     */
    private void createRazorPayTransaction() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    createRazorPayTransaction();
                }
            }, 4000);
            return;
        }

        VtnNodeRazorPay mRazorPay = mVtnCheckoutPaymentWidget.getRazorPay();
        VtnNodeUrl mOrderCreateURL = mRazorPay.getOrderCreateURL();

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiRazorPayTransactionCreate(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) return;
                handleOnRazorPayTransactionResponse(jsonObject);
            }
            @Override
            protected void onError() {
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        createRazorPayTransaction();
                    }
                }, 4000);
            }
        }
        .setUrlParams(mOrderCreateURL.getUrlParams())
        .set_plan_id(mActivePlan != null ? mActivePlan.getPlanId() : mPlanData.getPlanId())
        .set_video_id(mPlanData.getVideoId())
        .fetch(mOrderCreateURL.getDataURL());
    }

    /**
     * A successful reply must contain a valid RazorpaySubscriptionWidget; an invalid or missing
     * widget only logs and hides the loader.
     */
    private void handleOnRazorPaySubscriptionResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

       VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");

        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);
        if (mVtnPageData.isSuccessResponse()) {
            JSONObject mRazorpaySubscriptionWidgetJsonObj = VtnUtilPageData
                    .getWidgetJsonObjOfType(mVtnPageData, "RazorpaySubscriptionWidget");
            if (VtnUtilWidget.isValidWidget(mRazorpaySubscriptionWidgetJsonObj)) {
                VtnRazorPaySubscriptionWidget mVtnRazorPaySubscriptionWidget = new VtnRazorPaySubscriptionWidget(mRazorpaySubscriptionWidgetJsonObj);
                // Creating or reusing the holder before clearing it guarantees the field is
                // non-null. Clearing drops the previous attempt's values before the new
                // subscription id and widget are stored.
                getRazorPayParamInstance();
                mVtnRazorPayParams.clearPaymentValues();
                mVtnRazorPayParams.razorpay_subscription_id = mVtnRazorPaySubscriptionWidget.getSubscriptionId();
                mVtnRazorPayParams.mVtnRazorPaySubscriptionWidget = mVtnRazorPaySubscriptionWidget;
                triggerRazorPayGatewayForSubscription();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                toggleLoaderVisibility(false);
            }
        } else {
            toggleLoaderVisibility(false);
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Order counterpart of the subscription handler. The order id and widget are stored, and then
     * the RazorPay checkout opens for the order.
     */
    private void handleOnRazorPayTransactionResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);
        if (mVtnPageData.isSuccessResponse()) {
            JSONObject mRazorpayOrderWidgetJsonObj = VtnUtilPageData
                    .getWidgetJsonObjOfType(mVtnPageData, "RazorpayOrderWidget");
            if (VtnUtilWidget.isValidWidget(mRazorpayOrderWidgetJsonObj)) {
                VtnRazorPayOrderWidget mVtnRazorPayOrderWidget = new VtnRazorPayOrderWidget(mRazorpayOrderWidgetJsonObj);
                getRazorPayParamInstance();
                mVtnRazorPayParams.clearPaymentValues();
                mVtnRazorPayParams.razorpay_order_id = mVtnRazorPayOrderWidget.getOrderId();
                mVtnRazorPayParams.mVtnRazorPayOrderWidget = mVtnRazorPayOrderWidget;
                triggerRazorPayGatewayForTransaction();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                toggleLoaderVisibility(false);
            }
        } else {
            toggleLoaderVisibility(false);
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the RazorPay checkout on the host activity with the merchant key and the subscription
     * node from the stored widget. It does nothing if the bridge became unavailable.
     */
    private void triggerRazorPayGatewayForSubscription() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnRazorPayParams == null) return;

        if (mVtnPaymentBridgeRazorPay == null) return;
        if (!mVtnPaymentBridgeRazorPay.isAvailable()) return;

        VtnNodeRazorPay mRazorPay = mVtnCheckoutPaymentWidget.getRazorPay();

        // This assumes the stored widget came from a subscription reply; after an order reply only
        // mVtnRazorPayOrderWidget is set.
        JSONObject mRazorPaySubscription = mVtnRazorPayParams
                .mVtnRazorPaySubscriptionWidget.getSubscriptionNode();
        mVtnPaymentBridgeRazorPay.vtn_checkout_open(mRazorPay.getRazorPayKey(),
                mRazorPaySubscription, getActivity());
    }

    /**
     * Opens RazorPay with the order node from the stored order widget instead of a subscription.
     */
    private void triggerRazorPayGatewayForTransaction() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnRazorPayParams == null) return;

        if (mVtnPaymentBridgeRazorPay == null) return;
        if (!mVtnPaymentBridgeRazorPay.isAvailable()) return;

        VtnNodeRazorPay mRazorPay = mVtnCheckoutPaymentWidget.getRazorPay();

        JSONObject mRazorPayOrder = mVtnRazorPayParams
                .mVtnRazorPayOrderWidget.getOrderNode();
        mVtnPaymentBridgeRazorPay.vtn_checkout_open(mRazorPay.getRazorPayKey(),
                mRazorPayOrder, getActivity());
    }
    /* RazorPay Events End */

    /* Stripe Events Start */
    private void createStripeCardToken() {
        // Stripe must be available and the page fully set up before the card input is read.
        if (mVtnPaymentBridgeStripe == null) return;
        if (!mVtnPaymentBridgeStripe.isAvailable()) return;

        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        CardParams mCardParams = mVH.vtn_stripe_cardInputWidget.getCardParams();
        // A null result from the card widget means the input cannot form card details, and nothing
        // else happens.
        if (mCardParams != null) {
            // The pay button is disabled while the token is created and the payment is sent; only
            // the error paths enable it again.
            setStripeFormFieldsEnabledState(false);
            toggleLoaderVisibility(true);

            // The Stripe client is built with the widget's publishable key just before the token
            // request.
            mStripe = new Stripe(mContext, mVtnCheckoutPaymentWidget
                    .getStripe().getPublishableKey());
            mStripe.createCardToken(mCardParams, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token token) {
                    String tokenDetails = "";
                    if (token != null) {
                        tokenDetails += " , " + token.getType();
                    }
                    VtnLog.trace("onSuccess: " + tokenDetails);

                    // If Stripe returns a null token, the params are still sent, with stripe_token
                    // left null.
                    VtnStripeParams mStripeParams = new VtnStripeParams();
                    if (token != null) {
                        mStripeParams.stripe_token = token.getId();
                    }
                    triggerStripeCardToken(mStripeParams);
                }
                @Override
                public void onError(Exception e) {
                    VtnLog.trace("onError: " + e.getMessage());
                    // A token failure re-enables the pay button, hides the loader and shows
                    // Stripe's error message.
                    setStripeFormFieldsEnabledState(true);
                    toggleLoaderVisibility(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setStripeFormFieldsEnabledState(boolean isEnabled) {
        if (mVH == null) return;
        mVH.btn_stripe_pay.setEnabled(isEnabled);
    }

    private void triggerStripeCardToken(VtnStripeParams mStripeParams) {
        // The params are stored before sending, so retries of sendStripeCardToken resend the same
        // token.
        if (mStripeParams == null) return;
        mVtnStripeParams = mStripeParams;
        toggleLoaderVisibility(true);
        sendStripeCardToken();
    }

    /**
     * By default it sends the token to the Stripe action URL with the Stripe email. With a card on
     * file, it switches to the user's email and the upgrade-subscription URL and its parameters.
     */
    private void sendStripeCardToken() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnStripeParams == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        String strPlanId = mVtnCheckoutPaymentWidget.getPlan().getPlanId();
        String strVideoId = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String strUserEmail = mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String strActionUrl = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getDataURL();
        HashMap<String, String> mUrlParams = mVtnCheckoutPaymentWidget.getStripe().getActionURL().getUrlParams();
        // Example: a user with a saved card who taps confirm gets null stripe_token, the user
        // email and the upgrade-subscription URL.
        if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            strUserEmail = mVtnCheckoutPaymentWidget.getUser().getUserEmail();
            strActionUrl = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
            mUrlParams = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getUrlParams();
        }

        VtnLog.trace("plan_id: " + strPlanId);
        VtnLog.trace("video_id: " + strVideoId);
        VtnLog.trace("email: " + strUserEmail);
        // Only whether a token is present is logged, not the token itself.
        VtnLog.trace("token set: " + (mVtnStripeParams.stripe_token != null));

        // Offline sends are retried every 4 seconds until the network returns or the fragment
        // detaches.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    sendStripeCardToken();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        // The payment request sends the widget plan's id and video id, the token and the email to
        // the chosen URL.
        new VtnApiStripePayment(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) return;
                handleOnStripePaymentResponse(jsonObject);
            }
            @Override
            protected void onError() {
                // A failed request is retried after 4 seconds, with no limit; the pay button stays
                // disabled in the meantime.
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        sendStripeCardToken();
                    }
                }, 4000);
            }
        }.setUrlParams(mUrlParams)
                .set_plan_id(strPlanId)
                .set_video_id(strVideoId)
                .set_stripeToken(mVtnStripeParams.stripe_token)
                .set_stripeEmail(strUserEmail)
                .fetch(strActionUrl);
    }

    private void handleOnStripePaymentResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResDataObj = jsonObject.optJSONObject("response");
        // A reply without a "response" object is ignored, which leaves the loader and the disabled
        // button as they were.
        if (mResDataObj == null) return;

        VtnPageData stripeRes = new VtnPageData(mResDataObj);
        // An error reply re-enables the form and shows the server's message.
        if (stripeRes.isErrorResponse()) {

            setStripeFormFieldsEnabledState(true);
            toggleLoaderVisibility(false);
            Toast.makeText(mContext, stripeRes.getMessage(), Toast.LENGTH_SHORT).show();

        } else if (stripeRes.isSuccessResponse()) {

            // On success the loader stays visible while the page navigates to the success URL; a
            // reply that is neither error nor success changes nothing.
            toggleLoaderVisibility(true);

            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();

            return;
        }
    }

    private void buildAndTriggerExistingUserCardPaymentByStripe() {
        // The saved-card path sends empty params (no token); sendStripeCardToken then uses the
        // upgrade-subscription URL because a card is on file.
        VtnStripeParams mVtnStripeParams = new VtnStripeParams();
        triggerStripeCardToken(mVtnStripeParams);
    }
    /* Stripe Events End */

    /* Paytm Events Start */
    private VtnPaytmParams getPaytmParamsInstance() {
        // The holder is created lazily and reused for every later Paytm token reply.
        if (mVtnPaytmParams == null) {
            mVtnPaytmParams = new VtnPaytmParams();
        }
        return mVtnPaytmParams;
    }

    private void triggerPaytmGateway() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        // The loader is shown before the token request and stays up through the Paytm transaction
        // and the status check.
        toggleLoaderVisibility(true);
        getPaytmTransactionToken();
    }

    /**
     * Requests a Paytm transaction token with the active or widget plan id, the widget plan's
     * price as amount and its currency id. Offline and error cases are retried every 4 seconds.
     */
    private void getPaytmTransactionToken() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    getPaytmTransactionToken();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl mTransactionTokenURL = mVtnCheckoutPaymentWidget.getPaytmPay().getTransactionTokenURL();

        mHandler.removeCallbacksAndMessages(null);
        // Pending retries are cleared so only this request's error handler schedules the next
        // attempt.
        new VtnApiPaytmTransactionTokenCreate(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) return;
                handleOnPaytmTransactionTokenResponse(jsonObject);
            }
            @Override
            protected void onError() {
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        getPaytmTransactionToken();
                    }
                }, 4000);
            }
        }.setUrlParams(mTransactionTokenURL.getUrlParams())
                .set_plan_id(mActivePlan != null ? mActivePlan.getPlanId() : mPlanData.getPlanId())
                .set_video_id(mPlanData.getVideoId())
                .set_amount(mPlanData.getActualPrice())
                .set_paytm_currency_code(mPlanData.getCurrencyId())
                .fetch(mTransactionTokenURL.getDataURL());
    }

    /**
     * A successful reply must contain a valid PaytmTransactionToken widget, whose order, merchant,
     * token, amount, callback URL and show-payment-URL values start the transaction.
     */
    private void handleOnPaytmTransactionTokenResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);
        if (mVtnPageData.isSuccessResponse()) {
            JSONObject mPaytmTransactionTokenWidgetJsonObj = VtnUtilPageData
                    .getWidgetJsonObjOfType(mVtnPageData, "PaytmTransactionToken");
            if (VtnUtilWidget.isValidWidget(mPaytmTransactionTokenWidgetJsonObj)) {
                VtnPaytmTransactionTokenWidget mVtnPaytmTransactionTokenWidget = new VtnPaytmTransactionTokenWidget(mPaytmTransactionTokenWidgetJsonObj);
                getPaytmParamsInstance();
                // Values from any earlier attempt are cleared before the new ones are stored.
                mVtnPaytmParams.clearPaymentValues();
                mVtnPaytmParams.paytm_order_id = mVtnPaytmTransactionTokenWidget.getOrderId();
                mVtnPaytmParams.paytm_merchant_id = mVtnPaytmTransactionTokenWidget.getMerchantId();
                mVtnPaytmParams.paytm_transaction_token = mVtnPaytmTransactionTokenWidget.getTransactionToken();
                mVtnPaytmParams.paytm_order_amount = mVtnPaytmTransactionTokenWidget.getAmount();
                mVtnPaytmParams.paytm_callback_url = mVtnPaytmTransactionTokenWidget.getCallbackUrl();
                mVtnPaytmParams.paytm_show_paymentUrl = mVtnPaytmTransactionTokenWidget.getShowPaymentUrl();
                mVtnPaytmParams.mVtnPaytmTransactionTokenWidget = mVtnPaytmTransactionTokenWidget;
                triggerPaytmGatewayForTransaction();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                toggleLoaderVisibility(false);
            }
        } else {
            toggleLoaderVisibility(false);
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void triggerPaytmGatewayForTransaction() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnPaytmParams == null) return;

        // The Paytm order is built from the fields stored by the token reply.
        PaytmOrder paytmOrder = new PaytmOrder(mVtnPaytmParams.paytm_order_id,
                mVtnPaytmParams.paytm_merchant_id, mVtnPaytmParams.paytm_transaction_token,
                mVtnPaytmParams.paytm_order_amount, mVtnPaytmParams.paytm_callback_url);

        // Every callback that reaches an outcome asks the server for the real status instead of
        // trusting the SDK's result.
        TransactionManager transactionManager = new TransactionManager(paytmOrder,
                new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle inResponse) {
                if (mContext == null) return;
                VtnLog.trace("MODE_LIVE/MODE_INTERIM TRANSACTION RESPONSE: "+inResponse);
                // A transaction response, whatever it contains, triggers a server status check
                // keyed by the order id.
                checkPaytmTransactionStatus();
            }
            @Override
            public void networkNotAvailable() {
                if (mContext == null) return;
                String mFailedMessage = mContext.getString(R.string.vstr_paytm_network_not_available);
                showToastMessage(mFailedMessage);
                // Network, processing, authentication and UI errors each show their own string and
                // then still check the status, because the payment may have gone through.
                checkPaytmTransactionStatus();
            }
            @Override
            public void onErrorProceed(String s) {
                if (mContext == null) return;
                String mFailedMessage = mContext.getString(R.string.vstr_paytm_error_processing_transaction);
                showToastMessage(mFailedMessage);
                checkPaytmTransactionStatus();
            }
            @Override
            public void clientAuthenticationFailed(String s) {
                if (mContext == null) return;
                String mFailedMessage = mContext.getString(R.string.vstr_paytm_authentication_failed);
                showToastMessage(mFailedMessage);
                checkPaytmTransactionStatus();
            }
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                if (mContext == null) return;
                String mFailedMessage = mContext.getString(R.string.vstr_paytm_error_occured_in_transaction);
                showToastMessage(mFailedMessage);
                checkPaytmTransactionStatus();
            }
            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
                // A web page load error only shows a toast; it does not start a status check.
                if (mContext == null) return;
                String mFailedMessage = mContext.getString(R.string.vstr_paytm_error_in_loading_url);
                showToastMessage(mFailedMessage);
            }
            @Override
            public void onBackPressedCancelTransaction() {
            }
            // Back-press cancellation does nothing, while an explicit cancel still checks the
            // status.
            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                checkPaytmTransactionStatus();
            }
        });

        // The show-payment-URL flag from the token reply is passed on before the transaction
        // starts with VTN_PAYTM_PAYMENT_AFR_CODE.
        transactionManager.setShowPaymentUrl(mVtnPaytmParams.paytm_show_paymentUrl);
        transactionManager.startTransaction(getActivity(), VTN_PAYTM_PAYMENT_AFR_CODE);
    }

    /**
     * Checks the order's status on the Paytm action URL. It needs the token-reply params, and
     * offline or failed requests are retried every 4 seconds.
     */
    private void checkPaytmTransactionStatus() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnPaytmParams == null) return;

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    checkPaytmTransactionStatus();
                }
            }, 4000);
            return;
        }

        // Only the order id from the token reply is added to the action URL's own parameters.
        VtnNodeUrl actionURL = mVtnCheckoutPaymentWidget.getPaytmPay().getActionURL();

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiPaytmTransactionStatusCheck(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) return;
                handleOnPaytmTransactionStatusResponse(jsonObject);
            }
            @Override
            protected void onError() {
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        checkPaytmTransactionStatus();
                    }
                }, 4000);
            }
        }.setUrlParams(actionURL.getUrlParams())
                .set_order_id(mVtnPaytmParams.paytm_order_id)
                .fetch(actionURL.getDataURL());
    }

    /**
     * A successful status goes to the success URL. Any other reply shows the app's generic
     * payment-failed string and not the server message.
     */
    private void handleOnPaytmTransactionStatusResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnPaytmParams == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);
        if (mVtnPageData.isSuccessResponse()) {
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        } else {
            String mFailedMessageText = mContext.getString(R.string.vstr_payment_failed);
            showToastMessage(mFailedMessageText);
            toggleLoaderVisibility(false);
        }
    }
    /* Paytm Events End */

    private void renderPaymentGatewayModes() {
        // Builds spinner choices from active modes only, pre-selects the last active one and shows
        // the chooser only when there are two or more choices.
        if (mVtnCheckoutPaymentWidget.hasPaymentModes()) {
            List<VtnNodePaymentMode> addedPaymentModes = mVtnCheckoutPaymentWidget.getPaymentModes();
            if (addedPaymentModes.size() > 0) {

                List<String> choicesArr = new ArrayList<String>();
                int activePos = 0;

                // Inactive modes are left out, so spinner positions shift. This is why
                // onItemSelected rebuilds the same filtered list.
                for (int i = 0; i < addedPaymentModes.size(); i++) {
                    if (addedPaymentModes.get(i).isPaymentActive()) {
                        choicesArr.add(addedPaymentModes.get(i).getPaymentModeName());
                        String strSelectedPaymentMode = addedPaymentModes.get(i).getPaymentModeName();
                        VtnLog.trace("PRE SELECTED PAYMENT: "+strSelectedPaymentMode);
                        // activePos ends on the last active mode. Example: [A active, B inactive,
                        // C active] gives choices [A, C] and activePos 1.
                        activePos = choicesArr.size() - 1;
                    }
                }

                ArrayAdapter vtn_sort_by_adapter = new ArrayAdapter(getActivity(),
                        R.layout.vtn_spinner_text_l2, choicesArr);
                mVH.payment_gateway.setAdapter(vtn_sort_by_adapter);

                // With no active modes, the adapter is empty, no selection is made and the
                // holder's visibility is left unchanged.
                if (choicesArr.size() > 0) {
                    mVH.payment_gateway.setSelection(activePos);
                    if (choicesArr.size() > 1) {
                        mVH.hld_payment_gateway.setVisibility(View.VISIBLE);
                    } else {
                        mVH.hld_payment_gateway.setVisibility(View.GONE);
                    }
                }
            } else {
                mVH.hld_payment_gateway.setVisibility(View.GONE);
            }
        } else {
            mVH.hld_payment_gateway.setVisibility(View.GONE);
        }
    }

    /**
     * Null plans or modes are ignored. Otherwise both become active, and later gateway calls and
     * the success URL use them.
     */
    private void onActivePlanChanged(VtnNodePlan plan, VtnNodePaymentMode paymentMode){
        if (plan == null) return;
        if (paymentMode == null) return;

        mActivePlan = plan;
        mActivePaymentMode = paymentMode;

        // Name, currency, price and trial are replaced from the selected plan; the duration label
        // keeps the widget plan's value.
        mVH.plan_name.setText(VtnUtils.formatHTML(mActivePlan.getPlanName()));
        mVH.plan_currency.setText(VtnUtils.formatHTML(mActivePlan.getPlanCurrencyId()));
        mVH.plan_price.setText(VtnUtils.formatHTML(mActivePlan.getPlanActualPrice()));
        mVH.plan_free_trail.setVisibility(mActivePlan.getPlanIsTrial() ? View.VISIBLE : View.GONE);
        mVH.plan_free_trail.setText(VtnUtils.formatHTML(mActivePlan.getPlanTrailPeriodText()));

        updateConsentText();

    }

    /**
     * Sets the consent text with clickable links, using the widget's disclaimer unless the active
     * mode allows custom terms.
     */
    public void updateConsentText() {
        if (mVtnCheckoutPaymentWidget == null) return;
        // LinkMovementMethod makes the URL spans produced by formatHTMLURLSpan respond to taps.
        mVH.plan_consent_text.setMovementMethod(LinkMovementMethod.getInstance());

        String strHtmlText = mVtnCheckoutPaymentWidget.getDisclaimerText();

        // Without a selected mode, or when the mode does not allow custom terms, the widget's
        // disclaimer is kept.
        if (mActivePaymentMode != null) {
            if (mActivePaymentMode.canShowCustomTermsTextYN()) {
                strHtmlText = mActivePaymentMode.getCustomTermsText();
            }
        }

        mVH.plan_consent_text.setText(VtnUtils.formatHTMLURLSpan(strHtmlText));
    }

    /* Paytm Events Start */
    @Override
    public void paytm_onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the Paytm request code while the Paytm bridge is available, and only when
        // the result carries data.
        if (VTN_PAYTM_PAYMENT_AFR_CODE == requestCode) {
            if (mVtnPaymentBridgePaytm != null
                    && mVtnPaymentBridgePaytm.isAvailable()) {
                if (data != null) {
                    String paytmErrorMessage = data.getStringExtra("nativeSdkForMerchantMessage");
                    String paytmResponse = data.getStringExtra("response");
                    // The two extras are only joined for the log, and either may be null. The
                    // status check decides the outcome whatever they contain.
                    String paytmDownloadUrl = paytmErrorMessage + paytmResponse;
                    VtnLog.trace("PAYTM APP INVOKE FLOW SUCCESS: "+paytmDownloadUrl);
                    checkPaytmTransactionStatus();
                }
            }
        }
    }
    /* Paytm Events End */

    /* DigiStore24 Events Start */
    private void triggerDigiStore24Gateway() {
        // Opens the DigiStore24 redirect URL and waits for its activity result to check the
        // payment status.
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        toggleLoaderVisibility(true);

        // A route action URL becomes an in-app intent from VtnRouter; otherwise a non-empty nav
        // URL opens with ACTION_VIEW.
        VtnNodeUrl mRedirectionUrlWithParams = mVtnCheckoutPaymentWidget.getDigiStore24().getRedirectionUrl().getActionURL();

        VtnLog.trace("Digi Store24 Web Url: "+mRedirectionUrlWithParams.getNavURL());
        Intent mActivityIntent = null;
        if (mRedirectionUrlWithParams.hasRoute()) {
            mActivityIntent = VtnRouter.getActivityIntentForRouteNavUrl(getActivity(), mRedirectionUrlWithParams, null);
        } else {
            String navUrlStr = mRedirectionUrlWithParams.getNavURL();
            if (navUrlStr != null && navUrlStr.length() > 0) {
                mActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrlStr));
            }
        }

        // The intent is started through the host callback with VTN_DIGISTORE_AFR_CODE. If no
        // activity can handle it, or there is no intent, the loader is hidden.
        if (mActivityIntent != null) {
            try {
                if (mVtnPaymentPageCallback != null) {
                    mVtnPaymentPageCallback.startVtnActivityForResultFromFragment(mActivityIntent, VTN_DIGISTORE_AFR_CODE);
                }
            } catch (ActivityNotFoundException err) {
                toggleLoaderVisibility(false);
            }
            return;
        } else {
            toggleLoaderVisibility(false);
        }
    }

    @Override
    public void digi_store24_onActivityResult(int requestCode, int resultCode, Intent data) {
        VtnLog.trace("digi_store24_onActivityResult: "+requestCode);
        // Only the DigiStore24 code starts the status check; other codes are only logged.
        switch(requestCode) {
            case VTN_DIGISTORE_AFR_CODE:
                handleOnAfrDigiStore24(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * resultCode and data are not read, so the server status decides the outcome even when the web
     * flow was cancelled.
     */
    private void handleOnAfrDigiStore24(int requestCode, int resultCode, Intent data) {
        checkForDigiStore24PaymentStatus();
    }

    private void checkForDigiStore24PaymentStatus() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        // Shows the loader before the first status attempt; the polling method does not hide it
        // while retrying.
        toggleLoaderVisibility(true);
        checkForDigiStore24PaymentStatusInSafeMode();
    }

    /**
     * Polls the DigiStore24 status URL with the widget plan's id and video id. Offline and error
     * cases are retried every 4 seconds until the fragment detaches.
     */
    private void checkForDigiStore24PaymentStatusInSafeMode() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnNodePaymentPlan mPlanData = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    checkForDigiStore24PaymentStatusInSafeMode();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl mPaymentStatusUrl = mVtnCheckoutPaymentWidget.getDigiStore24().getPaymentStatusUrl();

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiDigiStore24WebPaymentStatus(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                handleOnDigiStore24PaymentStatusResponse(jsonObject);
            }

            @Override
            protected void onError() {
                VtnPaymentFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        checkForDigiStore24PaymentStatusInSafeMode();
                    }
                }, 4000);
            }

        }.setUrlParams(mPaymentStatusUrl.getUrlParams())
                .set_plan_id(mPlanData.getPlanId())
                .set_video_id(mPlanData.getVideoId())
                .fetch(mPaymentStatusUrl.getDataURL());
    }

    /**
     * A successful status goes to the success URL; any other reply shows the server's message and
     * hides the loader.
     */
    private void handleOnDigiStore24PaymentStatusResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject mResponseDataJsonObj = jsonObject.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(mResponseDataJsonObj);

        if (mVtnPageData.isSuccessResponse()) {
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }
    /* DigiStore24 Events End */
}
