/*
 * Runs a subscription checkout page. It finds the "MultiPlanPayment" widget among the host's
 * widgets and lists the plans of the first active payment mode. After a plan is picked, it shows
 * that plan's card, benefits, conditions and payment methods, and picking a method swaps in a
 * Paystack or Flutterwave form. Confirming, with consent checked, asks the server for a
 * transaction token and then hands off to that gateway's SDK. Flutterwave results come back
 * through the host, are verified with the server, and on success the host navigates to the
 * widget's success URL. All delayed work, including Paystack setup and four-second retries, goes
 * through one Handler, and every post first clears it, so at most one task is ever pending.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RaveUiManager;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.flutterwave.VtnPaymentBridgeFlutterWave;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.paystack.VtnPaymentBridgePayStack;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.flutterWave.VtnFlutterWaveTransactionTokenWidget;
import com.jalnelin.base.v2.model.widget.data.payment.paystack.VtnPayStackTransactionTokenWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.payment.flutterWave.VtnApiFlutterWaveTransactionStatusCheck;
import com.jalnelin.theme.app.venus.api.payment.flutterWave.VtnApiFlutterWaveTransactionTokenCreate;
import com.jalnelin.theme.app.venus.api.payment.paystack.VtnApiPayStackTransactionTokenCreate;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.flutterwave.VtnFlutterWavePaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.flutterwave.VtnFlutterWavePaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.vh.VtnPaymentFragmentV4VH;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that needs a host activity implementing VtnWidgetProvider to show anything. It
 * implements the Flutterwave listener so the host can relay the gateway screen's activity result
 * to it.
 */
