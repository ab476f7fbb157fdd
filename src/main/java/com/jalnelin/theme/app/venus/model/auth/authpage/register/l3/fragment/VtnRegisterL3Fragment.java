/*
 * Runs a multi-step sign-up screen. It takes the first "HybridForm" widget from the host's widget
 * list, binds the account, OTP, country-chooser and registering frames, and passes form logic to
 * helper objects whose overridden hooks call back into this fragment. The account form's action
 * hook leads to a user-exists check, then to a one-time-code request made either through the app's
 * own API or through Firebase phone auth, then to code verification and finally to the
 * registration request. Two flags, mIsGetOTPRequested and mIsOTPResendRequested, tell shared
 * response handlers which request has just answered. One Handler carries every delayed retry and
 * every post-success step, and each new scheduling first clears whatever was pending.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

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
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiCheckUserExists;
import com.jalnelin.theme.app.venus.api.auth.ApiUserRegister;
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host context is expected to implement the callback interfaces tested in onAttach. Without a
 * VtnWidgetProvider and a VtnPageDataProvider, setupVtnLayout returns early, and the inflated view
 * is shown without bindings or listeners.
 */
public class VtnRegisterL3Fragment extends Fragment {

    protected String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach. Delayed runnables and network callbacks test it for
     * null, so work that finishes after the fragment detaches stops instead of touching views.
     */
    private Context                             mContext;
    private View                                mRootView;
    /**
     * Built once per setupVtnLayout and shared by every helper object. The action methods treat a
     * null holder as "layout never built" and return early.
     */
    private VtnRegisterL3FragmentVH             mVH;

    private VtnAuthPageCallback                 mVtnAuthPageCallback;
    private VtnWidgetProvider                   mVtnWidgetProvider;
    private VtnPageDataProvider                 mVtnPageDataProvider;
    private VtnNavUrlHandler                    mVtnNavUrlHandler;

    /**
     * Holds every piece of form configuration: which fields and actions show, their URLs, the OTP
     * type and the Firebase switches. When no HybridForm widget is found it stays null and the
     * whole page is hidden.
     */
    private VtnHybridFormWidget                 mVtnHybridFormWidget;
    private VtnLibraryBridgeCMPSibbo            mVtnLibraryBridgeCMPSibbo;

    /**
     * All of these helpers receive the same mVH, so a change one makes to a view, such as
     * disabling fields or showing a loader, is seen by the others.
     */
    private VtnRegisterL3ViewManager            mVtnRegisterL3ViewManager;
    private VtnRegisterL3AccountForm            mVtnRegisterL3AccountForm;
    private VtnRegisterL3OtpForm                mVtnRegisterL3OtpForm;
    private VtnRegisterL3CreateUser             mVtnRegisterL3CreateUser;
    private VtnRegisterL3FieldDate              mVtnRegisterL3FieldDate;
    private VtnRegisterL3FieldPhone             mVtnRegisterL3FieldPhone;
    private VtnRegisterL3FieldCountry           mVtnRegisterL3FieldCountry;

    /**
     * Whole seconds since the epoch for the picked date at local midnight. It stays 0 until the
     * date picker's onDateSet runs, so a request built before any pick sends String.valueOf(0),
     * which is "0", before normalizeText.
     */
    private long                                mSelectedDateInTimeStamp;
    //----------------------------------------------
    private String                              mVerificationId;
    /**
     * This token and mVerificationId are assigned only in onCodeSent. The verification ID is
     * needed to build a credential from the typed code, and the token is needed for any resend
     * request.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Obtained in onCreate. Both Firebase start methods return early while it is null.
     */
    private FirebaseAuth                        mAuth;
    /**
     * Assigned only after a successful Firebase sign-in. On the server-OTP path it stays null, and
     * that null goes into setFirebaseUID on the register request.
     */
    private String                              mFirebaseUID;
    /**
     * Remembers the full number (dial code plus typed digits) from the last Firebase request. A
     * new request for the same number can then reuse mResendToken instead of starting over.
     */
    private String                              mLastKnownPhoneNumberForFirebaseOTP;
    //----------------------------------------------
    private Calendar                            mCalendar;
    private DatePickerDialog                    mDatePickerDialog;
    //----------------------------------------------

    private boolean                             mIsOTPResendRequested = false;
    /**
     * mIsGetOTPRequested marks that the next account-form response answers a code request rather
     * than the user-exists check. mIsOTPResendRequested marks a resend tapped on the OTP frame. It
     * is set only by the resend label, and it is cleared by the account response handler and by
     * three of the Firebase callbacks.
     */
    private boolean                             mIsGetOTPRequested = false;

    /**
     * Carries every offline retry, error retry and post-success delay in this class. Each
     * scheduler calls removeCallbacksAndMessages(null) first, so at most one task is pending, and
     * a new schedule cancels an older one, whatever kind it was.
     */
    protected final Handler                     mHandler = new Handler();

