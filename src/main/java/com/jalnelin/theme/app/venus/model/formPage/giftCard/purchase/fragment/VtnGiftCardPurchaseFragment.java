/*
 * Runs a gift card purchase screen inside a host activity that must supply the widget list, page
 * data and URL navigation through the interfaces checked in onAttach. onCreateView inflates the
 * layout, and setupVtnLayout finds the first HybridForm widget, binds the views into the view
 * holder, fills labels and options from that widget and wires the touch listeners. The primary
 * button validates the gift fields and any billing fields, asks Stripe for a card token,
 * optionally adds a recaptcha token, then posts the purchase and navigates to the returned success
 * URL. Listeners write the two selection flags, the chosen plan id, the scheduled calendar and the
 * token holders, and the purchase code reads them. mHandler carries the delayed retries and the
 * redirect, and all of them are dropped when the view is destroyed.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.purchase.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeOption;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.coupon.VtnApiPurchaseGiftCard;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiPaymentTracking;
import com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha.VtnGoogleRecaptchaUtils;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Depends on the host activity for all of its data. When the host lacks the widget or page data
 * provider, the view is still inflated but left empty, because setupVtnLayout stops before
 * creating the view holder and most methods return early while mVH is null.
 */
public class VtnGiftCardPurchaseFragment extends Fragment {
    /**
     * Simple class name, used as the log tag for the recaptcha traces.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach. Each delayed runnable checks it first, so work
     * scheduled before detach does nothing afterwards.
     */
    protected Context mContext;

    /**
     * Created in setupVtnLayout only after a HybridForm widget is found. Null means the form was
     * never built, and nearly every method returns early on it.
     */
    private VtnGiftCardPurchaseFragmentVH mVH;
    private View mRootView;

    /**
     * Taken from the host context in onAttach only when the host implements the interface.
     * setupVtnLayout needs both providers before it builds anything.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;

    /**
     * Used by the gift card link and by the delayed success redirect.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * Created with no looper argument, so it posts to the thread that creates the fragment. Every
     * post is preceded by removeCallbacksAndMessages(null), so at most one delayed task, a 4000 ms
     * retry or the 1000 ms redirect, is pending at a time.
     */
    private Handler mHandler = new Handler();

    /**
     * The first widget of type HybridForm in the provider's list. Its fields supply the labels,
     * placeholders, required messages, action URLs and Stripe settings used below.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Chosen send-later moment in 24-hour form, built when OK is pressed in the time dialog. It is
     * converted to epoch milliseconds for the schedule date.
     */
    private Calendar mGregorianCalendar;
    /**
     * True for send now, false for send later. It starts true from renderVtnLayout and decides
     * whether a date is required and whether a schedule date is sent.
     */
    private boolean isSendNowSelected;
    /**
     * True when the plan spinner is in use, false for a custom amount. It decides whether the plan
     * id or the amount is validated and sent, and which gift type string goes out.
     */
    private boolean isSubscriptionBundleSelected;
    /**
     * Placeholder put at index 0 of the spinner. Validation treats a selected item equal to it,
     * ignoring case, as no plan chosen.
     */
    private static String SELECT_OPTION = "Select Option";
    /**
     * Value of the last real plan picked in the spinner. Picking the placeholder again leaves it
     * as it was, which is why validation checks the spinner's selection rather than this field.
     */
    private String mSelectedPlanId;

    /**
     * Created in setupVtnLayout. isAvailable() gates the card widget setup, the primary button's
     * action and token creation.
     */
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;

    /**
     * Built anew for each token request with the publishable key from the widget's Stripe
     * settings.
     */
    private Stripe mStripe;
    /**
     * Card token holder kept between the Stripe callback and the purchase call, which may run
     * later, after recaptcha or after a network retry.
     */
    private VtnStripeParams mVtnStripeParams;
    private DatePickerDialog mDatePickerDialog;

    /**
     * Set on recaptcha success and set to empty on recaptcha error; otherwise never assigned. It
     * is passed to the purchase request as it stands.
     */
    private String mRecaptchaToken;