public class VtnPaymentFragmentV4 extends Fragment
                                  implements VtnFlutterWavePaymentListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach and nulled in onDetach. Network callbacks and retries test it for null so
     * that responses arriving after detach are dropped instead of touching views.
     */
    protected Context mContext;

    private View mRootView;

    private VtnPaymentFragmentV4VH mVH;

    /**
     * Host capabilities are picked up by instanceof checks in onAttach, so each stays null when
     * the host does not implement that interface. Without the widget provider no layout is built,
     * and without the nav handler a verified payment never navigates.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnFlutterWavePaymentProvider mVtnFlutterWavePaymentProvider;

    /**
     * Parsed from the first "MultiPlanPayment" widget. While it is null the whole root view is
     * hidden and every payment step returns early.
     */
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
    private VtnPaymentBridgePayStack mVtnPaymentBridgePayStack;
    private VtnPaymentBridgeFlutterWave mVtnPaymentBridgeFlutterWave;

    /**
     * Built as an anonymous subclass in setupVtnLayout, whose two overrides drive the switch from
     * plan list to payment form.
     */
    private VtnPaymentV4ViewManager mVtnPaymentV4ViewManager;

    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment.
     * Gateway setup, network retries and status re-checks all share it, and each post is preceded
     * by removeCallbacksAndMessages(null), so a new task replaces any pending one.
     */
    private Handler mHandler = new Handler();

    /**
     * Selection state. mActivePlan is set when a plan is chosen, while mActivePlanId and
     * mActivePaymentMode are set only when a payment mode is chosen. The Paystack token request
     * sends mActivePlanId, and the Flutterwave requests use mActivePlan.getPlanId().
     */
    private String mActivePlanId;
    private VtnNodePlan mActivePlan;
    private VtnNodePaymentMode mActivePaymentMode;

    /**
     * Created lazily on the first Paystack token. mPayStackCard is built by isCardValidFields and
     * later read by triggerPayStackGatewayForTransaction, so validation must run before the
     * charge.
     */
    private VtnPayStackParams mVtnPayStackParams;
    private Card mPayStackCard;

    /**
     * mFlutterWaveTransactionId comes from the "data.id" field of the gateway's result and is sent
     * as the reference token when the payment is verified.
     */
    private VtnFlutterWaveParams mVtnFlutterWaveParams;
    private String mFlutterWaveTransactionId;

    /**
     * Registering as a Flutterwave listener here, and removing it in onDetach, limits relayed
     * gateway results to the time the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
        }
        if (context instanceof VtnFlutterWavePaymentProvider) {
            mVtnFlutterWavePaymentProvider = (VtnFlutterWavePaymentProvider)context;
            mVtnFlutterWavePaymentProvider.addVtnFlutterWavePaymentListener(this);
        }
    }

    /**
     * Nulling mContext makes late network callbacks return early. Removing the listener stops
     * further gateway results from reaching a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        if (mVtnFlutterWavePaymentProvider != null) {
            mVtnFlutterWavePaymentProvider.removeFlutterWavePaymentListener(this);
        }
    }

    /**
     * Pending retries or the delayed Paystack setup would otherwise run against views that no
     * longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
     }

    /**
     * Scans the widgets in array order and keeps the first one of type "MultiPlanPayment",
     * returning at once. Entries that are not JSON objects are skipped. When nothing matches, the
     * field keeps its earlier value, which is null on a first build.
     */
    private void getPaymentWidget() {
        JSONArray vtnWidgetArr = mVtnWidgetProvider.getWidgets();
        if (vtnWidgetArr==null) return;
        for (int i=0; i < vtnWidgetArr.length(); i++) {
            JSONObject widgetJsonObj = vtnWidgetArr.optJSONObject(i);
            if (widgetJsonObj == null) continue;
            VtnWidget vtnWidget = new VtnWidget(widgetJsonObj);
            String widgetType = vtnWidget.getType();
            switch (widgetType) {
                case "MultiPlanPayment" :
                    mVtnCheckoutPaymentWidget = new VtnCheckoutPaymentWidget(widgetJsonObj);
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, because the fragment manager adds it to the
        // container. Setup runs right away, which depends on onAttach having already stored the
        // context and the widget provider.
        mRootView = inflater.inflate(R.layout.vtn_payment_v4_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * The order matters. The view holder is filled before the view manager is built around it, and
     * the plan list is rendered before listeners are attached and the loader is hidden. Any
     * missing prerequisite leaves the layout unbuilt.
     */
    private void setupVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;

        // Drops tasks left from an earlier build so an old retry cannot fire against the new
        // state.
        mHandler.removeCallbacksAndMessages(null);

        getPaymentWidget();

        // With no checkout widget there is nothing to pay for, so the page is hidden rather than
        // shown empty.
        if (mVtnCheckoutPaymentWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        // A fresh pair of bridges is made on each build. Both confirm buttons and the delayed
        // Paystack setup check isAvailable() on them before doing anything.
        mVtnPaymentBridgePayStack = new VtnPaymentBridgePayStack(mContext);
        mVtnPaymentBridgeFlutterWave = new VtnPaymentBridgeFlutterWave(mContext);

        mVH = new VtnPaymentFragmentV4VH();
        mVH.hld_loader      = mRootView.findViewById(R.id.hld_loader);

        mVH.hld_btn_back    = mRootView.findViewById(R.id.hld_btn_back);
        mVH.hld_label_header_text = mRootView.findViewById(R.id.hld_label_header_text);
        mVH.label_header_text = (TextView)mRootView.findViewById(R.id.label_header_text);

        mVH.hld_plan_list = mRootView.findViewById(R.id.hld_plan_list);
        mVH.plan_grid_layout = (GridLayout)mRootView.findViewById(R.id.plan_grid_layout);

        mVH.hld_payment_view = mRootView.findViewById(R.id.hld_payment_view);

        mVH.hld_active_plan_card = mRootView.findViewById(R.id.hld_active_plan_card);
        mVH.active_plan_card_view_stub = (ViewStub)mRootView.findViewById(R.id.active_plan_card_view_stub);

        mVH.hld_plan_benefits = mRootView.findViewById(R.id.hld_plan_benefits);
        mVH.benefits_gridlayout = (GridLayout)mRootView.findViewById(R.id.benefits_gridlayout);

        mVH.hld_plan_conditions = mRootView.findViewById(R.id.hld_plan_conditions);
        mVH.plan_conditions_text = (TextView)mRootView.findViewById(R.id.plan_conditions_text);

        mVH.hld_frame_payment_method = mRootView.findViewById(R.id.hld_frame_payment_method);
        mVH.payment_gridlayout = (GridLayout)mRootView.findViewById(R.id.payment_gridlayout);

        mVH.hld_frame_consent_block = mRootView.findViewById(R.id.hld_frame_consent_block);
        mVH.consent_checkbox = (CheckBox)mRootView.findViewById(R.id.consent_checkbox);
        mVH.consent_text = (TextView)mRootView.findViewById(R.id.consent_text);

        mVH.frame_payment_pay_stack = mRootView.findViewById(R.id.frame_payment_pay_stack);
        mVH.frame_payment_flutter_wave = mRootView.findViewById(R.id.frame_payment_flutter_wave);

        // Both gateway frames reuse the ids label_section_header and hld_btn_change, so each
        // lookup is scoped to its own frame to get the right view.
        mVH.mFormPayStackVH.label_section_header = (TextView)mVH.frame_payment_pay_stack.findViewById(R.id.label_section_header);
        mVH.mFormPayStackVH.btn_paystack_confirm_payment = (Button)mVH.frame_payment_pay_stack.findViewById(R.id.btn_paystack_confirm_payment);
        mVH.mFormPayStackVH.hld_btn_change = mVH.frame_payment_pay_stack.findViewById(R.id.hld_btn_change);

        mVH.mFormFlutterWaveVH.label_section_header = (TextView)mVH.frame_payment_flutter_wave.findViewById(R.id.label_section_header);
        mVH.mFormFlutterWaveVH.btn_flutter_wave_confirm_payment = (Button)mVH.frame_payment_flutter_wave.findViewById(R.id.btn_flutter_wave_confirm_payment);
        mVH.mFormFlutterWaveVH.hld_btn_change = mVH.frame_payment_flutter_wave.findViewById(R.id.hld_btn_change);

        // The view manager calls these hooks when the user picks a plan or a payment mode, and
        // they swap which sections are visible.
        mVtnPaymentV4ViewManager = new VtnPaymentV4ViewManager(mContext, mVH, mVtnCheckoutPaymentWidget) {
            @Override
            protected void onActivePlanSelected(String activePlanId, VtnNodePlan activePlan) {
                // A null id or plan leaves the page on the plan list.
                if (activePlanId == null) return;
                if (activePlan == null) return;

                mActivePlan = activePlan;

                mVtnPaymentV4ViewManager.setHeader("Payment");
                mVH.hld_plan_list.setVisibility(View.GONE);
                mVH.hld_payment_view.setVisibility(View.VISIBLE);

                mVtnPaymentV4ViewManager.renderActivePlanCard(activePlan);
                mVtnPaymentV4ViewManager.renderPlanBenefits(activePlan);
                mVtnPaymentV4ViewManager.renderPlanConditions(activePlan);
                mVtnPaymentV4ViewManager.renderPaymentMethods(activePlanId);
                // Passing null resets the consent text until a payment mode is picked, at which
                // point the mode is passed in.
                mVtnPaymentV4ViewManager.updateConsentText(null);
            }

            @Override
            protected void onPaymentModeSelected(final String activePlanId, VtnNodePaymentMode activePaymentMode) {
                mActivePlanId = activePlanId;
                mActivePaymentMode = activePaymentMode;

                if (mActivePaymentMode == null) return;

                switch (mActivePaymentMode.getType()) {
                    case "paystack_payment":
                        mVH.frame_payment_pay_stack.setVisibility(View.VISIBLE);
                        mVH.frame_payment_flutter_wave.setVisibility(View.GONE);
                        // The method picker is hidden while a gateway form is showing. The form's
                        // change button restores it.
                        mVH.hld_frame_payment_method.setVisibility(View.GONE);

                        mVH.mFormPayStackVH.label_section_header.setText(VtnUtils.formatHTML(mActivePaymentMode.labels().section_title));
                        mVH.mFormPayStackVH.btn_paystack_confirm_payment.setText(VtnUtils.formatHTML(mActivePaymentMode.labels().button_text));

                        mVtnPaymentV4ViewManager.updateConsentText(mActivePaymentMode);
                        // Paystack's card entry is set up ahead of time, after a short delay, so
                        // the card fields exist before the confirm button is tapped.
                        checkAndRenderPayStackGateway();
                    break;

                    // Flutterwave needs no setup here. Its SDK screen is launched only after the
                    // server returns a transaction token.
                    case "flutterwave_payment":
                        mVH.frame_payment_pay_stack.setVisibility(View.GONE);
                        mVH.frame_payment_flutter_wave.setVisibility(View.VISIBLE);
                        mVH.hld_frame_payment_method.setVisibility(View.GONE);

                        mVH.mFormFlutterWaveVH.label_section_header.setText(VtnUtils.formatHTML(mActivePaymentMode.labels().section_title));
                        mVH.mFormFlutterWaveVH.btn_flutter_wave_confirm_payment.setText(VtnUtils.formatHTML(mActivePaymentMode.labels().button_text));

                        mVtnPaymentV4ViewManager.updateConsentText(mActivePaymentMode);
                    break;
                }

            }
        };

        // The page starts on the plan list. onActivePlanSelected later switches the header to
        // "Payment".
        mVtnPaymentV4ViewManager.setHeader("Plans");
        renderActivePlanList();

        setupVtnListeners();

        mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
    }

    /**
     * Plans are listed for a single payment mode, which the loop chooses. For example, with modes
     * [A inactive, B active, C active] the loop stops at B. With [A inactive, B inactive] it ends
     * on B. A null or empty mode list shows nothing.
     */
    private void renderActivePlanList() {
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnPaymentV4ViewManager == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnCheckoutPaymentWidget.getPaymentModes() == null) return;
        if (mVtnCheckoutPaymentWidget.getPaymentModes().size() == 0) return;

        // Falls back to the last listed mode when none is active
        VtnNodePaymentMode activePaymentMode = null;
        for (int i=0; i<mVtnCheckoutPaymentWidget.getPaymentModes().size(); i++) {
            activePaymentMode = mVtnCheckoutPaymentWidget.getPaymentModes().get(i);
            if (activePaymentMode != null && activePaymentMode.isPaymentActive()) break;
        }

        // Reached only when no mode before the last one is active and the last entry is null.
        if (activePaymentMode == null) return;

        mVH.hld_plan_list.setVisibility(View.VISIBLE);

        mVtnPaymentV4ViewManager.renderPlanList(activePaymentMode);
    }

    /**
     * Each button gets the dummy click listener from VtnUtils plus a touch listener wrapped by
     * VtnUtils.getTouchUpListener. The real action lives in the wrapped touch listener, and every
     * wrapped listener returns false.
     */
    private void setupVtnListeners() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;

        mVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_btn_back.setOnTouchListener( VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Going back closes the whole host activity rather than returning to the plan
                    // list.
                    if (getActivity()!=null) getActivity().finish();
                    return false;
                }
        }));

        mVH.mFormPayStackVH.btn_paystack_confirm_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Checks run in a fixed order: the bridge is available, the card fields pass, then consent
        // is given. Each failure stops the tap, with a toast for the card and consent cases. Only
        // then is the button disabled and the loader shown, so repeated taps cannot start a second
        // token request while one is in flight.
        mVH.mFormPayStackVH.btn_paystack_confirm_payment.setOnTouchListener( VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (mVtnPaymentBridgePayStack==null) return false;
                        if (mVtnPaymentBridgePayStack.isAvailable() == false) return false;
                        // Besides checking the fields, this stores mPayStackCard, which the charge
                        // step needs later.
                        if (isCardValidFields()==false) return false;

                        if (mVH.consent_checkbox.isChecked() == false) {
                            String msg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                            Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        setPayStackPaymentButtonEnabledState(false);
                        mVtnPaymentV4ViewManager.toggleLoaderVisibility(true);
                        // The button stays disabled until a failure path in the token response or
                        // the charge callback re-enables it.
                        getPayStackPaymentTransactionToken();
                        return false;
                    }
        }));

        mVH.mFormPayStackVH.hld_btn_change.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Returns to the method list by hiding both gateway forms. The active plan and payment
        // mode stay stored.
        mVH.mFormPayStackVH.hld_btn_change.setOnTouchListener( VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        mVH.frame_payment_pay_stack.setVisibility(View.GONE);
                        mVH.frame_payment_flutter_wave.setVisibility(View.GONE);
                        mVH.hld_frame_payment_method.setVisibility(View.VISIBLE);
                        return false;
                    }
        }));

        mVH.mFormFlutterWaveVH.hld_btn_change.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormFlutterWaveVH.hld_btn_change.setOnTouchListener( VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        mVH.frame_payment_pay_stack.setVisibility(View.GONE);
                        mVH.frame_payment_flutter_wave.setVisibility(View.GONE);
                        mVH.hld_frame_payment_method.setVisibility(View.VISIBLE);
                        return false;
                    }
        }));

        mVH.mFormFlutterWaveVH.btn_flutter_wave_confirm_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Unlike Paystack, no card fields are read here, because card details are entered in the
        // gateway screen launched later. Only the bridge and consent are checked before the button
        // is locked and the token is requested.
        mVH.mFormFlutterWaveVH.btn_flutter_wave_confirm_payment.setOnTouchListener( VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (mVtnPaymentBridgeFlutterWave==null) return false;
                        if (mVtnPaymentBridgeFlutterWave.isAvailable() == false) return false;

                        if (mVH.consent_checkbox.isChecked() == false) {
                            String msg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                            Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        setFlutterWavePaymentButtonEnabledState(false);
                        mVtnPaymentV4ViewManager.toggleLoaderVisibility(true);
                        getFlutterWavePaymentTransactionToken();
                        return false;
                    }
        }));

    }

    /**
     * Does nothing before the view holder exists.
     */
    private void setPayStackPaymentButtonEnabledState(boolean isEnabled) {
        if (mVH == null) return;
        mVH.mFormPayStackVH.btn_paystack_confirm_payment.setEnabled(isEnabled);
    }

    /**
     * Clearing the handler first also cancels any pending token retry. Availability is checked
     * again when the 1000 ms delay ends, because the bridge may still be unavailable when the mode
     * is chosen.
     */
    private void checkAndRenderPayStackGateway() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVtnPaymentBridgePayStack==null) return;
                if (mVtnPaymentBridgePayStack.isAvailable() == false) return;
                renderPayStackGateway();
            }
        }, 1000);
    }

     //PayStack related functions
    private void renderPayStackGateway() {
        // The SDK must be initialised and given the merchant id before the bridge's card entry is
        // set up against the current activity.
        if (mContext == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnPaymentBridgePayStack==null) return;

        VtnLog.trace("PAY_STACK_GATEWAY", "Render PayStack Gateway");

        // init paystack sdk
        PaystackSdk.initialize(mContext);

        // set your public key
        PaystackSdk.setPublicKey(mVtnCheckoutPaymentWidget.getPayStackPay().getMerchantId());

        mVtnPaymentBridgePayStack.getInstance().initCardEntry(getActivity());
    }

    /**
     * A single params object is reused across attempts. The token handler clears it before filling
     * in the new values.
     */
    private VtnPayStackParams getPayStackParamsInstance() {
        if (mVtnPayStackParams==null) {
            mVtnPayStackParams = new VtnPayStackParams();
        }
        return mVtnPayStackParams;
    }

    /**
     * Only the first problem found is reported, checked in the order number, month, year, then
     * CVV. For example, an empty number and an empty CVV give "Please enter a card number". Once
     * all four fields are present, month and year are parsed as integers and the Paystack Card
     * does the final validity check.
     */
    private boolean isCardValidFields() {
        String errorMsg = null;

        String cardNumber = mVtnPaymentBridgePayStack.getInstance().getCardNumber();
        String cardExpiryMonth = mVtnPaymentBridgePayStack.getInstance().getCardMonth();
        String cardExpiryYear = mVtnPaymentBridgePayStack.getInstance().getCardYear();
        String cardCVV = mVtnPaymentBridgePayStack.getInstance().getCardCCV();

        //Check card Number
        if (VtnUtils.isEmptyStr(cardNumber)) {
            errorMsg = "Please enter a card number";
        };

        if (VtnUtils.isEmptyStr(cardExpiryMonth)) {
            if (errorMsg == null) {
                errorMsg = "Please enter a expiry month";
            }
        };

        if (VtnUtils.isEmptyStr(cardExpiryYear)) {
            if (errorMsg == null) {
                errorMsg = "Please enter a expiry year";
            }
        };

        if (VtnUtils.isEmptyStr(cardCVV)) {
            if (errorMsg == null) {
                errorMsg = "Please enter a CVV";
            }
        };

        if (errorMsg != null) {
            Toast.makeText(mContext, errorMsg,Toast.LENGTH_LONG).show();
            return false;
        }

        // The card is stored before isValid() is checked, so the field is replaced even when
        // validation then fails.
        mPayStackCard = new Card(cardNumber, Integer.parseInt(cardExpiryMonth), Integer.parseInt(cardExpiryYear), cardCVV);
        if (mPayStackCard.isValid() == false) {
            VtnLog.trace("PAY_STACK_GATEWAY", "Card Invalid");
            Toast.makeText(mContext, "Card Invalid",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * While offline, it retries every 4000 ms, and a server error also schedules a retry after
     * 4000 ms. The loader and disabled button stay in place through retries. The request sends the
     * token URL's params, the plan id from mActivePlanId, video id "0" and the plan's actual
     * price.
     */
    private void getPayStackPaymentTransactionToken() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace("PAY_STACK_GATEWAY", "Get PayStackPayment Transaction Token");

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                        public void run() {
                            getPayStackPaymentTransactionToken();
            }}, 4000L);
            return;
        }

        VtnNodeUrl transactionTokenURL = mVtnCheckoutPaymentWidget.getPayStackPay().getTransactionTokenURL();

        // A request is about to go out, so any pending retry of this call is cancelled.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiPayStackTransactionTokenCreate vtnApiPayStackTransactionTokenCreate = new VtnApiPayStackTransactionTokenCreate(mContext) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                // A response that arrives after detach is dropped.
                if (mContext == null) return;
                handleOnPayStackTransactionTokenResponse(jsonObject);
            }
            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                            public void run() {
                                getPayStackPaymentTransactionToken();
                }}, 4000L);
            }
        };

        vtnApiPayStackTransactionTokenCreate
                .setUrlParams(transactionTokenURL.getUrlParams())
                .set_plan_id(mActivePlanId)
                .set_video_id("0")
                .set_amount(mActivePlan.getPlanActualPrice())
                .fetch(transactionTokenURL.getDataURL());

    }

    /**
     * The server's payload sits under the "response" key. A success with a valid
     * "PaystackTransactionToken" widget stores the access code and reference token, then starts
     * the charge. A failure with a server message, or a missing widget, restores the loader and
     * button so the user can try again.
     */
    private void handleOnPayStackTransactionTokenResponse(JSONObject jsonResponseObj) {
        if (jsonResponseObj == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnLog.trace(String.valueOf(jsonResponseObj));

        VtnPageData vtnPageData = new VtnPageData(jsonResponseObj.optJSONObject("response"));
        if (vtnPageData.isSuccessResponse()) {
            JSONObject widgetJsonObj = VtnUtilPageData.getWidgetJsonObjOfType(vtnPageData, "PaystackTransactionToken");
            if (VtnUtilWidget.isValidWidget(widgetJsonObj)) {
                VtnPayStackTransactionTokenWidget vtnPayStackTransactionTokenWidget = new VtnPayStackTransactionTokenWidget(widgetJsonObj);
                getPayStackParamsInstance();
                // Clearing first keeps values from an earlier attempt from mixing with the new
                // token.
                mVtnPayStackParams.clearPaymentValues();
                mVtnPayStackParams.paystack_access_code = vtnPayStackTransactionTokenWidget.getAccessCode();
                mVtnPayStackParams.paystack_reference_token = vtnPayStackTransactionTokenWidget.getReferenceToken();
                mVtnPayStackParams.mVtnPayStackTransactionTokenWidget = vtnPayStackTransactionTokenWidget;
                triggerPayStackGatewayForTransaction();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
                setPayStackPaymentButtonEnabledState(true);
            }
        } else {
            Toast.makeText(mContext, vtnPageData.getMessage(),Toast.LENGTH_LONG).show();
            mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
            setPayStackPaymentButtonEnabledState(true);
        }

    }

    /**
     * The charge pairs the card validated at tap time with the access code the server just issued.
     */
    private void triggerPayStackGatewayForTransaction() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnPayStackParams == null) return;
        if (mPayStackCard == null) return;

        VtnLog.trace("PAY_STACK_GATEWAY", "trigger PayStack Gateway");

        Charge charge = new Charge();
        charge.setCard(mPayStackCard);
        charge.setAccessCode(mVtnPayStackParams.paystack_access_code);
        PaystackSdk.chargeCard(getActivity(), charge, getPayStackTransactionCallback());
    }

    /**
     * A new callback is created for each charge and reads fragment state at the moment it fires.
     */
    private Paystack.TransactionCallback getPayStackTransactionCallback() {
        return new Paystack.TransactionCallback() {

          @Override
          public void onSuccess(Transaction transaction) {
          }

          @Override
          public void beforeValidate(Transaction transaction) {
          }

          // A gateway error shows the SDK's message and restores the loader and button. The guards
          // skip this after detach or before any token was received.
          @Override
          public void onError(Throwable error, Transaction transaction) {
              if (getActivity() == null) return;
              if (mVtnCheckoutPaymentWidget == null) return;
              if (mVtnPayStackParams == null) return;

              VtnLog.trace("PAY_STACK_GATEWAY", "an error occurred " + error.toString());

              Toast.makeText(mContext, error.getMessage(),Toast.LENGTH_LONG).show();
              mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
              setPayStackPaymentButtonEnabledState(true);
          }

        };
    }

    /**
     * Does nothing before the view holder exists.
     */
    private void setFlutterWavePaymentButtonEnabledState(boolean isEnabled) {
        if (mVH == null) return;
        mVH.mFormFlutterWaveVH.btn_flutter_wave_confirm_payment.setEnabled(isEnabled);
    }

    //FlutterWave related functions
    private VtnFlutterWaveParams getFlutterWaveParamsInstance() {
        // A single params object is reused across attempts. The token handler clears it before
        // storing each new reference token.
        if (mVtnFlutterWaveParams==null) {
            mVtnFlutterWaveParams = new VtnFlutterWaveParams();
        }
        return mVtnFlutterWaveParams;
    }

    /**
     * Uses the same retry scheme as the Paystack request: 4000 ms retries when offline or on
     * error, each replacing any pending one. The plan id comes from mActivePlan, and the amount is
     * the plan's actual price.
     */
    private void getFlutterWavePaymentTransactionToken() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        mVtnCheckoutPaymentWidget.getPlan();
        VtnLog.trace("FLUTTER_WAVE_GATEWAY", "Get flutterWave Payment Transaction Token");

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                      public void run() {
                         getFlutterWavePaymentTransactionToken();
            }}, 4000L);
            return;
        }

        VtnNodeUrl transactionTokenURL = mVtnCheckoutPaymentWidget.getFlutterWavePay().getTransactionTokenURL();

        // A request is about to go out, so any pending retry of this call is cancelled.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiFlutterWaveTransactionTokenCreate vtnApiFlutterWaveTransactionTokenCreate = new VtnApiFlutterWaveTransactionTokenCreate(mContext) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                // A response that arrives after detach is dropped.
                if (mContext == null) return;
                handleOnFlutterWaveTransactionTokenResponse(jsonObject);
            }
            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                            public void run() {
                                getFlutterWavePaymentTransactionToken();
                }}, 4000L);
            }
        };

        vtnApiFlutterWaveTransactionTokenCreate
                .setUrlParams(transactionTokenURL.getUrlParams())
                .set_plan_id(mActivePlan.getPlanId())
                .set_video_id("0")
                .set_amount(mActivePlan.getPlanActualPrice())
                .fetch(transactionTokenURL.getDataURL());

    }

    /**
     * The widget must have type "FlutterwaveTransactionToken", and its reference token becomes the
     * transaction reference given to the gateway. Any other outcome restores the loader and
     * button.
     */
    private void handleOnFlutterWaveTransactionTokenResponse(JSONObject jsonResponseObj) {
        if (jsonResponseObj == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;

        VtnPageData vtnPageData = new VtnPageData(jsonResponseObj.optJSONObject("response"));
        if (vtnPageData.isSuccessResponse()) {
            JSONObject widgetJsonObj = VtnUtilPageData.getWidgetJsonObjOfType(vtnPageData, "FlutterwaveTransactionToken");
            if (VtnUtilWidget.isValidWidget(widgetJsonObj)) {
                VtnFlutterWaveTransactionTokenWidget vtnFlutterWaveTransactionTokenWidget = new VtnFlutterWaveTransactionTokenWidget(widgetJsonObj);
                getFlutterWaveParamsInstance();
                // Clearing first keeps values from an earlier attempt from mixing with the new
                // token.
                mVtnFlutterWaveParams.clearPaymentValues();
                mVtnFlutterWaveParams.flutter_wave_reference_token = vtnFlutterWaveTransactionTokenWidget.getReferenceToken();
                mVtnFlutterWaveParams.mVtnFlutterWaveTransactionTokenWidget = vtnFlutterWaveTransactionTokenWidget;
                triggerFlutterWaveGatewayForTransaction();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
                setFlutterWavePaymentButtonEnabledState(true);
            }
        }  else {
            Toast.makeText(mContext, vtnPageData.getMessage(),Toast.LENGTH_LONG).show();
            mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
            setFlutterWavePaymentButtonEnabledState(true);
        }
    }

    /**
     * Builds and launches the gateway screen. Amount and currency come from the active plan when
     * one is set, otherwise from the widget's plan. The price string is parsed as a double, so
     * "1500.00" becomes 1500.0. The gateway's result is expected back through
     * flutterWave_onActivityResult, relayed by the provider.
     */
    private void triggerFlutterWaveGatewayForTransaction() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnFlutterWaveParams == null) return;

        VtnNodePaymentPlan vtnPaymentPlan = mVtnCheckoutPaymentWidget.getPlan();
        VtnLog.trace("FLUTTER_WAVE_GATEWAY", "Trigger flutterWave Payment");

        String userName = VtnUtils.normalizeText(mVtnCheckoutPaymentWidget.getUser().getUserName());
        String userEmail = VtnUtils.normalizeText(mVtnCheckoutPaymentWidget.getUser().getUserEmail());
        String userPhone = VtnUtils.normalizeText(mVtnCheckoutPaymentWidget.getUser().getUserPhone());

        boolean allowSaveCardFeature = mVtnCheckoutPaymentWidget.getFlutterWavePay().getAllowSaveCardFeature();

        // The save-card feature is turned off when the user has no phone number, whatever the
        // widget allows.
        if (VtnUtils.isEmptyStr(userPhone)) allowSaveCardFeature = false;

        new RaveUiManager(getActivity())
                .setAmount(Double.parseDouble(mActivePlan !=null ? mActivePlan.getPlanActualPrice() : vtnPaymentPlan.getActualPrice()))
                .setCurrency(mActivePlan !=null ? mActivePlan.getPlanCurrencyId() : vtnPaymentPlan.getCurrencyId())
                .setfName(userName)
                .setlName(userName)
                .setEmail(userEmail)
                .setPhoneNumber(userPhone,Boolean.TRUE)
                .setTxRef(mVtnFlutterWaveParams.flutter_wave_reference_token)
                .setPublicKey(mVtnCheckoutPaymentWidget.getFlutterWavePay().getMerchantId())
                .setEncryptionKey(mVtnCheckoutPaymentWidget.getFlutterWavePay().getEncryptionKey())
                .onStagingEnv(mVtnCheckoutPaymentWidget.getFlutterWavePay().isStagingEnv())
                .acceptCardPayments(mVtnCheckoutPaymentWidget.getFlutterWavePay().getAcceptCardPayments())
                .allowSaveCardFeature(allowSaveCardFeature, mVtnCheckoutPaymentWidget.getFlutterWavePay().getUsePhoneAndEmailSuppliedToSaveCards())
                .setPaymentPlan(mVtnCheckoutPaymentWidget.isSVODYN() ? mActivePlan.getPlanCode() : null)
                .initialize();
    }

    /**
     * Asks the server to confirm the gateway transaction, sending the transaction id as
     * reference_token to the widget's action URL. It retries every 4000 ms while offline or on
     * error, and each retry first checks that the fragment is still attached.
     */
    private void checkFlutterWaveTransactionStatus() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnFlutterWaveParams == null) return;

        VtnLog.trace("FLUTTER_WAVE_GATEWAY", "Check flutterWave Transaction Status");

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mContext == null) return;
                    checkFlutterWaveTransactionStatus();
            }}, 4000L);
            return;
        }

        VtnNodeUrl actionURL = mVtnCheckoutPaymentWidget.getFlutterWavePay().getActionURL();

        // A request is about to go out, so any pending retry of this check is cancelled.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiFlutterWaveTransactionStatusCheck vtnApiFlutterWaveTransactionStatusCheck = new VtnApiFlutterWaveTransactionStatusCheck(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) return;
                handleOnFlutterWaveTransactionStatusResponse(jsonObject);
            }
            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (mContext == null) return;
                                checkFlutterWaveTransactionStatus();
                }}, 4000L);
            }
        };

        vtnApiFlutterWaveTransactionStatusCheck
                .setUrlParams(actionURL.getUrlParams())
                .set_plan_id(mActivePlan.getPlanId())
                .set_video_id("0")
                .set_reference_token(mFlutterWaveTransactionId)
                .fetch(actionURL.getDataURL());
    }

    /**
     * A success response triggers the stack invalidation and then navigation to the success URL.
     * Any other response shows the server's message and lets the user pay again.
     */
    private void handleOnFlutterWaveTransactionStatusResponse(JSONObject jsonResponseObj) {
        if (jsonResponseObj == null) return;
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnFlutterWaveParams == null) return;

        VtnPageData vtnPageData = new VtnPageData(jsonResponseObj.optJSONObject("response"));
        if (vtnPageData.isSuccessResponse()) {
            // This is issued before navigation, so the request is made before the success page is
            // opened.
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        }  else {
            Toast.makeText(mContext, vtnPageData.getMessage(),Toast.LENGTH_LONG).show();
            mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
            setFlutterWavePaymentButtonEnabledState(true);
        }
    }

    /**
     * Only results carrying this request code and non-null data are handled. On success, the JSON
     * in the "response" extra supplies "data.id". For example, {"data":{"id":"123"}} sets the
     * transaction id to "123" and starts server verification. Error and cancel results both
     * restore the loader and button and show the same payment-failed message.
     */
    @Override
    public void flutterWave_onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4199 && data != null) {
            String message = data.getStringExtra("response");
            if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                try {
                    if (message != null) {
                        JSONObject responseObject = new JSONObject(message);
                        mFlutterWaveTransactionId = responseObject.optJSONObject("data").optString("id", "");
                        checkFlutterWaveTransactionStatus();
                    }
                } catch (JSONException e) {
                    message = e.getMessage();
                }
            }
            else if (resultCode == RavePayActivity.RESULT_ERROR) {
                mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
                setFlutterWavePaymentButtonEnabledState(true);
                Toast.makeText(mContext, mContext.getString(R.string.vstr_payment_failed),Toast.LENGTH_LONG).show();
            }
            else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
                mVtnPaymentV4ViewManager.toggleLoaderVisibility(false);
                setFlutterWavePaymentButtonEnabledState(true);
                Toast.makeText(mContext, mContext.getString(R.string.vstr_payment_failed),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds plan_id and video_id "0" to the success URL's own params, then hands the URL and params
     * to the host's nav handler. Without a nav handler nothing happens after a verified payment.
     */
    private void proceedWithSuccessURL() {
        if (getActivity() == null) return;
        if (mVtnCheckoutPaymentWidget == null) return;
        if (mVtnNavUrlHandler == null) return;

        Map<String, String> reqParams = mVtnCheckoutPaymentWidget.getSuccessURL().getUrlParams();
        reqParams.put("plan_id", mActivePlan.getPlanId());
        reqParams.put("video_id", "0");
        mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getSuccessURL(), reqParams);
    }

}