    @Override
    public void onAttach(Context context) {

        mContext = context;
        super.onAttach(context);

        // Each interface is optional and tested on its own. A field stays null when the host does
        // not implement that interface, and the methods that need it check for null before use.
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }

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

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, pending handler tasks and late API callbacks that check mContext
        // return without acting.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending retry or finish task, so nothing scheduled earlier runs after the view
        // hierarchy is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array in order and parses the first entry whose type is
     * "HybridForm" into mVtnHybridFormWidget. Entries that are not JSON objects are skipped. If
     * nothing matches, the field keeps its earlier value, which is null on a first build.
     */
    private void getFormWidget(){

        JSONArray pageWidgetJSONArray = mVtnWidgetProvider.getWidgets();

        if ( pageWidgetJSONArray == null ) {
            return;
        }

        for(int wc=0;wc<pageWidgetJSONArray.length();wc++) {

            JSONObject widgetJSON = pageWidgetJSONArray.optJSONObject(wc);

            if ( widgetJSON == null ) {
                continue;
            }

            VtnWidget widget = new VtnWidget(widgetJSON);

            if ( "HybridForm".equals(widget.getType()) ) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(widgetJSON);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before any view exists because the Firebase phone-auth methods read mAuth, and
        // they return early while it is null.
        mAuth       = FirebaseAuth.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_register_l3_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Builds the screen in a fixed order. Guards on the view, context and providers come first,
     * then the form widget is found, the views are bound, the helper objects are created with
     * their hooks, and fields, theme and listeners are set up last. The helpers are created only
     * after binding because they take mVH with its views already filled in.
     */
    private void setupVtnLayout() {

        if ( mRootView == null ) {
            return;
        }

        if ( mContext == null ) {
            return;
        }

        if ( mVtnWidgetProvider == null ) {
            return;
        }

        // Clears any pending delayed task before a rebuild, so a retry from an earlier layout
        // cannot run against the new one.
        mHandler.removeCallbacksAndMessages(null);

        if ( mVtnPageDataProvider == null ) {
            return;
        }

        VtnPageData pageData = mVtnPageDataProvider.getPageData();

        if ( pageData == null ) {
            return;
        }

        this.getFormWidget();

        // Without form configuration nothing below can be built, so the page is hidden instead of
        // showing empty inputs.
        if ( mVtnHybridFormWidget == null ) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH  = new VtnRegisterL3FragmentVH();
        mVtnLibraryBridgeCMPSibbo = new VtnLibraryBridgeCMPSibbo(mContext);

        // Undoes a GONE that an earlier build may have set when no form widget was found.
        mRootView.setVisibility(View.VISIBLE);

        mVH.mPageVH.hld_page_background     = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background    = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content        = mRootView.findViewById(R.id.hld_page_content);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.root                 = mRootView.findViewById(R.id.frame_form_account);
        // The four frames the view manager switches between with togglePageFrame. Only one is
        // meant to be visible at a time.
        mVH.mFormOtpVH.root                     = mRootView.findViewById(R.id.frame_form_otp);
        mVH.mChooseCountryVH.root               = mRootView.findViewById(R.id.frame_choose_country);
        mVH.mRegisteringUserVH.root             = mRootView.findViewById(R.id.frame_registering_user);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back   = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_back);
        // Each frame's children are looked up inside that frame's root because ids such as
        // hld_btn_back, form_loader, form_alert_message and btn_action_primary occur in more than
        // one frame. A lookup from mRootView would return whichever match comes first.
        mVH.mFormAccountVH.mHeaderVH.btn_back       = mVH.mFormAccountVH.root.findViewById(R.id.btn_back);
        mVH.mFormAccountVH.header_text              = mVH.mFormAccountVH.root.findViewById(R.id.header_text);
        mVH.mFormAccountVH.label_header_subLine     = mVH.mFormAccountVH.root.findViewById(R.id.label_header_subLine);
        mVH.mFormAccountVH.label_header_description = mVH.mFormAccountVH.root.findViewById(R.id.label_header_description);
        mVH.mFormAccountVH.form_loader              = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_form_alert_message   = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message       = mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);
        //-----------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_name           = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_name);
        mVH.mFormAccountVH.input_name               = mVH.mFormAccountVH.root.findViewById(R.id.input_name);
        mVH.mFormAccountVH.label_name               = mVH.mFormAccountVH.root.findViewById(R.id.label_name);
        mVH.mFormAccountVH.help_text_name           = mVH.mFormAccountVH.root.findViewById(R.id.help_text_name);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_last_name       = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_last_name);
        mVH.mFormAccountVH.input_last_name           = mVH.mFormAccountVH.root.findViewById(R.id.input_last_name);
        mVH.mFormAccountVH.label_last_name           = mVH.mFormAccountVH.root.findViewById(R.id.label_last_name);
        mVH.mFormAccountVH.help_text_last_name       = mVH.mFormAccountVH.root.findViewById(R.id.help_text_last_name);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_nickname       = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_nickname);
        mVH.mFormAccountVH.input_nickname           = mVH.mFormAccountVH.root.findViewById(R.id.input_nickname);
        mVH.mFormAccountVH.label_nickname           = mVH.mFormAccountVH.root.findViewById(R.id.label_nickname);
        mVH.mFormAccountVH.help_text_nickname       = mVH.mFormAccountVH.root.findViewById(R.id.help_text_nickname);
        //-----------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_phone          = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_phone);
        mVH.mFormAccountVH.input_phone              = mVH.mFormAccountVH.root.findViewById(R.id.input_phone);
        mVH.mFormAccountVH.label_phone              = mVH.mFormAccountVH.root.findViewById(R.id.label_phone);
        mVH.mFormAccountVH.help_text_phone          = mVH.mFormAccountVH.root.findViewById(R.id.help_text_phone);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_phone_prefix         = mVH.mFormAccountVH.root.findViewById(R.id.hld_phone_prefix);
        mVH.mFormAccountVH.label_phone_prefix       = mVH.mFormAccountVH.root.findViewById(R.id.label_phone_prefix);
        //-----------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_email          = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_email);
        mVH.mFormAccountVH.input_email              = mVH.mFormAccountVH.root.findViewById(R.id.input_email);
        mVH.mFormAccountVH.label_email              = mVH.mFormAccountVH.root.findViewById(R.id.label_email);
        mVH.mFormAccountVH.help_text_email          = mVH.mFormAccountVH.root.findViewById(R.id.help_text_email);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_confirm_email  = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_confirm_email);
        mVH.mFormAccountVH.input_confirm_email      = mVH.mFormAccountVH.root.findViewById(R.id.input_confirm_email);
        mVH.mFormAccountVH.label_confirm_email      = mVH.mFormAccountVH.root.findViewById(R.id.label_confirm_email);
        mVH.mFormAccountVH.help_text_confirm_email  = mVH.mFormAccountVH.root.findViewById(R.id.help_text_confirm_email);
        //-----------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_country            = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_country);
        mVH.mFormAccountVH.overlay_trigger_country      = mVH.mFormAccountVH.root.findViewById(R.id.overlay_trigger_country);
        //EditText
        mVH.mFormAccountVH.input_country                = mVH.mFormAccountVH.root.findViewById(R.id.input_country);
        //Label
        mVH.mFormAccountVH.label_country                = mVH.mFormAccountVH.root.findViewById(R.id.label_country);
        mVH.mFormAccountVH.help_text_country            = mVH.mFormAccountVH.root.findViewById(R.id.help_text_country);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_calendar_dob       = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_calendar_dob);
        //EditText
        mVH.mFormAccountVH.input_calendar_dob           = mVH.mFormAccountVH.root.findViewById(R.id.input_calendar_dob);
        //Label
        mVH.mFormAccountVH.label_calendar_dob           = mVH.mFormAccountVH.root.findViewById(R.id.label_calendar_dob);
        mVH.mFormAccountVH.help_text_calendar_dob       = mVH.mFormAccountVH.root.findViewById(R.id.help_text_calendar_dob);
        //-----------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_date_of_birth            = mVH.mFormAccountVH.root.findViewById(R.id.hld_date_of_birth);
        //Label::
        mVH.mFormAccountVH.label_birthday               = mVH.mFormAccountVH.root.findViewById(R.id.label_birthday);
        mVH.mFormAccountVH.help_text_birthday           = mVH.mFormAccountVH.root.findViewById(R.id.help_text_birthday);
        //--------------------------------------------------------
        mVH.mFormAccountVH.hld_month                    = mVH.mFormAccountVH.root.findViewById(R.id.hld_month);
        mVH.mFormAccountVH.month                        = mVH.mFormAccountVH.root.findViewById(R.id.month);
        //--------------------------------------------------------
        mVH.mFormAccountVH.hld_date                     = mVH.mFormAccountVH.root.findViewById(R.id.hld_date);
        mVH.mFormAccountVH.date                         = mVH.mFormAccountVH.root.findViewById(R.id.date);
        //--------------------------------------------------------
        mVH.mFormAccountVH.hld_year                     = mVH.mFormAccountVH.root.findViewById(R.id.hld_year);
        mVH.mFormAccountVH.year                         = mVH.mFormAccountVH.root.findViewById(R.id.year);
        //--------------------------------------------------------
        //Icon
        mVH.mFormAccountVH.date_icon                    = mVH.mFormAccountVH.root.findViewById(R.id.date_icon);
        mVH.mFormAccountVH.month_icon                   = mVH.mFormAccountVH.root.findViewById(R.id.month_icon);
        mVH.mFormAccountVH.year_icon                    = mVH.mFormAccountVH.root.findViewById(R.id.year_icon);
        //-----------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_password       = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormAccountVH.input_password           = mVH.mFormAccountVH.root.findViewById(R.id.input_password);
        mVH.mFormAccountVH.label_password           = mVH.mFormAccountVH.root.findViewById(R.id.label_password);
        mVH.mFormAccountVH.help_text_password       = mVH.mFormAccountVH.root.findViewById(R.id.help_text_password);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_input_confirm_password   = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_confirm_password);
        mVH.mFormAccountVH.input_confirm_password       = mVH.mFormAccountVH.root.findViewById(R.id.input_confirm_password);
        mVH.mFormAccountVH.label_confirm_password       = mVH.mFormAccountVH.root.findViewById(R.id.label_confirm_password);
        mVH.mFormAccountVH.help_text_confirm_password   = mVH.mFormAccountVH.root.findViewById(R.id.help_text_confirm_password);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_btn_action_primary   = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormAccountVH.btn_action_primary       = mVH.mFormAccountVH.root.findViewById(R.id.btn_action_primary);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_terms_agree          = mVH.mFormAccountVH.root.findViewById(R.id.hld_terms_agree);
        mVH.mFormAccountVH.label_terms_agree        = mVH.mFormAccountVH.root.findViewById(R.id.label_terms_agree);
        mVH.mFormAccountVH.agree_checkbox           = mVH.mFormAccountVH.root.findViewById(R.id.agree_checkbox);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormAccountVH.hld_btn_skip_register    = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_skip_register);
        mVH.mFormAccountVH.btn_skip_register        = mVH.mFormAccountVH.root.findViewById(R.id.btn_skip_register);
        //-----------------------------------------------------------------------------------------------------
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back             = mVH.mChooseCountryVH.root.findViewById(R.id.hld_btn_back);
        mVH.mChooseCountryVH.mHeaderVH.hld_label_header_text    = mVH.mChooseCountryVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mChooseCountryVH.mHeaderVH.label_header_text        = mVH.mChooseCountryVH.root.findViewById(R.id.label_header_text);
        mVH.mChooseCountryVH.gridview                           = mVH.mChooseCountryVH.root.findViewById(R.id.gridview);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back   = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back   = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormOtpVH.form_loader              = mVH.mFormOtpVH.root.findViewById(R.id.form_loader);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_form_alert_message   = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormOtpVH.form_alert_message       = mVH.mFormOtpVH.root.findViewById(R.id.form_alert_message);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_form_head_text       = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_head_text);
        mVH.mFormOtpVH.label_form_head_text     = mVH.mFormOtpVH.root.findViewById(R.id.label_form_head_text);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_change_phone         = mVH.mFormOtpVH.root.findViewById(R.id.hld_change_phone);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_label_phone_number   = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_phone_number);
        mVH.mFormOtpVH.label_phone_number       = mVH.mFormOtpVH.root.findViewById(R.id.label_phone_number);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_btn_change_phone     = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_change_phone);
        mVH.mFormOtpVH.btn_change_phone         = mVH.mFormOtpVH.root.findViewById(R.id.btn_change_phone);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_input_otp            = mVH.mFormOtpVH.root.findViewById(R.id.hld_input_otp);
        mVH.mFormOtpVH.input_otp_gridView       = mVH.mFormOtpVH.root.findViewById(R.id.input_otp_gridView);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_btn_action_primary   = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormOtpVH.btn_action_primary       = mVH.mFormOtpVH.root.findViewById(R.id.btn_action_primary);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_label_tag_text_resend_otp    = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_tag_text_resend_otp);
        mVH.mFormOtpVH.label_tag_text_resend_otp        = mVH.mFormOtpVH.root.findViewById(R.id.label_tag_text_resend_otp);
        //-----------------------------------------------------------------------------------------------------
        mVH.mFormOtpVH.hld_btn_resend_otp       = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_resend_otp);
        mVH.mFormOtpVH.label_resend_otp         = mVH.mFormOtpVH.root.findViewById(R.id.label_resend_otp);
        //-----------------------------------------------------------------------------------------------------
        mVH.mRegisteringUserVH.user_register_message_label  = mVH.mRegisteringUserVH.root.findViewById(R.id.user_register_message_label);

        // Created before the account form because the account form takes it as a constructor
        // argument and reads it, for example through getFormattedDOB.
        mVtnRegisterL3FieldDate = new VtnRegisterL3FieldDate(mContext, mVH, mVtnHybridFormWidget);

        // The anonymous subclass wires the form's hooks back into this fragment. Its action hook
        // starts the user-exists check, and its response hook decides what to do next with each
        // account-form response.
        mVtnRegisterL3AccountForm    = new VtnRegisterL3AccountForm(mContext, mVH, mVtnHybridFormWidget, mVtnLibraryBridgeCMPSibbo, mVtnRegisterL3FieldDate) {
            @Override
            public void executeAccountFormAction() {
                onExecuteCheckUserExistsAction();
            }

            @Override
            protected void setGetOTPRequested(boolean flag) {
                // Lets the account form set the shared flag that marks the next response as a
                // code-request answer.
                VtnRegisterL3Fragment.this.mIsGetOTPRequested = flag;
            }

            @Override
            protected void processOnAccountFormResponse(VtnPageData pageData) {

                // One handler receives responses to two different requests. When the flag is set,
                // this response answers the code request sent by onVtnExecuteAccountFormAction, so
                // the flag is cleared and the response is processed. Otherwise it answers the
                // user-exists check, and the code request is started next.
                if (VtnRegisterL3Fragment.this.mIsGetOTPRequested) {
                    VtnRegisterL3Fragment.this.mIsGetOTPRequested = false;
                    onVtnProcessOnAccountFormResponse(pageData);
                    return;
                }

                // After the user-exists check, the widget's Firebase setting picks the route. The
                // Firebase route may still fall back to the server request when mobile auth is off
                // or when only an email is given.
                if (VtnRegisterL3Fragment.this.mVtnHybridFormWidget.hasFirebaseOTPAuth()) {
                    onExecuteFirebaseAccountFormAction();
                } else {
                    onVtnExecuteAccountFormAction();
                }
            }
        };

        // The OTP button's action goes to onVtnExecuteOtpFormAction, and the form's parsed
        // response is passed to onVtnProcessOnOtpFormResponse, which creates the account on
        // success.
        mVtnRegisterL3OtpForm       = new VtnRegisterL3OtpForm(mContext, mVH, mVtnHybridFormWidget) {
            @Override
            public void executeOtpFormAction() {
                onVtnExecuteOtpFormAction();
            }

            @Override
            protected void processOnOtpFormResponse(VtnPageData pageData) {
                onVtnProcessOnOtpFormResponse(pageData);
            }
        };

        // Receives the register API response and passes it to onVtnProcessOnUserCreateResponse,
        // which switches frames or finishes sign-up.
        mVtnRegisterL3CreateUser     = new VtnRegisterL3CreateUser(mContext, mVH) {
            @Override
            protected void processOnUserCreateResponse(VtnPageData pageData) {
                onVtnProcessOnUserCreateResponse(pageData);
            }
        };

        // Created before the country helper, whose onCountrySelected hook writes the phone prefix
        // through this field.
        mVtnRegisterL3FieldPhone = new VtnRegisterL3FieldPhone(mContext, mVH, mVtnHybridFormWidget);
        mVtnRegisterL3FieldCountry = new VtnRegisterL3FieldCountry(mContext, mVH, mVtnHybridFormWidget) {

            @Override
            protected void onCountrySelected(VtnNodeCountry vtnNodeCountry) {

                // The prefix follows the chosen country. The null check covers a selection that
                // fires before this field is set.
                if ( VtnRegisterL3Fragment.this.mVtnRegisterL3FieldPhone != null ) {
                    VtnRegisterL3Fragment.this.mVtnRegisterL3FieldPhone.updatePhonePrefix(vtnNodeCountry);
                }
            }

            @Override
            protected void hideCountrySelectionView() {

                // The view manager is assigned a few lines below, so this hook checks for null in
                // case it is called during the country helper's own setup.
                if ( VtnRegisterL3Fragment.this.mVtnRegisterL3ViewManager != null ) {
                    VtnRegisterL3Fragment.this.mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                }
            }
        };

        // setupFields runs before updateLabels so that labels are applied to fields already
        // configured for this widget.
        mVtnRegisterL3ViewManager = new VtnRegisterL3ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnRegisterL3ViewManager.setupFields();
        mVtnRegisterL3ViewManager.updateLabels();

        // Preselection runs before the country view is set up, so the default dial code and
        // country are in place when the chooser is first built.
        mVtnRegisterL3FieldPhone.preSelectPhonePrefix();
        mVtnRegisterL3FieldCountry.preSelectCountryField();
        mVtnRegisterL3FieldCountry.setupView();

        // The date dropdowns are built only when the widget enables them. Otherwise the single
        // date field uses the system date picker from renderDatePickerDialogue.
        if( mVtnHybridFormWidget.meta_field_dateDropDown().canShow() ) {
            mVtnRegisterL3FieldDate.setupView();
        }

        // Runs after all views are bound because it recolours them directly.
        this.updatePageTheme();

        //----------------------------------------------------------------------------
        this.setupVtnListeners();
        //----------------------------------------------------------------------------
    }

    /**
     * Applies only when VtnUtils reports a light theme, and otherwise leaves the layout's own
     * colours. Entered text, header text and dropdown icons get the high-emphasis inverted-surface
     * colour. Hints, labels, help text and the sub-headers get the medium one. Every view used
     * here must have been bound in setupVtnLayout, or the call fails on null.
     */
    private void updatePageTheme() {

        if ( mContext == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( ! VtnUtils.isLightThemeEnable(mContext) ) {
            return;
        }

        mVH.mFormAccountVH.mHeaderVH.btn_back.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.header_text.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.label_header_subLine.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_header_description.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_name.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_name.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_name.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_name.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_last_name.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_last_name.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_last_name.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_last_name.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_nickname.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_nickname.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_nickname.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_nickname.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_email.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_confirm_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_confirm_email.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_confirm_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_confirm_email.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_calendar_dob.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_calendar_dob.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_calendar_dob.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_calendar_dob.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_password.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_confirm_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_confirm_password.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_confirm_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_confirm_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_country.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_country.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_country.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_country.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.input_phone.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.input_phone.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.label_phone.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_phone.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.date.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.date.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.date_icon.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

        mVH.mFormAccountVH.month.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.month.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.month_icon.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

        mVH.mFormAccountVH.year.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.year.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.year_icon.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

        mVH.mFormAccountVH.label_birthday.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
        mVH.mFormAccountVH.help_text_birthday.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormAccountVH.label_phone_prefix.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormAccountVH.label_phone_prefix.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

        mVH.mFormOtpVH.label_form_head_text.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        mVH.mFormOtpVH.label_tag_text_resend_otp.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
    }

    /**
     * Every control gets a dummy click listener from VtnUtils, and its real work runs in a touch
     * listener built by VtnUtils.getTouchUpListener. The dummy click listener keeps the views
     * clickable while the work is done in the touch handler. Lambdas that read
     * mVtnRegisterL3ViewManager or the form helpers rely on setupVtnLayout having built them
     * before this method runs.
     */
    private void setupVtnListeners() {

        if ( mRootView == null ) {
            return;
        }

        if ( mContext == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Leaving the country chooser only switches back to the account frame. The country
        // helper's own selection hook does the same.
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
            return true;
        }));

        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The account frame is the first step, so its back button closes the whole host activity
        // instead of switching frames.
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {

            if ( getActivity() != null ) {
                getActivity().finish();
            }

            return true;
        }));

        mVH.mFormAccountVH.overlay_trigger_country.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.overlay_trigger_country.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.CHOOSE_COUNTRY);
            return false;
        }));

        mVH.mFormAccountVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Nothing is sent unless the account form reports valid fields. The account form's action
        // hook set up in setupVtnLayout leads to the user-exists check.
        mVH.mFormAccountVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {

            if ( mVtnRegisterL3AccountForm.isValidFormFields() ) {
                mVtnRegisterL3AccountForm.triggerAccountFormAction();
            }

            return false;
        }));

        mVH.mFormAccountVH.input_calendar_dob.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The single date-of-birth field opens the system date picker. The split day, month and
        // year fields open dialogs owned by mVtnRegisterL3FieldDate instead.
        mVH.mFormAccountVH.input_calendar_dob.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            this.renderDatePickerDialogue();
            return false;
        }));

        mVH.mFormAccountVH.hld_month.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_month.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            mVtnRegisterL3FieldDate.renderMonthDialog();
            return false;
        }));

        mVH.mFormAccountVH.hld_date.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_date.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            mVtnRegisterL3FieldDate.renderDateDialog();
            return false;
        }));

        // When the widget disables year selection, no listener is attached, so touching the year
        // field does nothing.
        if ( ! mVtnHybridFormWidget.meta_field_dateDropDown().canDisableYearSelection() ) {

            mVH.mFormAccountVH.hld_year.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.hld_year.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
                mVtnRegisterL3FieldDate.renderYearDialog();
                return false;
            }));

        }

        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Returns to the account form without clearing the entered OTP digits or the stored
        // Firebase verification state.
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
            return true;
        }));

        mVH.mFormOtpVH.btn_change_phone.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Changing the number clears the OTP digit views and hides any alert before returning to
        // the account form. renderInputOtpFormView rebuilds the digit views the next time a code
        // is sent.
        mVH.mFormOtpVH.btn_change_phone.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {
            //------------------------------------------
            mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
            //------------------------------------------
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);
            //------------------------------------------
            mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
            return true;
        }));

        mVH.mFormOtpVH.label_resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Runs the same send path as the first request, with mIsOTPResendRequested set. The
        // response handlers then call handleOnResendOtpFormResponse and stay on the OTP frame
        // instead of switching frames again. The account fields are checked again because the
        // values they hold are the ones sent.
        mVH.mFormOtpVH.label_resend_otp.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {

            mIsOTPResendRequested = true;

            mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

            // If the account fields fail validation, no request starts and the OTP loader shown
            // above stays visible.
            if ( mVtnRegisterL3AccountForm.isValidFormFields() ) {

                if ( mVtnHybridFormWidget.hasFirebaseOTPAuth() ) {
                    onExecuteFirebaseAccountFormAction();
                } else {
                    onVtnExecuteAccountFormAction();
                }

            }
            return true;
        }));

        mVH.mFormOtpVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The OTP form checks its own digits before the OTP form's action hook runs.
        mVH.mFormOtpVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener((View v, MotionEvent event) -> {

            if ( mVtnRegisterL3OtpForm.isValidFormFields() ) {
                mVtnRegisterL3OtpForm.triggerOtpFormAction();
            }

            return false;
        }));

        mVH.mFormAccountVH.hld_btn_skip_register.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Skipping registration closes the host activity, just as the account frame's back button
        // does.
        mVH.mFormAccountVH.hld_btn_skip_register.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ( getActivity() != null ) {
                    getActivity().finish();
                }

                return false;
            }
        }));

    }

    /**
     * Opens the system date picker at today's date, or at the stored date when the field already
     * holds text. The chosen date goes into mSelectedDateInTimeStamp as seconds and is shown as
     * year/month/day. For example, a pick of month index 0 and day 5 in year Y is shown as
     * "Y/1/5".
     */
    private void renderDatePickerDialogue() {

        if ( mContext == null ) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int m = calendar.get(Calendar.MONTH);
        int y = calendar.get(Calendar.YEAR);

        mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // The dialog can report a date after the view has been torn down. Without views
                // there is nothing to fill, so the pick is ignored.
                if ( mVH == null ) {
                    return;
                }

                //+ 1 because January is zero
                mCalendar = new GregorianCalendar(year, month, dayOfMonth);
                // Dividing by 1000 keeps whole seconds. A GregorianCalendar built from year, month
                // and day is at local midnight, so no fraction is lost.
                mSelectedDateInTimeStamp = mCalendar.getTimeInMillis() / 1000L;

                mVH.mFormAccountVH.input_calendar_dob.setText(year+"/"+(month+1)+"/"+dayOfMonth);
            }
        }, y, m, d);

        Calendar selectedCalendar = Calendar.getInstance();

        // Reopening uses the stored seconds, multiplied back by 1000 into milliseconds, so the
        // picker starts on the previous pick and not on today.
        if ( ! VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_calendar_dob.getText().toString()) ) {

            selectedCalendar.setTimeInMillis(mSelectedDateInTimeStamp*1000L);

            mDatePickerDialog.updateDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.show();
        }

        // A maximum of the current time keeps a future date from being chosen.
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePickerDialog.getDatePicker().setSpinnersShown(true);
        mDatePickerDialog.show();
    }

    /**
     * Sends the server-side code request with all account fields. It shows the form loader and
     * disables the fields first. The answer goes through the account form's
     * handleOnAccountFormResponse, and because the flag below is set, it comes back to
     * onVtnProcessOnAccountFormResponse. Offline, or after an error, the whole request is retried
     * after 4000 ms.
     */
    private void onVtnExecuteAccountFormAction() {

        if ( getActivity() == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( mVtnHybridFormWidget == null ) {
            return;
        }

        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);

        // Fields stay disabled while the request is pending. This method never enables them again;
        // enabling is left to the code that handles the response.
        mVtnRegisterL3AccountForm.setFormFieldsEnabledState(false);

        String name     = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String lName    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_last_name.getText().toString());
        String nname    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_nickname.getText().toString());
        String phone    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        // The dial code is sent separately from the typed number. The typed number is sent without
        // a country prefix.
        String dialCode = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode();

        // No request is sent while offline. The same method is scheduled again after 4000 ms, and
        // the retry checks mContext so it stops once the fragment detaches.
        if ( ! VtnUtils.isNetworkAvailable(mContext) ) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ( mContext == null ) {
                        return;
                    }

                    onVtnExecuteAccountFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl vtnNodeUrl = null;

        // The widget's send-OTP action URL is used when that field is shown. Otherwise the primary
        // button's URL receives the same request.
        if ( mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ) {
            vtnNodeUrl = mVtnHybridFormWidget.field_action_sendOTP().getUrl();
        } else {
            vtnNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        }

        // Marks the next account form response as the answer to this OTP request.
        mIsGetOTPRequested = true;
        new GetMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {

                if ( mContext == null ) {
                    return;
                }

                if ( VtnRegisterL3Fragment.this.mVtnRegisterL3AccountForm == null ) {
                    return;
                }

                // This is the same handler the user-exists check uses. The flag set before the
                // request is what sends this answer to the OTP-response path.
                VtnRegisterL3Fragment.this.mVtnRegisterL3AccountForm.handleOnAccountFormResponse(jsonObject);
            }

            @Override
            protected void onError() {

                // An API error schedules the full request again after 4000 ms, replacing any task
                // already pending on mHandler.
                VtnRegisterL3Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnRegisterL3Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if ( mContext == null ) {
                            return;
                        }

                        onVtnExecuteAccountFormAction();
                    }
                }, 4000);
            }

        }
        .setUrlParams(vtnNodeUrl.getUrlParams())
        .setPhone(phone)
        .setDialCode(dialCode)
        .setName(name)
        .setLastName(lName)
        .setNickname(nname)
        .setEmail(email)
        .setPassword(password)
        .fetch(vtnNodeUrl.getDataURL());

    }

    /**
     * Handles only a successful code-request response; any other response changes nothing here. A
     * pending resend is acknowledged on the OTP form. Otherwise, when the widget shows the
     * send-OTP action, the OTP frame opens and labels where the code went. Without that action the
     * account is created at once.
     */
    private void onVtnProcessOnAccountFormResponse(VtnPageData pageData) {

        if ( pageData.isSuccessResponse() ) {

            // For a resend, the OTP frame is already showing, so only the form's resend
            // acknowledgement is needed, and the digit views are not rebuilt.
            if( mIsOTPResendRequested ) {
                mIsOTPResendRequested = false;
                mVtnRegisterL3OtpForm.handleOnResendOtpFormResponse();
                return;
            }

            if ( mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ) {

                mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_OTP);

                // The label value is the selected dial code joined directly to the normalised
                // typed number, with nothing in between.
                String phone = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                mVtnRegisterL3OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                // With "Email" as the default OTP type (any letter case), the label shows the
                // email and falls back to the phone when the email is empty. Any other type shows
                // the phone first and falls back to the email. The phone value includes the dial
                // code, so the phone fallback is not empty even when no number was typed.
                if ( mVtnHybridFormWidget.getDefaultOTPType().equalsIgnoreCase("Email") ) {

                    if ( ! VtnUtils.isEmptyStr(email) ) {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                    } else {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                    }

                } else {

                    if ( ! VtnUtils.isEmptyStr(phone) ) {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                    } else {
                        mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                    }

                }

            } else {
                createUserAccount();
            }

        }

    }

    /**
     * Chooses how the typed code is checked. With Firebase OTP on and a phone number typed,
     * Firebase checks the code when mobile auth is enabled, and the server checks it otherwise.
     * With only an email, the server checks it. With Firebase OTP off, the server always checks
     * it. With Firebase on and both fields empty, nothing is sent.
     */
    private void onVtnExecuteOtpFormAction() {

        if ( getActivity() == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( mVtnHybridFormWidget == null ) {
            return;
        }

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

        if(mVtnHybridFormWidget.hasFirebaseOTPAuth()) {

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
     * Sends the typed code with phone, dial code, email and date of birth to the validate-OTP URL.
     * The answer goes to the OTP form's handler, whose hook calls onVtnProcessOnOtpFormResponse.
     * Offline, or after an error, the same request is retried after 4000 ms.
     */
    private void onVtnExecuteAuthOtpFormAction() {

        if ( getActivity() == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( mVtnHybridFormWidget == null ) {
            return;
        }

        String name     = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String lName    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_last_name.getText().toString());
        String nname    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_nickname.getText().toString());
        String phone    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        String dialCode = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode();
        String otp      = VtnUtils.normalizeText(mVtnRegisterL3OtpForm.getOTP());
        // By default the date is the picker's seconds value as text. When the widget uses date
        // dropdowns, the form's formatted date replaces it, so the format sent depends on which
        // date input the widget enables.
        String dob      = VtnUtils.normalizeText(String.valueOf(mSelectedDateInTimeStamp));

        if ( mVtnHybridFormWidget.meta_field_dateDropDown().canShow() ) {
            dob      = VtnUtils.normalizeText(mVtnRegisterL3AccountForm.getFormattedDOB());
        }

        VtnLog.trace("DOB: " + dob);

        if ( ! VtnUtils.isNetworkAvailable(mContext) ) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ( mContext == null ) {
                        return;
                    }

                    onVtnExecuteAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

        // Always uses the validate-OTP action's URL, whichever URL sent the code.
        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.field_action_validateOTPBtn().getUrl();

        new SendVerifyMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {

                if ( mContext == null ) {
                    return;
                }

                if ( VtnRegisterL3Fragment.this.mVtnRegisterL3OtpForm == null ) {
                    return;
                }

                VtnRegisterL3Fragment.this.mVtnRegisterL3OtpForm.handleOnOtpFormResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnRegisterL3Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnRegisterL3Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if ( mContext == null ) {
                            return;
                        }

                        onVtnExecuteAuthOtpFormAction();
                    }
                }, 4000);
            }

        }
        .setUrlParams(vtnNodeUrl.getUrlParams())
        .setPhone(phone)
        .setDialCode(dialCode)
        .setEmail(email)
        .setDOB(dob)
        .setVerificationCode(otp)
        .fetch(vtnNodeUrl.getDataURL());

    }

    /**
     * Only a success response moves on to registration. Other responses are left to the OTP form's
     * own handler.
     */
    private void onVtnProcessOnOtpFormResponse(VtnPageData pageData) {

        if ( pageData == null ) {
            return;
        }

        if ( pageData.isSuccessResponse() ) {
            createUserAccount();
        }
    }

    /**
     * Shared entry point for registration after a code request, after an OTP check, after a
     * Firebase sign-in, or directly when no send-OTP action is configured. It repeats the guards
     * and then sends the register request.
     */
    private void createUserAccount() {

        if ( getActivity() == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( mVtnHybridFormWidget == null ) {
            return;
        }

        onVtnExecuteCreateUserAccount();
    }

    /**
     * Posts every account field, the OTP, the date of birth and mFirebaseUID to the primary
     * button's URL. The answer goes to the create-user helper, whose hook calls
     * onVtnProcessOnUserCreateResponse. Retries after 4000 ms work as in the other request
     * methods.
     */
    private void onVtnExecuteCreateUserAccount() {

        if ( getActivity() == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( mVtnHybridFormWidget == null ) {
            return;
        }

        String name     = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String lName    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_last_name.getText().toString());
        String nname    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_nickname.getText().toString());
        String phone    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        String dialCode = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode();
        String otp      = VtnUtils.normalizeText(mVtnRegisterL3OtpForm.getOTP());
        String dob      = VtnUtils.normalizeText(String.valueOf(mSelectedDateInTimeStamp));

        if ( mVtnHybridFormWidget.meta_field_dateDropDown().canShow() ) {
            dob      = VtnUtils.normalizeText(mVtnRegisterL3AccountForm.getFormattedDOB());
        }

        VtnLog.trace("DOB: " + dob);

        if ( ! VtnUtils.isNetworkAvailable(mContext) ) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ( mContext == null ) {
                        return;
                    }

                    // When offline, the register request itself is retried.
                    onVtnExecuteCreateUserAccount();
                }
            }, 4000);
            return;
        }

        // Registration uses the primary action button's URL. When no send-OTP action is shown, the
        // code request also goes to this URL.
        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();

        new ApiUserRegister(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {

                if ( mContext == null ) {
                    return;
                }

                if ( VtnRegisterL3Fragment.this.mVtnRegisterL3CreateUser == null ) {
                    return;
                }

                // The create-user helper parses the JSON and calls processOnUserCreateResponse,
                // which was overridden in setupVtnLayout to come back to this fragment.
                VtnRegisterL3Fragment.this.mVtnRegisterL3CreateUser.handleOnUserCreateResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnRegisterL3Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnRegisterL3Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if ( mContext == null ) {
                            return;
                        }

                        // A failed registration retries the register request itself.
                        onVtnExecuteCreateUserAccount();
                    }
                }, 4000);
            }

        }
        .setUrlParams(vtnNodeUrl.getUrlParams())
        .setName(name)
        .setLastName(lName)
        .setNickname(nname)
        .setEmail(email)
        .setPhone(phone)
        .setDialCode(dialCode)
        .setDOB(dob)
        .setPassword(password)
        .setVerificationCode(otp)
        .setFirebaseUID(mFirebaseUID)
        .fetch(vtnNodeUrl.getDataURL());

    }

    /**
     * An error response returns the user to the account frame to correct input. A success shows
     * the creating-user frame and processes the user data 3000 ms later. A response that is
     * neither error nor success leaves the frame unchanged.
     */
    private void onVtnProcessOnUserCreateResponse(VtnPageData pageData) {

        if ( pageData == null ) {
            return;
        }

        if ( pageData.isErrorResponse() ) {
            mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if ( pageData.isSuccessResponse() ) {

            mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.LOADER_CREATING_USER);

            // Clearing first keeps an older retry from firing during the 3000 ms wait. Scheduling
            // anything on mHandler in that window would cancel this processUserData task.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processUserData(pageData);
                }
            }, 3000);

        }
    }

    /**
     * Checks whether the entered phone or email already belongs to a user, sending the page name
     * "register". The answer goes to the account form's shared response handler. With
     * mIsGetOTPRequested false there, the next step is the code request.
     */
    private void onExecuteCheckUserExistsAction() {

        if ( getActivity() == null ) {
            return;
        }

        if ( mVH == null ) {
            return;
        }

        if ( mVtnHybridFormWidget == null ) {
            return;
        }

        String phone    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email    = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dialCode = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode();

        if ( ! VtnUtils.isNetworkAvailable(mContext) ) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ( mContext == null ) {
                        return;
                    }

                    onExecuteCheckUserExistsAction();
                }
            }, 4000);
            return;
        }

        // Uses the check-user-exists action's URL, separate from the send-OTP and primary URLs.
        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.field_action_checkUserExists().getUrl();

        new ApiCheckUserExists(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {

                if ( mContext == null ) {
                    return;
                }

                if ( VtnRegisterL3Fragment.this.mVtnRegisterL3AccountForm == null ) {
                    return;
                }

                VtnRegisterL3Fragment.this.mVtnRegisterL3AccountForm.handleOnAccountFormResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnRegisterL3Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnRegisterL3Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if ( mContext == null ) {
                            return;
                        }

                        onExecuteCheckUserExistsAction();
                    }
                }, 4000);
            }

        }
        .setUrlParams(vtnNodeUrl.getUrlParams())
        .setPhone(phone)
        .setDialCode(dialCode)
        .setEmail(email)
        .setPage("register")
        .fetch(vtnNodeUrl.getDataURL());

    }

    //----------------------------------------------------------------------------------------------------------------------------------//

    private void onExecuteFirebaseAccountFormAction() {

        // Firebase route after the user-exists check. When no send-OTP action is shown, no code is
        // needed and registration starts at once. Otherwise a typed phone number with mobile auth
        // enabled goes to Firebase, either a fresh verification or a resend. A phone number
        // without mobile auth, or only an email, falls back to the server code request. With
        // neither filled in, nothing is sent.
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ) {

            String phone = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
            String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

            // The raw typed text is tested here because the composed phone value above always
            // starts with the dial code.
            if(!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {

                if(mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth()) {

                    // A resend from the OTP frame uses the stored force-resending token. When no
                    // token has arrived yet, that method returns without sending.
                    if(mIsOTPResendRequested) {
                        startFireBaseAuthPhoneNumberResendVerificationCode(phone);
                    } else {
                        startFireBaseAuthPhoneNumberVerification(phone);
                    }

                } else {
                    onVtnExecuteAccountFormAction();
                }

            } else if(!VtnUtils.isEmptyStr(email)) {
                // Only an email is given, so the code goes through the server request even though
                // Firebase OTP is configured.
                onVtnExecuteAccountFormAction();
                mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth();
            }

        } else {
            createUserAccount();
        }

    }
    //--------------------------------------------------------------------------------------------------------------------------------//

    private void startFireBaseAuthPhoneNumberVerification(String phoneNumber) {

        // Starts Firebase phone verification. It shows the account loader and disables the fields
        // first; onCodeSent, onVerificationCompleted or onVerificationFailed undoes both. Reaching
        // this method is the only way a new Firebase verification starts.
        if(mAuth == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Verification");

        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);

        mVtnRegisterL3AccountForm.setFormFieldsEnabledState(false);

        // The number must carry its country code, so callers pass the dial code plus the typed
        // number. Firebase waits up to 120 seconds for automatic code retrieval. Fields stay
        // disabled until onCodeSent, onVerificationCompleted or onVerificationFailed enables them
        // again.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth).setPhoneNumber(phoneNumber).setTimeout(120L, TimeUnit.SECONDS).setActivity(getActivity()).setCallbacks(getFcmPhoneAuthProviderCallbacks()).build();

        // Records the number each request was made for. When the same number is requested again
        // and a token has arrived, a resend using the stored token is sent instead of a fresh
        // request.
        if(phoneNumber!=null && mResendToken!=null && phoneNumber.equals(mLastKnownPhoneNumberForFirebaseOTP)) {
            startFireBaseAuthPhoneNumberResendVerificationCode(phoneNumber);
        } else {
            PhoneAuthProvider.verifyPhoneNumber(options);
        }
        // The number is recorded after the branch, so the comparison above still sees the number
        // from the previous request.
        if(phoneNumber!=null) {
            mLastKnownPhoneNumberForFirebaseOTP = phoneNumber;
        }

    }
    //--------------------------------------------------------------------------------------------------------------------------------//

    private void startFireBaseAuthPhoneNumberResendVerificationCode(String phoneNumber) {

        // Sends a new code to the same number using the token from the last onCodeSent. Without
        // that token the request is skipped. The loader and resend flag set by the resend label
        // then stay as they are until some other callback clears them.
        if(mAuth == null) {
            return;
        }

        if(mResendToken == null) {
            return;
        }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Resend_Verification");

        // The options match those of the first request, plus the force-resending token. The same
        // callbacks therefore handle the answer, and onCodeSent sees mIsOTPResendRequested still
        // set.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth).setPhoneNumber(phoneNumber).setTimeout(120L, TimeUnit.SECONDS).setActivity(getActivity()).setCallbacks(getFcmPhoneAuthProviderCallbacks()).setForceResendingToken(mResendToken).build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }
    //------------------------------------------------------------------------------------------------------

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks getFcmPhoneAuthProviderCallbacks() {

        // Builds a new callback object for every request. Each one reads and writes this
        // fragment's fields directly, so the order in which the callbacks arrive decides which
        // values are stored in mVerificationId, mResendToken and the resend flag.
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // An automatically verified credential signs in at once, without the code the user
            // types into the OTP form.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                VtnLog.trace("FIREBASE_AUTH", "onVerification Completed");
                // The flag is cleared because this verification finished without the user typing
                // anything. A later code-sent event would otherwise be taken for a resend.
                mIsOTPResendRequested = false;
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
                mVtnRegisterL3AccountForm.setFormFieldsEnabledState(true);
                signInWithPhoneAuthCredential(credential);
            }
            //------------------------------------------------------------------------------------------------------
            //------------------------------------------------------------------------------------------------------
            @Override
            public void onVerificationFailed(FirebaseException e) {

                if ( getActivity() != null ) {
                    VtnLog.trace("FIREBASE_AUTH : onVerification Failed", e.getMessage());
                }

                // The raw Firebase message is shown as a toast, and the form shows its own generic
                // message on the line below.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                mVtnRegisterL3AccountForm.showErrorMessage("Verification Failed");

                mIsOTPResendRequested = false;
                // Both loaders are hidden because a failure can come from the first request,
                // started on the account frame, or from a resend, started on the OTP frame.
                mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

                mVtnRegisterL3AccountForm.setFormFieldsEnabledState(true);

            }
            //------------------------------------------------------------------------------------------------------
            //------------------------------------------------------------------------------------------------------
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                // These values are kept for the code check and any later resend, and each new
                // code-sent event overwrites them.
                mVerificationId = verificationId;
                mResendToken    = token;

                mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

                mVtnRegisterL3AccountForm.setFormFieldsEnabledState(true);

                // For a resend the OTP frame is already showing, so only the resend
                // acknowledgement is needed and the digit views are kept.
                if ( mIsOTPResendRequested ) {
                    mIsOTPResendRequested = false;
                    mVtnRegisterL3OtpForm.handleOnResendOtpFormResponse();
                    return;
                }

                String phone = mVtnRegisterL3FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                // On a first code the OTP frame opens and its digit views are built from the
                // widget, the same steps the server route takes in
                // onVtnProcessOnAccountFormResponse.
                mVtnRegisterL3ViewManager.togglePageFrame(VtnRegisterL3ViewManager.PAGE_FRAME.FORM_OTP);

                mVtnRegisterL3OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);

                // This route was reached only with a typed phone number, so the phone label is the
                // usual case here. The email branch covers an empty field when this runs.
                if ( ! VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString()) ) {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(phone));
                } else {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                }
            }
            //------------------------------------------------------------------------------------------------------
            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                // A timeout of automatic code retrieval is only logged. The verification ID from
                // onCodeSent stays valid for a typed code.
                super.onCodeAutoRetrievalTimeOut(s);
                VtnLog.trace("FIREBASE_AUTH : " + s);
            }
        };
    }
    //------------------------------------------------------------------------------------------------------------------------------------

    private void verifyPhoneNumberWithCode(String code) {
        // Builds a Firebase credential from the stored verification ID and the typed code, then
        // signs in. It returns without acting when the code is empty or when no onCodeSent has
        // supplied a verification ID yet.
        if(VtnUtils.isEmptyStr(code)) {
            return;
        }

        if(mVerificationId==null) {
            return;
        }

        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

        signInWithPhoneAuthCredential(credential);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Signs in with the credential, whether it came from a typed code or from automatic
        // verification. The listener is tied to the activity returned by getActivity(), so it
        // follows that activity's lifecycle. On success the Firebase user ID is stored and
        // registration starts. On failure the OTP frame shows an error and its fields are enabled
        // again.
        mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    //--------------------------------------------------------------------
                    FirebaseUser user = task.getResult().getUser();

                    // Kept so that the register request can send it through setFirebaseUID.
                    mFirebaseUID = user.getUid();
                    //--------------------------------------------------------------------
                    mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                    //--------------------------------------------------------------------
                    createUserAccount();

                } else {
                    mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

                    String errMsg = "Somthing is wrong, we will fix it soon...";
                    // Only an invalid-credentials failure, such as a wrong code, shows Firebase's
                    // own message. Every other failure shows the fixed text above.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        errMsg = task.getException().getMessage();
                    }

                    VtnLog.trace("FIREBASE PHONE AUTH : AuthCredential", errMsg);

                    mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                    mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);

                    mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                    mVH.mFormOtpVH.form_alert_message.setText(errMsg);

                    mVtnRegisterL3OtpForm.setFormFieldsEnabledState(true);
                }
            }
        });
    }
    //-------------------------------------------------------------------------------------

    private void onVtnExecuteFirebaseAuthOtpFormAction() {
        // Firebase route for the OTP button. Offline, it retries itself after 4000 ms. Online, it
        // checks the typed code with the verification ID from onCodeSent.
        String otp      = VtnUtils.normalizeText(mVtnRegisterL3OtpForm.getOTP());

        if ( ! VtnUtils.isNetworkAvailable(mContext) ) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ( mContext == null ) {
                        return;
                    }

                    onVtnExecuteFirebaseAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

        this.verifyPhoneNumberWithCode(otp);
    }
    //-------------------------------------------------------------------------------------

    private void processUserData(VtnPageData pageData) {

        // Stores the new session and leaves the screen. The "user" object of the response gives
        // the user ID, and an empty object is used when it is missing. The profile is logged out,
        // then filled from that ID and from the token data in the response. Both auth outcomes
        // take the same exit steps; only an authenticated profile logs the completed-registration
        // event.
        if ( pageData == null ) {
            return;
        }

        if ( mContext == null ) {
            return;
        }

        JSONObject userDataJSON = pageData.getJSONObjectDataItem("user");

        if ( userDataJSON == null ) {
            userDataJSON = new JSONObject();
        }

        VtnUserData vtnUserData = new VtnUserData(userDataJSON);

        VtnUserProfile userProfile = new VtnUserProfile(getActivity());
        // Logging out first clears any earlier session, so the ID and tokens parsed next are the
        // only ones stored.
        userProfile.logout();
        userProfile.parseLoginResponse(vtnUserData.getUserId());
        userProfile.parseLoginTokenResponse(pageData);

        if ( userProfile.isAuth() ) {

            new VtnFacebookUtils(mContext).logCompleteRegistrationEvent("android");

            // When the server config allows it, the home action's route, if any, is opened, and
            // the host activity finishes 2000 ms later. Otherwise the beacon URLs are pinged and
            // the activity finishes at once.
            if ( VtnServerConfig.canProceedWithAuthCalloutPageYN(mContext) ) {

                if ( VtnServerConfig.getHomeActionURL(mContext) != null ) {

                    VtnNodeUrl vtnNodeUrl = VtnServerConfig.getHomeActionURL(mContext);

                    // Only a URL with a route opens a screen. A home action without one leads
                    // straight to the delayed finish.
                    if ( vtnNodeUrl.hasRoute() ) {

                        VtnRouter vtnRouter = new VtnRouter(vtnNodeUrl.getRoute().getRouteData());
                        vtnRouter.setRouteSourceUrl(vtnNodeUrl.getNavURL());
                        vtnRouter.setRouteSourceUrlParams(vtnNodeUrl.getUrlParams());

                        Intent vtnRouterIntent = vtnRouter.getIntentToLoad(mContext);

                        // If no activity can handle the routed intent, the exception is caught and
                        // ignored, and the delayed finish still runs.
                        try {
                            startActivity(vtnRouterIntent);
                        } catch (ActivityNotFoundException exp) {
                            //--------------------------------------------
                        }
                    }
                }

                // Clearing removes any pending retry, so only this finish runs during the 2000 ms
                // wait.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 2000);
            } else {
                checkAndHandleLKBeaconCall();
                getActivity().finish();
            }

        } else {

            // Same exit steps as the authenticated branch, without the registration event.
            if ( VtnServerConfig.canProceedWithAuthCalloutPageYN(mContext) ) {

                if ( VtnServerConfig.getHomeActionURL(mContext) != null ) {

                    VtnNodeUrl vtnNodeUrl = VtnServerConfig.getHomeActionURL(mContext);

                    if ( vtnNodeUrl.hasRoute() ) {

                        VtnRouter vtnRouter = new VtnRouter(vtnNodeUrl.getRoute().getRouteData());
                        vtnRouter.setRouteSourceUrl(vtnNodeUrl.getNavURL());
                        vtnRouter.setRouteSourceUrlParams(vtnNodeUrl.getUrlParams());

                        Intent vtnRouterIntent = vtnRouter.getIntentToLoad(mContext);

                        try {
                            startActivity(vtnRouterIntent);
                        } catch (ActivityNotFoundException exp) {
                            //--------------------------------------------
                        }
                    }
                }

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 2000);
            } else {
                checkAndHandleLKBeaconCall();
                getActivity().finish();
            }

        }

    }

    /**
     * Sends one request for each unique URL in the beacon array stored on VtnRouter, after filling
     * in placeholders. [USER_ID], [SESSION_ID] and [TIME_STAMP], and their percent-encoded
     * spellings, are replaced with the stored user ID, the URL-encoded session ID and the current
     * time in milliseconds. Entries that are empty after optString are skipped.
     */
    private void checkAndHandleLKBeaconCall( ) {

        if ( mContext == null ) {
            return;
        }

        if ( VtnRouter.mLKBeaconJSONArray == null ) {
            return;
        }

        VtnLog.trace("VTN_BEACON_CALL: checkAndHandleBeaconCall");

        VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);

        JSONArray lkBeaconJSONArray = VtnRouter.mLKBeaconJSONArray;

        if ( lkBeaconJSONArray != null && lkBeaconJSONArray.length() > 0 ) {

            // A set drops identical URLs after substitution, so each distinct ping is sent once.
            HashSet<String> pingURLs = new HashSet<String>();

            for ( int bc=0; bc<lkBeaconJSONArray.length(); bc++) {

                String pingURL = lkBeaconJSONArray.optString(bc);

                if ( VtnUtils.isEmptyStr(pingURL) ) {
                    continue;
                }

                VtnLog.trace("VTN_BEACON_CALL: pingURL: " + pingURL);

                // The session ID and time are read again for each entry. Entries built within the
                // same millisecond share a timestamp and may then merge in the set.
                String sesstionID   = VtnUtils.getSessionID(mContext);
                String timeStamp    = String.valueOf(System.currentTimeMillis());

                try {

                    // Values are URL-encoded before they go into query positions. A millisecond
                    // time is all digits, so encoding leaves it unchanged; only the session ID may
                    // change.
                    sesstionID = URLEncoder.encode(sesstionID,"utf-8");
                    timeStamp = URLEncoder.encode(timeStamp,"utf-8");

                } catch (UnsupportedEncodingException e) {
                    // UTF-8 support is required of every Java platform, so this branch turns a
                    // checked exception that should not occur into an unchecked one.
                    throw new RuntimeException(e);
                }

                // Both spellings of each placeholder are replaced, so a URL template works whether
                // it was stored plain or percent-encoded.
                pingURL = pingURL.replace("[USER_ID]",              String.valueOf(vtnUserProfile.getUserId()));
                pingURL = pingURL.replace("%5BUSER_ID%5D",          String.valueOf(vtnUserProfile.getUserId()));

                pingURL = pingURL.replace("[SESSION_ID]",           sesstionID   );
                pingURL = pingURL.replace("%5BSESSION_ID%5D",       sesstionID   );

                pingURL = pingURL.replace("[TIME_STAMP]",           timeStamp   );
                pingURL = pingURL.replace("%5BTIME_STAMP%5D",       timeStamp   );

                VtnLog.trace("VTN_BEACON_CALL: formated-pingURL: " + pingURL);

                pingURLs.add(pingURL);
            }

            // The full set is handed to VtnUtils.ping in one call, after all placeholders have
            // been filled.
            VtnUtils.ping(pingURLs);
        }
    }

}
