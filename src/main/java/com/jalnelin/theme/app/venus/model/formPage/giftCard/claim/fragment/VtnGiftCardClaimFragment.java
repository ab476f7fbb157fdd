/*
 * Shows a gift card claim form built from the first "HybridForm" widget that the host activity
 * supplies, checks its three fields and sends them to the claim API. The host provides widgets,
 * page data and navigation through interfaces picked up in onAttach. onCreateView inflates the
 * page, finds the widget, binds views into the holder, fills them in and wires the listeners. A
 * valid submit locks the form and retries the request every 4 s while offline or failing; the
 * response unlocks it, shows a message, and on success navigates to successURL and finishes the
 * activity. One shared handler carries every delayed task, and each new post first clears the
 * earlier ones.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.claim.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.coupon.VtnApiClaimGiftCard;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnGiftCardClaimFragment extends Fragment {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; delayed tasks and API callbacks check it so they do
     * nothing once the fragment has left its host.
     */
    protected Context mContext;

    private View mRootView;
    private VtnGiftCardClaimFragmentVH mVH;
    /**
     * Used for the offline retry, the error retry and the delayed success navigation; every post
     * is preceded by removeCallbacksAndMessages(null), so at most one of them is pending at a
     * time.
     */
    private Handler mHandler = new Handler();
    /**
     * Each provider is set only when the host implements its interface and otherwise stays null; a
     * null widget or page data provider makes setupVtnLayout stop early.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * Not reset before getHybridFormWidget searches, so a widget found for an earlier view stays
     * when a later search finds no match.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);

        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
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
        // Dropping pending tasks keeps a retry or delayed navigation from reaching views that no
        // longer exist.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first widget, in array order, whose type equals "HybridForm" exactly; entries that
     * are not JSON objects are skipped. Example: ["x", {type "Banner"}, {type "HybridForm"}]
     * selects index 2.
     */
    private void getHybridFormWidget() {

        JSONArray json_array_hybrid_form_widgets = mVtnWidgetProvider.getWidgets();

        if (json_array_hybrid_form_widgets == null) {
            return;
        }

        for (int i = 0; i < json_array_hybrid_form_widgets.length(); i++) {
            JSONObject json_obj_widget = json_array_hybrid_form_widgets.optJSONObject(i);
            if(json_obj_widget == null){
                continue;
            }

            // The generic VtnWidget wrapper is used only to read the type; the match is then
            // wrapped again as a form widget.
            if( "HybridForm".equals((new VtnWidget(json_obj_widget)).getType()) == true) {
                VtnHybridFormWidget vtn_hybrid_form_widget = new VtnHybridFormWidget(json_obj_widget);
                mVtnHybridFormWidget = vtn_hybrid_form_widget;
                break;
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_form_gift_card_claim_page, container, false);

        // onAttach always runs before onCreateView, so the providers are already set when this
        // runs.
        setupVtnLayout();

        return mRootView;
    }

    private void setupVtnLayout(){

        // A missing view, context or provider returns early, leaving the inflated page visible
        // with no data and no listeners.
        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        // Reached only when a widget provider exists, so an early return above leaves any pending
        // task in place.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) {
            return;
        }

        // Page data only has to exist; nothing in it is read while building the form.
        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getHybridFormWidget();

        // Without a form widget the whole page is hidden instead of showing empty fields.
        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);
        // A fresh holder is made each time the view is built, so it never points at views from an
        // earlier inflation.
        mVH = new VtnGiftCardClaimFragmentVH();
        mVH.hld_btn_back = mRootView.findViewById(R.id.hld_btn_back);

        mVH.header_text = mRootView.findViewById(R.id.header_text);
        mVH.input_gift_code = mRootView.findViewById(R.id.input_gift_code);
        mVH.input_email = mRootView.findViewById(R.id.input_email);
        mVH.input_name = mRootView.findViewById(R.id.input_name);

        mVH.label_gift_code = mRootView.findViewById(R.id.label_gift_code);
        mVH.label_email = mRootView.findViewById(R.id.label_email);
        mVH.label_name = mRootView.findViewById(R.id.label_name);

        mVH.btn_action_primary = mRootView.findViewById(R.id.btn_action_primary);
        mVH.hld_action_primary = mRootView.findViewById(R.id.hld_action_primary);
        mVH.label_action_primary = mRootView.findViewById(R.id.label_action_primary);

        mVH.hld_terms_agree = mRootView.findViewById(R.id.hld_terms_agree);
        mVH.label_terms_agree = mRootView.findViewById(R.id.label_terms_agree);

        mVH.form_loader = mRootView.findViewById(R.id.form_loader);

        mVH.hld_form_alert_message = mRootView.findViewById(R.id.hld_form_alert_message);
        mVH.form_alert_message = mRootView.findViewById(R.id.form_alert_message);

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVH == null){
            return;
        }

        if(mVtnHybridFormWidget == null){
            return;
        }

        mVH.header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));

        // Each label is hidden when its text is empty, and its text is still set.
        mVH.label_gift_code.setVisibility(VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_code().getLabel())?View.GONE:View.VISIBLE);
        mVH.label_gift_code.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_code().getLabel()));
        mVH.input_gift_code.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_code().getPlaceHolder()));

        mVH.label_email.setVisibility(VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_recipient_email().getLabel())?View.GONE:View.VISIBLE);
        mVH.label_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_email().getLabel()));
        mVH.input_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_email().getPlaceHolder()));
        // Email and name start prefilled from the widget values; the gift code gets only a hint,
        // so it starts empty.
        mVH.input_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_email().getValue()));

        mVH.label_name.setVisibility(VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_recipient_name().getLabel())?View.GONE:View.VISIBLE);
        mVH.label_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_name().getLabel()));
        mVH.input_name.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_name().getPlaceHolder()));
        mVH.input_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_recipient_name().getValue()));
    }

    private void setupVtnListeners() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVH == null){
            return;
        }

        if(mVtnHybridFormWidget == null){
            return;
        }

        // The actual action sits in the touch listener wrapped by VtnUtils.getTouchUpListener; the
        // back control finishes the host activity if the fragment is still attached.
        mVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getActivity()!=null) {
                    getActivity().finish();
                }
                return false;
            }
        }));

        // Visibility comes from metaPrimaryActionButton, while the label comes from
        // getPrimaryActionButton.
        mVH.btn_action_primary.setVisibility(mVtnHybridFormWidget.metaPrimaryActionButton().canShow()?View.VISIBLE:View.GONE);
        mVH.btn_action_primary.setText(mVtnHybridFormWidget.getPrimaryActionButton().getLabel());
        mVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Fields are checked here and again inside triggerClaimGiftCard, so each tap runs
                // the validation twice.
                boolean veriry_result = isValidFormFields();
                if(veriry_result == true) {
                    triggerClaimGiftCard();
                }

                return false;
            }
        }));

        // The secondary action clears the gift code, its error and the alert, and re-enables the
        // code field, then asks the host to navigate to the action's URL.
        mVH.hld_action_primary.setVisibility(mVtnHybridFormWidget.metaPrimaryActions().canShow()?View.VISIBLE:View.GONE);
        mVH.label_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryAction().getLabel()));
        mVH.hld_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mVH.input_gift_code.setEnabled(true);
                mVH.input_gift_code.getText().clear();
                mVH.input_gift_code.setError(null);
                mVH.hld_form_alert_message.setVisibility(View.GONE);
                mVH.form_alert_message.setVisibility(View.GONE);

                if(mVtnNavUrlHandler!=null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.getPrimaryAction(), mVtnHybridFormWidget.getPrimaryAction().getUrlParams());
                }
                return false;
            }
        }));
    }

    /**
     * Checks code, email and name in that order and marks every failing field. The alert shows the
     * first failure. Example: an empty code with email "a@" marks both fields and shows the code's
     * required message.
     */
    private boolean isValidFormFields(){


        // Old errors are cleared first so that fields fixed since the last attempt lose their
        // markers.
        mVH.input_gift_code.setError(null);
        mVH.input_email.setError(null);
        mVH.input_name.setError(null);
        String gift_code = VtnUtils.normalizeText(mVH.input_gift_code.getText().toString());
        String recipient_email = VtnUtils.normalizeText(mVH.input_email.getText().toString());
        String recipient_name = VtnUtils.normalizeText(mVH.input_name.getText().toString());

        mVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.form_alert_message.setVisibility(View.GONE);
        // The alert shows the first error found
        String error_message = null;

        if(VtnUtils.isEmptyStr(gift_code)){
            error_message = mVtnHybridFormWidget.field_code().getRequiredMessage();
            mVH.input_gift_code.setError(error_message);
        }

        if(VtnUtils.isEmptyStr(recipient_email)){
            String email_error_message = mVtnHybridFormWidget.field_recipient_email().getRequiredMessage();
            mVH.input_email.setError(email_error_message);
            if(error_message == null){
                error_message = email_error_message;
            }
        } else {
            if (VtnUtils.isValidEmail(recipient_email) == false) {
                // A badly formed email uses an app string resource, not a message from the widget.
                String email_error_message = mContext.getString(R.string.vstr_please_enter_valid_email);
                mVH.input_email.setError(email_error_message);
                if(error_message == null){
                    error_message = email_error_message;
                }
            }
        }

        if(VtnUtils.isEmptyStr(recipient_name)){
            String name_error_message = mVtnHybridFormWidget.field_recipient_name().getRequiredMessage();
            mVH.input_name.setError(name_error_message);
            if(error_message == null){
                error_message = name_error_message;
            }
        }

        // When every field passes, the alert stays hidden because it was hidden above.
        if(error_message != null){
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.form_alert_message.setText(error_message);
            return false;
        }

        return true;//isValid
    }

    /**
     * Hides the submit button, disables the inputs and shows the loader before the request;
     * handleOnClaimGiftCodeResponse reverses this.
     */
    private void triggerClaimGiftCard(){

        if(isValidFormFields() == false){
            return;
        }

        setFormFieldsEnabledState(false);
        mVH.form_loader.setVisibility(View.VISIBLE);

        executeClaimGiftCard();
    }

    private void setFormFieldsEnabledState(boolean is_enable){

        if(mVH==null){
            return;
        }

        mVH.input_name.setEnabled(is_enable);
        mVH.input_email.setEnabled(is_enable);
        mVH.input_gift_code.setEnabled(is_enable);
        // Hiding the primary button while disabled keeps a second submit from starting during a
        // request.
        mVH.btn_action_primary.setVisibility(is_enable==true?View.VISIBLE:View.GONE);
    }

    /**
     * Field text is read again on every call, including retries; the fields stay disabled
     * meanwhile, so a retry sends the same values.
     */
    private void executeClaimGiftCard() {

        if(getActivity() == null) {
            return;
        }

        if(mVH==null){
            return;
        }

        if(mVtnHybridFormWidget == null){
            return;
        }

        String gift_code = VtnUtils.normalizeText(mVH.input_gift_code.getText().toString());
        String recipient_email = VtnUtils.normalizeText(mVH.input_email.getText().toString());
        String recipient_name = VtnUtils.normalizeText(mVH.input_name.getText().toString());

        // While offline, the same call is scheduled again in 4000 ms and repeats for as long as
        // the network is down; the loader and locked fields stay in place.
        boolean is_network_available = VtnUtils.isNetworkAvailable(mContext);
        if(is_network_available == false) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext == null) {
                        return;
                    }

                    executeClaimGiftCard();
                }
            }, 4000);

            return; //RETURN FROM HERE
        }

        // Both callbacks check mContext first, so a result that arrives after detach is ignored.
        VtnApiClaimGiftCard mVtnApiClaimGiftCard = new VtnApiClaimGiftCard(getActivity()) {
            @Override
            protected void onResult(JSONObject json_obj_claim_gift_card) {

                if(mContext == null) {
                    return;
                }

                handleOnClaimGiftCodeResponse(json_obj_claim_gift_card);
            }

            // A failed request is retried after 4000 ms with no change to the UI, so the loader
            // keeps showing.
            @Override
            protected void onError() {

                VtnGiftCardClaimFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnGiftCardClaimFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(mContext == null) {
                            return;
                        }

                        executeClaimGiftCard();
                    }
                }, 4000);
            }
        };

        // The request body carries the three field values; its URL params and endpoint both come
        // from the primary action button's data URL.
        mVtnApiClaimGiftCard.setEmail(recipient_email)
                            .setName(recipient_name)
                            .setCode(gift_code)
                            .setUrlParams(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getUrlParams())
                            .fetch(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getDataURL());
    }

    /**
     * The form is unlocked and the loader hidden before the response is checked, so a null
     * response, or one with no "response" object, still frees the form but shows no message.
     */
    private void handleOnClaimGiftCodeResponse(JSONObject json_obj_response){


        if(mContext == null) {
            return;
        }

        setFormFieldsEnabledState(true);
        mVH.form_loader.setVisibility(View.GONE);

        if(json_obj_response==null) {
            return;
        }

        JSONObject response = json_obj_response.optJSONObject("response");
        if(response==null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(response);

        // The form is unlocked for any response. If the response is neither an error nor a
        // success, no message is shown.
        if(mVtnPageData.isErrorResponse()){
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.form_alert_message.setText(mVtnPageData.getMessage());
        } else if(mVtnPageData.isSuccessResponse()) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.form_alert_message.setText(mVtnPageData.getMessage());
            proceedWithSuccessURL(mVtnPageData);
        }
    }

    /**
     * Waits 1500 ms so the success message stays visible. It then invalidates the activity stack,
     * navigates to the page data's successURL when a host handler exists, and finishes the
     * activity.
     */
    private void proceedWithSuccessURL(final VtnPageData mVtnPageData) {
        if(mVtnPageData==null){
            return;
        }

        if(mHandler==null){
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(mContext == null) {
                    return;
                }

                VtnActivityManager.reqInvalidateActivityStack();

                VtnNodeUrl mVtnNodeUrl = new VtnNodeUrl(mVtnPageData.getJSONObjectDataItem("successURL"));
                if(mVtnNavUrlHandler!=null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnNodeUrl, mVtnNodeUrl.getUrlParams());
                }
                if(getActivity()!=null) {
                    getActivity().finish();
                }
            }
        }, 1500);

    }
}
