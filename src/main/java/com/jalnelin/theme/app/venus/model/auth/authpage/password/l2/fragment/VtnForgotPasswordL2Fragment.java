/*
 * Runs a multi-step password reset inside one fragment: an account frame for email or phone, a
 * country picker, an OTP frame, a new-password frame and a confirmation frame, switched by the
 * view manager. The account button first checks that the user exists. The OTP is then sent and
 * checked either through backend endpoints or through Firebase phone auth, as the HybridForm
 * widget's flags choose. The backend verification id or the Firebase UID from that step is posted
 * with the new password. After a successful update the stored profile is replaced and the host
 * activity closes. Offline checks and request errors retry after 4 s on one shared Handler, which
 * is cleared before each post and again when the view is destroyed.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;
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
import com.jalnelin.theme.app.venus.api.auth.VtnApiUpdatePassword;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotPasswordL2Fragment extends Fragment {

    /**
     * Uses the simple name of the runtime class, so a subclass gets its own tag.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Every post to this handler is preceded by removeCallbacksAndMessages(null), so at most one
     * runnable is pending at a time: a 4 s retry or the 3 s confirmation step. The no-argument
     * constructor binds it to the Looper of the thread that creates the fragment.
     */
    protected final Handler mHandler = new Handler();

    private View mRootView;
    /**
     * Set in onAttach and nulled in onDetach. Every delayed runnable and every network onResult
     * checks it, so work that arrives after detach stops there instead of touching views.
     */
    private Context mContext;

    /**
     * The four host interfaces are filled only when the attaching context implements them.
     * Otherwise they stay null, and setupVtnLayout returns early when the widget or page provider
     * is missing.
     */
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Found by getFormWidget; if it stays null the layout is hidden and no listeners are set. Its
     * flags decide which URLs are called, whether an OTP step exists and whether Firebase handles
     * the phone OTP.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Set to true just before an OTP-send response goes to the account form, and cleared when
     * consumed. It lets processOnAccountFormResponse tell that response apart from the
     * check-user-exists response, which shares the same form.
     */
    private boolean mIsGetOTPRequested = false;
    private VtnForgotPasswordL2AccountForm mVtnForgotPasswordL2AccountForm;

    /**
     * Set by the resend link. While it is true, a successful send only notifies the OTP form
     * instead of switching frames. The backend success path and every Firebase verification
     * callback except onCodeAutoRetrievalTimeOut clear it.
     */
    private boolean mIsOTPResendRequested = false;
    private VtnForgotPasswordL2OtpForm mVtnForgotPasswordL2OtpForm;
    private VtnForgotPasswordL2ForgotForm mVtnForgotPasswordL2ForgotForm;

    private VtnForgotPasswordL2FieldPhone mVtnForgotPasswordL2FieldPhone;
    private VtnForgotPasswordL2FieldCountry mVtnForgotPasswordL2FieldCountry;
    private VtnForgotPasswordL2ViewManager mVtnForgotPasswordL2ViewManager;

    private FirebaseAuth mAuth;
    /**
     * The "verification_id" from a successful backend OTP check, or an empty string if the
     * response lacks it. It is posted with the new password and stays null when only the Firebase
     * path was used.
     */
    private String mVerificationId;
    /**
     * Filled by onCodeSent and paired with the typed code in verifyPhoneNumberWithCode to build
     * the credential. A code check needs onCodeSent to have run first.
     */
    private String mFirebaseVerificationId;
    /**
     * Null until Firebase's first onCodeSent. Both a forced resend and the same-number check in
     * startFireBaseAuthPhoneNumberVerification depend on it.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Set only after a successful Firebase sign-in and posted with the new password. It stays null
     * on the backend OTP path.
     */
    private String mFirebaseUID;
    /**
     * The full dial-code-plus-number last submitted to Firebase. Resubmitting the same number is
     * compared against it.
     */
    private String mLastKnownPhoneNumberForFirebaseOTP;
    private VtnForgotPasswordL2FragmentVH mVH;

    @Override
    public void onAttach(@NonNull Context context) {
        // mContext is stored before the instanceof checks, which read it. onAttach runs before
        // onCreateView, so setupVtnLayout can rely on these fields.
        mContext = context;
        super.onAttach(context);

        if(mContext instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback)mContext;
        }

        if(mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)mContext;
        }

        if(mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider)mContext;
        }

        if(mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the context makes pending retries and late request callbacks return without
        // action.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending retry or the delayed confirmation step, so none of them runs against a
        // destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array and keeps the first entry whose type is "HybridForm". Null
     * entries are skipped. If nothing matches, the field keeps its previous value, which is null
     * on the first build. The caller has already checked that mVtnWidgetProvider is non-null.
     */
    private void getFormWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets != null) {
            for(int i = 0; i < widgets.length(); i++) {
                JSONObject widgetItem = widgets.optJSONObject(i);
                if(widgetItem != null) {
                    VtnWidget vtnWidget = new VtnWidget(widgetItem);
                    String vtnWidgetType = vtnWidget.getType();
                    if("HybridForm".equals(vtnWidgetType)) {
                        mVtnHybridFormWidget = new VtnHybridFormWidget(widgetItem);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The Firebase instance is taken before any view exists. The Firebase start methods return
        // early if it is null.
        mAuth = FirebaseAuth.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_forgot_password_l2_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Builds the view holder, the form helpers and the listeners once every dependency is present.
     * Each guard returns quietly and leaves the view as inflated. Only a missing HybridForm widget
     * hides the root.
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

        // Clears any pending retry before the rebuild, so an old runnable does not fire against
        // the new holder.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) {
            return;
        }

        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getFormWidget();

        // With no HybridForm widget the page is hidden, and no holder or listeners are created, so
        // mVH stays null and later actions stop at their guards.
        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnForgotPasswordL2FragmentVH();
        mRootView.setVisibility(View.VISIBLE);

        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);

        // The five frames are siblings under the root. The view manager shows one at a time
        // through togglePageFrame.
        mVH.mFormAccountVH.root = mRootView.findViewById(R.id.frame_form_account);
        mVH.mFormOtpVH.root = mRootView.findViewById(R.id.frame_form_otp);
        mVH.mChooseCountryVH.root = mRootView.findViewById(R.id.frame_choose_country);
        mVH.mFormForgotVH.root = mRootView.findViewById(R.id.frame_forgot_password);
        mVH.mForgotConfirmationVH.root = mRootView.findViewById(R.id.frame_forgot_password_confirmation);

        // Frames reuse the same ids (hld_btn_back, form_loader, btn_action_primary and others), so
        // each lookup is scoped to its frame's root. A lookup on mRootView would return the first
        // match from whichever frame comes first.
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormAccountVH.mHeaderVH.hld_label_header_text = mVH.mFormAccountVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormAccountVH.mHeaderVH.label_header_text = (TextView)mVH.mFormAccountVH.root.findViewById(R.id.label_header_text);

        mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = (TextView)mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormAccountVH.hld_input_email = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_email);
        mVH.mFormAccountVH.input_email = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_email);

        mVH.mFormAccountVH.hld_form_or = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_or);

        mVH.mFormAccountVH.hld_input_phone = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_phone);
        mVH.mFormAccountVH.input_phone = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_phone);

        mVH.mFormAccountVH.hld_phone_prefix = mVH.mFormAccountVH.root.findViewById(R.id.hld_phone_prefix);
        mVH.mFormAccountVH.label_phone_prefix = (TextView)mVH.mFormAccountVH.root.findViewById(R.id.label_phone_prefix);

        mVH.mFormAccountVH.hld_input_country = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_country);
        mVH.mFormAccountVH.overlay_trigger_country = mVH.mFormAccountVH.root.findViewById(R.id.overlay_trigger_country);
        mVH.mFormAccountVH.input_country = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_country);

        mVH.mFormAccountVH.hld_btn_action_primary = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormAccountVH.btn_action_primary = (Button)mVH.mFormAccountVH.root.findViewById(R.id.btn_action_primary);

        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back = mVH.mChooseCountryVH.root.findViewById(R.id.hld_btn_back);
        mVH.mChooseCountryVH.mHeaderVH.hld_label_header_text = mVH.mChooseCountryVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mChooseCountryVH.mHeaderVH.label_header_text = (TextView)mVH.mChooseCountryVH.root.findViewById(R.id.label_header_text);

        mVH.mChooseCountryVH.gridview = (GridView)mVH.mChooseCountryVH.root.findViewById(R.id.gridview);

        mVH.mFormOtpVH.mHeaderVH.hld_btn_back = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormOtpVH.mHeaderVH.hld_label_header_text = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormOtpVH.mHeaderVH.label_header_text = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_header_text);

        mVH.mFormOtpVH.form_loader = mVH.mFormOtpVH.root.findViewById(R.id.form_loader);
        mVH.mFormOtpVH.hld_form_alert_message = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormOtpVH.form_alert_message = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormOtpVH.hld_form_head_text = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_head_text);
        mVH.mFormOtpVH.label_form_head_text = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_form_head_text);

        mVH.mFormOtpVH.hld_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.hld_change_phone);
        mVH.mFormOtpVH.hld_label_phone_number = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_phone_number);
        mVH.mFormOtpVH.label_phone_number = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_phone_number);
        mVH.mFormOtpVH.hld_btn_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_change_phone);
        mVH.mFormOtpVH.btn_change_phone = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.btn_change_phone);


        mVH.mFormOtpVH.hld_input_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_input_otp);
        mVH.mFormOtpVH.input_otp_gridView = (GridLayout) mVH.mFormOtpVH.root.findViewById(R.id.input_otp_gridView);

        mVH.mFormOtpVH.hld_btn_action_primary = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormOtpVH.btn_action_primary = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormOtpVH.hld_label_tag_text_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_tag_text_resend_otp);
        mVH.mFormOtpVH.label_tag_text_resend_otp = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_tag_text_resend_otp);
        mVH.mFormOtpVH.hld_btn_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_resend_otp);
        mVH.mFormOtpVH.label_resend_otp = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_resend_otp);

        mVH.mFormForgotVH.mHeaderVH.hld_btn_back = mVH.mFormForgotVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormForgotVH.mHeaderVH.hld_label_header_text = mVH.mFormForgotVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormForgotVH.mHeaderVH.label_header_text = (TextView)mVH.mFormForgotVH.root.findViewById(R.id.label_header_text);

        mVH.mFormForgotVH.form_loader = mVH.mFormForgotVH.root.findViewById(R.id.form_loader);
        mVH.mFormForgotVH.hld_form_alert_message = mVH.mFormForgotVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormForgotVH.form_alert_message = (TextView)mVH.mFormForgotVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormForgotVH.hld_form_title = mVH.mFormForgotVH.root.findViewById(R.id.hld_form_title);
        mVH.mFormForgotVH.label_form_title = (TextView)mVH.mFormForgotVH.root.findViewById(R.id.label_form_title);

        mVH.mFormForgotVH.hld_input_password = mVH.mFormForgotVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormForgotVH.input_password = (EditText)mVH.mFormForgotVH.root.findViewById(R.id.input_password);

        mVH.mFormForgotVH.hld_input_confirm_password = mVH.mFormForgotVH.root.findViewById(R.id.hld_input_confirm_password);
        mVH.mFormForgotVH.input_confirm_password = (EditText)mVH.mFormForgotVH.root.findViewById(R.id.input_confirm_password);

        mVH.mFormForgotVH.hld_btn_action_primary = mVH.mFormForgotVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormForgotVH.btn_action_primary = (Button)mVH.mFormForgotVH.root.findViewById(R.id.btn_action_primary);

        mVH.mForgotConfirmationVH.hld_form_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_form_title);
        mVH.mForgotConfirmationVH.label_form_title = (TextView)mVH.mForgotConfirmationVH.root.findViewById(R.id.label_form_title);

        mVH.mForgotConfirmationVH.hld_form_sub_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_form_sub_title);
        mVH.mForgotConfirmationVH.label_form_sub_title = (TextView)mVH.mForgotConfirmationVH.root.findViewById(R.id.label_form_sub_title);

        // The anonymous subclasses route each form's action and response hooks back into this
        // fragment, which owns the network calls and the frame switching.
        mVtnForgotPasswordL2AccountForm = new VtnForgotPasswordL2AccountForm(mContext, mVH) {
            @Override
            public void executeAccountFormAction() {
                // The account button's first request is always the existence check. The OTP send
                // follows only when its response comes back.
                onExecuteCheckUserExistsAction();
            }

            @Override
            protected void processOnAccountFormResponse(VtnPageData vtnPageData) {

                // If the flag is set, this response is the OTP-send result. Otherwise it is the
                // existence-check result, and the code now sends the OTP through Firebase or the
                // backend.
                if(mIsGetOTPRequested) {
                    mIsGetOTPRequested = false;
                    onVtnProcessOnAccountFormResponse(vtnPageData);
                } else {
                    if (mVtnHybridFormWidget.hasFirebaseOTPAuth()) {
                        onExecuteFirebaseAccountFormAction();
                    } else {
                        onVtnExecuteAccountFormAction();
                    }
                }
            }
        };

        mVtnForgotPasswordL2OtpForm = new VtnForgotPasswordL2OtpForm(mContext, mVH) {

            @Override
            public void executeOtpFormAction() {
                onVtnExecuteOtpFormAction();
            }

            @Override
            protected void processOnOtpFormResponse(VtnPageData vtnPageData) {
                onVtnProcessOnOtpFormResponse(vtnPageData);
            }
        };


        mVtnForgotPasswordL2ForgotForm = new VtnForgotPasswordL2ForgotForm(mContext, mVH) {

            @Override
            public void executeForgotFormAction() {
                onVtnExecuteForgotFormAction();
            }

            @Override
            protected void processOnForgotFormResponse(VtnPageData vtnPageData) {
                onVtnProcessOnForgotFormResponse(vtnPageData);
            }
        };

        // The phone field is created before the country field because onCountrySelected pushes the
        // chosen country's dial code into it.
        mVtnForgotPasswordL2FieldPhone = new VtnForgotPasswordL2FieldPhone(mContext, mVH, mVtnHybridFormWidget);

        mVtnForgotPasswordL2FieldCountry = new VtnForgotPasswordL2FieldCountry(mContext, mVH, mVtnHybridFormWidget) {
            @Override
            protected void onCountrySelected(VtnNodeCountry vtnNodeCountry) {
                // The null check covers a selection that fires before the phone field exists.
                if(mVtnForgotPasswordL2FieldPhone != null) {
                    mVtnForgotPasswordL2FieldPhone.updatePhonePrefix(vtnNodeCountry);
                }
            }

            @Override
            protected void hideCountrySelectionView() {
                if (mVtnForgotPasswordL2ViewManager != null) {
                    // Picking a country closes the picker and returns to the account frame.
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                }
            }

        };

        // Created last among the helpers, which is why the country field's
        // hideCountrySelectionView override checks it for null.
        mVtnForgotPasswordL2ViewManager = new VtnForgotPasswordL2ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnForgotPasswordL2ViewManager.setupFields();
        mVtnForgotPasswordL2ViewManager.updateLabels();

        // Preselection runs after setupFields and updateLabels. The country grid is set up only
        // after the preselected country is known.
        mVtnForgotPasswordL2FieldPhone.preSelectPhonePrefix();
        mVtnForgotPasswordL2FieldCountry.preSelectCountryField();
        mVtnForgotPasswordL2FieldCountry.setupView();

        setupVtnListeners();
    }

    /**
     * Each control gets a dummy click listener plus a touch-up listener from VtnUtils, and the
     * action runs in the touch-up lambda. None of the lambdas check for null, so setupVtnLayout
     * must have built every helper first, which it does before calling here.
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

        //Choose Country VH
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                    return true;
                })
        );

        //Account Form VH
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // Back on the first frame leaves the flow by finishing the host activity.
                    getActivity().finish();
                    return false;
                })
        );

        mVH.mFormAccountVH.overlay_trigger_country.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.overlay_trigger_country.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.CHOOSE_COUNTRY);
                    return false;
                })
        );

        mVH.mFormAccountVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_action_primary.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // Invalid fields stop the request here, before the loader is shown.
                    if(mVtnForgotPasswordL2AccountForm.isValidFormFields()) {
                        mVtnForgotPasswordL2AccountForm.triggerAccountFormAction();
                    }
                    return false;
                })
        );

        //Otp Form VH
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // Removing the digit views lets renderInputOtpFormView build a fresh, empty
                    // set when the OTP frame is shown again.
                    mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                    return true;
                })
        );

        mVH.mFormOtpVH.btn_change_phone.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_change_phone.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // Besides clearing the digits, the OTP alert is hidden so an old error does
                    // not show on the next OTP visit.
                    mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
                    mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                    return true;
                })
        );

        mVH.mFormOtpVH.label_resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.label_resend_otp.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // The flag is set before the send starts, so its success path only notifies
                    // the OTP form and stays on the OTP frame. The send reads phone and email from
                    // the account frame's fields, which still hold the first submission's values.
                    mIsOTPResendRequested = true;
                    mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
                    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
                    mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

                    if(mVtnForgotPasswordL2AccountForm.isValidFormFields()) {
                        // The same split as the existence-check response: the Firebase path when
                        // the widget enables it, otherwise the backend send.
                        if (mVtnHybridFormWidget.hasFirebaseOTPAuth()) {
                            onExecuteFirebaseAccountFormAction();
                        } else {
                            onVtnExecuteAccountFormAction();
                        }
                    }
                    return true;
                })
        );

        mVH.mFormOtpVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_action_primary.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // The OTP form's validation gates the check. onVtnExecuteOtpFormAction then
                    // picks Firebase or the backend.
                    if(mVtnForgotPasswordL2OtpForm.isValidFormFields()) {
                        mVtnForgotPasswordL2OtpForm.triggerOtpFormAction();
                    }
                    return false;
                })
        );

        //Forgot Form VH
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // Going back from the password frame also clears the OTP digits, because the
                    // flow restarts at the account frame.
                    mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                    return true;
                })
        );

        mVH.mFormForgotVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormForgotVH.btn_action_primary.setOnTouchListener(
                VtnUtils.getTouchUpListener((view, event) -> {
                    // Validation of the two password fields happens here, before
                    // onVtnExecuteForgotFormAction reads only the confirm field.
                    if(mVtnForgotPasswordL2ForgotForm.isValidFormFields()) {
                        mVtnForgotPasswordL2ForgotForm.triggerForgotFormAction();
                    }
                    return false;
                })
        );
    }

    /**
     * Sends the OTP through the backend. It shows the loader, disables the account fields and
     * reads phone, email and dial code. When offline, it schedules itself again after 4000 ms and
     * returns, leaving the loader on. A success response sets mIsGetOTPRequested and goes back
     * through the account form. An error schedules another attempt after 4 s, so failures repeat
     * until a success arrives or mContext becomes null.
     */
    private void onVtnExecuteAccountFormAction() {

        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        mVtnForgotPasswordL2AccountForm.setFormFieldsEnabledState(false);

        String phone_number = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email_address = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String phoneDialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteAccountFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl nodeUrl;
        // When the widget shows a sendOTP field, that field's URL is used. Otherwise the request
        // goes to the primary button's URL, which covers configurations without an OTP step.
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            nodeUrl = mVtnHybridFormWidget.field_action_sendOTP().getUrl();
        } else {
            nodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        }

        new GetMobileOTPCode(getActivity()){
            @Override
            protected void onResult(JSONObject jsonResp) {
                if (mContext == null) {
                    return;
                }

                if(mVtnForgotPasswordL2AccountForm == null) {
                    return;
                }
                // Must be set before the hand-off so processOnAccountFormResponse reads this as
                // the OTP-send result and not as the existence check.
                mIsGetOTPRequested = true;
                mVtnForgotPasswordL2AccountForm.handleOnAccountFormResponse(jsonResp);
            }

            @Override
            protected void onError() {
                VtnForgotPasswordL2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnForgotPasswordL2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        onVtnExecuteAccountFormAction();
                    }
                }, 4000);
            }
        }
        .setUrlParams(nodeUrl.getUrlParams())
        .setPhone(phone_number)
        .setEmail(email_address)
        .setDialCode(phoneDialCode)
        .fetch(nodeUrl.getDataURL());

    }

    /**
     * Handles a successful OTP send; non-success responses do nothing here. A resend only tells
     * the OTP form. Otherwise, with an OTP step, the OTP frame opens with fresh inputs, and the
     * label shows the full number when a phone was typed, else the email. For example, dial code
     * "+1" and normalized phone "5550100" show "+15550100". Without an OTP step, the code goes
     * straight to the password frame.
     */
    private void onVtnProcessOnAccountFormResponse(VtnPageData vtnPageData) {
        if(vtnPageData.isSuccessResponse()) {
            if(mIsOTPResendRequested) {
                // Cleared before handling, so the next normal send switches frames again.
                mIsOTPResendRequested = false;
                mVtnForgotPasswordL2OtpForm.handleOnResendOtpFormResponse();
                return;
            }

            if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_OTP);

                String phone = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                mVtnForgotPasswordL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                // The raw input text decides between phone and email, the same test used in the
                // Firebase onCodeSent path.
                if (!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                } else {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                }
            } else {
                loadForgotPasswordForm();
            }
        }
    }

    /**
     * Picks how the typed OTP is checked. With Firebase enabled, a non-empty phone goes to
     * Firebase sign-in only when mobile auth is allowed; otherwise, and for email, the backend
     * validates. With Firebase enabled and both inputs empty, no request is made. Without
     * Firebase, the backend is always used.
     */
    private void onVtnExecuteOtpFormAction() {
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String phone_number = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email_address = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

        if(mVtnHybridFormWidget.hasFirebaseOTPAuth()) {
            if (!VtnUtils.isEmptyStr(phone_number)) {
                if (mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth()) {
                    onVtnExecuteFirebaseAuthOtpFormAction();
                } else {
                    onVtnExecuteAuthOtpFormAction();
                }
            } else if (!VtnUtils.isEmptyStr(email_address)) {
                onVtnExecuteAuthOtpFormAction();
                if (mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth()) {

                }
            }
        } else {
            onVtnExecuteAuthOtpFormAction();
        }
    }

    /**
     * Validates the OTP through the backend, sending phone, dial code, email and the code to the
     * validateOTPBtn field's URL. Unlike the send, it shows no loader. Offline checks and errors
     * retry the whole call after 4 s. Results go through the OTP form into
     * onVtnProcessOnOtpFormResponse.
     */
    private void onVtnExecuteAuthOtpFormAction() {

        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String phone_number = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email_address = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String phoneDialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();
        String otp_code = VtnUtils.normalizeText(mVtnForgotPasswordL2OtpForm.getOTP());

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl nodeUrl = mVtnHybridFormWidget.field_action_validateOTPBtn().getUrl();

        new SendVerifyMobileOTPCode(getActivity()){
            @Override
            protected void onResult(JSONObject jsonResp) {
                if (mContext == null) {
                    return;
                }

                if(mVtnForgotPasswordL2OtpForm == null) {
                    return;
                }

                mVtnForgotPasswordL2OtpForm.handleOnOtpFormResponse(jsonResp);
            }

            @Override
            protected void onError() {
                VtnForgotPasswordL2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnForgotPasswordL2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        onVtnExecuteAuthOtpFormAction();
                    }
                }, 4000);
            }
        }
        .setUrlParams(nodeUrl.getUrlParams())
        .setPhone(phone_number)
        .setDialCode(phoneDialCode)
        .setEmail(email_address)
        .setVerificationCode(otp_code)
        .fetch(nodeUrl.getDataURL());
    }

    /**
     * An error response sends the user back to the account frame to start over. A success response
     * stores the backend verification id and opens the password frame. Other response states do
     * nothing.
     */
    private void onVtnProcessOnOtpFormResponse(VtnPageData vtnPageData) {
        if(vtnPageData.isErrorResponse()) {
            mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if(vtnPageData.isSuccessResponse()) {
            JSONObject jsonObjectData = vtnPageData.getData();
            String verificationId = jsonObjectData.optString("verification_id", "");
            mVerificationId = verificationId;
            loadForgotPasswordForm();
        }
    }

    /**
     * The shared entry to the password frame. It is reached from an OTP-less configuration, a
     * backend OTP success, a Firebase sign-in success and the Firebase path when sendOTP is
     * hidden.
     */
    private void loadForgotPasswordForm() {

        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_FORGOT_PASSWORD);
    }

    /**
     * Posts the new password with everything collected earlier: the identity fields, the OTP
     * digits, the backend verification id and the Firebase UID. On the backend path the UID is
     * null, and on the Firebase path the verification id is null. Offline checks and errors retry
     * after 4 s.
     */
    private void onVtnExecuteForgotFormAction() {
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String phoneDialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();
        String otp_code = VtnUtils.normalizeText(mVtnForgotPasswordL2OtpForm.getOTP());
        // Only the confirm field is sent. Matching it with the first password field is left to
        // isValidFormFields, which the button runs first.
        String password = VtnUtils.normalizeText(mVH.mFormForgotVH.input_confirm_password.getText().toString());

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteForgotFormAction();
                }
            }, 4000);
            return;
        }

        // The update goes to the primary button's URL, the same fallback the OTP send uses when no
        // sendOTP field is shown.
        VtnNodeUrl nodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();

        new VtnApiUpdatePassword(getActivity()){
            @Override
            protected void onResult(JSONObject jsonResp) {
                if (mContext == null) {
                    return;
                }

                if(mVtnForgotPasswordL2ForgotForm == null) {
                    return;
                }

                mVtnForgotPasswordL2ForgotForm.handleOnForgotFormResponse(jsonResp);
            }

            @Override
            protected void onError() {
                VtnForgotPasswordL2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnForgotPasswordL2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        onVtnExecuteForgotFormAction();
                    }
                }, 4000);
            }
        }
        .setUrlParams(nodeUrl.getUrlParams())
        .setPhone(phone)
        .setDialCode(phoneDialCode)
        .setEmail(email)
        .setVerificationCode(otp_code)
        .setVerificationId(mVerificationId)
        .setPassword(password)
        .setFirebaseUID(mFirebaseUID)
        .fetch(nodeUrl.getDataURL());
    }

    /**
     * On error the flow restarts at the account frame. On success a missing "user" object becomes
     * an empty JSONObject, so processUserData never gets null.
     */
    private void onVtnProcessOnForgotFormResponse(VtnPageData vtnPageData) {
        if(vtnPageData.isErrorResponse()) {
            mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if(vtnPageData.isSuccessResponse()) {
            JSONObject user = vtnPageData.getJSONObjectDataItem("user");
            if(user == null) {
                user = new JSONObject();
            }
            processUserData(user, vtnPageData);
        }
    }

    /**
     * Checks that the account exists, with page "forgot", through the checkUserExists field's URL.
     * No loader is shown here. The result goes back through the account form while
     * mIsGetOTPRequested is false, so processOnAccountFormResponse reads it as the existence check
     * and starts the OTP send. Offline checks and errors retry after 4 s.
     */
    private void onExecuteCheckUserExistsAction() {
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String phone_number = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email_address = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String phoneDialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onExecuteCheckUserExistsAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl nodeUrl = mVtnHybridFormWidget.field_action_checkUserExists().getUrl();

        new ApiCheckUserExists(getActivity()){
            @Override
            protected void onResult(JSONObject jsonResp) {
                if (mContext == null) {
                    return;
                }

                if(mVtnForgotPasswordL2AccountForm == null) {
                    return;
                }

                mVtnForgotPasswordL2AccountForm.handleOnAccountFormResponse(jsonResp);
            }

            @Override
            protected void onError() {
                VtnForgotPasswordL2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnForgotPasswordL2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        onExecuteCheckUserExistsAction();
                    }
                }, 4000);
            }
        }
        .setUrlParams(nodeUrl.getUrlParams())
        .setPhone(phone_number)
        .setDialCode(phoneDialCode)
        .setEmail(email_address)
        .setPage("forgot")
        .fetch(nodeUrl.getDataURL());
    }

    /**
     * Firebase-mode OTP send. With sendOTP hidden, the code goes straight to the password frame. A
     * typed phone uses Firebase when mobile auth is allowed, as a forced resend if the resend flag
     * is set, and falls back to the backend otherwise. An email with no phone always uses the
     * backend send.
     */
    private void onExecuteFirebaseAccountFormAction() {
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            // Firebase receives the dial code joined directly to the normalized number, the same
            // string shown later on the OTP frame.
            String phone = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
            String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

            if (!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {
                if (mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth()) {
                    if (mIsOTPResendRequested) {
                        startFireBaseAuthPhoneNumberResendVerificationCode(phone);
                    } else {
                        startFireBaseAuthPhoneNumberVerification(phone);
                    }
                } else {
                    onVtnExecuteAccountFormAction();
                }
            } else if (!VtnUtils.isEmptyStr(email)) {
                onVtnExecuteAccountFormAction();
                if (mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth()) {

                }
            }
        } else {
            loadForgotPasswordForm();
        }
    }

    /**
     * Starts Firebase phone verification with a 120 s timeout tied to the host activity. The
     * loader and disabled fields stay until a callback restores them. The number is recorded after
     * dispatch, so a first submit of "+15550100" sends a plain request. A second submit of
     * "+15550100" after onCodeSent becomes a forced resend, and "+15550101" starts a plain request
     * again.
     */
    private void startFireBaseAuthPhoneNumberVerification(String phoneNumber) {
        if(mAuth == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Verification");

        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        mVtnForgotPasswordL2AccountForm.setFormFieldsEnabledState(false);

        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)     // Phone number to verify
                        .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(getActivity())          // Activity (for callback binding)
                        .setCallbacks(getFcmPhoneAuthProviderCallbacks())          // OnVerificationStateChangedCallbacks
                        .build();

        // Submitting the same full number again sends a forced resend with the saved token
        // instead of the plain request. On the first request mResendToken is still null, so the
        // plain request is sent.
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
     * Forces a new SMS for the number, using the token saved by onCodeSent. With no token yet,
     * nothing is sent.
     */
    private void startFireBaseAuthPhoneNumberResendVerificationCode(String phoneNumber) {
        if(mAuth == null) {
            return;
        }

        if(mResendToken == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Resend_Verification");

        PhoneAuthOptions optionsResend =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)     // Phone number to verify
                        .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(getActivity())          // Activity (for callback binding)
                        .setCallbacks(getFcmPhoneAuthProviderCallbacks())          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(mResendToken) // ForceResendingToken from callbacks
                        .build();

        PhoneAuthProvider.verifyPhoneNumber(optionsResend);
    }

    /**
     * A new callbacks object is made for each request, and each callback writes into the
     * fragment's shared state. onVerificationCompleted covers instant verification or
     * auto-retrieval and signs in without the OTP frame. onVerificationFailed shows the error and
     * restores the account frame's controls. onCodeSent stores the id and token, then either
     * acknowledges a resend or opens the OTP frame the way the backend path does.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks getFcmPhoneAuthProviderCallbacks() {
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                VtnLog.trace("FIREBASE_AUTH", "onVerification Completed");
                mIsOTPResendRequested = false;
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnForgotPasswordL2AccountForm.setFormFieldsEnabledState(true);
                // The credential arrives complete, so sign-in runs directly and typed digits are
                // not needed.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                VtnLog.trace("FIREBASE_AUTH : onVerification Failed", e.getMessage());


                mVtnForgotPasswordL2AccountForm.showErrorMessage("Verification Failed");
                mIsOTPResendRequested = false;
                // Both loaders are hidden because a failure can follow either a first send from
                // the account frame or a resend from the OTP frame.
                mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnForgotPasswordL2AccountForm.setFormFieldsEnabledState(true);
            }

            @Override
            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                mFirebaseVerificationId = verificationId;
                // Both values are overwritten on each send, so a resend swaps in the newest
                // verification id that later codes must match.
                mResendToken = token;

                if(mIsOTPResendRequested) {
                    mIsOTPResendRequested = false;
                    // On a resend the fragment stays on the OTP frame, and the OTP form resets its
                    // own state.
                    mVtnForgotPasswordL2OtpForm.handleOnResendOtpFormResponse();
                } else {
                    mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                    mVtnForgotPasswordL2AccountForm.setFormFieldsEnabledState(true);

                    String phone = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                    String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_OTP);
                    mVtnForgotPasswordL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                    if (!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                    } else {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                    }
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                super.onCodeAutoRetrievalTimeOut(s);
                // Only logged. The user can still type the code, since mFirebaseVerificationId
                // stays valid.
                VtnLog.trace("FIREBASE_AUTH : " + s);
            }
        };
    }


    /**
     * Builds the credential from the id saved in onCodeSent and the typed digits, then signs in.
     * The OTP loader stays visible until the sign-in listener hides it.
     */
    private void verifyPhoneNumberWithCode(String verificationCode) {
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mFirebaseVerificationId, verificationCode);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * The listener is registered against the activity, so the Tasks API drops it when that
     * activity stops. On success the Firebase UID is kept for the password update and the password
     * frame opens. On failure, only an invalid-credentials exception's message, such as a wrong
     * code, is shown; other errors get the generic text. The OTP inputs are re-enabled for another
     * try.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            FirebaseUser user = task.getResult().getUser();
                            mFirebaseUID = user.getUid();
                            // Update UI
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            loadForgotPasswordForm();

                        } else {
                            // Sign in failed, display a message and update the UI
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            String errMsg = "Somthing is wrong, we will fix it soon...";
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                errMsg = task.getException().getMessage();
                            }
                            VtnLog.trace("FIREBASE PHONE AUTH : AuthCredential", errMsg);

                            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                            mVH.mFormOtpVH.form_alert_message.setText(errMsg);

                            mVtnForgotPasswordL2OtpForm.setFormFieldsEnabledState(true);
                        }
                    }
                });
    }

    /**
     * Firebase code check. When offline, it retries itself after 4 s like the backend calls.
     * Otherwise it goes straight to building a credential from the typed digits.
     */
    private void onVtnExecuteFirebaseAuthOtpFormAction() {

        String otp_code = VtnUtils.normalizeText(mVtnForgotPasswordL2OtpForm.getOTP());

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteFirebaseAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

       verifyPhoneNumberWithCode(otp_code);
    }

    /**
     * Shows the confirmation frame. After 3 s (3*1000 ms) it logs out the stored profile, parses
     * the returned user id and tokens and closes the activity. Clearing the handler first drops any pending
     * retry, so only this runnable remains.
     */
    private void processUserData(JSONObject userData, final VtnPageData vtnPageData) {
        // The final variable lets the delayed runnable capture the user object.
        final JSONObject user = userData;
        mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORGOT_CONFIRMATION);

        // Clearing the handler first means a pending 4 s retry cannot fire after the success
        // screen.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                VtnUserData vtnUserData = new VtnUserData(user);
                VtnUserProfile vtnUserProfile = new VtnUserProfile(getActivity());
                // The old stored session is cleared before the returned user id and tokens are
                // written, so the profile ends up holding only the new login.
                vtnUserProfile.logout();
                vtnUserProfile.parseLoginResponse(vtnUserData.getUserId());
                vtnUserProfile.parseLoginTokenResponse(vtnPageData);

                // Closing the activity ends the flow; the user has already seen the confirmation
                // frame for 3 s.
                getActivity().finish();

            }
        }, 3*1000);
    }

}
