/*
 * Runs a multi-step account registration screen made of frames in one inflated layout: an account
 * form, an optional code step, a country picker and a creating-user loader. setupVtnLayout finds
 * the HybridForm widget supplied by the host. It binds the views into one holder shared with the
 * helper objects and wires anonymous helper subclasses back to this fragment's network steps. A
 * submit first checks whether the user exists, then either requests a code from the server or
 * starts Firebase phone verification, validates the entered code, and finally posts the register
 * request, whose success stores the login and finishes the activity. Boolean flags, the Firebase
 * verification id, resend token and UID carry one step's outcome into the next, and a single
 * Handler holds the pending 4000 ms retry for a request that failed or found no network.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.jalnelin.theme.app.venus.api.auth.ApiUserRegister;
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.VtnRegisterL2ViewManager.PAGE_FRAME;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Setup depends on lifecycle order: onAttach stores the context and host interfaces, onCreate
 * fetches the FirebaseAuth instance, and onCreateView builds and wires the page. A host that lacks
 * the widget or page data provider gets only the bare inflated layout with no listeners.
 */
public class VtnRegisterL2Fragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    /**
     * One Handler serves every delayed retry in this fragment. Each scheduler clears it before
     * posting, so a new retry replaces any pending one, even one that belonged to a different
     * request.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Set in onAttach and cleared in onDetach. Delayed retries and network result callbacks test
     * it for null so they stop once the fragment has left its host.
     */
    private Context mContext;
    private View mRootView;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnPageDataProvider mVtnPageDataProvider;

    /**
     * View holder shared by reference with every helper object, so the views bound in
     * setupVtnLayout are the same ones the helpers read, show and hide.
     */
    private VtnRegisterL2FragmentVH mVH;
    /**
     * First HybridForm widget from the host's list. Its flags decide whether a code step exists,
     * whether Firebase handles phone codes and which URL each request uses; when no such widget is
     * found, setup hides the whole page.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Switches the visible frame between the account form, code form, country picker and
     * creating-user loader.
     */
    private VtnRegisterL2ViewManager mVtnRegisterL2ViewManager;
    /**
     * Account form helper. Its anonymous subclass in setupVtnLayout sends both of its hooks back
     * into this fragment's request methods.
     */
    private VtnRegisterL2AccountForm mVtnRegisterL2AccountForm;
    private VtnRegisterL2OtpForm mVtnRegisterL2OtpForm;
    private VtnRegisterL2CreateUser mVtnRegisterL2CreateUser;
    private VtnRegisterL2FieldPhone mVtnRegisterL2FieldPhone;
    private VtnRegisterL2FieldCountry mVtnRegisterL2FieldCountry;

    /**
     * Obtained in onCreate; both verification starters return early while it is null.
     */
    private FirebaseAuth mAuth;
    /**
     * Verification id from the latest onCodeSent. verifyPhoneNumberWithCode pairs it with the
     * typed code to build the phone credential.
     */
    private String mVerificationId;
    /**
     * Token from the latest onCodeSent, needed for a forced resend. Until a code has been sent it
     * stays null, and a resend call then returns without contacting Firebase.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Full number, meaning dial code plus phone, of the previous Firebase verification request.
     * startFireBaseAuthPhoneNumberVerification compares against it to choose between a new
     * verification and a forced resend.
     */
    private String mLastKnownPhoneNumberForFirebaseOTP;
    /**
     * UID of the Firebase user signed in with the phone credential. It stays null on the
     * server-code path and is passed to the register request in both cases.
     */
    private String mFirebaseUID;

    /**
     * Set by the resend link and cleared by whichever reply ends the resend. A successful code
     * request then refreshes the code form that is already open instead of opening it again.
     */
    private boolean mIsOTPResendRequested = false;
    /**
     * Set just before the server code request. processOnAccountFormResponse uses it to tell that
     * reply apart from the user-exists reply, since both arrive through the same account form
     * helper.
     */
    private boolean mIsGetOTPRequested = false;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
        // Each host interface is optional and is kept only when the context implements it. Without
        // the widget provider or page data provider, setupVtnLayout stops before binding any view.
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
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
        // Clearing the context is the signal that pending retries and late network results test
        // before touching the UI.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending retry when the view goes away, so a delayed request cannot run against
        // a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the host's widget list in order and keeps the first entry whose type is HybridForm,
     * skipping entries that are not JSON objects. When the list is null or nothing matches, the
     * field keeps whatever value it already had.
     */
    private void getFormWidget() {
        JSONArray widgetList = mVtnWidgetProvider.getWidgets();
        if (widgetList == null) {
            return;
        }
        for (int i = 0; i < widgetList.length(); i++) {
            JSONObject widgetData = widgetList.optJSONObject(i);
            if(widgetData == null) {
                continue;
            }
            VtnWidget widgetObj = new VtnWidget(widgetData);
            // For a list holding a banner at index 0 and HybridForm entries at indexes 1 and 2,
            // the entry at index 1 is parsed and the loop stops, so index 2 is never read.
            if("HybridForm".equals(widgetObj.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(widgetData);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fetched before super.onCreate so the instance exists before onCreateView and any
        // Firebase call.
        mAuth = FirebaseAuth.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; setupVtnLayout fills and wires it before it
        // is returned.
        mRootView = inflater.inflate(R.layout.vtn_auth_register_l2_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Builds the page in a fixed order: bind views, create the helpers, let the view manager
     * configure fields and labels, preselect phone prefix and country, then attach listeners. The
     * listeners call the helpers, which is why they are attached last.
     */
    private void setupVtnLayout() {
        if((mRootView == null)||(mContext == null)||(mVtnWidgetProvider == null)) {
            return;
        }

        // Cancels any retry left over from an earlier build before this one starts.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) {
            return;
        }

        VtnPageData vtnPageData = mVtnPageDataProvider.getPageData();
        if(vtnPageData == null) {
            return;
        }

        getFormWidget();

        if(mVtnHybridFormWidget == null) {
            // With no HybridForm widget there is nothing to render, so the page is hidden and no
            // listeners are attached.
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnRegisterL2FragmentVH();
        mRootView.setVisibility(View.VISIBLE);

        // Page-level views come first, then each frame's root. Each frame's children are then
        // looked up inside that root, because the frames reuse ids such as hld_btn_back,
        // label_header_text and form_loader.
        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);

        mVH.mFormAccountVH.root = mRootView.findViewById(R.id.frame_form_account);
        mVH.mFormOtpVH.root = mRootView.findViewById(R.id.frame_form_otp);
        mVH.mChooseCountryVH.root = mRootView.findViewById(R.id.frame_choose_country);
        mVH.mRegisteringUserVH.root = mRootView.findViewById(R.id.frame_registering_user);

        mVH.mFormAccountVH.mHeaderVH.hld_btn_back = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormAccountVH.mHeaderVH.hld_label_header_text = mVH.mFormAccountVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormAccountVH.mHeaderVH.label_header_text = (TextView)mVH.mFormAccountVH.root.findViewById(R.id.label_header_text);
        mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = (TextView)mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormAccountVH.hld_input_name = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_name);
        mVH.mFormAccountVH.input_name = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_name);

        mVH.mFormAccountVH.hld_input_phone = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_phone);
        mVH.mFormAccountVH.input_phone = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_phone);

        mVH.mFormAccountVH.hld_phone_prefix = mVH.mFormAccountVH.root.findViewById(R.id.hld_phone_prefix);
        mVH.mFormAccountVH.label_phone_prefix = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_phone_prefix);

        mVH.mFormAccountVH.hld_input_email = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_email);
        mVH.mFormAccountVH.input_email = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_email);

        mVH.mFormAccountVH.hld_input_country = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_country);
        mVH.mFormAccountVH.overlay_trigger_country = mVH.mFormAccountVH.root.findViewById(R.id.overlay_trigger_country);
        mVH.mFormAccountVH.input_country = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_country);

        mVH.mFormAccountVH.hld_input_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormAccountVH.input_password = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_password);

        mVH.mFormAccountVH.hld_input_confirm_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_confirm_password);
        mVH.mFormAccountVH.input_confirm_password = (EditText)mVH.mFormAccountVH.root.findViewById(R.id.input_confirm_password);

        mVH.mFormAccountVH.hld_btn_action_primary = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormAccountVH.btn_action_primary = (Button)mVH.mFormAccountVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormAccountVH.hld_terms_agree = mVH.mFormAccountVH.root.findViewById(R.id.hld_terms_agree);

        mVH.mFormAccountVH.label_terms_agree = (TextView)mVH.mFormAccountVH.root.findViewById(R.id.label_terms_agree);


        // Same header ids as the account form, resolved inside the country picker frame so this
        // back button is a separate view.
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back = mVH.mChooseCountryVH.root.findViewById(R.id.hld_btn_back);
        mVH.mChooseCountryVH.mHeaderVH.hld_label_header_text = mVH.mChooseCountryVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mChooseCountryVH.mHeaderVH.label_header_text = (TextView)mVH.mChooseCountryVH.root.findViewById(R.id.label_header_text);
        mVH.mChooseCountryVH.gridview = (GridView)mVH.mChooseCountryVH.root.findViewById(R.id.gridview);


        // Resolved inside the code frame, so this header, loader and alert belong to the code step
        // and not to the account form.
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
        // Grid that holds the code input views; the back and change-phone actions empty it.
        mVH.mFormOtpVH.input_otp_gridView = (GridLayout)mVH.mFormOtpVH.root.findViewById(R.id.input_otp_gridView);

        mVH.mFormOtpVH.hld_btn_action_primary = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormOtpVH.btn_action_primary = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormOtpVH.hld_label_tag_text_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_tag_text_resend_otp);
        mVH.mFormOtpVH.label_tag_text_resend_otp = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_tag_text_resend_otp);
        mVH.mFormOtpVH.hld_btn_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_resend_otp);
        mVH.mFormOtpVH.label_resend_otp = (TextView)mVH.mFormOtpVH.root.findViewById(R.id.label_resend_otp);

        // executeAccountFormAction always begins with the user-exists check, and
        // processOnAccountFormResponse decides what follows from whichever account reply arrives.
        mVtnRegisterL2AccountForm = new VtnRegisterL2AccountForm(mContext, mVH) {

            @Override
            public void executeAccountFormAction() {
                onExecuteCheckUserExistsAction();
            }

            @Override
            protected void processOnAccountFormResponse(VtnPageData vtnPageData) {
                // A set flag means this reply answers the code request, so it goes to the
                // code-step handler. The flag is cleared so that the next reply is treated as a
                // user-exists reply again.
                if(mIsGetOTPRequested == true) {
                    mIsGetOTPRequested = false;
                    onVtnProcessOnAccountFormResponse(vtnPageData);
                    return;
                }
                // Otherwise the reply came from the user-exists check, and the next step is
                // Firebase verification or the server code request, depending on the widget's
                // Firebase setting.
                if(mVtnHybridFormWidget.hasFirebaseOTPAuth() == true) {
                    onExecuteFirebaseAccountFormAction();
                } else {
                    onVtnExecuteAccountFormAction();
                }
            }
        };

        // The code form's submit hook leads to code validation, and its response hook leads to
        // account creation on success.
        mVtnRegisterL2OtpForm = new VtnRegisterL2OtpForm(mContext, mVH) {

            @Override
            public void executeOtpFormAction() {
                onVtnExecuteOtpFormAction();
            }

            @Override
            protected void processOnOtpFormResponse(VtnPageData vtnPageData) {
                onVtnProcessOnOtpFormResponse(vtnPageData);
            }
        };

        // The register reply is passed back here to choose between returning to the form and
        // completing the login.
        mVtnRegisterL2CreateUser = new VtnRegisterL2CreateUser(mContext, mVH) {

            @Override
            protected void processOnUserCreateResponse(VtnPageData vtnPageData) {
                onVtnProcessOnUserCreateResponse(vtnPageData);
            }
        };

        mVtnRegisterL2FieldPhone = new VtnRegisterL2FieldPhone(mContext, mVH, mVtnHybridFormWidget);

        mVtnRegisterL2FieldCountry = new VtnRegisterL2FieldCountry(mContext, mVH, mVtnHybridFormWidget) {
            @Override
            protected void onCountrySelected(VtnNodeCountry vtnNodeCountry) {
                // Choosing a country also updates the phone dial prefix, so the prefix shown and
                // later sent follows the chosen country.
                if(mVtnRegisterL2FieldPhone == null) {
                    return;
                }
                mVtnRegisterL2FieldPhone.updatePhonePrefix(vtnNodeCountry);
            }

            @Override
            protected void hideCountrySelectionView() {
                // The null check matters because the view manager is created only after this
                // helper.
                if(mVtnRegisterL2ViewManager == null) {
                    return;
                }
                mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_ACCOUNT);
            }
        };


        // Created after the other helpers, from the finished holder and widget. setupFields and
        // updateLabels then configure the frames from the widget's settings.
        mVtnRegisterL2ViewManager = new VtnRegisterL2ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnRegisterL2ViewManager.setupFields();
        mVtnRegisterL2ViewManager.updateLabels();

        // Both preselections run after the view manager has set up the fields they fill.
        mVtnRegisterL2FieldPhone.preSelectPhonePrefix();
        mVtnRegisterL2FieldCountry.preSelectCountryField();
        mVtnRegisterL2FieldCountry.setupView();

        setupVtnListeners();
    }

    /**
     * Each action is a touch listener wrapped by VtnUtils.getTouchUpListener, with a placeholder
     * click listener from VtnUtils on the same view. The handlers call helpers and the view
     * manager built in setupVtnLayout, so those must exist before this runs.
     */
    private void setupVtnListeners() {
        if((mRootView == null)||(mContext == null)) {
            return;
        }

        if(mVH == null) {
            return;
        }

        /******************************
         * Choose Country Root Action
         ******************************/

        /*Back Button*/
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns from the country picker to the account form.
                        mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_ACCOUNT);
                        return true;
                    }
                })
        );

        /*******************************
         * Form Account Root Actions
         *******************************/

        /*Close Button*/
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The account form is the first frame, so its back button leaves
                        // registration by finishing the host activity.
                        getActivity().finish();
                        return false;
                    }
                })
        );

        /*Choose Country Overlay*/
        mVH.mFormAccountVH.overlay_trigger_country.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.overlay_trigger_country.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touching the country overlay opens the picker frame.
                        mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.CHOOSE_COUNTRY);
                        return false;
                    }
                })
        );

        /*Button Action*/
        mVH.mFormAccountVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_action_primary.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The form action, and with it the user-exists check, runs only when the
                        // account form helper reports its fields as valid.
                        if(mVtnRegisterL2AccountForm.isValidFormFields() == true) {
                            mVtnRegisterL2AccountForm.triggerAccountFormAction();
                        }
                        return false;
                    }
                })
        );

        /*********************************
         * OTP Form Root Actions
         *********************************/

        /*Back Button*/
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The code inputs are removed so the next render of the code frame starts
                        // from an empty grid.
                        mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                        mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_ACCOUNT);
                        return true;
                    }
                })
        );

        /*Change Phone/Email*/
        mVH.mFormOtpVH.btn_change_phone.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_change_phone.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Also hides any alert left from a failed attempt, so the code step opens
                        // without an old error if the user returns to it.
                        mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
                        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);
                        mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_ACCOUNT);
                        return true;
                    }
                })
        );

        /*Resend OTP*/
        mVH.mFormOtpVH.label_resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.label_resend_otp.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The flag is set first, so the reply to the code request that follows is
                        // handled as a resend. The loader shows on the code form because that
                        // frame is the one on screen.
                        mIsOTPResendRequested = true;
                        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
                        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
                        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);
                        // A resend reuses the account form's values, so they are validated again
                        // before any request.
                        if(mVtnRegisterL2AccountForm.isValidFormFields() == false) {
                            return true;
                        }

                        // Same branch as after the user-exists check: Firebase when the widget
                        // uses Firebase codes, otherwise the server code request.
                        if(mVtnHybridFormWidget.hasFirebaseOTPAuth() == true) {
                            onExecuteFirebaseAccountFormAction();
                        } else {
                            onVtnExecuteAccountFormAction();
                        }
                        return true;
                    }
                })
        );

        /*Button Action*/
        mVH.mFormOtpVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_action_primary.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(mVtnRegisterL2OtpForm.isValidFormFields() == true) {
                            mVtnRegisterL2OtpForm.triggerOtpFormAction();
                        }
                        return false;
                    }
                })
        );

    }

    /*******************************
     * 1 Get Phone/Email OTP
     *******************************/
    private void onVtnExecuteAccountFormAction() {
        // Requests a code from the server using the account form values. The loader and disabled
        // fields are set before the network check, so the form stays locked across offline
        // retries.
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
        mVtnRegisterL2AccountForm.setFormFieldsEnabledState(false);

        String name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        // The dial code travels as its own parameter, separate from the phone text.
        String dial_code = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();

        // With no network the method reschedules itself after 4000 ms and repeats until the
        // network returns or the context is gone. Each retry rereads the form fields.
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }

                    onVtnExecuteAccountFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl vtnNodeUrl = null;
        // When the widget shows a send-code action, the request goes to that action's URL.
        // Otherwise it goes to the primary button URL, and the success path then creates the
        // account with no code step.
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            vtnNodeUrl = mVtnHybridFormWidget.field_action_sendOTP().getUrl();
        } else {
            vtnNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        }

        // Marks the next account form response as the answer to this OTP request
        mIsGetOTPRequested = true;

        // The reply is handed to the account form helper's response handling.
        new GetMobileOTPCode(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonResponse) {
                if(mContext == null) {
                    return;
                }

                if (mVtnRegisterL2AccountForm == null) {
                    return;
                }

                mVtnRegisterL2AccountForm.handleOnAccountFormResponse(jsonResponse);
            }

            @Override
            protected void onError() {
                // A request error schedules the same code request again after 4000 ms, replacing
                // any retry already pending.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) {
                            return;
                        }

                        onVtnExecuteAccountFormAction();
                    }
                }, 4000);
            }

        }
                .setUrlParams(vtnNodeUrl.getUrlParams())
                .setPhone(phone)
                .setDialCode(dial_code)
                .setName(name)
                .setEmail(email)
                .setPassword(password)
                .fetch(vtnNodeUrl.getDataURL());
    }

    /*******************************
     * 1.1 Process 1 Response
     *******************************/
    private void onVtnProcessOnAccountFormResponse(VtnPageData vtnPageData) {
        // Only a success reply moves the flow on; any other reply changes nothing here.
        if (vtnPageData.isSuccessResponse()) {
            // A resend reply only refreshes the code form through the helper, since that frame is
            // already open.
            if(mIsOTPResendRequested == true) {
                mIsOTPResendRequested = false;
                mVtnRegisterL2OtpForm.handleOnResendOtpFormResponse();
                return;
            }
            if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
                // The code frame is shown before its inputs are rendered and the destination label
                // is filled.
                mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_OTP);

                // The label joins the dial code and the normalized phone with no separator. A dial
                // code of +44 and a phone of 7700900123 give +447700900123; when the phone box is
                // empty the email is shown instead.
                String phone_with_dialcode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                mVtnRegisterL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                if (VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString()) == false) {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone_with_dialcode));
                } else {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                }

            } else {
                // Without a send-code action no code is needed, so the account is created
                // directly.
                createUserAccount();
            }
        }
    }

    /*******************************
     * 2. Validate Phone/Email OTP
     *******************************/

    private void onVtnExecuteOtpFormAction() {
        // Chooses who checks the entered code. The server is used unless Firebase mode is on and a
        // phone number with mobile auth is in use. An email-only form also goes to the server, and
        // with neither phone nor email filled nothing is sent.
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

        if(mVtnHybridFormWidget.hasFirebaseOTPAuth() == false) {
            onVtnExecuteAuthOtpFormAction();
            return;
        }

        // Phone takes precedence over email when both are filled.
        if(VtnUtils.isEmptyStr(phone) == false) {
            if(mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth() == true) {
                onVtnExecuteFirebaseAuthOtpFormAction();
            } else {
                onVtnExecuteAuthOtpFormAction();
            }
            return;
        }

        if(VtnUtils.isEmptyStr(email) == false) {
            onVtnExecuteAuthOtpFormAction();
            mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth();
            return;
        }

    }

    /**
     * Posts the entered code with phone, dial code and email to the validate-code URL. Offline and
     * error cases retry this same call after 4000 ms.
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

        String name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        String dial_code = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();
        // The code is read from the code form helper and normalized like the text fields.
        String otp = VtnUtils.normalizeText(mVtnRegisterL2OtpForm.getOTP());

        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }

                    onVtnExecuteAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

        // The URL comes from the validate button field, unlike the code request, which uses the
        // send-code action.
        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.field_action_validateOTPBtn().getUrl();
        new SendVerifyMobileOTPCode(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonResponse) {
                if(mContext == null) {
                    return;
                }

                if(mVtnRegisterL2OtpForm == null) {
                    return;
                }

                // The reply is handed to the code form helper for processing.
                mVtnRegisterL2OtpForm.handleOnOtpFormResponse(jsonResponse);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) {
                            return;
                        }

                        onVtnExecuteAuthOtpFormAction();
                    }
                }, 4000);
            }

        }
                .setUrlParams(vtnNodeUrl.getUrlParams())
                .setPhone(phone)
                .setDialCode(dial_code)
                .setEmail(email)
                .setVerificationCode(otp)
                .fetch(vtnNodeUrl.getDataURL());

    }

    /*******************************
     * 2.1 Process 2 Response
     *******************************/
    private void onVtnProcessOnOtpFormResponse(VtnPageData vtnPageData) {
        // Only success moves on to account creation; on any other reply the code frame stays open.
        if(vtnPageData.isSuccessResponse()) {
            createUserAccount();
        }
    }

    /*******************************
     * 3. Create User
     *******************************/
    private void createUserAccount() {

        // Entry point for the last step. It is reached after server or Firebase code validation,
        // or directly when there is no code step. It switches to the creating-user frame once, and
        // onVtnExecuteCreateUserAccount handles the request and its retries without switching
        // frames again.
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.LOADER_CREATING_USER);

        onVtnExecuteCreateUserAccount();
    }

    /**
     * Posts every account value, the entered code and the Firebase UID. Values are reread from the
     * form on each attempt, including retries, so they match whatever the form holds at that
     * moment.
     */
    private void onVtnExecuteCreateUserAccount() {
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        String dial_code = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();
        String otp = VtnUtils.normalizeText(mVtnRegisterL2OtpForm.getOTP());

        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            // While offline, the register request itself is retried after 4000 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }

                    onVtnExecuteCreateUserAccount();
                }
            }, 4000);
            return;
        }

        // Uses the primary button URL, the same URL the code request uses when the widget has no
        // send-code action.
        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        new ApiUserRegister(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonResponse) {
                if(mContext == null) {
                    return;
                }

                if(mVtnRegisterL2CreateUser == null) {
                    return;
                }

                // The reply is handed to the create-user helper for processing.
                mVtnRegisterL2CreateUser.handleOnUserCreateResponse(jsonResponse);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                // The same route is used on a request error: the register request is retried
                // after 4000 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) {
                            return;
                        }

                        onVtnExecuteCreateUserAccount();
                    }
                }, 4000);
            }

        }
                .setUrlParams(vtnNodeUrl.getUrlParams())
                .setName(name)
                .setEmail(email)
                .setPhone(phone)
                .setDialCode(dial_code)
                .setPassword(password)
                .setVerificationCode(otp)
                .setFirebaseUID(mFirebaseUID)
                .fetch(vtnNodeUrl.getDataURL());
    }

    /*******************************
     * 3.1 Process 3 Response
     *******************************/
    private void onVtnProcessOnUserCreateResponse(VtnPageData vtnPageData) {

        // An error reply returns to the account form so the entries can be changed; only a success
        // reply goes on to save the login.
        if (vtnPageData.isErrorResponse()) {
            mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_ACCOUNT);
            return;
        }

        if (vtnPageData.isSuccessResponse()) {

            // A missing user object is replaced by an empty one, so processUserData always
            // receives an object to parse.
            JSONObject userObj = vtnPageData.getJSONObjectDataItem("user");
            if(userObj == null) {
                userObj = new JSONObject();
            }

            processUserData(userObj, vtnPageData);
            return;
        }
    }

    /*******************************
     * Complete User Register
     *******************************/

    private void processUserData(JSONObject userObj, VtnPageData vtnPageData) {

        // The stored profile is logged out before the new user id and the token from the reply are
        // parsed into it.
        VtnUserData vtnUserData = new VtnUserData(userObj);
        VtnUserProfile vtnUserProfile = new VtnUserProfile(getActivity());

        vtnUserProfile.logout();
        vtnUserProfile.parseLoginResponse(vtnUserData.getUserId());
        vtnUserProfile.parseLoginTokenResponse(vtnPageData);

        // The registration event is logged only when the profile reports an authenticated user;
        // the activity finishes in both branches.
        if(vtnUserProfile.isAuth() == true) {
            VtnFacebookUtils vtnFacebookUtils = new VtnFacebookUtils(mContext);
            vtnFacebookUtils.logCompleteRegistrationEvent("android");
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

    /**************************************************
     * Core Functions
     **************************************************/
    private void onExecuteCheckUserExistsAction() {
        // First network step of a submit. It sends the phone, dial code and email to the
        // user-exists URL, tagged with the page name register.
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnHybridFormWidget == null) {
            return;
        }

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dial_code = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();

        // Same offline handling as the other requests: the check reruns after 4000 ms until the
        // network returns or the context is gone.
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }

                    onExecuteCheckUserExistsAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.field_action_checkUserExists().getUrl();
        // The reply follows the same account form response path as the code request. The response
        // hook treats it as the user-exists answer whenever mIsGetOTPRequested is clear.
        new ApiCheckUserExists(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonResponse) {
                if(mContext == null) {
                    return;
                }

                if (mVtnRegisterL2AccountForm == null) {
                    return;
                }

                mVtnRegisterL2AccountForm.handleOnAccountFormResponse(jsonResponse);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) {
                            return;
                        }

                        onExecuteCheckUserExistsAction();
                    }
                }, 4000);
            }

        }
                .setUrlParams(vtnNodeUrl.getUrlParams())
                .setPhone(phone)
                .setDialCode(dial_code)
                .setEmail(email)
                .setPage("register")
                .fetch(vtnNodeUrl.getDataURL());
    }

    /**
     * Chooses the code step in Firebase mode. With a send-code action and a phone number, it
     * starts Firebase verification, or a forced resend when the resend link set its flag, if the
     * widget allows mobile auth; otherwise it runs the server code request. An email-only form
     * goes to the server request, neither phone nor email does nothing, and without a send-code
     * action the account is created directly.
     */
    private void onExecuteFirebaseAccountFormAction() {
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            String phone_with_dialcode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
            String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
            if (VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString()) == false) {
                if(mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth() == true) {
                    if(mIsOTPResendRequested == true) {
                        startFireBaseAuthPhoneNumberResendVerificationCode(phone_with_dialcode);
                    } else {
                        startFireBaseAuthPhoneNumberVerification(phone_with_dialcode);
                    }

                } else {
                    onVtnExecuteAccountFormAction();
                }
                return;
            }

            if(VtnUtils.isEmptyStr(email) == false) {
                onVtnExecuteAccountFormAction();
                mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth();
                return;
            }

        } else {
            createUserAccount();
        }
    }

    /**
     * Starts Firebase phone verification for the full number. The outcome arrives only through the
     * callbacks built by getFcmPhoneAuthProviderCallbacks.
     */
    private void startFireBaseAuthPhoneNumberVerification(String phoneNumber) {
        if(mAuth == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Verification");

        // The loader stays visible and the fields stay disabled until onCodeSent,
        // onVerificationCompleted or onVerificationFailed runs.
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        mVtnRegisterL2AccountForm.setFormFieldsEnabledState(false);
        // A forced resend with the stored token is issued instead of a new verification only when
        // this exact full number was requested before and a token exists, so the first request
        // for a number never triggers one. The number is stored afterwards, which means the
        // comparison is always against the previous request.
        if(phoneNumber != null && phoneNumber.equals(mLastKnownPhoneNumberForFirebaseOTP) && mResendToken != null) {
            startFireBaseAuthPhoneNumberResendVerificationCode(phoneNumber);
        } else {
            // The 120 second timeout bounds how long Firebase waits for automatic code retrieval
            // before onCodeAutoRetrievalTimeOut runs.
            PhoneAuthProvider.verifyPhoneNumber(
                    PhoneAuthOptions.newBuilder(mAuth)
                            .setPhoneNumber(phoneNumber)       // Phone number to verify
                            .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(getActivity())                 // Activity (for callback binding)
                            .setCallbacks(getFcmPhoneAuthProviderCallbacks()) // OnVerificationStateChangedCallbacks
                            .build());
        }
        if(phoneNumber != null) {
            mLastKnownPhoneNumberForFirebaseOTP = phoneNumber;
        }
    }

    /**
     * Forced resend for a number that already received a code. It needs the token from an earlier
     * onCodeSent and returns without contacting Firebase when there is none.
     */
    private void startFireBaseAuthPhoneNumberResendVerificationCode(String phoneNumber) {
        if(mAuth == null) {
            return;
        }

        if(mResendToken == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Resend_Verification");

        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(getActivity())                 // Activity (for callback binding)
                        .setCallbacks(getFcmPhoneAuthProviderCallbacks()) // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(mResendToken)     // ForceResendingToken from callbacks
                        .build());
    }

    /**
     * Builds a new callback object per request. The callbacks write shared fragment state and
     * views, and mIsOTPResendRequested tells them whether the code form or the account form is on
     * screen.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks getFcmPhoneAuthProviderCallbacks() {
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase verified the number without a typed code, so the fragment signs in
                // straight away and the code form is never opened.
                VtnLog.trace("FIREBASE_AUTH", "onVerification Completed");
                mIsOTPResendRequested = false;
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnRegisterL2AccountForm.setFormFieldsEnabledState(true);
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException error) {
                if(getActivity() != null) {
                    VtnLog.trace("FIREBASE_AUTH : onVerification Failed", error.getMessage());
                }
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                // A failed resend shows the error on the OTP form. Any other failed Firebase
                // verification stays on the account form and shows the error there.
                if(mIsOTPResendRequested == true) {
                    mIsOTPResendRequested = false;
                    mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                    mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
                    mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                    mVH.mFormOtpVH.form_alert_message.setText("Verification Failed");
                    return;
                }
                mVtnRegisterL2AccountForm.showErrorMessage("Verification Failed");
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnRegisterL2AccountForm.setFormFieldsEnabledState(true);
            }

            @Override
            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Both values are kept for later: the id to build the credential from the typed
                // code, and the token for a forced resend.
                mVerificationId = verificationId;
                mResendToken = forceResendingToken;

                // The account form loader and fields are restored here before either branch below
                // runs.
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnRegisterL2AccountForm.setFormFieldsEnabledState(true);

                // On a resend the code frame is already open, so only the helper's resend handling
                // runs.
                if(mIsOTPResendRequested == true) {
                    mIsOTPResendRequested = false;
                    mVtnRegisterL2OtpForm.handleOnResendOtpFormResponse();
                    return;
                }

                String phone_with_dialcode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                // The first delivery opens the code frame and fills the destination label the same
                // way the server path does.
                mVtnRegisterL2ViewManager.togglePageFrame(PAGE_FRAME.FORM_OTP);
                mVtnRegisterL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);
                if (VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString()) == false) {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone_with_dialcode));
                } else {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                // Only logs the verification id; nothing on screen changes here.
                super.onCodeAutoRetrievalTimeOut(s);
                VtnLog.trace("FIREBASE_AUTH : " + s);
            }
        };
    }

    private void verifyPhoneNumberWithCode(String code) {
        // The code form loader stays on until signInWithPhoneAuthCredential reports success or
        // failure.
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The completion listener is bound to the activity. On success the user's UID is stored
        // before account creation, so the register request carries it.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            mFirebaseUID = user.getUid();
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            createUserAccount();
                        } else {
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            String error_msg = "Somthing is wrong, we will fix it soon...";
                            // The fixed text is replaced by Firebase's own message only for an
                            // invalid-credentials failure, such as a wrong code.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                error_msg = task.getException().getMessage();
                            }
                            VtnLog.trace("FIREBASE PHONE AUTH : AuthCredential", error_msg);
                            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                            mVH.mFormOtpVH.form_alert_message.setText(error_msg);
                            // The code form fields are enabled again so the user can correct the
                            // code and submit again.
                            mVtnRegisterL2OtpForm.setFormFieldsEnabledState(true);
                        }
                    }
                });
    }

    private void onVtnExecuteFirebaseAuthOtpFormAction() {

        // Firebase counterpart of the server code validation. It retries every 4000 ms while
        // offline, then checks the typed code against the stored verification id.
        String otp = VtnUtils.normalizeText(mVtnRegisterL2OtpForm.getOTP());

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }

                    onVtnExecuteFirebaseAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

        verifyPhoneNumberWithCode(otp);
    }
}
