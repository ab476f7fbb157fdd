/*
 * Support contact form shown as a fragment. On view creation it finds the first HybridForm widget
 * from the host, configures the name, email, subject and message fields and the submit button from
 * that widget, and prefills name and email from the signed-in user's profile. Submitting validates
 * the visible fields, shows a loader, and posts the values plus the opening page url to the
 * button's data URL; offline or failed attempts retry every 4 seconds on a Handler. The reply
 * switches the view to an error banner or a success frame. The host must implement the widget and
 * page-data providers, or the form is never set up.
 */
package com.jalnelin.theme.app.venus.model.support.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.supportMessage.VtnApiSupportMessage;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.profile.utils.VtnUserProfileFetcher;
import com.jalnelin.theme.app.venus.model.profile.utils.callback.VtnUserProfileFetcherCallback;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSupportFormWidgetFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; pending callbacks check it to stop work once the
     * fragment leaves its host.
     */
    protected Context mContext;
    private View mRootView;
    private View mFormLoaderView;
    private TextView mFormMessageView;
    private View mFrameForm;
    private View mFrameMessage;

    private Button mBtnSubmit;
    private EditText mView_name;
    private EditText mView_email;
    private EditText mView_subject;
    private EditText mView_message;
    private View    hld_btn_submit;
    private TextView mView_success_message_text;

    /**
     * Profile of the signed-in user, kept so a rebuilt view can prefill without fetching again.
     */
    private VtnUserData mVtnUserData;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * The first HybridForm widget found; while it is null, the whole root view is hidden.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    private String TAG = getClass().getSimpleName();
    private Handler mHandler;

    public VtnSupportFormWidgetFragment() {
        super();
        // Created in the constructor, so it is bound to the looper of the thread that builds the
        // fragment. It runs the submit retries and is emptied in onDestroyView.
        mHandler = new Handler();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Each provider role is picked up only if the host implements it; any other stays null,
        // and setupVtnLayout stops early when the widget or page-data provider is missing.
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)mContext;
        }
        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider)mContext;
        }
        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)mContext;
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
        // Drops pending submit retries so none run against a view that no longer exists.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the widget array in order and keeps the first entry whose type is HybridForm, skipping
     * non-object entries. If none matches, the field keeps its previous value.
     */
    private void getHybridFormWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets==null) {
            return;
        }
        for(int i=0; i<widgets.length(); i++) {
            JSONObject widget = widgets.optJSONObject(i);
            if(widget==null) {
               continue;
            }
            String widgetType = new VtnWidget(widget).getType();
            if("HybridForm".equals(widgetType)) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(widget);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_support_form_page, container, false);
        // Setup runs here because onAttach has already supplied the context and providers.
        setupVtnLayout();
        return (mRootView);
    }


    private void setupVtnLayout() {
        if(mRootView==null) {
            return;
        }
        if(mContext==null) {
            return;
        }
        if(mVtnWidgetProvider==null) {
            return;
        }

        // Clears any retry left from an earlier view before this one is wired.
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider==null) {
            return;
        }
        VtnPageData vtnPageData = mVtnPageDataProvider.getPageData();
        if(vtnPageData==null) {
            return;
        }

        getHybridFormWidget();
        if(mVtnHybridFormWidget==null) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        // View lookups happen only after a form widget is found, so a hidden form never touches
        // these ids.
        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mFormMessageView = mRootView.findViewById(R.id.message_text);

        mView_name = mRootView.findViewById(R.id.name);
        mView_email = mRootView.findViewById(R.id.email);
        mView_subject = mRootView.findViewById(R.id.subject);
        mView_message = mRootView.findViewById(R.id.message);
        hld_btn_submit = mRootView.findViewById(R.id.hld_btn_submit);
        mBtnSubmit = mRootView.findViewById(R.id.btn_submit);
        mFrameForm = mRootView.findViewById(R.id.form_hld);
        mFrameMessage = mRootView.findViewById(R.id.msg_hld);
        mView_success_message_text = mRootView.findViewById(R.id.success_message_text);

        // Each field is shown or hidden by its meta canShow flag; validation later checks
        // visibility, so hidden fields are never required.
        mView_name.setVisibility((mVtnHybridFormWidget.meta_field_name().canShow())?View.VISIBLE:View.GONE);
        mView_name.setHint(mVtnHybridFormWidget.field_name().getPlaceHolder());
        mView_email.setVisibility((mVtnHybridFormWidget.meta_field_email().canShow())?View.VISIBLE:View.GONE);
        mView_email.setHint(mVtnHybridFormWidget.field_email().getPlaceHolder());
        mView_subject.setVisibility((mVtnHybridFormWidget.meta_field_subject().canShow())?View.VISIBLE:View.GONE);
        mView_subject.setHint(mVtnHybridFormWidget.field_subject().getPlaceHolder());
        mView_message.setVisibility((mVtnHybridFormWidget.meta_field_message().canShow())?View.VISIBLE:View.GONE);
        mView_message.setHint(mVtnHybridFormWidget.field_message().getPlaceHolder());
        hld_btn_submit.setVisibility((mVtnHybridFormWidget.metaActionButtonPrimary().canShow())?View.VISIBLE:View.GONE);
        mBtnSubmit.setText(mVtnHybridFormWidget.getActionButtonPrimary().getLabel());

        // Each setup starts in form mode with the success frame hidden.
        mFrameForm.setVisibility(View.VISIBLE);
        mFrameMessage.setVisibility(View.GONE);

        // A cached profile fills the fields at once. Otherwise a signed-in user's profile is
        // fetched and applied when its callback arrives, and a guest gets no prefill.
        if(mVtnUserData != null) {
            updateFormData();
        } else {
            VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
            if(vtnUserProfile.isAuth()) {
                VtnUserProfileFetcher vtnUserProfileFetcher = new VtnUserProfileFetcher(mContext);
                vtnUserProfileFetcher.getUserProfileData(new VtnUserProfileFetcherCallback() {
                    @Override
                    public void OnUserProfileData(VtnUserData vtnUserData) {
                        mVtnUserData =  vtnUserData;
                        updateFormData();
                    }
                });
            }
        }

        // Listeners are attached last because they use the views found above.
        setupVtnListeners();
    }

    private void setupVtnListeners() {
        // The real work is done in the touch listener; the click listener is set alongside it.
        mBtnSubmit.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mBtnSubmit.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Returning false leaves the touch unconsumed. Valid input starts
                                // a submit, which validates once more before showing the loader.
                                if(isValidFormFields()){
                                    triggerHybridFormSubmit();
                                }
                                return false;
                            }
                        }
                )
        );
    }

    /**
     * Fills name and email only when the field is empty after normalizing, so text typed before
     * the profile arrived is kept.
     */
    private void updateFormData() {
        if(mVtnUserData==null) {
            return;
        }
        String name = VtnUtils.normalizeText(mView_name.getText().toString());
        String email = VtnUtils.normalizeText(mView_email.getText().toString());

        if(VtnUtils.isEmptyStr(name)) {
            mView_name.setText(VtnUtils.formatHTML(mVtnUserData.getUserName()));
        }

        if(VtnUtils.isEmptyStr(email)) {
            mView_email.setText(mVtnUserData.getUserEmail());
        }
    }

    public static final boolean isValidEmail(String email) {
        email = (email!=null) ? email.trim() : email;
        return (!TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidFormFields() {
        // Errors from a previous attempt are cleared first, so only the current failures are
        // marked.
        mView_name.setError(null);
        mView_email.setError(null);
        mView_subject.setError(null);
        mView_message.setError(null);

        String name = VtnUtils.normalizeText(mView_name.getText().toString());
        String email = VtnUtils.normalizeText(mView_email.getText().toString());
        String subject = VtnUtils.normalizeText(mView_subject.getText().toString());
        String message = VtnUtils.normalizeText(mView_message.getText().toString());

        // The form message shows the first error found
        String errorMsg = null;

        mFormMessageView.setVisibility(View.GONE);
        // Example: an empty name and an email of "abc" both get field errors, and the banner shows
        // the name message because it was found first.
        if(mView_name.getVisibility()==View.VISIBLE && VtnUtils.isEmptyStr(name)) {
            errorMsg = mContext.getString(R.string.vstr_please_user_name);
            // A non-empty message from the widget replaces the built-in string.
            if(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_name().getMessage())) {
                errorMsg = mVtnHybridFormWidget.field_name().getMessage();
            }
            mView_name.setError(errorMsg);
        }

        if(mView_email.getVisibility()==View.VISIBLE && VtnUtils.isEmptyStr(email)) {
            String emailError = mContext.getString(R.string.vstr_please_enter_email);
            if(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_email().getMessage())) {
                emailError = mVtnHybridFormWidget.field_email().getMessage();
            }
            mView_email.setError(emailError);
            if(errorMsg==null) {
                errorMsg = emailError;
            }
        } else if(mView_email.getVisibility()==View.VISIBLE && !isValidEmail(email)) {
            String emailError = mContext.getString(R.string.vstr_please_enter_valid_email);
            mView_email.setError(emailError);
            if(errorMsg==null) {
                errorMsg = emailError;
            }
        }

        if(mView_subject.getVisibility()==View.VISIBLE && VtnUtils.isEmptyStr(subject)) {
            String subjectError = mContext.getString(R.string.vstr_please_enter_subject);
            if(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_subject().getMessage())) {
                subjectError = mVtnHybridFormWidget.field_subject().getMessage();
            }
            mView_subject.setError(subjectError);
            if(errorMsg==null) {
                errorMsg = subjectError;
            }
        }

        if(mView_message.getVisibility()==View.VISIBLE && VtnUtils.isEmptyStr(message)) {
            String messageError = mContext.getString(R.string.vstr_please_enter_message);
            if(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_message().getMessage())) {
                messageError = mVtnHybridFormWidget.field_message().getMessage();
            }
            mView_message.setError(messageError);
            if(errorMsg==null) {
                errorMsg = messageError;
            }
        }

        // Any failure shows the first message on the error-colored banner and blocks submission.
        if(errorMsg!=null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(errorMsg);
            return(false);
        }

        return(true);
    }

    private void triggerHybridFormSubmit() {
        if(!isValidFormFields()){
            return;
        }
        // The loader stays visible through retries and is hidden only when a reply carrying a
        // response object arrives.
        mFormLoaderView.setVisibility(View.VISIBLE);
        submitSupportForm();
    }

    private void submitSupportForm() {
        if(getActivity()==null) {
            return;
        }
        // Values are read again on each attempt, so a retry sends whatever the fields hold at that
        // moment.
        String name = VtnUtils.normalizeText(mView_name.getText().toString());
        String email = VtnUtils.normalizeText(mView_email.getText().toString());
        String subject = VtnUtils.normalizeText(mView_subject.getText().toString());
        String message = VtnUtils.normalizeText(mView_message.getText().toString());
        String req_page_url = getReqPageUrl();

        // When offline, any pending retry is replaced with one in 4000 ms and the method stops;
        // that retry is skipped once the fragment is detached.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext==null){
                        return;
                    }
                    submitSupportForm();
                }
            }, 4000);
            return;
        }

        // When online, no retry stays pending while the request runs.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiSupportMessage vtnApiSupportMessage = new VtnApiSupportMessage(getActivity()) {
            @Override
            protected void onResult(JSONObject responseObj) {
                // Replies that arrive after detach are dropped.
                if(mContext==null){
                    return;
                }
                handleOnSupportFormResponse(responseObj);
            }

            @Override
            protected void onError() {
                // A failed request retries after 4000 ms, with no limit on attempts.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext==null){
                            return;
                        }
                        submitSupportForm();
                    }
                }, 4000);
            }
        };

        // The request target is the data URL of the primary action button.
        vtnApiSupportMessage.setName(name)
                .setEmail(email)
                .setSubject(subject)
                .setMessage(message)
                .setURL(req_page_url)
                .fetch(mVtnHybridFormWidget.getActionButtonPrimary().getDataURL().getDataURL());

    }

    private void handleOnSupportFormResponse(JSONObject responseObj) {
        if(mContext==null){
            return;
        }
        if(responseObj==null) {
            return;
        }

        // Only a JSON reply wrapping its result in a response object is handled; for any other
        // reply the loader stays visible.
        JSONObject response =  responseObj.optJSONObject("response");
        if(response==null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);
        mFormLoaderView.setVisibility(View.GONE);

        // An error reply keeps the form open with the message on the error banner; a reply that is
        // neither error nor success only hides the loader.
        if(vtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(vtnPageData.getMessage());
        } else if(vtnPageData.isSuccessResponse()) {
            // Success shows the message on the success banner and swaps the form frame for the
            // message frame, which shows the same text.
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
            mFormMessageView.setText(vtnPageData.getMessage());

            mFrameForm.setVisibility(View.GONE);
            mFrameMessage.setVisibility(View.VISIBLE);
            mView_success_message_text.setText(vtnPageData.getMessage());
        }
    }

    /**
     * The page url the router opened this screen with ("source_url"); "" when there is no
     * activity, no intent or no such extra. It never returns null.
     */
    private String getReqPageUrl() {
        String reqPageUrl = "";
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                reqPageUrl = intent.getStringExtra("source_url");
            }
        }
        reqPageUrl = (reqPageUrl != null) ? reqPageUrl : "";
        return reqPageUrl;
    }

}
