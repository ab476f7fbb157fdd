/*
 * Runs a multi-step forgot-password flow inside one fragment. It takes the first HybridForm widget
 * from the host, binds view holders for six frames, and creates form helpers whose overridden
 * callbacks call back into this fragment. The user submits an email or phone number, and a
 * check-user-exists request then leads either to an emailed-instruction frame or to an OTP step.
 * The OTP code comes from the backend or from Firebase phone verification. Once the code is
 * accepted, the password form posts the new password together with the verification id and
 * Firebase UID gathered earlier, and success shows a confirmation frame and stores the returned
 * session. Each backend request retries itself 4000 ms later when the network is down or onError
 * fires.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiCheckUserExists;
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.VtnApiConfirmForgotInstruction;
import com.jalnelin.theme.app.venus.api.auth.VtnApiUpdatePassword;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotPasswordL3Fragment extends Fragment {

    protected String TAG = this.getClass().getSimpleName();
    /**
     * Every delayed retry in this fragment is posted here, and each post is preceded by
     * removeCallbacksAndMessages(null), so at most one retry is pending at a time. Pending posts
     * are also dropped in onDestroyView and at the start of setupVtnLayout. Created without a
     * Looper argument, it binds to the looper of the thread that constructs the fragment.
     */
    protected final Handler mHandler = new Handler();


    /**
     * Set in onAttach and cleared in onDetach. Every retry runnable and every API onResult checks
     * it for null, so work that finishes after detach returns without touching views.
     */
    private Context mContext;
    private View mRootView;
    /**
     * Switches which page frame is visible. It is created after the form helpers, so the
     * FieldCountry override checks it for null before using it.
     */
    private VtnForgotPasswordL3ViewManager mVtnForgotPasswordL3ViewManager;
    /**
     * Holds every view reference for the frames and is filled in setupVtnLayout. It stays null
     * when setup bails out early, which is why the action methods return when it is null.
     */
    private VtnForgotPasswordL3FragmentVH mVH;

    /**
     * Form helpers built in setupVtnLayout. Each one runs its own validation and response
     * handling, and its abstract hooks route back into the onVtn... methods below.
     */
    private VtnForgotPasswordL3AccountForm mVtnForgotPasswordL3AccountForm;
    private VtnForgotPasswordL3OtpForm mVtnForgotPasswordL3OtpForm;
    private VtnForgotPasswordL3FieldCountry mVtnForgotPasswordL3FieldCountry;
    private VtnForgotPasswordL3FieldPhone mVtnForgotPasswordL3FieldPhone;
    private VtnForgotPasswordL3ForgotForm mVtnForgotPasswordL3ForgotForm;
    private VtnForgotPasswordL3InstructionForm mVtnForgotPasswordL3InstructionForm;

    /**
     * Fetched in onCreate. The Firebase verification methods return early while it is null.
     */
    private FirebaseAuth mAuth;

    /**
     * Holds the first widget of type HybridForm from the host's widget list. It drives which
     * actions, URLs, labels and OTP modes the flow uses, and when it stays null the page is
     * hidden.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;
    /**
     * This field and the other host callbacks are cast from the context in onAttach. Each remains
     * null when the host activity does not implement that interface.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    /**
     * Verification id from Firebase onCodeSent. verifyPhoneNumberWithCode pairs it with the code
     * the user types to build the credential.
     */
    private String mFirebaseVerificationId;
    /**
     * Token from the latest onCodeSent. A forced resend needs it, and without it
     * startFireBaseAuthPhoneNumberResendVerificationCode returns without sending.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * The number most recently passed to startFireBaseAuthPhoneNumberVerification, with dial code.
     * A repeat submission of the same number is turned into a forced resend.
     */
    private String mLastKnownPhoneNumberForFirebaseOTP;
    /**
     * UID from a successful Firebase sign-in, sent with the password update. It stays null when
     * the OTP step went through the backend instead.
     */
    private String mFirebaseUID;
    /**
     * The verification_id returned by the backend OTP check, or an empty string when the response
     * lacks it. It is sent with the password update and stays null if that check never succeeded.
     */
    private String mVerificationId;
    /**
     * Set by the resend button. Both the backend response and onCodeSent consume it to call
     * handleOnResendOtpFormResponse instead of re-rendering the OTP frame, and the Firebase
     * completed and failed callbacks also clear it.
     */
    private boolean mIsOTPResendRequested = false;
    /**
     * Marks that the next processOnAccountFormResponse call carries the GetMobileOTPCode result
     * rather than the check-user-exists result, since both requests feed the same account-form
     * handler.
     */
    private boolean mIsGetOTPRequested = false;
    /**
     * Becomes true after the instruction request succeeds. From then on the instruction frame's
     * back and primary buttons finish the activity instead of going back or resending.
     */
    private boolean mIsSendInstructionConfirmed = false;

    @Override
    public void onAttach(@NonNull Context context) {
        // Stored before super.onAttach so the context is available as soon as attach begins.
        mContext = context;
        super.onAttach(context);
        // Each interface is checked separately, so a host may implement any subset. A host without
        // VtnWidgetProvider or VtnPageDataProvider leaves the inflated view with no bindings at
        // all.
        if(context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback)context;
        }
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }
        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider)context;
        }
        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the context makes late API callbacks and queued retries no-ops once the fragment
        // has left its host.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued retries so none of them calls into views that have just been destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the host's widgets in order and keeps the first one whose type is exactly "HybridForm"
     * (the comparison is case-sensitive). For example, with types A, HybridForm, HybridForm, the
     * entry at index 1 is used. If no entry matches, the field keeps whatever value it already
     * had.
     */
    private void getFormWidget() {

        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }

        for (int i = 0; i < widgets.length(); i++) {
            // optJSONObject yields null for entries that are not JSON objects, and those entries
            // are skipped instead of failing the scan.
            JSONObject widget_obj = widgets.optJSONObject(i);
            if (widget_obj == null) {
                continue;
            }

            VtnWidget mVtnWidget = new VtnWidget(widget_obj);
            String widget_type = mVtnWidget.getType();
            if ("HybridForm".equals(widget_type)) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(widget_obj);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The FirebaseAuth singleton is taken here, before any view exists, so the phone
        // verification and sign-in calls later in the flow have it ready.
        mAuth = FirebaseAuth.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        mRootView =  inflater.inflate(
            R.layout.vtn_auth_forgot_password_l3_page,
            container,
            false
        );

        // All binding and listener setup runs synchronously here, so the view is complete when
        // onCreateView returns.
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns silently and leaves the freshly inflated layout without bindings or
     * listeners. Only a missing HybridForm widget hides the root view.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }
        // Clears any retry that is still pending from an earlier view before the views are
        // rebound.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) {
            return;
        }

        // The page data itself is not read here, but its absence stops setup.
        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getFormWidget();
        if(mVtnHybridFormWidget == null) {

            // With no form widget to render, the whole page is hidden instead of showing empty
            // frames.
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnForgotPasswordL3FragmentVH();
        // A new bridge is built on every setup from the current context and is handed only to the
        // account form.
        mVtnLibraryBridgeCMPSibbo = new VtnLibraryBridgeCMPSibbo(mContext);

        mRootView.setVisibility(View.VISIBLE);
        //PageVH
        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);
        // Frame roots are located from the page root. The lookups below search inside each frame's
        // root because several frames reuse the same ids, such as hld_btn_back, form_loader and
        // btn_action_primary. A search from mRootView would return the first match only.
        mVH.mFormAccountVH.root = mRootView.findViewById(R.id.frame_form_account);
        mVH.mFormOtpVH.root = mRootView.findViewById(R.id.frame_form_otp);
        mVH.mChooseCountryVH.root = mRootView.findViewById(R.id.frame_choose_country);
        mVH.mFormForgotVH.root = mRootView.findViewById(R.id.frame_forgot_password);
        mVH.mFormForgotInstructionVH.root = mRootView.findViewById(R.id.frame_forgot_password_instruction);
        mVH.mForgotConfirmationVH.root = mRootView.findViewById(R.id.frame_forgot_password_confirmation);

        //FormAccountVH

        mVH.mFormAccountVH.mHeaderVH.hld_btn_back = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormAccountVH.hld_input_email = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_email);
        mVH.mFormAccountVH.input_email = mVH.mFormAccountVH.root.findViewById(R.id.input_email);
        mVH.mFormAccountVH.hld_label_email = mVH.mFormAccountVH.root.findViewById(R.id.hld_label_email);
        mVH.mFormAccountVH.label_email = mVH.mFormAccountVH.root.findViewById(R.id.label_email);
        mVH.mFormAccountVH.help_text_email = mVH.mFormAccountVH.root.findViewById(R.id.help_text_email);
        mVH.mFormAccountVH.hld_form_or = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_or);
        mVH.mFormAccountVH.hld_input_phone = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_phone);
        mVH.mFormAccountVH.input_phone = mVH.mFormAccountVH.root.findViewById(R.id.input_phone);
        mVH.mFormAccountVH.label_phone = mVH.mFormAccountVH.root.findViewById(R.id.label_phone);
        mVH.mFormAccountVH.help_text_phone = mVH.mFormAccountVH.root.findViewById(R.id.help_text_phone);
        mVH.mFormAccountVH.hld_phone_prefix = mVH.mFormAccountVH.root.findViewById(R.id.hld_phone_prefix);
        mVH.mFormAccountVH.label_phone_prefix = mVH.mFormAccountVH.root.findViewById(R.id.label_phone_prefix);
        mVH.mFormAccountVH.hld_input_country = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_country);
        mVH.mFormAccountVH.label_country = mVH.mFormAccountVH.root.findViewById(R.id.label_country);
        mVH.mFormAccountVH.help_text_country = mVH.mFormAccountVH.root.findViewById(R.id.help_text_country);
        mVH.mFormAccountVH.overlay_trigger_country = mVH.mFormAccountVH.root.findViewById(R.id.overlay_trigger_country);
        mVH.mFormAccountVH.input_country = mVH.mFormAccountVH.root.findViewById(R.id.input_country);
        mVH.mFormAccountVH.hld_btn_action_primary = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormAccountVH.btn_action_primary = mVH.mFormAccountVH.root.findViewById(R.id.btn_action_primary);


        //ChooseCountryVH
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back = mVH.mChooseCountryVH.root.findViewById(R.id.hld_btn_back);
        mVH.mChooseCountryVH.mHeaderVH.hld_label_header_text = mVH.mChooseCountryVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mChooseCountryVH.mHeaderVH.label_header_text = mVH.mChooseCountryVH.root.findViewById(R.id.label_header_text);
        mVH.mChooseCountryVH.gridview = mVH.mChooseCountryVH.root.findViewById(R.id.gridview);

        //FormOtpVH
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormOtpVH.form_loader = mVH.mFormOtpVH.root.findViewById(R.id.form_loader);
        mVH.mFormOtpVH.hld_form_alert_message = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormOtpVH.form_alert_message = mVH.mFormOtpVH.root.findViewById(R.id.form_alert_message);
        mVH.mFormOtpVH.hld_form_head_text = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_head_text);
        mVH.mFormOtpVH.label_form_head_text = mVH.mFormOtpVH.root.findViewById(R.id.label_form_head_text);
        mVH.mFormOtpVH.hld_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.hld_change_phone);
        mVH.mFormOtpVH.hld_label_phone_number = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_phone_number);
        mVH.mFormOtpVH.label_phone_number = mVH.mFormOtpVH.root.findViewById(R.id.label_phone_number);
        mVH.mFormOtpVH.hld_btn_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_change_phone);
        mVH.mFormOtpVH.btn_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.btn_change_phone);
        mVH.mFormOtpVH.hld_input_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_input_otp);

        // Container for the OTP digit inputs. renderInputOtpFormView fills it, and the
        // change-phone button empties it.
        mVH.mFormOtpVH.input_otp_gridView = mVH.mFormOtpVH.root.findViewById(R.id.input_otp_gridView);

        mVH.mFormOtpVH.hld_btn_action_primary = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormOtpVH.btn_action_primary = mVH.mFormOtpVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormOtpVH.hld_label_tag_text_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_tag_text_resend_otp);
        mVH.mFormOtpVH.label_tag_text_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.label_tag_text_resend_otp);
        mVH.mFormOtpVH.hld_btn_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_resend_otp);
        mVH.mFormOtpVH.label_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.label_resend_otp);

        //FormForgotVH
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back = mVH.mFormForgotVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormForgotVH.form_loader = mVH.mFormForgotVH.root.findViewById(R.id.form_loader);
        mVH.mFormForgotVH.hld_form_alert_message = mVH.mFormForgotVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormForgotVH.form_alert_message = mVH.mFormForgotVH.root.findViewById(R.id.form_alert_message);
        mVH.mFormForgotVH.hld_form_title = mVH.mFormForgotVH.root.findViewById(R.id.hld_form_title);
        mVH.mFormForgotVH.label_form_title = mVH.mFormForgotVH.root.findViewById(R.id.label_form_title);
        mVH.mFormForgotVH.hld_input_password = mVH.mFormForgotVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormForgotVH.input_password = mVH.mFormForgotVH.root.findViewById(R.id.input_password);
        mVH.mFormForgotVH.label_password = mVH.mFormForgotVH.root.findViewById(R.id.label_password);
        mVH.mFormForgotVH.help_text_password = mVH.mFormForgotVH.root.findViewById(R.id.help_text_password);
        mVH.mFormForgotVH.hld_input_confirm_password = mVH.mFormForgotVH.root.findViewById(R.id.hld_input_confirm_password);
        mVH.mFormForgotVH.input_confirm_password = mVH.mFormForgotVH.root.findViewById(R.id.input_confirm_password);
        mVH.mFormForgotVH.label_confirm_password = mVH.mFormForgotVH.root.findViewById(R.id.label_confirm_password);
        mVH.mFormForgotVH.help_text_confirm_password = mVH.mFormForgotVH.root.findViewById(R.id.help_text_confirm_password);
        mVH.mFormForgotVH.hld_btn_action_primary = mVH.mFormForgotVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormForgotVH.btn_action_primary = mVH.mFormForgotVH.root.findViewById(R.id.btn_action_primary);

        //FormForgotInstructionVH
        mVH.mFormForgotInstructionVH.mHeaderVH.hld_btn_back = mVH.mFormForgotInstructionVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormForgotInstructionVH.hld_form_title = mVH.mFormForgotInstructionVH.root.findViewById(R.id.hld_form_title);
        mVH.mFormForgotInstructionVH.label_form_title = mVH.mFormForgotInstructionVH.root.findViewById(R.id.label_form_title);
        mVH.mFormForgotInstructionVH.form_loader = mVH.mFormForgotInstructionVH.root.findViewById(R.id.form_loader);
        mVH.mFormForgotInstructionVH.hld_btn_action_primary = mVH.mFormForgotInstructionVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormForgotInstructionVH.btn_action_primary = mVH.mFormForgotInstructionVH.root.findViewById(R.id.btn_action_primary);

        //FormForgotConfirmationVH
        mVH.mForgotConfirmationVH.hld_form_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_form_title);
        mVH.mForgotConfirmationVH.label_form_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.label_form_title);
        mVH.mForgotConfirmationVH.hld_form_sub_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_form_sub_title);
        mVH.mForgotConfirmationVH.label_form_sub_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.label_form_sub_title);
        mVH.mForgotConfirmationVH.hld_btn_action_primary = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mForgotConfirmationVH.btn_action_primary = mVH.mForgotConfirmationVH.root.findViewById(R.id.btn_action_primary);


        //=====================================================================================


        mVtnForgotPasswordL3AccountForm = new VtnForgotPasswordL3AccountForm(
                mContext,
                mVH,
                mVtnHybridFormWidget,
                mVtnLibraryBridgeCMPSibbo
        ) {
            // The account form's primary action always starts with a check-user-exists request.
            // Sending the OTP or showing instructions follows from its response.
            @Override
            public void executeAccountFormAction() {
                onExecuteCheckUserExistsAction();
            }

            @Override
            protected void processOnAccountFormResponse(VtnPageData pageData) {
                // Two requests share this handler. The check-user-exists reply and the
                // GetMobileOTPCode reply both arrive here, and the branches below tell them apart.
                // When the instruction meta can show, the instruction frame wins on either reply.
                // Otherwise mIsGetOTPRequested marks the OTP reply. Any other call is treated as
                // the first reply and starts the OTP send.
                if (mVtnHybridFormWidget != null) {
                    if (mVtnHybridFormWidget.meta_send_Instruction().canShow()) {
                        mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_FORGOT_INSTRUCTION);
                        String confirm_instruction = mVtnHybridFormWidget.labels().send_instruction;
                        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
                        String message = confirm_instruction + " : " + email;
                        mVH.mFormForgotInstructionVH.label_form_title.setText(VtnUtils.formatHTML(message));

                        // The confirm button is shown and labelled only when the widget defines a
                        // confirm-instruction action. Otherwise its visibility is left as the
                        // layout or view manager set it.
                        if(mVtnHybridFormWidget.field_action_confirmInstruction() != null) {
                            mVH.mFormForgotInstructionVH.hld_btn_action_primary.setVisibility(View.VISIBLE);
                            mVH.mFormForgotInstructionVH.btn_action_primary.setText(mVtnHybridFormWidget.field_action_confirmInstruction().getLabel());
                        }
                        // Returning here stops the OTP path, so email-instruction flows never
                        // request a code.
                        return;
                    }
                }

                if (mIsGetOTPRequested) {
                    // The flag is cleared before handling, so a later check-user-exists reply is
                    // not mistaken for an OTP reply.
                    mIsGetOTPRequested = false;
                    onVtnProcessOnAccountFormResponse(pageData);
                    return;
                }

                // The first reply chooses the code source. Firebase phone verification is used
                // when the widget enables it, and the backend send-OTP request otherwise.
                if (mVtnHybridFormWidget.hasFirebaseOTPAuth()) {
                    onExecuteFirebaseAccountFormAction();
                } else {
                    onVtnExecuteAccountFormAction();
                }
            }
        };

        mVtnForgotPasswordL3OtpForm = new VtnForgotPasswordL3OtpForm(
                mContext,
                mVH,
                mVtnHybridFormWidget
        ) {
            @Override
            public void executeOtpFormAction() {
                // The OTP form's action goes to onVtnExecuteOtpFormAction, which picks between the
                // Firebase and backend code checks.
                onVtnExecuteOtpFormAction();
            }

            @Override
            protected void processOnOtpFormResponse(VtnPageData pageData) {
                // A backend OTP-check reply is handled by onVtnProcessOnOtpFormResponse, which
                // stores the verification id or goes back to the account frame.
                onVtnProcessOnOtpFormResponse(pageData);
            }
        };

        mVtnForgotPasswordL3ForgotForm = new VtnForgotPasswordL3ForgotForm(
                mContext,
                mVH,
                mVtnHybridFormWidget
        ) {
            @Override
            public void executeForgotFormAction() {
                // Submitting the new-password form sends the update request built from values
                // gathered in all the earlier steps.
                onVtnExecuteForgotFormAction();
            }

            @Override
            protected void processOnForgotFormResponse(VtnPageData pageData) {
                // The update-password reply either returns to the account frame or finishes with
                // the confirmation frame.
                onVtnProcessOnForgotFormResponse(pageData);
            }
        };

        mVtnForgotPasswordL3InstructionForm = new VtnForgotPasswordL3InstructionForm(
                mContext,
                mVH,
                mVtnHybridFormWidget
        ) {
            @Override
            public void executeConfirmInstructionAction() {
                // Confirming the emailed instruction posts the email to the confirm-instruction
                // URL.
                onVtnExecuteConfirmInstructionAction();
            }

            @Override
            protected void processOnConfirmInstructionResponse(VtnPageData pageData) {
                // A successful confirmation reply flips mIsSendInstructionConfirmed, which changes
                // what the instruction frame's buttons do.
                onVtnProcessOnConfirmInstructionResponse(pageData);
            }
        };


        // Built before the country field, whose onCountrySelected override updates this field's
        // prefix.
        mVtnForgotPasswordL3FieldPhone = new VtnForgotPasswordL3FieldPhone(
                mContext,
                mVH,
                mVtnHybridFormWidget
        );

        mVtnForgotPasswordL3FieldCountry = new VtnForgotPasswordL3FieldCountry(
                mContext,
                mVH,
                mVtnHybridFormWidget
        ) {
            @Override
            protected void onCountrySelected(VtnNodeCountry vtnNodeCountry) {
                // Picking a country updates the phone prefix, so getSelectedPhoneDialCode returns
                // the chosen country's dial code in later requests.
                if (mVtnForgotPasswordL3FieldPhone != null) {
                    mVtnForgotPasswordL3FieldPhone.updatePhonePrefix(vtnNodeCountry);
                }
            }

            @Override
            protected void hideCountrySelectionView() {
                // Closing the country grid always returns to the account frame, the only frame
                // that opens it.
                if (mVtnForgotPasswordL3ViewManager != null) {
                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                }
            }
        };

        mVtnForgotPasswordL3ViewManager = new VtnForgotPasswordL3ViewManager(
                mContext,
                mVH,
                mVtnHybridFormWidget
        );

        // Fields and labels are set up first, then the phone prefix and country are preselected,
        // and the country grid view is built after that.
        mVtnForgotPasswordL3ViewManager.setupFields();
        mVtnForgotPasswordL3ViewManager.updateLabels();

        mVtnForgotPasswordL3FieldPhone.preSelectPhonePrefix();
        mVtnForgotPasswordL3FieldCountry.preSelectCountryField();
        mVtnForgotPasswordL3FieldCountry.setupView();

        // Theme and listeners come last because the listeners call into the helpers and view
        // manager created above.
        updatePageTheme();
        setupVtnListeners();
    }

    private void updatePageTheme() {

        if(mContext == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        // Only the light theme recolours text, using the inverted-surface emphasis colours.
        // Otherwise the colours defined in the layout stay in place.
        if (VtnUtils.isLightThemeEnable(mContext)) {
            mVH.mFormAccountVH.input_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormAccountVH.input_email.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.label_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.help_text_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

            mVH.mFormAccountVH.input_country.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.input_country.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormAccountVH.label_country.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.help_text_country.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

            mVH.mFormAccountVH.input_phone.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormAccountVH.input_phone.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.label_phone.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.help_text_phone.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.label_phone_prefix.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

            mVH.mFormOtpVH.label_form_head_text.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormOtpVH.label_tag_text_resend_otp.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormOtpVH.label_tag_text_resend_otp.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));


            mVH.mFormForgotVH.label_form_title.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormForgotVH.input_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormForgotVH.input_password.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormForgotVH.label_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormForgotVH.help_text_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormForgotVH.input_confirm_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormForgotVH.input_confirm_password.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormForgotVH.label_confirm_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormForgotVH.help_text_confirm_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

            mVH.mForgotConfirmationVH.label_form_title.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

        }
    }


    /**
     * Each control gets a dummy click listener from VtnUtils.getDummyOnClickListener plus a touch
     * listener built with VtnUtils.getTouchUpListener, and the control's action runs in the touch
     * listener. The guards at the top skip all wiring when setup did not get as far as building
     * mVH.
     */
    private void setupVtnListeners() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        //ChooseCountry Header
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Back from the country grid returns to the account frame.
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                    return true;
                }
        ));


        //AccountForm Header
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Back on the account frame is the first step of the flow, so it closes the host activity.
        // It returns false while context or activity is missing.
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    if(mContext == null) {
                        return false;
                    }

                    if (getActivity() == null) {
                        return false;
                    }

                    getActivity().finish();
                    return true;
                }
        ));


        //ForgotInstructionForm Header
        mVH.mFormForgotInstructionVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Before the instruction is confirmed, back returns to the account frame so the user can
        // change the email. After confirmation the flow is done and back closes the activity.
        mVH.mFormForgotInstructionVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    if(mIsSendInstructionConfirmed) {

                        if(mContext == null) {
                            return false;
                        }

                        if (getActivity() == null) {
                            return false;
                        }

                        getActivity().finish();
                    } else {

                        mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                    }

                    return true;
                }
        ));

        //Instruction Form Button
        mVH.mFormForgotInstructionVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The same button serves two steps. Its first tap posts the confirm-instruction request.
        // After a successful reply, onVtnProcessOnConfirmInstructionResponse relabels it with the
        // success label, and the next tap closes the activity.
        mVH.mFormForgotInstructionVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (mVtnForgotPasswordL3InstructionForm != null) {

                            if (mIsSendInstructionConfirmed) {

                                if (mContext == null) {
                                    return false;
                                }

                                if (getActivity() == null) {
                                    return false;
                                }

                                getActivity().finish();

                            } else {

                                mVtnForgotPasswordL3InstructionForm.triggerConfirmInstructionAction();
                            }
                        }
                        return false;
                    }
                }
        ));

        //Account form choose country button
        mVH.mFormAccountVH.overlay_trigger_country.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Tapping the country field opens the country grid frame instead of a dropdown.
        mVH.mFormAccountVH.overlay_trigger_country.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.CHOOSE_COUNTRY);
                    return false;
                }
        ));

        //Account form action button
        mVH.mFormAccountVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The account action runs only when isValidFormFields passes, so invalid input never
        // reaches a request.
        mVH.mFormAccountVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    if (mVtnForgotPasswordL3AccountForm.isValidFormFields()) {
                        mVtnForgotPasswordL3AccountForm.triggerAccountFormAction();
                    }
                    return false;
                }
        ));


        // otp header
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Back from the OTP frame returns to the account frame. The typed digits are left in
        // place, unlike with the change-phone button.
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);

                    return true;
                }
        ));
        //change_phone button
        mVH.mFormOtpVH.btn_change_phone.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_change_phone.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {

                    // The entered digits and any alert are cleared before leaving, so the OTP
                    // frame starts clean when it is shown again.
                    mVH.mFormOtpVH.input_otp_gridView.removeAllViews();

                    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
                    mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);

                    return true;
                }
        ));
        //Resend otp button
        mVH.mFormOtpVH.label_resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.label_resend_otp.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {

                    // The flag must be set before the send call below, because the backend reply
                    // or Firebase onCodeSent reads it to decide between resend handling and
                    // first-time OTP frame rendering.
                    mIsOTPResendRequested = true;

                    // The loader is shown here on the OTP frame, and the resend-completion
                    // handlers on the OTP form take over from this point.
                    mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
                    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
                    mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

                    // The resend reuses the account form's values, so it runs only if those fields
                    // still validate, then goes to the same code source as the first send.
                    if (mVtnForgotPasswordL3AccountForm.isValidFormFields()) {
                        if(mVtnHybridFormWidget.hasFirebaseOTPAuth()) {
                            onExecuteFirebaseAccountFormAction();
                        } else {
                            onVtnExecuteAccountFormAction();
                        }
                    }
                    return true;
                }
        ));

        //Otp button
        mVH.mFormOtpVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    // The OTP action runs only when the OTP form validates.
                    if (mVtnForgotPasswordL3OtpForm.isValidFormFields()) {
                        mVtnForgotPasswordL3OtpForm.triggerOtpFormAction();
                    }
                    return false;
                }
        ));


        //Forgot Header
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    // Back from the password frame returns all the way to the account frame
                    // instead of to the OTP frame.
                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);

                    return true;
                }
        ));

        //Forget password Button
        mVH.mFormForgotVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormForgotVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    // The new-password request is sent only when both password fields pass the
                    // form's validation.
                    if (mVtnForgotPasswordL3ForgotForm.isValidFormFields()) {
                        mVtnForgotPasswordL3ForgotForm.triggerForgotFormAction();
                    }
                    return false;
                }
        ));


        //Done Button
        mVH.mForgotConfirmationVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mForgotConfirmationVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Done on the confirmation frame closes the host activity. It returns
                        // false while context or activity is missing.
                        if(mContext == null) {
                            return false;
                        }

                        if (getActivity() == null) {
                            return false;
                        }

                        getActivity().finish();

                        return false;
                    }
                }
        ));
    }

    /**
     * Asks the backend to send an OTP for the typed phone or email. The reply goes through the
     * account form's handler with mIsGetOTPRequested set, which leads to
     * onVtnProcessOnAccountFormResponse.
     */
    private void onVtnExecuteAccountFormAction() {

        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        // The loader stays visible and the fields stay disabled while offline retries repeat every
        // 4000 ms. Only this method's reply path moves the UI on.
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        mVtnForgotPasswordL3AccountForm.setFormFieldsEnabledState(false);

        // The phone is sent without its prefix, and the dial code goes as a separate parameter.
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dial_code = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode();
        VtnNodeUrl send_otp_url = null;

        // While offline, the method re-runs itself 4000 ms later and keeps doing so until the
        // network returns or the context is cleared on detach.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }

                        onVtnExecuteAccountFormAction();
                    }
                },
                4000
            );

            return;
        }

        // The send-OTP action's own URL is used when that action can show. Otherwise the widget's
        // primary action button's data URL is used.
        if (mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            send_otp_url = mVtnHybridFormWidget.field_action_sendOTP().getUrl();
        } else {
            send_otp_url = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        }

        GetMobileOTPCode otp_code_res = new GetMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }

                if (mVtnForgotPasswordL3AccountForm == null) {
                    return;
                }

                // The flag is set just before handing the data to the shared handler, so
                // processOnAccountFormResponse routes this reply to the OTP step.
                mIsGetOTPRequested = true;
                mVtnForgotPasswordL3AccountForm.handleOnAccountFormResponse(data);
            }

            @Override
            protected void onError() {
                // Failed requests are retried 4000 ms later with no retry limit. The user's
                // current input is re-read on each attempt.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            onVtnExecuteAccountFormAction();
                        }
                    },
                    4000
                );
            }
        };

        otp_code_res.setUrlParams(send_otp_url.getUrlParams());
        otp_code_res.setPhone(phone);
        otp_code_res.setEmail(email);
        otp_code_res.setDialCode(dial_code);
        otp_code_res.fetch(send_otp_url.getDataURL());
    }

    /**
     * Only a success reply acts. Any other reply leaves the current frame unchanged.
     */
    private void onVtnProcessOnAccountFormResponse(VtnPageData pageData) {

        if (pageData.isSuccessResponse()) {

            // For a resend, the OTP frame is already on screen, so only the OTP form is told the
            // new code was sent.
            if(mIsOTPResendRequested) {
                mIsOTPResendRequested = false;
                mVtnForgotPasswordL3OtpForm.handleOnResendOtpFormResponse();
                return;
            }

            if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {

                mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_OTP);

                // The dial code is prepended to the typed number for display. With dial code "+91"
                // and input "9876543210", the label shows "+919876543210". The result is empty
                // only when both parts are empty.
                String phone = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                mVtnForgotPasswordL3OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                // For the "Email" OTP type, compared case-insensitively, the label prefers the
                // email and falls back to the phone. For any other type it prefers the phone and
                // falls back to the email.
                if(mVtnHybridFormWidget.getDefaultOTPType().equalsIgnoreCase("Email")) {
                    if(!VtnUtils.isEmptyStr(email)) {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                    } else {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                    }
                } else {
                    if(!VtnUtils.isEmptyStr(phone)) {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                    } else {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                    }
                }

                return;
            }

            // When the widget has no send-OTP action, the code step is skipped and the password
            // form opens directly.
            loadForgotPasswordForm();
        }
    }

    /**
     * Posts the typed email to the confirm-instruction URL. Offline attempts and errors both retry
     * every 4000 ms, and the reply goes through the instruction form's handler.
     */
    private void onVtnExecuteConfirmInstructionAction() {
        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            onVtnExecuteConfirmInstructionAction();
                        }
                    },
                    4000
            );

            return;
        }

        // The URL comes from the same confirm-instruction action whose presence decided whether
        // this button was shown.
        VtnNodeUrl confirm_instruction_url = mVtnHybridFormWidget.field_action_confirmInstruction().getUrl();

        VtnApiConfirmForgotInstruction mVtnApiConfirmForgotInstruction = new VtnApiConfirmForgotInstruction(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }

                if (mVtnForgotPasswordL3InstructionForm == null) {
                    return;
                }

                mVtnForgotPasswordL3InstructionForm.handleOnConfirmInstructionResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }

                                onVtnExecuteConfirmInstructionAction();
                            }
                        },
                        4000
                );
            }
        };

        mVtnApiConfirmForgotInstruction.setUrlParams(confirm_instruction_url.getUrlParams());
        mVtnApiConfirmForgotInstruction.setEmail(email);
        mVtnApiConfirmForgotInstruction.fetch(confirm_instruction_url.getDataURL());
    }

    /**
     * On success it marks the instruction as confirmed, shows the server's message as the title,
     * and relabels the button with the success URL's label. Any other reply changes nothing.
     */
    private void onVtnProcessOnConfirmInstructionResponse(VtnPageData pageData) {
        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        if (pageData.isSuccessResponse()) {
            mIsSendInstructionConfirmed = true;
            mVH.mFormForgotInstructionVH.label_form_title.setText(VtnUtils.formatHTML(pageData.getMessage()));
            mVH.mFormForgotInstructionVH.btn_action_primary.setText(mVtnHybridFormWidget.getSuccessURL().getLabel());
        }
    }

    /**
     * Chooses how the entered code is checked. A Firebase-enabled widget with a typed phone and
     * mobile auth enabled signs in through Firebase. Every other case uses the backend
     * validate-OTP call, except a Firebase-enabled widget with both phone and email empty, where
     * nothing is sent.
     */
    private void onVtnExecuteOtpFormAction() {
        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

        if(mVtnHybridFormWidget.hasFirebaseOTPAuth()) {

            // The raw phone input is tested, without the dial code, so an email-only entry falls
            // through to the email branch.
            if(!VtnUtils.isEmptyStr(phone)) {
                if(mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth()) {

                    onVtnExecuteFirebaseAuthOtpFormAction();
                } else {

                    onVtnExecuteAuthOtpFormAction();
                }
            } else if(!VtnUtils.isEmptyStr(email)) {

                onVtnExecuteAuthOtpFormAction();

                mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth();
            }
        } else {

            onVtnExecuteAuthOtpFormAction();
        }
    }

    /**
     * Posts the phone, dial code, email and entered code to the validate-OTP action's URL. The
     * reply goes to the OTP form's handler and then to onVtnProcessOnOtpFormResponse.
     */
    private void onVtnExecuteAuthOtpFormAction() {

        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dial_code = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode();
        // The OTP is read when the method runs, so a retry sends whatever digits are entered at
        // that moment.
        String otp = VtnUtils.normalizeText(mVtnForgotPasswordL3OtpForm.getOTP());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }

                        onVtnExecuteAuthOtpFormAction();
                    }
                },
                4000
            );

            return;
        }

        // Unlike the send step, this URL always comes from the validate-OTP action with no
        // fallback.
        VtnNodeUrl send_otp_url = mVtnHybridFormWidget.field_action_validateOTPBtn().getUrl();
        SendVerifyMobileOTPCode otp_code_res = new SendVerifyMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }

                if (mVtnForgotPasswordL3OtpForm == null) {
                    return;
                }

                mVtnForgotPasswordL3OtpForm.handleOnOtpFormResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            onVtnExecuteAuthOtpFormAction();
                        }
                    },
                    4000
                );
            }
        };

        otp_code_res.setUrlParams(send_otp_url.getUrlParams());
        otp_code_res.setPhone(phone);
        otp_code_res.setDialCode(dial_code);
        otp_code_res.setEmail(email);
        otp_code_res.setVerificationCode(otp);
        otp_code_res.fetch(send_otp_url.getDataURL());
    }

    /**
     * An error reply sends the user back to the account frame. A success reply stores
     * verification_id, or an empty string when it is missing, and then opens the password form.
     */
    private void onVtnProcessOnOtpFormResponse(VtnPageData pageData) {
        if (pageData.isErrorResponse()) {

            mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if (pageData.isSuccessResponse()) {
            String verificationID = pageData.getData().optString("verification_id", "");

            mVerificationId = verificationID;
            loadForgotPasswordForm();
        }
    }

    /**
     * Shared end point of every successful code step (backend OTP, Firebase sign-in) and of the
     * account step when no send-OTP action exists. It only switches frames after the usual guards.
     */
    private void loadForgotPasswordForm() {

        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_FORGOT_PASSWORD);
    }

    /**
     * Sends the password reset with every value collected along the way: email, phone, dial code,
     * OTP, the backend verification id and the Firebase UID. Either id may be null depending on
     * which code path ran.
     */
    private void onVtnExecuteForgotFormAction() {

        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String dial_code = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode();
        String otp = VtnUtils.normalizeText(mVtnForgotPasswordL3OtpForm.getOTP());
        // Only the confirm-password field is sent. The forgot form's isValidFormFields check, run
        // before this request, governs both password inputs.
        String password = VtnUtils.normalizeText(mVH.mFormForgotVH.input_confirm_password.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            onVtnExecuteForgotFormAction();
                        }
                    },
                    4000
            );

            return;
        }

        // The update goes to the primary action button's data URL, the same URL the send-OTP step
        // falls back to when no send-OTP action can show.
        VtnNodeUrl forgot_pass_url = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        VtnApiUpdatePassword mVtnApiUpdatePassword = new VtnApiUpdatePassword(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }

                if (mVtnForgotPasswordL3ForgotForm == null) {
                    return;
                }

                mVtnForgotPasswordL3ForgotForm.handleOnForgotFormResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }

                                onVtnExecuteForgotFormAction();
                            }
                        },
                        4000
                );
            }
        };

        mVtnApiUpdatePassword.setUrlParams(forgot_pass_url.getUrlParams());
        mVtnApiUpdatePassword.setPhone(phone);
        mVtnApiUpdatePassword.setDialCode(dial_code);
        mVtnApiUpdatePassword.setEmail(email);
        mVtnApiUpdatePassword.setVerificationCode(otp);
        mVtnApiUpdatePassword.setVerificationId(mVerificationId);
        mVtnApiUpdatePassword.setPassword(password);
        mVtnApiUpdatePassword.setFirebaseUID(mFirebaseUID);
        mVtnApiUpdatePassword.fetch(forgot_pass_url.getDataURL());
    }

    /**
     * An error reply returns to the account frame. A success reply uses the "user" object, or an
     * empty object when it is absent, so processUserData always receives a non-null value from
     * here.
     */
    private void onVtnProcessOnForgotFormResponse(VtnPageData pageData) {
        if (pageData.isErrorResponse()) {

            mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if (pageData.isSuccessResponse()) {
            JSONObject userData = pageData.getJSONObjectDataItem("user");
            if (userData == null) {
                userData = new JSONObject();
            }

            processUserData(userData, pageData);
        }
    }

    /**
     * The first network step. It asks the check-user-exists URL whether the typed account exists
     * and passes "forgot" as the page. The reply goes to the account form's handler with
     * mIsGetOTPRequested false.
     */
    private void onExecuteCheckUserExistsAction() {
        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dial_code = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            onExecuteCheckUserExistsAction();
                        }
                    },
                    4000
            );

            return;
        }

        VtnNodeUrl check_user_exist_url = mVtnHybridFormWidget.field_action_checkUserExists().getUrl();

        ApiCheckUserExists otp_code_res = new ApiCheckUserExists(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }

                if (mVtnForgotPasswordL3AccountForm == null) {
                    return;
                }

                mVtnForgotPasswordL3AccountForm.handleOnAccountFormResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }

                                onExecuteCheckUserExistsAction();
                            }
                        },
                        4000
                );
            }
        };

        otp_code_res.setUrlParams(check_user_exist_url.getUrlParams());
        otp_code_res.setPhone(phone);
        otp_code_res.setDialCode(dial_code);
        otp_code_res.setEmail(email);
        otp_code_res.setPage("forgot");
        otp_code_res.fetch(check_user_exist_url.getDataURL());
    }

    /**
     * The confirmation frame is shown before the session is written. A fresh VtnUserProfile then
     * calls logout and parses the returned user id and token from the reply.
     */
    private void processUserData(
        JSONObject userData, VtnPageData pageData
    ) {

        if (userData == null) {
            return;
        }

        mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORGOT_CONFIRMATION);

        VtnUserData mVtnUserData = new VtnUserData(userData);
        VtnUserProfile mVtnUserProfile = new VtnUserProfile(getActivity());
        mVtnUserProfile.logout();

        mVtnUserProfile.parseLoginResponse(mVtnUserData.getUserId());
        mVtnUserProfile.parseLoginTokenResponse(pageData);
    }


    //Firebase auth implementation

    private void onExecuteFirebaseAccountFormAction() {
        // Without a send-OTP action there is no code to verify, so the password form opens
        // directly, as in the backend path.
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {

            // The number given to Firebase is the dial code followed by the typed digits, while
            // the emptiness test below uses the raw input, which the prefix cannot make non-empty.
            String phone = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
            String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());


            if(!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {
                // When mobile auth is disabled, or only an email was typed, the request goes to
                // the backend send-OTP path, even though the widget enables Firebase OTP.
                if (mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth()) {

                    // On a resend, the stored resend token is reused. Otherwise a fresh
                    // verification starts, which may itself become a forced resend if the number
                    // is unchanged.
                    if(mIsOTPResendRequested) {

                        startFireBaseAuthPhoneNumberResendVerificationCode(phone);
                    } else {

                        startFireBaseAuthPhoneNumberVerification(phone);
                    }
                } else {

                    onVtnExecuteAccountFormAction();
                }
            } else if(!VtnUtils.isEmptyStr(email)) {

                onVtnExecuteAccountFormAction();

                mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth();
            }
        } else {

            loadForgotPasswordForm();
        }
    }


    /**
     * Starts Firebase phone verification with a 120-second timeout, bound to the current activity.
     * Its callbacks decide whether the OTP frame opens or an error is shown.
     */
    private void startFireBaseAuthPhoneNumberVerification(String phoneNumber) {
        if(mAuth == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Verification");

        // The loader stays visible and the fields stay disabled until onVerificationFailed,
        // onVerificationCompleted or a non-resend onCodeSent turns them back on.
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        mVtnForgotPasswordL3AccountForm.setFormFieldsEnabledState(false);

        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(120L, TimeUnit.SECONDS)
                .setActivity(getActivity())
                .setCallbacks(getFcmPhoneAuthProviderCallbacks())
                .build();

        // The number is compared with the previous submission before it is overwritten. Submitting
        // the same number twice in a row sends a forced resend instead, using the token from the
        // earlier onCodeSent.
        if(phoneNumber != null && mResendToken != null && phoneNumber.equals(mLastKnownPhoneNumberForFirebaseOTP)) {

            startFireBaseAuthPhoneNumberResendVerificationCode(phoneNumber);
        } else {

            PhoneAuthProvider.verifyPhoneNumber(options);
        }

        if(phoneNumber != null) {
            mLastKnownPhoneNumberForFirebaseOTP = phoneNumber;
        }
    }

    /**
     * Sends a forced resend with the token saved in onCodeSent. It does nothing until at least one
     * code has been sent in this fragment instance.
     */
    private void startFireBaseAuthPhoneNumberResendVerificationCode(String phoneNumber) {
        if(mAuth == null) {
            return;
        }

        if(mResendToken == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Resend_Verification");

        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(120L, TimeUnit.SECONDS)
                .setActivity(getActivity())
                .setCallbacks(getFcmPhoneAuthProviderCallbacks())
                .setForceResendingToken(mResendToken)
                .build();

        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Each call returns a new callbacks object. All of them write to the same fields, so the
     * latest onCodeSent decides the verification id and token that the code check and resend use.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks getFcmPhoneAuthProviderCallbacks() {
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase can verify a number without the user typing a code. In that case this
                // signs in directly with the delivered credential and skips the OTP frame's input.
                VtnLog.trace("FIREBASE_AUTH", "onVerification Completed");
                mIsOTPResendRequested = false;
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnForgotPasswordL3AccountForm.setFormFieldsEnabledState(true);
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                if (getActivity() != null) {
                    // The Firebase exception message appears as a toast, and the account form
                    // shows its own fixed error text.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                VtnLog.trace("FIREBASE_AUTH : onVerification Failed", e.getMessage());

                mVtnForgotPasswordL3AccountForm.showErrorMessage("Verification Failed");
                mIsOTPResendRequested = false;
                // Both loaders are hidden because a failure can follow either the first send from
                // the account frame or a resend from the OTP frame.
                mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnForgotPasswordL3AccountForm.setFormFieldsEnabledState(true);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Both values are replaced on every send, so later code checks and resends use the
                // newest id and token.
                mFirebaseVerificationId = verificationId;
                mResendToken = token;

                // A resend only tells the OTP form. A first send re-enables the account form and
                // opens the OTP frame, showing the number the code went to.
                if(mIsOTPResendRequested) {
                    mIsOTPResendRequested = false;
                    mVtnForgotPasswordL3OtpForm.handleOnResendOtpFormResponse();
                } else {

                    mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                    mVtnForgotPasswordL3AccountForm.setFormFieldsEnabledState(true);

                    String phone = mVtnForgotPasswordL3FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                    String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                    mVtnForgotPasswordL3ViewManager.togglePageFrame(VtnForgotPasswordL3ViewManager.PAGE_FRAME.FORM_OTP);
                    mVtnForgotPasswordL3OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                    // The label shows the prefixed phone when digits were typed, and the email
                    // otherwise.
                    if (!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {

                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                    } else {

                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                    }
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                // The timeout is only logged, and the user can still type the code received.
                super.onCodeAutoRetrievalTimeOut(s);

                VtnLog.trace("FIREBASE_AUTH : " + s);
            }
        };
    }

    /**
     * Shows the OTP loader and builds a credential from the verification id saved in onCodeSent
     * and the typed code, then signs in with it.
     */
    private void  verifyPhoneNumberWithCode(String code) {

        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mFirebaseVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // Registering the listener with the activity scopes it so that it is removed when the
        // activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            FirebaseUser user = task.getResult().getUser();
                            // The UID is stored so onVtnExecuteForgotFormAction can send it with
                            // the new password.
                            mFirebaseUID = user.getUid();

                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            loadForgotPasswordForm();
                        } else {
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

                            // The generic message is replaced by Firebase's own message only when
                            // the exception is an invalid-credentials failure, such as a wrong
                            // code.
                            String msg = "Somthing is wrong, we will fix it soon...";
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                msg = task.getException().getMessage();
                            }

                            VtnLog.trace("FIREBASE PHONE AUTH : AuthCredential", msg);

                            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                            mVH.mFormOtpVH.form_alert_message.setText(msg);

                            // The OTP fields are re-enabled so the user can correct the code and
                            // submit again.
                            mVtnForgotPasswordL3OtpForm.setFormFieldsEnabledState(true);
                        }
                    }
                });
    }

    /**
     * Checks the entered code through Firebase. While offline it re-runs itself every 4000 ms,
     * reading the digits again on each attempt. There is no backend request on this path.
     */
    private void onVtnExecuteFirebaseAuthOtpFormAction() {
        String otp = VtnUtils.normalizeText(mVtnForgotPasswordL3OtpForm.getOTP());

        VtnLog.trace("OTP: entered");

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            onVtnExecuteFirebaseAuthOtpFormAction();
                        }
                    },
                    4000
            );

            return;
        }

        verifyPhoneNumberWithCode(otp);
    }
}