    /**
     * Each provider field is cast from the host only when the host implements that interface. A
     * host missing the widget or page data provider gets an empty, unbound view.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);

        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    /**
     * Clearing mContext makes any pending delayed runnable return without acting, since each
     * runnable checks it first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Drops every pending retry and the delayed success redirect, so none of them runs against a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array in order, skips entries that are not JSON objects, and
     * keeps the first whose type is HybridForm; later HybridForm entries are ignored. With a null
     * array or no match the field keeps its earlier value, which is null on first setup, and the
     * caller then hides the whole page.
     */
    private void getHybridFormWidget() {
        JSONArray json = mVtnWidgetProvider.getWidgets();
        if (json == null) {
            return;
        }

        for (int i = 0; i < json.length(); i++) {
            JSONObject row_json = json.optJSONObject(i);
            if (row_json == null) {
                continue;
            }

            // Wrapped only to read the type; the form model is built from the same JSON object.
            VtnWidget cWidget = new VtnWidget(row_json);

            if ("HybridForm".equals(cWidget.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(row_json);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.vtn_form_gift_card_purchase_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Builds the screen in a fixed order: find the widget, bind the views, set up the card widget
     * or hide the purchaser form, fill the texts, attach the listeners, and last apply payment
     * blocking. The guards stop silently, leaving the view empty, when the view, context or
     * providers are missing or the page data is null.
     */
    private void setupVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;

        // Pending retries from an earlier setup are dropped before the form is rebuilt.
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) return;
        if (mVtnPageDataProvider.getPageData() == null) return;

        getHybridFormWidget();
        // Without a HybridForm widget the page is hidden rather than shown with unfilled fields.
        if (mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        // A fresh holder is made on each setup, and methods that run later see only the views
        // bound here.
        mVH = new VtnGiftCardPurchaseFragmentVH();

        mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
        mVH.hld_btn_back = mRootView.findViewById(R.id.hld_btn_back);

        mVH.header_text = mRootView.findViewById(R.id.header_text);

        mVH.hld_choose_gift_card_type = mRootView.findViewById(R.id.hld_choose_gift_card_type);
        mVH.card_type_section_title = mRootView.findViewById(R.id.card_type_section_title);

        mVH.hld_card_type_subscription = mRootView.findViewById(R.id.hld_card_type_subscription);
        mVH.bg_subscription = mRootView.findViewById(R.id.bg_subscription);

        mVH.card_type_subscription_title = mRootView.findViewById(R.id.card_type_subscription_title);

        mVH.hld_card_type_custom_amount = mRootView.findViewById(R.id.hld_card_type_custom_amount);
        mVH.bg_custom_amount = mRootView.findViewById(R.id.bg_custom_amount);

        mVH.card_type_custom_amount_title = mRootView.findViewById(R.id.card_type_custom_amount_title);


        mVH.hld_choose_gift_plan = mRootView.findViewById(R.id.hld_choose_gift_plan);
        mVH.hld_plan_spinner = mRootView.findViewById(R.id.hld_plan_spinner);


        mVH.choose_gift_plan_section_title = mRootView.findViewById(R.id.choose_gift_plan_section_title);
        mVH.choose_gift_plan_spinner = mRootView.findViewById(R.id.choose_gift_plan_spinner);

        mVH.hld_custom_amount = mRootView.findViewById(R.id.hld_custom_amount);
        mVH.label_custom_amount = mRootView.findViewById(R.id.label_custom_amount);
        mVH.input_custom_amount = mRootView.findViewById(R.id.input_custom_amount);


        mVH.recipient_section_title = mRootView.findViewById(R.id.recipient_section_title);

        mVH.label_recipient_name = mRootView.findViewById(R.id.label_recipient_name);
        mVH.input_recipient_name = mRootView.findViewById(R.id.input_recipient_name);

        mVH.label_recipient_email = mRootView.findViewById(R.id.label_recipient_email);
        mVH.input_recipient_email = mRootView.findViewById(R.id.input_recipient_email);

        mVH.email_settings_section_title = mRootView.findViewById(R.id.email_settings_section_title);
        mVH.label_email_settings = mRootView.findViewById(R.id.label_email_settings);
        mVH.input_recipient_message = mRootView.findViewById(R.id.input_recipient_message);


        mVH.hld_send_now = mRootView.findViewById(R.id.hld_send_now);
        mVH.bg_send_now = mRootView.findViewById(R.id.bg_send_now);

        mVH.send_now_title = mRootView.findViewById(R.id.send_now_title);

        mVH.hld_send_later = mRootView.findViewById(R.id.hld_send_later);
        mVH.bg_send_later = mRootView.findViewById(R.id.bg_send_later);

        mVH.send_later_title = mRootView.findViewById(R.id.send_later_title);

        mVH.input_date = mRootView.findViewById(R.id.input_date);
        mVH.hld_date = mRootView.findViewById(R.id.hld_date);

        mVH.label_date = mRootView.findViewById(R.id.label_date);
        mVH.input_date = mRootView.findViewById(R.id.input_date);

        mVH.label_purchaser_name = mRootView.findViewById(R.id.label_purchaser_name);
        mVH.input_purchaser_name = mRootView.findViewById(R.id.input_purchaser_name);

        mVH.label_purchaser_email = mRootView.findViewById(R.id.label_purchaser_email);
        mVH.input_purchaser_email = mRootView.findViewById(R.id.input_purchaser_email);


        mVH.hld_input_purchaser_form = mRootView.findViewById(R.id.hld_input_purchaser_form);


        mVH.hld_btn_action_primary = mRootView.findViewById(R.id.hld_btn_action_primary);
        mVH.btn_action_primary = mRootView.findViewById(R.id.btn_action_primary);
        mVH.hld_purchase_gift_card = mRootView.findViewById(R.id.hld_purchase_gift_card);
        mVH.label_purchase_gift_card = mRootView.findViewById(R.id.label_purchase_gift_card);


        // Card number entry from the Stripe SDK. Its getCardParams result feeds the token request.
        mVH.vtn_stripe_cardInputWidget = mRootView.findViewById(R.id.vtn_stripe_cardInputWidget);


        mVH.hld_input_name = mRootView.findViewById(R.id.hld_input_name);
        mVH.label_name = mRootView.findViewById(R.id.label_name);
        mVH.input_name = mRootView.findViewById(R.id.input_name);

        mVH.hld_input_email = mRootView.findViewById(R.id.hld_input_email);
        mVH.label_email = mRootView.findViewById(R.id.label_email);
        mVH.input_email = mRootView.findViewById(R.id.input_email);

        mVH.hld_input_address_line_1 = mRootView.findViewById(R.id.hld_input_address_line_1);
        mVH.label_address_line_1 = mRootView.findViewById(R.id.label_address_line_1);
        mVH.input_address_line_1 = mRootView.findViewById(R.id.input_address_line_1);

        mVH.hld_input_address_line_2 = mRootView.findViewById(R.id.hld_input_address_line_2);
        mVH.label_address_line_2 = mRootView.findViewById(R.id.label_address_line_2);
        mVH.input_address_line_2 = mRootView.findViewById(R.id.input_address_line_2);

        mVH.hld_input_city = mRootView.findViewById(R.id.hld_input_city);
        mVH.label_city = mRootView.findViewById(R.id.label_city);
        mVH.input_city = mRootView.findViewById(R.id.input_city);

        mVH.hld_input_state = mRootView.findViewById(R.id.hld_input_state);
        mVH.label_state = mRootView.findViewById(R.id.label_state);
        mVH.input_state = mRootView.findViewById(R.id.input_state);

        mVH.hld_input_country = mRootView.findViewById(R.id.hld_input_country);
        mVH.label_country = mRootView.findViewById(R.id.label_country);
        mVH.input_country = mRootView.findViewById(R.id.input_country);

        mVH.hld_input_postal_code = mRootView.findViewById(R.id.hld_input_postal_code);
        mVH.label_postal_code = mRootView.findViewById(R.id.label_postal_code);
        mVH.input_postal_code = mRootView.findViewById(R.id.input_postal_code);

        // Billing address section. It is made visible only when the widget has a Stripe form, and
        // hidden again while payment is blocked.
        mVH.hld_strip_input_form = mRootView.findViewById(R.id.hld_strip_input_form);


        mVH.hld_stripe_form = mRootView.findViewById(R.id.hld_stripe_form);

        mVH.hld_block_payment_message = mRootView.findViewById(R.id.hld_block_payment_message);
        mVH.label_block_payment_message = mRootView.findViewById(R.id.label_block_payment_message);

        // Loader overlay, shown around the token, recaptcha, tracking and purchase steps.
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);

        // With Stripe available, the card widget's postal code entry follows the widget's zip code
        // flag, and the SDK's advanced fraud signals are switched on before the billing fields are
        // filled. Without Stripe the purchaser form is hidden, and the primary button does
        // nothing, because its handler also requires isAvailable().
        if (mVtnPaymentBridgeStripe.isAvailable()) {
            mVH.vtn_stripe_cardInputWidget = mRootView.findViewById(R.id.vtn_stripe_cardInputWidget);
            mVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(mVtnHybridFormWidget.getStripe().isZipCodeEnable());
            Stripe.setAdvancedFraudSignalsEnabled(true);
            renderStripeForm();
        } else {
            mVH.hld_input_purchaser_form.setVisibility(View.GONE);
        }


        // checkAndBlockPayment runs last because setupVtnListeners sets the primary button
        // holder's visibility. Calling it earlier would let that step show the button again over a
        // blocked payment.
        renderVtnLayout();
        setupVtnListeners();
        checkAndBlockPayment();
    }

    /**
     * Applies the widget's block flag and message only when a Stripe billing form is configured.
     * Without one, the payment views keep the visibility set earlier.
     */
    private void checkAndBlockPayment() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;

        if (mVtnHybridFormWidget == null) return;
        if (mVtnHybridFormWidget.getStripe() == null) return;
        if (!mVtnHybridFormWidget.getStripe().hasStripeForm()) return;

        toggleBlockPaymentViewVisibility(mVtnHybridFormWidget.getStripe().isBlockPayment(), mVtnHybridFormWidget.getStripe().getBlockedMessage());
    }

    /**
     * Copies labels, placeholders and prefilled purchaser values from the widget fields into the
     * views, and hides labels whose text is empty rather than showing them blank. It then fills
     * the two choice groups and the plan spinner, and resets both flags to subscription bundle and
     * send now, which validation and purchase read.
     */
    private void renderVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;

        mVH.header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.card_type_section_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.sectionTitles().card_type_section));
        mVH.label_email_settings.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_custom_content().getLabel()));
        mVH.choose_gift_plan_section_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_choose_gift_plan().getLabel()));

        mVH.recipient_section_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.sectionTitles().recipients_section));

        mVH.label_recipient_name.setVisibility(VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_recipient_name().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.input_recipient_name.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_name().getPlaceHolder()));
        mVH.label_recipient_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_name().getLabel()));

        mVH.label_recipient_email.setVisibility(VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_recipient_email().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.input_recipient_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_email().getPlaceHolder()));
        mVH.label_recipient_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_email().getLabel()));

        mVH.email_settings_section_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.sectionTitles().email_settings_section));
        mVH.label_email_settings.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_custom_content().getLabel()));

        // A fixed English hint that is not taken from the widget.
        mVH.input_recipient_message.setHint("Add a personalized message for your recipient.");

        mVH.label_purchaser_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_purchaser_name().getLabel()));
        // Purchaser name and email receive the widget's values as text, not as hints, so they
        // start filled whenever the widget provides values.
        mVH.input_purchaser_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_purchaser_name().getValue()));

        mVH.label_purchaser_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_purchaser_email().getLabel()));
        mVH.input_purchaser_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_purchaser_email().getValue()));


        mVH.label_custom_amount.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_custom_amount().getLabel()));
        mVH.label_custom_amount.setVisibility(VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_custom_amount().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.input_custom_amount.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_custom_amount().getPlaceHolder()));

        mVH.label_date.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_send_data_calender().getLabel()));
        mVH.input_date.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_send_data_calender().getPlaceHolder()));


        renderGiftTypeOptions();
        renderSendOptions();
        renderGiftPlanSpinner();
        setSubscriptionBundle(true);
        setEmailSettings(true);
    }


    /**
     * Takes the labels of the first two send options: index 0 titles the send now choice and index
     * 1 the send later choice. Extra options are ignored. With a single option the later title
     * keeps its layout text, and with none nothing changes.
     */
    private void renderSendOptions() {
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;
        if (mVtnHybridFormWidget.field_choose_send_options() == null) return;
        if (mVtnHybridFormWidget.field_choose_send_options().getOptions() == null) return;
        if (mVtnHybridFormWidget.field_choose_send_options().getOptions().size() <= 0) return;

        List<VtnNodeOption> send_options = mVtnHybridFormWidget.field_choose_send_options().getOptions();

        mVH.send_now_title.setText(VtnUtils.formatHTML(send_options.get(0).getLabel()));

        if (send_options.size() > 1) {
            mVH.send_later_title.setText(VtnUtils.formatHTML(send_options.get(1).getLabel()));
        }
    }

    /**
     * Same pattern for the card types: index 0 titles the subscription choice and index 1 the
     * custom amount choice.
     */
    private void renderGiftTypeOptions() {
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;

        if (mVtnHybridFormWidget.field_choose_gif_type_options() == null) return;
        if (mVtnHybridFormWidget.field_choose_gif_type_options().getOptions() == null)
            return;
        if (mVtnHybridFormWidget.field_choose_gif_type_options().getOptions().size() <= 0)
            return;

        List<VtnNodeOption> card_options = mVtnHybridFormWidget.field_choose_gif_type_options().getOptions();

        mVH.card_type_subscription_title.setText(VtnUtils.formatHTML(card_options.get(0).getLabel()));

        if (card_options.size() > 1) {
            mVH.card_type_custom_amount_title.setText(VtnUtils.formatHTML(card_options.get(1).getLabel()));
        }
    }

    /**
     * Builds the spinner labels as the placeholder followed by each plan label, so spinner
     * position p maps to plan_options index p - 1. With three plans the array has four entries,
     * and picking position 2 stores the value of plan_options.get(1).
     */
    private void renderGiftPlanSpinner() {
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;

        if (mVtnHybridFormWidget.field_choose_gift_plan() == null) return;
        if (mVtnHybridFormWidget.field_choose_gift_plan().getOptions() == null)
            return;
        if (mVtnHybridFormWidget.field_choose_gift_plan().getOptions().size() <= 0)
            return;

        List<VtnNodeOption> plan_options = mVtnHybridFormWidget.field_choose_gift_plan().getOptions();
        String[] planText = new String[plan_options.size() + 1];

        planText[0] = SELECT_OPTION;
        for (int eax = 0; eax < plan_options.size(); eax++) {
            planText[eax + 1] = plan_options.get(eax).getLabel();
        }

        // The adapter receives only the label array, so spinner items carry no plan values; the
        // listener below maps them back by position.
        VtnGiftCardPlanAdapter customAdapter = new VtnGiftCardPlanAdapter(planText, mContext);
        mVH.choose_gift_plan_spinner.setAdapter(customAdapter);

        mVH.choose_gift_plan_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and leaves mSelectedPlanId untouched.
                if (position == 0) return;
                mSelectedPlanId = plan_options.get(position - 1).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the optional billing form from the Stripe form widget. For each field, the holder
     * follows its meta canShow flag, the label hides when its text is empty, the placeholder
     * becomes the hint, and a non-empty value prefills the input. The payment block applied later
     * may hide the whole section again.
     */
    private void renderStripeForm() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;
        if (!mVtnHybridFormWidget.getStripe().hasStripeForm()) return;

        if (mVtnHybridFormWidget.getStripe().hasStripeForm()) {
            mVH.hld_strip_input_form.setVisibility(View.VISIBLE);
        }

        VtnHybridFormWidget stripeForm = mVtnHybridFormWidget.getStripe().getStripeForm();

        mVH.hld_input_name.setVisibility(stripeForm.meta_field_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_name.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_name().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_name.setText(VtnUtils.formatHTML(stripeForm.field_name().getLabel()));
        mVH.input_name.setHint(stripeForm.field_name().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_name().getValue())) {
            mVH.input_name.setText(stripeForm.field_name().getValue());
        }

        mVH.hld_input_email.setVisibility(stripeForm.meta_field_email().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_email.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_email().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_email.setText(VtnUtils.formatHTML(stripeForm.field_email().getLabel()));
        mVH.input_email.setHint(stripeForm.field_email().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_email().getValue())) {
            mVH.input_email.setText(stripeForm.field_email().getValue());
        }

        mVH.hld_input_address_line_1.setVisibility(stripeForm.meta_field_address_line_1().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_address_line_1.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_address_line_1().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_address_line_1.setText(VtnUtils.formatHTML(stripeForm.field_address_line_1().getLabel()));
        mVH.input_address_line_1.setHint(stripeForm.field_address_line_1().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_address_line_1().getValue())) {
            mVH.input_address_line_1.setText(stripeForm.field_address_line_1().getValue());
        }

        mVH.hld_input_address_line_2.setVisibility(stripeForm.meta_field_address_line_2().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_address_line_2.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_address_line_2().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_address_line_2.setText(VtnUtils.formatHTML(stripeForm.field_address_line_2().getLabel()));
        mVH.input_address_line_2.setHint(stripeForm.field_address_line_2().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_address_line_2().getValue())) {
            mVH.input_address_line_2.setText(stripeForm.field_address_line_2().getValue());
        }

        mVH.hld_input_city.setVisibility(stripeForm.meta_field_city().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_city.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_city().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_city.setText(VtnUtils.formatHTML(stripeForm.field_city().getLabel()));
        mVH.input_city.setHint(stripeForm.field_city().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_city().getValue())) {
            mVH.input_city.setText(stripeForm.field_city().getValue());
        }

        mVH.hld_input_state.setVisibility(stripeForm.meta_field_state().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_state.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_state().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_state.setText(VtnUtils.formatHTML(stripeForm.field_state().getLabel()));
        mVH.input_state.setHint(stripeForm.field_state().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_state().getValue())) {
            mVH.input_state.setText(stripeForm.field_state().getValue());
        }

        mVH.hld_input_country.setVisibility(stripeForm.meta_field_country().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_country.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_country().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_country.setText(VtnUtils.formatHTML(stripeForm.field_country().getLabel()));
        mVH.input_country.setHint(stripeForm.field_country().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_country().getValue())) {
            mVH.input_country.setText(stripeForm.field_country().getValue());
        }

        mVH.hld_input_postal_code.setVisibility(stripeForm.meta_field_postal_code().canShow() ? View.VISIBLE : View.GONE);
        mVH.label_postal_code.setVisibility(VtnUtils.isEmptyStr(stripeForm.field_postal_code().getLabel()) ? View.GONE : View.VISIBLE);
        mVH.label_postal_code.setText(VtnUtils.formatHTML(stripeForm.field_postal_code().getLabel()));
        mVH.input_postal_code.setHint(stripeForm.field_postal_code().getPlaceHolder());
        if (!VtnUtils.isEmptyStr(stripeForm.field_postal_code().getValue())) {
            mVH.input_postal_code.setText(stripeForm.field_postal_code().getValue());
        }
    }

    /**
     * Switches between the payment views and the blocked message. True hides the card holder,
     * billing form and primary button and shows the message; false does the reverse. The message
     * text is written in both cases. It is called from setup and from an error response of payment
     * tracking.
     */
    private void toggleBlockPaymentViewVisibility(boolean canBlockPayment, String message) {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        mVH.hld_stripe_form.setVisibility(canBlockPayment ? View.GONE : View.VISIBLE);
        mVH.hld_strip_input_form.setVisibility(canBlockPayment ? View.GONE : View.VISIBLE);
        mVH.hld_btn_action_primary.setVisibility(canBlockPayment ? View.GONE : View.VISIBLE);

        mVH.hld_block_payment_message.setVisibility(canBlockPayment ? View.VISIBLE : View.GONE);
        mVH.label_block_payment_message.setText(VtnUtils.formatHTML(message));
    }

    /**
     * Wires each tappable view through VtnUtils.getTouchUpListener, with a dummy click listener
     * set beside it, and each handler returns false. The card type and send option handlers set
     * their flag before recoloring, because the toggle methods read that flag.
     */
    private void setupVtnListeners() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;

        mVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Back finishes the host activity.
                if (getActivity() != null) getActivity().finish();
                return false;
            }
        }));

        mVH.hld_purchase_gift_card.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_purchase_gift_card.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnNavUrlHandler != null) {
                    // Opens the widget's primary action link through the host's navigation
                    // handler. This is separate from the purchase button, which uses
                    // getPrimaryActionButton.
                    mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.getPrimaryAction(), mVtnHybridFormWidget.getPrimaryAction().getUrlParams());
                }
                return false;
            }
        }));

        mVH.hld_card_type_subscription.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_card_type_subscription.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setSubscriptionBundle(true);
                toggleChooseCardTypeSelection();

                // Subscription choice: show the plan spinner and hide the custom amount input.
                mVH.hld_custom_amount.setVisibility(View.GONE);
                mVH.hld_plan_spinner.setVisibility(View.VISIBLE);
                return false;
            }
        }));

        mVH.hld_card_type_custom_amount.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_card_type_custom_amount.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setSubscriptionBundle(false);
                toggleChooseCardTypeSelection();
                // Custom amount choice: show the amount input and hide the plan spinner.
                mVH.hld_custom_amount.setVisibility(View.VISIBLE);
                mVH.hld_plan_spinner.setVisibility(View.GONE);
                return false;
            }
        }));

        mVH.hld_send_now.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_send_now.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEmailSettings(true);
                toggleChooseEmailSendSelection();
                // Send now hides the date input. Any chosen date stays in the field, but it is
                // neither validated nor sent while send now is selected.
                mVH.hld_date.setVisibility(View.GONE);
                return false;
            }
        }));

        mVH.hld_send_later.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_send_later.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEmailSettings(false);
                toggleChooseEmailSendSelection();
                // Send later shows the date input, which then becomes required.
                mVH.hld_date.setVisibility(View.VISIBLE);
                return false;
            }
        }));

        mVH.input_date.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.input_date.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the date field opens the date dialog, which then chains into the time
                // dialog.
                renderDatePickerDialogue();
                return false;
            }
        }));

        // The purchase button holder follows metaPrimaryActionButton().canShow(), and its label
        // comes from the primary action button.
        mVH.hld_btn_action_primary.setVisibility(mVtnHybridFormWidget.metaPrimaryActionButton().canShow() ? View.VISIBLE : View.GONE);
        mVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));
        mVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checks run in order: gift fields, then Stripe availability, then the billing
                // fields only when a Stripe form is configured. && stops at the first failure, so
                // billing errors appear only once the gift fields pass.
                if (isValidFormFields() && mVtnPaymentBridgeStripe.isAvailable()) {
                    if (mVtnHybridFormWidget.getStripe().hasStripeForm()) {
                        if (isValidStripeFormFields()) {
                            createStripeCardToken();
                        }
                    } else {
                        createStripeCardToken();
                    }
                }
                return false;
            }
        }));
    }

    /**
     * Clears old errors, reads each input through normalizeText, then checks each shown billing
     * field in the order name, email, address lines, city, state, country, postal code. Every
     * failing field gets its own error, but only the first failure's message is toasted. Each
     * requestFocus moves focus again, so focus ends on the last failing field that requests it.
     */
    private boolean isValidStripeFormFields() {
        if (mVtnHybridFormWidget == null) return false;
        if (!mVtnHybridFormWidget.getStripe().hasStripeForm()) return false;
        VtnHybridFormWidget stripeForm = mVtnHybridFormWidget.getStripe().getStripeForm();


        mVH.input_name.setError(null);
        mVH.input_email.setError(null);
        mVH.input_address_line_1.setError(null);
        mVH.input_address_line_2.setError(null);
        mVH.input_city.setError(null);
        mVH.input_state.setError(null);
        mVH.input_country.setError(null);
        mVH.input_postal_code.setError(null);

        String card_name = VtnUtils.normalizeText(mVH.input_name.getText().toString());
        String card_email = VtnUtils.normalizeText(mVH.input_email.getText().toString());
        String card_address_line_1 = VtnUtils.normalizeText(mVH.input_address_line_1.getText().toString());
        String card_address_line_2 = VtnUtils.normalizeText(mVH.input_address_line_2.getText().toString());
        String card_city = VtnUtils.normalizeText(mVH.input_city.getText().toString());
        String card_state = VtnUtils.normalizeText(mVH.input_state.getText().toString());
        String card_country = VtnUtils.normalizeText(mVH.input_country.getText().toString());
        String card_postal_code = VtnUtils.normalizeText(mVH.input_postal_code.getText().toString());

        String validation_message = null;


        if (stripeForm.meta_field_name().canShow() && VtnUtils.isEmptyStr(card_name)) {
            validation_message = stripeForm.field_name().getRequiredMessage();
            mVH.input_name.setError(validation_message);
            mVH.input_name.requestFocus();
        }

        // An empty email gets the field's required message. Otherwise an invalid address gets the
        // widget's enter_valid_email label, or the string resource when that label is empty.
        if (stripeForm.meta_field_email().canShow() && VtnUtils.isEmptyStr(card_email)) {
            if (validation_message == null) validation_message = stripeForm.field_email().getRequiredMessage();
            mVH.input_email.setError(stripeForm.field_email().getRequiredMessage());
            mVH.input_email.requestFocus();
        } else if (stripeForm.meta_field_email().canShow() && !VtnUtils.isValidEmail(card_email)) {
            String strMsg = mVtnHybridFormWidget.labels().enter_valid_email;
            if(VtnUtils.isEmptyStr(strMsg)) strMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
            if (validation_message == null) validation_message = strMsg;
            mVH.input_email.setError(strMsg);
            mVH.input_email.requestFocus();
        }


        if (stripeForm.meta_field_address_line_1().canShow() && VtnUtils.isEmptyStr(card_address_line_1)) {
            if (validation_message == null)
                validation_message = stripeForm.field_address_line_1().getRequiredMessage();

            mVH.input_address_line_1.setError(stripeForm.field_address_line_1().getRequiredMessage());
            mVH.input_address_line_1.requestFocus();
        }

        if (stripeForm.meta_field_address_line_2().isRequired() && VtnUtils.isEmptyStr(card_address_line_2)) {
            if (validation_message == null)
                validation_message = stripeForm.field_address_line_2().getRequiredMessage();
            mVH.input_address_line_2.setError(stripeForm.field_address_line_2().getRequiredMessage());
        }


        if (stripeForm.meta_field_city().canShow() && VtnUtils.isEmptyStr(card_city)) {
            if (validation_message == null)
                validation_message = stripeForm.field_city().getRequiredMessage();
            mVH.input_city.setError(stripeForm.field_city().getRequiredMessage());
            mVH.input_city.requestFocus();
        }


        if (stripeForm.meta_field_state().canShow() && VtnUtils.isEmptyStr(card_state)) {
            if (validation_message == null)
                validation_message = stripeForm.field_state().getRequiredMessage();
            mVH.input_state.setError(stripeForm.field_state().getRequiredMessage());
            mVH.input_state.requestFocus();
        }


        if (stripeForm.meta_field_country().canShow() && VtnUtils.isEmptyStr(card_country)) {
            if (validation_message == null)
                validation_message = stripeForm.field_country().getRequiredMessage();
            mVH.input_country.setError(stripeForm.field_country().getRequiredMessage());
            mVH.input_country.requestFocus();
        }

        if (stripeForm.meta_field_postal_code().canShow() && VtnUtils.isEmptyStr(card_postal_code)) {
            if (validation_message == null)
                validation_message = stripeForm.field_postal_code().getRequiredMessage();
            mVH.input_postal_code.setError(stripeForm.field_postal_code().getRequiredMessage());
            mVH.input_postal_code.requestFocus();
        }


        // Example: with an empty name and an invalid email, both fields get errors, the toast
        // shows the name's required message, and focus rests on email.
        if (validation_message != null) {
            Toast.makeText(mContext, validation_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Opens a date picker on today with the current moment as its minimum date, so earlier days
     * cannot be chosen, and back or an outside touch does not dismiss it. A chosen date writes
     * day/month/year into the input, shifting the zero-based month by one, then opens the time
     * dialog. Example: day 5 with monthOfYear 2 starts the text as 5/3/ followed by the year.
     */
    private void renderDatePickerDialogue() {
        if (mContext == null) return;
        final Calendar mCalendar = Calendar.getInstance();
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = mCalendar.get(Calendar.MONTH);
        int mYear = mCalendar.get(Calendar.YEAR);

        mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (mVH == null) return;
                mVH.input_date.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                renderTimePickerDialogue(year, monthOfYear, dayOfMonth);
            }
        }, mYear, mMonth, mDay);

        mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        mDatePickerDialog.getDatePicker().setSpinnersShown(true);
        mDatePickerDialog.setCancelable(false);
        mDatePickerDialog.show();
    }

    /**
     * Shows a 12-hour time picker in a dialog that back cannot dismiss. Cancel clears the date
     * input, so send later stays invalid until a full date and time are chosen again. OK appends
     * the time to the date text, stores the 24-hour moment, and on today's date refuses times that
     * are not after the current minute.
     */
    private void renderTimePickerDialogue(int year, int monthOfYear, int dayOfMonth) {
        if (mContext == null) return;
        if (mVH == null) return;

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
        View view = getLayoutInflater().inflate(R.layout.vtn_form_gift_card_time_picker_dialogue, null);
        if(view == null) return;

        mAlertDialog.setView(view);

        TimePicker time_picker = view.findViewById(R.id.vtn_timepicker);
        time_picker.setIs24HourView(false);
        // Stops the picker's inner fields from taking focus.
        time_picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        mAlertDialog.setNegativeButton(mContext.getResources().getString(R.string.vstr_caps_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mVH.input_date.getText().clear();
                        dialog.dismiss();
                    }
                });

        mAlertDialog.setPositiveButton(mContext.getResources().getString(R.string.vstr_caps_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int hour;
                        int minute;

                        // getHour and getMinute exist from API level 23 (M); older devices use the
                        // deprecated getters.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = time_picker.getHour();
                            minute = time_picker.getMinute();
                        } else {
                            hour = time_picker.getCurrentHour();
                            minute = time_picker.getCurrentMinute();
                        }

                        // 12-hour value for display; the calendar keeps the 24-hour value
                        int displayHour = hour;
                        String am_pm = "";
                        // Examples: hour 0 shows 12 AM, hour 12 stays 12 PM, and hour 15 with
                        // minute 7 shows 03:07 PM.
                        if (hour >= 12) {
                            am_pm = "PM";
                            if (hour >= 13) displayHour = hour - 12;
                        } else {
                            am_pm = "AM";
                            if (hour == 0) displayHour = 12;
                        }
                        // Keeps the date text written by the date dialog and joins the time after
                        // a comma.
                        String strDate = mVH.input_date.getText().toString().trim();
                        String strTime = String.format("%02d:%02d", displayHour, minute) + " " + am_pm;
                        mVH.input_date.setText(VtnUtils.formatHTML(strDate + ", " + strTime));

                        // Built in the default time zone from the 24-hour hour, with seconds at
                        // zero, before the same-day checks run.
                        mGregorianCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute);
                        VtnLog.trace("Selected Date: " + dayOfMonth + "\t" + GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        // The same-day checks apply only when the chosen year, month and day match
                        // today.
                        if (year == GregorianCalendar.getInstance().get(Calendar.YEAR)
                                && monthOfYear == GregorianCalendar.getInstance().get(Calendar.MONTH)
                                && dayOfMonth == GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                            VtnLog.trace("Current Date");
                            int current_time_minute = GregorianCalendar.getInstance().get(Calendar.MINUTE);
                            int current_time_hour = GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            // After 23:45 today every time is refused: at 23:50 the hour is 23 and
                            // the minute 50 is over 45. At exactly 23:45 this test passes, because
                            // the minute must exceed 45.
                            if (current_time_hour >= 23 && current_time_minute > 45) {
                                VtnLog.trace("Time is greater than 23:45. Hour: " + displayHour + "\tMinute:" + minute);
                                Toast.makeText(mContext, "Please select a valid time", Toast.LENGTH_SHORT).show();
                                mVH.input_date.getText().clear();
                            } else {
                                // Otherwise the pick must be later than the current hour and
                                // minute. At 10:30, a pick of 10:30 is refused because the two
                                // times are equal, while 10:31 is kept.
                                Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, current_time_hour, current_time_minute);
                                VtnLog.trace("Time is less than 23:45. Hour: " + current_time_hour + "\t Minute:" + current_time_minute);
                                if (mGregorianCalendar.getTimeInMillis() <= calendar.getTimeInMillis()) {
                                    VtnLog.trace("Selected Time: " + mGregorianCalendar.getTimeInMillis() + "\tCurrent time:" + calendar.getTimeInMillis());
                                    Toast.makeText(mContext, "Please select a valid time", Toast.LENGTH_SHORT).show();
                                    mVH.input_date.getText().clear();

                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });

        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Only stores the flag; callers redraw the choice cards themselves with
     * toggleChooseCardTypeSelection.
     */
    private void setSubscriptionBundle(boolean state) {
        isSubscriptionBundleSelected = state;
    }

    /**
     * Only stores the flag; the date requirement, the schedule date and the send choice highlight
     * all read it.
     */
    private void setEmailSettings(boolean state) {
        isSendNowSelected = state;
    }

    /**
     * Gives the selected send choice the primary rounded background and accent color, and the
     * other the secondary background and surface color. Both read the same flag, so exactly one is
     * highlighted.
     */
    private void toggleChooseEmailSendSelection() {
        if (mVH == null) return;
        mVH.hld_send_now.setBackgroundResource((isSendNowSelected) ? R.drawable.vtn_form_card_primary_rounded_corner : R.drawable.vtn_form_card_secondary_rounded_corner);
        mVH.bg_send_now.setBackgroundColor((isSendNowSelected) ? mContext.getResources().getColor(R.color.apexColorAccent) : mContext.getResources().getColor(R.color.vtss_surface_primary));

        mVH.hld_send_later.setBackgroundResource((!isSendNowSelected) ? R.drawable.vtn_form_card_primary_rounded_corner : R.drawable.vtn_form_card_secondary_rounded_corner);
        mVH.bg_send_later.setBackgroundColor((!isSendNowSelected) ? mContext.getResources().getColor(R.color.apexColorAccent) : mContext.getResources().getColor(R.color.vtss_surface_primary));
    }


    /**
     * Same highlight rule for the two card types, driven by isSubscriptionBundleSelected.
     */
    private void toggleChooseCardTypeSelection() {
        if (mVH == null) return;
        mVH.hld_card_type_subscription.setBackgroundResource((isSubscriptionBundleSelected) ? R.drawable.vtn_form_card_primary_rounded_corner : R.drawable.vtn_form_card_secondary_rounded_corner);
        mVH.bg_subscription.setBackgroundColor((isSubscriptionBundleSelected) ? mContext.getResources().getColor(R.color.apexColorAccent) : mContext.getResources().getColor(R.color.vtss_surface_primary));

        mVH.hld_card_type_custom_amount.setBackgroundResource((isSubscriptionBundleSelected) ? R.drawable.vtn_form_card_secondary_rounded_corner : R.drawable.vtn_form_card_primary_rounded_corner);
        mVH.bg_custom_amount.setBackgroundColor((isSubscriptionBundleSelected) ? mContext.getResources().getColor(R.color.vtss_surface_primary) : mContext.getResources().getColor(R.color.apexColorAccent));
    }

    /**
     * Validates the gift fields in the order plan or amount, recipient name, recipient email,
     * date, purchaser name, purchaser email. Like the billing check, it marks every failure,
     * toasts only the first message and returns false on any failure. The plan check sets no field
     * error; only the toast reports it.
     */
    private boolean isValidFormFields() {
        mVH.input_custom_amount.setError(null);
        mVH.input_recipient_name.setError(null);
        mVH.input_recipient_email.setError(null);
        mVH.input_date.setError(null);

        mVH.input_purchaser_name.setError(null);
        mVH.input_purchaser_email.setError(null);

        String card_custom_amount = VtnUtils.normalizeText(mVH.input_custom_amount.getText().toString());
        String recipient_name = VtnUtils.normalizeText(mVH.input_recipient_name.getText().toString());
        String recipient_email = VtnUtils.normalizeText(mVH.input_recipient_email.getText().toString());
        String input_date = VtnUtils.normalizeText(mVH.input_date.getText().toString());
        String purchaser_name = VtnUtils.normalizeText(mVH.input_purchaser_name.getText().toString());
        String purchaser_email = VtnUtils.normalizeText(mVH.input_purchaser_email.getText().toString());
        String recipient_message = VtnUtils.normalizeText(mVH.input_recipient_message.getText().toString());

        String validation_message = null;

        // No plan means the spinner has no selection or its selected text is the placeholder.
        if (isSubscriptionBundleSelected && (mVH.choose_gift_plan_spinner.getSelectedItem() == null || mVH.choose_gift_plan_spinner.getSelectedItem().toString().trim().equalsIgnoreCase(SELECT_OPTION))) {
            validation_message = mVtnHybridFormWidget.field_choose_gift_plan().getRequiredMessage();
        }

        // The custom amount is checked only for emptiness, and the trimmed text is sent as typed.
        if (!isSubscriptionBundleSelected && VtnUtils.isEmptyStr(card_custom_amount)) {
            if (validation_message == null)
                validation_message = mVtnHybridFormWidget.field_custom_amount().getRequiredMessage();
            mVH.input_custom_amount.setError(mVtnHybridFormWidget.field_custom_amount().getRequiredMessage());
            mVH.input_custom_amount.requestFocus();
        }

        if (VtnUtils.isEmptyStr(recipient_name)) {
            if (validation_message == null)
                validation_message = mVtnHybridFormWidget.field_recipient_name().getRequiredMessage();
            mVH.input_recipient_name.setError(mVtnHybridFormWidget.field_recipient_name().getRequiredMessage());
            mVH.input_recipient_name.requestFocus();
        }

        if (VtnUtils.isEmptyStr(recipient_email)) {
            if (validation_message == null)
                validation_message = mVtnHybridFormWidget.field_recipient_email().getRequiredMessage();
            mVH.input_recipient_email.setError(mVtnHybridFormWidget.field_recipient_email().getRequiredMessage());
            mVH.input_recipient_email.requestFocus();
        } else if (!VtnUtils.isValidEmail(recipient_email)) {
            String strMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
            if (validation_message == null) validation_message = strMsg;
            mVH.input_recipient_email.setError(strMsg);
            mVH.input_recipient_email.requestFocus();
        }

        // The date is required only for send later and is checked as text, so a date cleared by
        // the time dialog fails here.
        if (!isSendNowSelected && VtnUtils.isEmptyStr(input_date)) {
            if (validation_message == null)
                validation_message = mVtnHybridFormWidget.field_send_data_calender().getRequiredMessage();
            mVH.input_date.setError(mVtnHybridFormWidget.field_send_data_calender().getRequiredMessage());
        }

        if (VtnUtils.isEmptyStr(purchaser_name)) {
            if (validation_message == null)
                validation_message = mVtnHybridFormWidget.field_purchaser_name().getRequiredMessage();
            mVH.input_purchaser_name.setError(mVtnHybridFormWidget.field_purchaser_name().getRequiredMessage());
        }

        if (VtnUtils.isEmptyStr(purchaser_email)) {
            if (validation_message == null)
                validation_message = mVtnHybridFormWidget.field_purchaser_email().getRequiredMessage();
            mVH.input_purchaser_email.setError(mVtnHybridFormWidget.field_purchaser_email().getRequiredMessage());
        } else if (!VtnUtils.isValidEmail(purchaser_email)) {
            String strMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
            if (validation_message == null) validation_message = strMsg;
            mVH.input_purchaser_email.setError(strMsg);
        }


        if (validation_message != null) {
            Toast.makeText(mContext, validation_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * getCardParams yields null when the card entry is incomplete or invalid, and then nothing
     * further happens. Otherwise the button is disabled and the loader shown before the
     * asynchronous token request. onSuccess passes the token id to sendStripeCardToken; onError
     * restores the button, hides the loader, toasts the error and starts payment tracking.
     */
    private void createStripeCardToken() {
        if (mVtnPaymentBridgeStripe == null) return;
        if (!mVtnPaymentBridgeStripe.isAvailable()) return;
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;

        CardParams cardParams = mVH.vtn_stripe_cardInputWidget.getCardParams();
        if (cardParams != null) {
            setStripeFormFieldsEnabledState(false);
            toggleLoaderVisibility(true);

            mStripe = new Stripe(mContext, mVtnHybridFormWidget.getStripe().getPublishableKey());
            mStripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token token) {
                    // The id, type and string form are joined only for the trace log.
                    String toastMessage = "";

                    if (token != null) {
                        toastMessage = toastMessage + " , " + token.getId();
                        toastMessage = toastMessage + " , " + token.getType();
                        toastMessage = toastMessage + " , " + token.toString();
                    }
                    VtnLog.trace("onSuccess: " + toastMessage);
                    VtnStripeParams mStripeParams = new VtnStripeParams();
                    // With a null token, the holder is passed on with stripe_token left unset.
                    if (token != null) {
                        mStripeParams.stripe_token = token.getId();
                    }

                    sendStripeCardToken(mStripeParams);
                }

                @Override
                public void onError(Exception error) {
                    VtnLog.trace("onError: " + error.getMessage());
                    setStripeFormFieldsEnabledState(true);
                    toggleLoaderVisibility(false);

                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    triggerPaymentTrackingAPI();
                }
            });
        }
    }

    /**
     * Reports a failed card attempt to the widget's tracking URL, only when a Stripe form is
     * configured. While offline it shows the loader and retries every 4000 ms until the network
     * returns, the fragment detaches or the handler is cleared; a request error also retries after
     * 4000 ms. An error response toasts its message and switches to the blocked payment view.
     */
    private void triggerPaymentTrackingAPI() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnHybridFormWidget == null) return;
        if (mVtnHybridFormWidget.getStripe() == null) return;
        if (!mVtnHybridFormWidget.getStripe().hasStripeForm()) return;

        toggleLoaderVisibility(true);
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    triggerPaymentTrackingAPI();
                }
            }, 4000);
            return;
        }

        // Cancels any queued retry, including a pending purchase retry, before the request goes
        // out.
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiPaymentTracking(getActivity()) {
            @Override
            protected void onResult(final JSONObject json) {
                toggleLoaderVisibility(false);

                JSONObject response_json = null;
                response_json = json.optJSONObject("response");
                VtnLog.trace("response: " + response_json);
                // A missing response object ends here, with the loader already hidden.
                if (response_json == null) return;

                VtnPageData mVtnPageData = new VtnPageData(response_json);
                if (mVtnPageData.isErrorResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    toggleBlockPaymentViewVisibility(true, mVtnPageData.getMessage());
                }
            }

            @Override
            protected void onError() {
                VtnGiftCardPurchaseFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnGiftCardPurchaseFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        triggerPaymentTrackingAPI();
                    }
                }, 4000);
            }
        }.fetch(mVtnHybridFormWidget.getStripe().getPaymentTrackingUrl());
    }

    /**
     * Stores the token holder for triggerGiftCardPurchase and its retries and keeps the loader
     * shown. It goes through recaptcha when the Stripe settings enable it and otherwise purchases
     * at once.
     */
    private void sendStripeCardToken(VtnStripeParams mStripeParams) {
        if (mStripeParams == null) return;
        if (mVtnHybridFormWidget == null) return;

        mVtnStripeParams = mStripeParams;
        toggleLoaderVisibility(true);
        if (mVtnHybridFormWidget.getStripe().canEnableRecaptchaYN()) {
            createRecaptchaToken();
        } else {
            triggerGiftCardPurchase();
        }
    }

    /**
     * Requests a token with the recaptcha public key from the Stripe settings. Success stores the
     * token and continues to the purchase. Error stores an empty token, hides the loader and
     * re-enables the button without purchasing. hideLoaderView only hides the loader. The guards
     * return silently when recaptcha is off or its key is empty.
     */
    private void createRecaptchaToken() {
        if (getActivity() == null) return;
        if (mVtnHybridFormWidget == null) return;
        if (mVtnHybridFormWidget.getStripe() == null) return;
        if (!mVtnHybridFormWidget.getStripe().canEnableRecaptchaYN()) return;
        if (mVtnHybridFormWidget.getStripe().getRecaptcha() == null) return;
        if (VtnUtils.isEmptyStr(mVtnHybridFormWidget.getStripe().getRecaptcha().getPublicKey()))
            return;

        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String token) {
                VtnLog.trace(VtnGiftCardPurchaseFragment.this.TAG, "Recaptcha Token Created!");
                VtnGiftCardPurchaseFragment.this.mRecaptchaToken = token;
                toggleLoaderVisibility(true);
                triggerGiftCardPurchase();
            }

            @Override
            public void Error() {
                VtnLog.trace(VtnGiftCardPurchaseFragment.this.TAG, "Recaptcha Token Error!");
                VtnGiftCardPurchaseFragment.this.mRecaptchaToken = "";
                toggleLoaderVisibility(false);
                setStripeFormFieldsEnabledState(true);
            }

            @Override
            public void hideLoaderView() {
                toggleLoaderVisibility(false);
            }
        }.getRecaptchaToken(mVtnHybridFormWidget.getStripe().getRecaptcha().getPublicKey(), getActivity());
    }

    /**
     * Reads the field text at call time, again on every retry. Billing fields go into the map only
     * when a Stripe form exists. The request carries either the plan id or the amount, plus a
     * schedule time only for send later.
     */
    private void triggerGiftCardPurchase() {
        if (getActivity() == null) return;
        if (mContext == null) return;
        if (mVtnStripeParams == null) return;
        if (mVtnHybridFormWidget == null) return;

        String card_custom_amount = VtnUtils.normalizeText(mVH.input_custom_amount.getText().toString());
        String recipient_name = VtnUtils.normalizeText(mVH.input_recipient_name.getText().toString());
        String recipient_email = VtnUtils.normalizeText(mVH.input_recipient_email.getText().toString());
        String purchaser_name = VtnUtils.normalizeText(mVH.input_purchaser_name.getText().toString());
        String purchaser_email = VtnUtils.normalizeText(mVH.input_purchaser_email.getText().toString());
        String recipient_message = VtnUtils.normalizeText(mVH.input_recipient_message.getText().toString());

        String card_name = VtnUtils.normalizeText(mVH.input_name.getText().toString());
        String card_email = VtnUtils.normalizeText(mVH.input_email.getText().toString());
        String card_address_line_1 = VtnUtils.normalizeText(mVH.input_address_line_1.getText().toString());
        String card_address_line_2 = VtnUtils.normalizeText(mVH.input_address_line_2.getText().toString());
        String card_city = VtnUtils.normalizeText(mVH.input_city.getText().toString());
        String card_state = VtnUtils.normalizeText(mVH.input_state.getText().toString());
        String card_country = VtnUtils.normalizeText(mVH.input_country.getText().toString());
        String card_postal_code = VtnUtils.normalizeText(mVH.input_postal_code.getText().toString());

        HashMap<String, String> stripeFormParam = new HashMap<>();
        if (mVtnHybridFormWidget.getStripe().hasStripeForm()) {
            stripeFormParam.put("customer_name", card_name);
            stripeFormParam.put("stripeEmail", card_email);
            stripeFormParam.put("address_line1", card_address_line_1);
            stripeFormParam.put("address_line2", card_address_line_2);
            stripeFormParam.put("city", card_city);
            stripeFormParam.put("state", card_state);
            stripeFormParam.put("country", card_country);
            stripeFormParam.put("postal_code", card_postal_code);
        }

        String strGregorianCalendarTime = "";
        // Send later needs the calendar set by the time dialog; without it the method returns and
        // no request is made. The schedule value is epoch milliseconds written as text.
        if (!isSendNowSelected) {
            if (mGregorianCalendar == null) return;
            strGregorianCalendarTime = String.valueOf(mGregorianCalendar.getTimeInMillis());
        }

        // While offline, the whole method is retried after 4000 ms and rereads the fields then.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    triggerGiftCardPurchase();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        // Both the request's URL parameters and its endpoint come from the primary action button's
        // data URL.
        VtnNodeUrl mPrimaryActionUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        // Gift type is SVOD for a subscription bundle and CUSTOM otherwise. Plan id and amount are
        // each blank when not in use, and so is the schedule date for send now.
        new VtnApiPurchaseGiftCard(getActivity()) {
            @Override
            protected void onResult(final JSONObject json) {
                handleOnGiftCardPurchaseResponse(json);
            }

            @Override
            protected void onError() {
                // A failed request is retried after 4000 ms, using the token and recaptcha token
                // still held in the fields.
                VtnGiftCardPurchaseFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnGiftCardPurchaseFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        triggerGiftCardPurchase();
                    }
                }, 4000);
            }
        }
                .setUrlParams(mPrimaryActionUrl.getUrlParams())
                .setGiftType((isSubscriptionBundleSelected) ? "SVOD" : "CUSTOM")
                .setSenderName(purchaser_name)
                .setSenderEmail(purchaser_email)
                .setRecipientName(recipient_name)
                .setRecipientEmail(recipient_email)
                .setPlanId((isSubscriptionBundleSelected) ? mSelectedPlanId : "")
                .setAmount((isSubscriptionBundleSelected) ? "" : card_custom_amount)
                .setMessage(recipient_message)
                .setScheduleDate((isSendNowSelected) ? "" : strGregorianCalendarTime)
                .setStripeToken(mVtnStripeParams.stripe_token)
                .setStripeFormParams(stripeFormParam)
                .setRecaptchaToken(mRecaptchaToken)
                .fetch(mPrimaryActionUrl.getDataURL());
    }

    /**
     * An error response restores the button and loader and toasts its message; a success response
     * moves on to the redirect. A null argument or a missing response object returns without
     * changing the views.
     */
    private void handleOnGiftCardPurchaseResponse(final JSONObject json) {
        if (json == null) return;

        JSONObject response_json = null;
        response_json = json.optJSONObject("response");
        VtnLog.trace("response: " + response_json);
        if (response_json == null) return;

        VtnPageData mVtnPageData = new VtnPageData(response_json);
        if (mVtnPageData.isErrorResponse()) {
            setStripeFormFieldsEnabledState(true);
            toggleLoaderVisibility(false);
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (mVtnPageData.isSuccessResponse()) {
            proceedWithSuccessURL(mVtnPageData);
        }
    }

    /**
     * Only the primary button is toggled; the inputs themselves stay editable during payment.
     */
    private void setStripeFormFieldsEnabledState(boolean enabled) {
        if (mVH == null) return;
        mVH.btn_action_primary.setEnabled(enabled);
    }

    /**
     * Shown from token creation until a result arrives; it is also hidden by the recaptcha
     * callbacks and the tracking result.
     */
    private void toggleLoaderVisibility(boolean enabled) {
        if (mVH == null) return;
        mVH.hld_loader.setVisibility((enabled) ? View.VISIBLE : View.GONE);
    }

    /**
     * After 1000 ms, builds a URL node from the successURL item of the response data, hands it to
     * the host's navigation handler and finishes the activity. The task runs on mHandler, so
     * destroying the view first cancels it, and after detach the mContext check skips it.
     */
    private void proceedWithSuccessURL(VtnPageData mVtnPageData) {
        if (mVtnPageData == null) return;
        if (mHandler == null) return;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) return;
                VtnNodeUrl mNodeUrl = new VtnNodeUrl(mVtnPageData.getJSONObjectDataItem("successURL"));
                mVtnNavUrlHandler.triggerNavUrl(mNodeUrl, mNodeUrl.getUrlParams());
                if (getActivity() != null) getActivity().finish();
            }
        }, 1000);
    }
}
