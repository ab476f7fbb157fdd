/*
 * Runs a registration screen whose fields, labels and endpoints come from a "RegisterForm" widget
 * supplied by the host activity. Input is checked on the device and, when the widget enables it,
 * gated by a reCAPTCHA checkbox. It is then either sent to request a mobile OTP or, when OTP is
 * off, used to create the account at once. With OTP on, the flow goes from the main form to the
 * OTP request, the OTP panel, OTP verification and finally account creation. Each response handler
 * either shows the next panel or puts an error message back on the panel the user came from.
 * Requests that fail, or that find no network, retry every four seconds through one shared
 * Handler, and a successful account response ends with the activity finishing.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnJalnelinFontIcon;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnKeyPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnRegisterFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserRegister;
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha.VtnGoogleRecaptchaUtils;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs the host activity to implement VtnWidgetProvider, or nothing gets bound.
 * VtnAuthPageCallback and VtnNavUrlHandler are optional: each is picked up only if the attached
 * context implements it.
 */
public class VtnRegisterFragment extends Fragment {

    private View mRootView;

    /**
     * Set in onAttach and cleared in onDetach. Every network callback and every queued retry
     * checks it for null, so it acts as the flag that stops work after the fragment detaches.
     */
    private Context mContext;

    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnAuthPageCallback mVtnAuthPageCallback;

    private VtnWidgetProvider mVtnWidgetProvider;

    /**
     * Filled by getRegisterPageWidget. While it is null the root view is hidden and no listeners
     * are attached, so no other method here runs with it missing.
     */
    private VtnRegisterFormWidget mVtnRegisterFormWidget;

    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * this list in getSelectedCountryCode.
     */
    private List<VtnNodeCountry> mVtnNodeCountryList;
    private String mSelectedCountryCode;


    private EditText mView_name;
    private EditText mView_email;
    private Spinner mView_country_code;
    private EditText mView_phone;
    private EditText mView_password;
    private EditText mView_confirm_password;
    private CheckBox mView_agree_checkbox;
    private TextView mView_agree_text;
    private Button mBtnVerifyMobile;
    private TextView mFormMessageView;
    private View mFormLoaderView;

    private View mHldUserSuccessScreen;
    private View mUserRegLoader;
    private TextView mUserRegMsg;
    private TextView mUserRegMsgLabel;

    /**
     * True when the OTP request came from the resend link rather than the main verify button. It
     * decides whether a reply is shown in the OTP panel or in the main form, and
     * handleOnVerifyMobileNumber resets it to false on both the error and the success reply.
     */
    private boolean mIsOTPResendRequested;
    private View mOTPFormHldView;
    private EditText mView_otp_text;
    private VtnJalnelinFontIcon mView_otp_jalnelin_font_icon;
    private View mView_resend_otp;
    private TextView mOtpFormMessageView;
    private View mOtpFormLoaderView;
    private View mBtnOTPVerify;

    private View mView_back_button;
    private View mFormHldView;
    private View mBtnRegister;
    private View mHldPageScrollContent;

    /**
     * Set by a successful reCAPTCHA callback and set to an empty string when the bot checkbox is
     * unchecked. It is sent as is with the account request, so it is still null if a token was
     * never obtained.
     */
    private String mRecaptchaToken;
    private View mView_hld_bot_verification;
    private CheckBox mView_bot_verification_checkbox;
    private TextView mView_bot_verification_text;
    private View mView_hld_phone_field;

    protected String TAG = this.getClass().getSimpleName();

    /**
     * One Handler serves every retry. Each request clears its queue before posting or sending, so
     * the code here never leaves more than one retry waiting.
     */
    protected final Handler mHandler = new Handler();

    @Override
    public void onAttach( Context context ) {
        // Stored before super.onAttach. Each instanceof check below leaves its interface field
        // null when the context does not implement it.
        mContext = context;
        super.onAttach( context );
        if( context instanceof VtnAuthPageCallback ) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }
        if( context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if( context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the context is the detach signal that pending callbacks and retries check before
        // they touch any view.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued retries so none of them runs against views that have just been torn down.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the provider's widget JSON in order and keeps the first entry whose type is
     * "RegisterForm", then stops, so later matches are ignored. If the array is null or nothing
     * matches, the field keeps whatever value it already had.
     */
    private void getRegisterPageWidget() {
        JSONArray widgetsArray =  mVtnWidgetProvider.getWidgets();
        if( widgetsArray == null ) return;
        for (int position = 0; position < widgetsArray.length(); ++position) {
            JSONObject jsonObject = widgetsArray.optJSONObject( position );
            // Entries that are not JSON objects are skipped rather than failing the scan.
            if( jsonObject == null )  continue;
            VtnWidget vtnWidget = new VtnWidget(jsonObject);
            String widgetType = vtnWidget.getType();
            if( "RegisterForm".equals(widgetType) == false ) continue;
            mVtnRegisterFormWidget = new VtnRegisterFormWidget( jsonObject );
            break;
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself. setupVtnLayout then reads the view through mRootView.
        mRootView = inflater.inflate( R.layout.vtn_auth_page_register, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Binds the views and sets the starting state. The main form is visible, while the OTP panel,
     * register button, success screen, loaders and message areas are all hidden. It returns early
     * without binding anything if the view, context or widget provider is missing, and later
     * methods assume it completed.
     */
    private void setupVtnLayout() {

        if( mRootView == null ) {
            return;
        }

        if( mContext == null ) {
            return;
        }

        if( mVtnWidgetProvider == null ) {
            return;
        }

        // Clears any retry left from an earlier view before the widget lookup runs again.
        mHandler.removeCallbacksAndMessages(null);

        getRegisterPageWidget();

        // Without a register widget the whole page is hidden and no listener is attached, so none
        // of the flow below can start.
        if( mVtnRegisterFormWidget == null ) {
            mRootView.setVisibility( View.GONE );
            return;
        }

        mRootView.setVisibility( View.VISIBLE );

        mView_back_button = mRootView.findViewById( R.id.back_button );

        mFormHldView = mRootView.findViewById( R.id.account_form_hld );
        mFormHldView.setVisibility( View.VISIBLE );
        mView_name = mRootView.findViewById( R.id.name );
        mView_email = mRootView.findViewById( R.id.email );
        mView_country_code = mRootView.findViewById( R.id.country_code );
        mView_phone = mRootView.findViewById( R.id.phone );
        mView_hld_phone_field = mRootView.findViewById( R.id.hld_phone_field );
        mView_password = mRootView.findViewById( R.id.password );
        mView_confirm_password = mRootView.findViewById( R.id.confirm_password );
        mView_agree_checkbox = mRootView.findViewById( R.id.agree_checkbox );
        mView_agree_text = mRootView.findViewById( R.id.agree_text );
        mFormMessageView = mRootView.findViewById( R.id.message_text );
        mFormMessageView.setVisibility( View.GONE );
        mFormLoaderView = mRootView.findViewById( R.id.form_loader );
        mFormLoaderView.setVisibility( View.GONE );
        mBtnVerifyMobile = mRootView.findViewById( R.id.btn_verify_mobile );

        mOTPFormHldView = mRootView.findViewById( R.id.otp_form_hld );
        mOTPFormHldView.setVisibility( View.GONE );
        mView_otp_text = mRootView.findViewById( R.id.otp_text );
        mView_otp_jalnelin_font_icon = mRootView.findViewById( R.id.otp_jalnelin_font_icon );
        mView_resend_otp = mRootView.findViewById( R.id.resend_otp );
        mOtpFormMessageView = mRootView.findViewById( R.id.otp_message_text );
        mOtpFormMessageView.setVisibility( View.GONE );
        mOtpFormLoaderView = mRootView.findViewById( R.id.otp_form_loader );
        mOtpFormLoaderView.setVisibility( View.GONE );
        mBtnOTPVerify = mRootView.findViewById( R.id.btn_otp_verify );

        mBtnRegister = mRootView.findViewById( R.id.btn_register );
        // The register button stays hidden and, through updateVtnViewState, disabled. Account
        // creation is reached only from the verify-button path.
        mBtnRegister.setVisibility( View.GONE );

        mHldPageScrollContent = mRootView.findViewById( R.id.hld_page_scroll_content );

        mHldUserSuccessScreen = mRootView.findViewById( R.id.hld_user_register_screen );
        mHldUserSuccessScreen.setVisibility( View.GONE );
        mUserRegLoader = mRootView.findViewById( R.id.user_register_loader );
        mUserRegLoader.setVisibility( View.GONE );
        mUserRegMsg = mRootView.findViewById( R.id.user_register_message_text );
        mUserRegMsg.setVisibility( View.GONE );
        mUserRegMsgLabel = mRootView.findViewById( R.id.user_register_message_label );
        mUserRegMsgLabel.setVisibility( View.GONE );

        mView_hld_bot_verification = mRootView.findViewById( R.id.hld_bot_verification );
        mView_bot_verification_checkbox = mRootView.findViewById( R.id.bot_verification_checkbox );
        mView_bot_verification_text = mRootView.findViewById( R.id.bot_verification_text );

        // LinkMovementMethod makes the URL spans produced by formatHTMLURLSpan respond to taps.
        mView_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        mView_agree_text.setText( VtnUtils.formatHTMLURLSpan(
                mVtnRegisterFormWidget.getPrivacyText()
        ));

        // The same widget flag hides the phone field, picks the verify button label here, and
        // makes isValidFormFields skip the phone check.
        mView_hld_phone_field.setVisibility( (mVtnRegisterFormWidget.canHidePhoneFieldYN()) ? View.GONE : View.VISIBLE );
        mBtnVerifyMobile.setText( (mVtnRegisterFormWidget.canHidePhoneFieldYN()) ? mContext.getResources().getString(R.string.vstr_caps_verify_account) : mContext.getResources().getString(R.string.vstr_caps_verify_mobile_number) );

        setupCountryCodeField();

        // toggleBotVerificationVisibility also sets the verify button text. Because it runs after
        // the line above, the widget's createAccount label is the one left on the button.
        toggleBotVerificationVisibility( mVtnRegisterFormWidget.canEnableRecaptchaYN() );

        // Listeners are attached only after every view is bound, since each handler reads several
        // of them.
        setupVtnListeners();
        updateVtnViewState();

    }

    /**
     * Builds the spinner entries as "(dial code) name" and selects the active country. Example:
     * for [+1 US inactive, +91 India active] the entries are "(+1) US" and "(+91) India" and the
     * selection is position 1. With an empty list no adapter is set and nothing is selected.
     */
    private void setupCountryCodeField() {
        mVtnNodeCountryList = mVtnRegisterFormWidget.getCountryList();
        if( mVtnNodeCountryList.size() > 0 ) {
            String[] countries = new String[ mVtnNodeCountryList.size() ];
            // Stays 0 when no country is marked active. If several are active, the loop leaves the
            // last one selected.
            int activePosition = 0;
            for( int position = 0; position < mVtnNodeCountryList.size(); ++position ) {
                VtnNodeCountry vtnNodeCountry = mVtnNodeCountryList.get( position );
                countries[ position ] = "(" + vtnNodeCountry.getDialCode() + ")" + " " + vtnNodeCountry.getCountryName();
                if( vtnNodeCountry.isActive()) {
                    mSelectedCountryCode = vtnNodeCountry.getDialCode();
                    VtnLog.trace( "SELECTED: " + mSelectedCountryCode );
                    activePosition = position;
                }
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.vtn_spinner_text,countries);
            mView_country_code.setAdapter(adapter);
            mView_country_code.setSelection( activePosition );
        }
    }

    private void updateVtnViewState() {
        mBtnRegister.setEnabled( false );
    }

    private void setupVtnListeners() {

        // Checking the box validates the whole form first. A token is requested only for a valid
        // form; otherwise the box is unchecked again, which re-enters this listener with false and
        // clears the token.
        mView_bot_verification_checkbox.setOnClickListener(getDummyOnClickListener());
        mView_bot_verification_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if( isChecked ) {
                    if( isValidFormFields() ) {
                        getRecaptchaToken();
                    } else {
                        mView_bot_verification_checkbox.setChecked( false );
                    }
                } else {
                    mRecaptchaToken = "";
                }
            }
        });

        // Each tappable view gets an empty click listener plus a touch listener that acts on
        // release. Returning false from onTouch lets the view's normal press and click handling
        // continue.
        mBtnVerifyMobile.setOnClickListener( getDummyOnClickListener() );
        mBtnVerifyMobile.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( isValidFormFields() ) {
                    // Marks this as a first OTP request so any error reply is shown in the main
                    // form.
                    mIsOTPResendRequested = false;
                    triggerVerifyMobileNumber();
                }
                return false;
            }
        }));

        mView_resend_otp.setOnClickListener( getDummyOnClickListener() );
        mView_resend_otp.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( isValidFormFields() ) {
                    // The resend link runs the main form validation again because the OTP request
                    // resends those same field values.
                    mIsOTPResendRequested = true;
                    triggerVerifyMobileNumber();
                }
                return false;
            }
        }));

        mBtnOTPVerify.setOnClickListener( getDummyOnClickListener() );
        mBtnOTPVerify.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the OTP field is checked here; the main form was already validated before
                // the OTP panel appeared.
                if( isValidOtpFormFields() ) {
                    triggerOTPVerification();
                }
                return false;
            }
        }));

        mView_back_button.setOnClickListener( getDummyOnClickListener() );
        mView_back_button.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Releasing the back button finishes the whole host activity, not only this
                // fragment.
                getActivity().finish();
                return false;
            }
        }));

    }

    /**
     * Asks for a reCAPTCHA token with the widget's public key, only when reCAPTCHA is enabled and
     * an activity is attached. The main form loader stays visible until the callback reports
     * success or error, or asks for the loader to be hidden.
     */
    private void getRecaptchaToken() {
        if( mVtnRegisterFormWidget == null ) {
            return;
        }
        if( getActivity() == null ) {
            return;
        }
        if( mVtnRegisterFormWidget.canEnableRecaptchaYN() == false ) {
            return;
        }

        toggleLoaderView( true );

        VtnGoogleRecaptchaUtils vtnGoogleRecaptchaUtils = new VtnGoogleRecaptchaUtils( getActivity() ) {

            @Override
            public void Success( String token ) {
                // The token is only stored here; the account request picks it up later.
                mRecaptchaToken = token;
                toggleLoaderView( false );
            }

            @Override
            public void Error() {
                VtnLog.trace(TAG, "Recaptcha Error!" );
                // Unchecking fires the checkbox listener, which clears the token, so the user must
                // tick the box again to retry.
                mView_bot_verification_checkbox.setChecked( false );
                setFormFieldsEnabledState( true );
                toggleLoaderView( false );
            }

            @Override
            public void hideLoaderView() {
                toggleLoaderView( false );
            }

        };
        vtnGoogleRecaptchaUtils.getRecaptchaToken( mVtnRegisterFormWidget.getRecaptcha().getPublicKey(), getActivity() );

    }

    /**
     * Shows the bot-check row only when reCAPTCHA is enabled, but always fills its label and the
     * verify button text from the widget labels.
     */
    private void toggleBotVerificationVisibility( boolean canEnableRecaptcha ) {
        mView_hld_bot_verification.setVisibility( (canEnableRecaptcha) ? View.VISIBLE : View.GONE );
        mView_bot_verification_text.setText( mVtnRegisterFormWidget.labels().not_robot );
        mBtnVerifyMobile.setText( mVtnRegisterFormWidget.labels().createAccount );
    }

    /**
     * Drives only the main form loader; the OTP panel has its own loader view.
     */
    private void toggleLoaderView( boolean visible ) {
        mFormLoaderView.setVisibility( (visible) ? View.VISIBLE : View.GONE );
    }

    // Passes only ACTION_UP events on to the given listener.
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener delegate){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if( event == null ) return false;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    return delegate.onTouch(view, event);
                }
                return false;
            } };
    }

    /**
     * The empty listener makes the view clickable. Without that, a touch listener returning false
     * would leave ACTION_DOWN unconsumed, later events of the gesture would not reach the view,
     * and the ACTION_UP handler would never run.
     */
    private View.OnClickListener getDummyOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            }
        };
    }

    /**
     * Turns null into an empty string and returns any other text unchanged. There is no trimming,
     * so a value of only spaces passes the emptiness checks.
     */
    private String normalizeText( String text ) {
        if( text == null || "".equals(text) ) return "";
        return text;
    }

    private boolean isEmptyStr( String str ) {
        return (str == null || "".equals(str));
    }

    /**
     * Trims only its local copy before matching Android's EMAIL_ADDRESS pattern; null or blank
     * input counts as invalid.
     */
    public static final boolean isValidEmail(String email_txt) {

        if( email_txt != null ) {
            email_txt = email_txt.trim();
        }

        return !TextUtils.isEmpty(email_txt) && Patterns.EMAIL_ADDRESS.matcher(email_txt).matches();
    }

    /**
     * Checks fields in a fixed order: name, email, phone (unless hidden), password, confirmation,
     * terms, then reCAPTCHA. Each failing text field and the terms box gets its own inline error,
     * but only the first failure's text goes into the banner. Example: an empty name and a
     * 5-character password mark both fields, and the banner shows the enter-name message.
     */
    private boolean isValidFormFields()
    {
        if( mVtnRegisterFormWidget == null ) {
            return false;
        }

        // Errors from the previous run are cleared first, so only current failures stay marked.
        mView_name.setError( null );
        mView_email.setError( null );
        mView_phone.setError( null );
        mView_password.setError( null );
        mView_confirm_password.setError( null );
        mView_agree_checkbox.setError( null );

        String name = normalizeText( mView_name.getText().toString() );
        String email = normalizeText( mView_email.getText().toString() );
        String phone = normalizeText( mView_phone.getText().toString() );
        String password = normalizeText( mView_password.getText().toString() );
        String confirmPassword = normalizeText( mView_confirm_password.getText().toString() );
        boolean isPrivacyAccepted = mView_agree_checkbox.isChecked();
        boolean isRecaptchaSolved = mView_bot_verification_checkbox.isChecked();

        String error_message = null;

        mFormMessageView.setVisibility( View.GONE );

        if( isEmptyStr(name)) {
            error_message = mContext.getString( R.string.vstr_please_enter_name );
            mView_name.setError( error_message );
        }

        if( isEmptyStr(email)) {
            String email_error_message = mContext.getString( R.string.vstr_please_enter_email );
            mView_email.setError( email_error_message );
            if( error_message == null ) {
                error_message = email_error_message;
            }
        } else if( isValidEmail(email)==false ) {
            String email_error_message = mContext.getString( R.string.vstr_please_enter_valid_email );
            mView_email.setError( email_error_message );
            if( error_message == null ) {
                error_message = email_error_message;
            }
        }

        if( mVtnRegisterFormWidget.canHidePhoneFieldYN() == false ) {
            if( isEmptyStr(phone) ) {
                String phone_error_message = mContext.getString( R.string.vstr_please_enter_phone_number );
                mView_phone.setError( phone_error_message );
                if( error_message == null ) {
                    error_message = phone_error_message;
                }
            }
        }

        if( isEmptyStr(password)) {
            String pass_error_message = mContext.getString( R.string.vstr_please_enter_password );
            mView_password.setError( pass_error_message );
            if( error_message == null ) {
                error_message = pass_error_message;
            }
        } else if( password != null && (password.length() < 8) ) {
            String pass_error_message = mContext.getString( R.string.vstr_password_must_be_8_chars_long );
            mView_password.setError( pass_error_message );
            if( error_message == null ) {
                error_message = pass_error_message;
            }
        }

        if( isEmptyStr(confirmPassword)) {
            String pass_error_message = mContext.getString( R.string.vstr_please_enter_confirm_password );
            mView_confirm_password.setError( pass_error_message );
            if( error_message == null ) {
                error_message = pass_error_message;
            }
        } else if( password != null && isEmptyStr(confirmPassword)==false ) {
            if( password.equals(confirmPassword) == false ) {
                String pass_error_message = mContext.getString( R.string.vstr_confirm_password_is_not_matching );
                mView_confirm_password.setError( pass_error_message );
                if( error_message == null ) {
                    error_message = pass_error_message;
                }
            }
        }

        if( isPrivacyAccepted == false ) {
            String message = mContext.getString( R.string.vstr_please_accept_terms_conditions_to_proceed );
            mView_agree_checkbox.setError( message );
            if( error_message == null ) {
                error_message = message;
            }
        }

        // This rule needs only the box to be ticked and sets no inline error; its message comes
        // from the widget labels.
        if( mVtnRegisterFormWidget.canEnableRecaptchaYN() && (isRecaptchaSolved==false) ) {
            String message = mVtnRegisterFormWidget.labels().verify_not_robot;
            if( error_message == null ) {
                error_message = message;
            }
        }

        // Any single failure blocks the request and shows the collected message with the error
        // background.
        if( error_message != null ) {
            mFormMessageView.setVisibility( View.VISIBLE );
            mFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_error );
            mFormMessageView.setText( error_message  );
            return false;
        }

        return true;
    }

    /**
     * Covers the verify button and the five text fields. The checkboxes, the country spinner and
     * the OTP panel are left as they are.
     */
    private void setFormFieldsEnabledState( boolean enable ) {
        mBtnVerifyMobile.setEnabled( enable );
        mView_name.setEnabled( enable );
        mView_email.setEnabled( enable );
        mView_phone.setEnabled( enable );
        mView_password.setEnabled( enable );
        mView_confirm_password.setEnabled( enable );
    }

    /**
     * Validates again even though the touch handler already did. It then locks the form and shows
     * the loader before any request starts.
     */
    private void triggerVerifyMobileNumber() {

        if( isValidFormFields() == false ) {
            return;
        }

        setFormFieldsEnabledState( false );
        mFormLoaderView.setVisibility( View.VISIBLE );

        // A resend also shows the OTP panel's loader, since that panel is the one on screen.
        if( mIsOTPResendRequested ) {
            mOtpFormLoaderView.setVisibility( View.VISIBLE );
        }

        // With OTP disabled the OTP panel is skipped. The account is created at once, and the
        // verification code sent is the untouched OTP field, normally empty.
        if( mVtnRegisterFormWidget.isOTPEnabled() ) {
            fetchMobileOTPCode();
        } else {
            mHldPageScrollContent.setVisibility( View.GONE );
            mHldUserSuccessScreen.setVisibility( View.VISIBLE );
            mUserRegLoader.setVisibility( View.VISIBLE );
            // A boolean resource chooses which of two views shows the registering message.
            if( mContext.getResources().getBoolean(R.bool.vtn_user_register_msg_layout_l2) ) {
                mUserRegMsgLabel.setVisibility( View.VISIBLE );
                mUserRegMsgLabel.setText( getString(R.string.vstr_hi_welcome_to) );
            } else {
                mUserRegMsg.setVisibility(View.VISIBLE);
                mUserRegMsg.setText(getString(R.string.vstr_registering_user_dots));
            }
            createUserAccount();
        }

    }

    /**
     * Reads the form values again on every call, retries included. The fields stay disabled during
     * the wait, so the values sent stay the same between attempts.
     */
    private void fetchMobileOTPCode() {

        if( getActivity() == null ) {
            return;
        }

        String phone = normalizeText( mView_phone.getText().toString() );
        String dialCode = getSelectedCountryCode();
        // Example: with an empty phone, such as when the field is hidden, dialCode becomes ""
        // whatever country the spinner shows. A filled phone keeps the selected dial code.
        dialCode = (VtnUtils.isEmptyStr(phone)) ? "" : dialCode;

        String name = normalizeText( mView_name.getText().toString() );
        String email = normalizeText( mView_email.getText().toString() );
        String password = normalizeText( mView_password.getText().toString() );

        // With no network, a retry is queued for 4000 ms and this call ends. This repeats until
        // the network returns or the fragment detaches, because the retry checks mContext.
        if( VtnUtils.isNetworkAvailable(mContext) == false ) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( mContext == null ) return;
                    fetchMobileOTPCode();
                }
            }, 4*1000);
            return;
        }

        // Clears any waiting retry before sending, so a network wait that just ended cannot queue
        // a second request.
        mHandler.removeCallbacksAndMessages(null);
        new GetMobileOTPCode(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonObject) {
                if( mContext == null ) {
                    return;
                }
                handleOnVerifyMobileNumber( jsonObject );
            }

            // A failed request retries on the same four-second delay, with no limit on the number
            // of attempts.
            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( mContext == null ) return;
                        fetchMobileOTPCode();
                    }
                }, 4*1000);
            }

        }
        .setPhone( phone )
        .setDialCode( dialCode )
        .setName(name)
        .setEmail(email)
        .setPassword(password)
        .fetch( mVtnRegisterFormWidget.getMobileOTPCodeURL() );
    }

    /**
     * Uses the spinner position as an index into mVtnNodeCountryList. A spinner without an adapter
     * reports -1, which fails the range check and yields "", and a null list or spinner also
     * yields "".
     */
    private String getSelectedCountryCode() {
        String dialCode = "";
        if( (mVtnNodeCountryList!=null) && (mView_country_code!=null) ) {
            int position = mView_country_code.getSelectedItemPosition();
            if( (position >= 0) && (position < mVtnNodeCountryList.size()) ) {
                dialCode = mVtnNodeCountryList.get(position).getDialCode();
            }
        }
        return dialCode;
    }

    /**
     * Reads the "response" object and ignores a reply without one. An error goes to the OTP panel
     * for a resend and to the main form otherwise. Success opens the OTP panel, after showing a
     * success note when it was a resend. A reply that is neither error nor success changes
     * nothing.
     */
    private void handleOnVerifyMobileNumber(JSONObject json) {
        if( mContext == null ) {
            return;
        }

        if( json == null ) return;
        JSONObject resJSONObject = json.optJSONObject("response");
        if( resJSONObject == null ) return;

        VtnPageData vtnPageData = new VtnPageData(resJSONObject);
        if( vtnPageData.isErrorResponse() ) {
            // Fields are re-enabled on both error paths so the user can correct them and send
            // again.
            setFormFieldsEnabledState( true );
            if( mIsOTPResendRequested ) {
                mIsOTPResendRequested = false;
                mOtpFormLoaderView.setVisibility( View.GONE );
                mOtpFormMessageView.setVisibility( View.VISIBLE );
                mOtpFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_error );
                mOtpFormMessageView.setText( vtnPageData.getMessage() );
            } else {
                mFormMessageView.setVisibility( View.VISIBLE );
                mFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_error );
                mFormMessageView.setText( vtnPageData.getMessage() );
                mFormLoaderView.setVisibility( View.GONE );
            }
        } else  if( vtnPageData.isSuccessResponse() ) {
            if( mIsOTPResendRequested ) {
                mIsOTPResendRequested = false;
                mOtpFormLoaderView.setVisibility( View.GONE );
                mOtpFormMessageView.setVisibility( View.VISIBLE );
                mOtpFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_success );
                mOtpFormMessageView.setText( getString(R.string.vstr_resend_otp_success) );
            }
            loadOtpForm();
        }
    }

    /**
     * Swaps the main form for the OTP panel and enables the verify button. It also hides the OTP
     * loader that a resend may have shown.
     */
    private void loadOtpForm() {
        mFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.VISIBLE);
        mOtpFormLoaderView.setVisibility( View.GONE );
        mBtnOTPVerify.setEnabled( true );
    }

    /**
     * Only requires the code to be non-empty; its length and characters are not checked here.
     */
    private boolean isValidOtpFormFields() {
        mView_otp_text.setError( null );
        mOtpFormMessageView.setVisibility( View.GONE );

        String otp = normalizeText( mView_otp_text.getText().toString() );
        String error_message = null;

        if( isEmptyStr(otp)) {
            error_message = mContext.getString( R.string.vstr_please_enter_otp );
            mView_otp_text.setError( error_message );
        }

        if( error_message != null ) {
            mOtpFormMessageView.setVisibility( View.VISIBLE );
            mOtpFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_error );
            mOtpFormMessageView.setText( error_message  );
            return false;
        }

        return true;
    }

    private void setOtpFormFieldsEnabledState( boolean enable ) {
        mBtnOTPVerify.setEnabled( enable );
        mView_otp_text.setEnabled( enable );
    }

    /**
     * Locks the OTP field and button and shows the OTP loader until handleOnVerifyOTPCode puts
     * them back.
     */
    private void triggerOTPVerification() {
        if( isValidOtpFormFields() == false ) {
            return;
        }

        setOtpFormFieldsEnabledState( false );
        mOtpFormLoaderView.setVisibility( View.VISIBLE );

        verifyOTPCode();
    }

    /**
     * Sends the phone, dial code, email and entered code; the name and password go only with the
     * later account request.
     */
    private void verifyOTPCode() {
        if( getActivity() == null ) {
            return;
        }
        String phone = normalizeText( mView_phone.getText().toString() );
        String dialCode = getSelectedCountryCode();
        dialCode = (VtnUtils.isEmptyStr(phone)) ? "" : dialCode;
        String otpCode = normalizeText( mView_otp_text.getText().toString() );
        // An empty code ends silently here because triggerOTPVerification has already reported it
        // to the user.
        if( isEmptyStr(otpCode) ) {
            return;
        }
        String email = normalizeText( mView_email.getText().toString() );

        // Uses the same four-second wait-for-network loop as fetchMobileOTPCode, ended only by
        // detach.
        if( VtnUtils.isNetworkAvailable(mContext) == false ) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( mContext == null ) return;
                    verifyOTPCode();
                }
            }, 4*1000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        new SendVerifyMobileOTPCode(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonObject) {
                if( mContext == null ) {
                    return;
                }
                handleOnVerifyOTPCode( jsonObject );
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( mContext == null ) return;
                        verifyOTPCode();
                    }
                }, 4*1000);
            }

        }
        .setPhone( phone )
        .setDialCode( dialCode )
        .setEmail(email)
        .setVerificationCode(otpCode)
        .fetch( mVtnRegisterFormWidget.getVerifyMobileOTPCodeURL() );
    }

    /**
     * Reads the "response" object the same way as the OTP request handler. On error it shows the
     * message in the OTP panel and unlocks the OTP controls. On success it replaces the page with
     * the registering screen and starts account creation.
     */
    private void handleOnVerifyOTPCode(JSONObject json) {
        if( mContext == null ) {
            return;
        }

        if( json == null ) return;
        JSONObject resJSONObject = json.optJSONObject("response");
        if( resJSONObject == null ) return;

        VtnPageData vtnPageData = new VtnPageData(resJSONObject);
        if( vtnPageData.isErrorResponse() ) {
            mOtpFormMessageView.setVisibility( View.VISIBLE );
            mOtpFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_error );
            mOtpFormMessageView.setText( vtnPageData.getMessage() );
            setOtpFormFieldsEnabledState( true );
            mOtpFormLoaderView.setVisibility(View.GONE);
        } else if( vtnPageData.isSuccessResponse() ) {
            mOTPFormHldView.setVisibility(View.GONE);
            // Hiding the scrolling content leaves only the registering screen visible while the
            // account request runs.
            mHldPageScrollContent.setVisibility( View.GONE );
            mHldUserSuccessScreen.setVisibility( View.VISIBLE );
            mUserRegLoader.setVisibility( View.VISIBLE );
            if( mContext.getResources().getBoolean(R.bool.vtn_user_register_msg_layout_l2) ) {
                mUserRegMsgLabel.setVisibility( View.VISIBLE );
                mUserRegMsgLabel.setText( getString(R.string.vstr_hi_welcome_to) );
            } else {
                mUserRegMsg.setVisibility(View.VISIBLE);
                mUserRegMsg.setText(getString(R.string.vstr_registering_user_dots));
            }
            createUserAccount();
        }
    }

    /**
     * Creates the account from every form value plus the OTP code and the reCAPTCHA token. Both
     * the URL parameters and the data URL come from the widget's action URL.
     */
    private void createUserAccount() {
        if( getActivity() == null ) {
            return;
        }

        String name = normalizeText( mView_name.getText().toString() );
        String email = normalizeText( mView_email.getText().toString() );
        String phone = normalizeText( mView_phone.getText().toString() );
        String dialCode = getSelectedCountryCode();
        // Same rule as the OTP calls: an empty phone sends no dial code.
        dialCode = (VtnUtils.isEmptyStr(phone)) ? "" : dialCode;

        String password = normalizeText( mView_password.getText().toString() );
        // Empty when OTP is disabled, since the OTP panel was never filled.
        String otp = normalizeText( mView_otp_text.getText().toString() );

        if( VtnUtils.isNetworkAvailable(mContext) == false ) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( mContext == null ) return;
                    createUserAccount();
                }
            }, 4*1000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        new ApiUserRegister(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonObject) {
                if( mContext == null ) {
                    return;
                }
                handleOnCreateUserAccount( jsonObject );
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( mContext == null ) return;
                        createUserAccount();
                    }
                }, 4*1000);
            }

        }
        .setUrlParams( mVtnRegisterFormWidget.getActionURL().getUrlParams() )
        .setName( name )
        .setEmail( email )
        .setPhone( phone )
        .setDialCode( dialCode )
        .setPassword( password )
        .setVerificationCode( otp )
        .setRecaptchaToken( mRecaptchaToken )
        .fetch( mVtnRegisterFormWidget.getActionURL().getDataURL() );
    }

    /**
     * Reads the "response" object the same way as the other handlers and hands a success to
     * processUserData.
     */
    private void handleOnCreateUserAccount( JSONObject json ) {
        if( mContext == null ) {
            return;
        }

        if( json == null ) return;
        JSONObject resJSONObject = json.optJSONObject("response");
        if( resJSONObject == null ) return;

        VtnPageData vtnPageData = new VtnPageData(resJSONObject);
        if( vtnPageData.isErrorResponse() ) {
            // An error returns the page to the main form with the server message and unlocks the
            // fields. It also unchecks the bot box, which clears the token, so a fresh reCAPTCHA
            // is needed before the next attempt.
            mOtpFormLoaderView.setVisibility( View.GONE );
            mFormHldView.setVisibility(View.VISIBLE);
            mOTPFormHldView.setVisibility(View.GONE);
            mHldPageScrollContent.setVisibility( View.VISIBLE );
            mHldUserSuccessScreen.setVisibility( View.GONE );
            mUserRegLoader.setVisibility( View.GONE );
            mUserRegMsg.setVisibility(View.GONE);
            mUserRegMsgLabel.setVisibility( View.GONE );

            mFormMessageView.setVisibility( View.VISIBLE );
            mFormMessageView.setBackgroundResource( R.drawable.vtn_theme_rounded_bg_form_error );
            mFormMessageView.setText( vtnPageData.getMessage() );
            mView_otp_text.setEnabled(true);
            setFormFieldsEnabledState( true );
            mView_bot_verification_checkbox.setChecked( false );
            mFormLoaderView.setVisibility( View.GONE );
        } else if( vtnPageData.isSuccessResponse() ) {
            processUserData( vtnPageData );
        }
    }

    /**
     * A missing "user" object is treated as empty. Any stored session is logged out before the new
     * user and token are parsed. The activity finishes in both branches; beacons are pinged only
     * when the user is authenticated.
     */
    private void processUserData( VtnPageData data ) {
        if( data == null ) {
            return;
        }
        // Only the "user" object's id is used below; the token comes from the full response
        // through parseLoginTokenResponse.
        JSONObject userJSONObject =  data.getJSONObjectDataItem( "user" );
        if( userJSONObject == null ) {
            userJSONObject = new JSONObject();
        }
        VtnUserData user = new VtnUserData( userJSONObject );
        VtnUserProfile vtnUserProfile = new VtnUserProfile(getActivity());
        vtnUserProfile.logout();
        vtnUserProfile.parseLoginResponse(user.getUserId());
        vtnUserProfile.parseLoginTokenResponse( data );

        if( vtnUserProfile.isAuth() ) {

            if( mContext.getResources().getBoolean( R.bool.vtn_is_facebook_analytics_enabled ) ) {
                VtnFacebookUtils vtnFacebookUtils = new VtnFacebookUtils(mContext);
                vtnFacebookUtils.logCompleteRegistrationEvent( "android" );
            }

            // Beacons run after the new session is stored, so [USER_ID] takes the newly registered
            // user's id.
            checkAndHandleLKBeaconCall();

            VtnNodeUrl nextPageUrl = VtnKeyPageData.getNextPageUrl( data );
            // Navigation is handed to the host before the activity finishes, and only when the URL
            // is a nav URL and the host implements VtnNavUrlHandler.
            if( nextPageUrl.isNavUrl() ) {
                if( mVtnNavUrlHandler!=null ) {
                    mVtnNavUrlHandler.triggerNavUrl(nextPageUrl, nextPageUrl.getUrlParams());
                }
            }
            getActivity().finish();
        } else {

            getActivity().finish();
        }

    }

    /**
     * Fills user, session and timestamp placeholders into each beacon URL from VtnRouter's shared
     * list, then pings the set in one call.
     */
    private void checkAndHandleLKBeaconCall() {
        if( mContext == null ) return;
        if( VtnRouter.mLKBeaconJSONArray == null ) {
            return;
        }
        VtnLog.trace( "VTN_BEACON_CALL: " + "checkAndHandleBeaconCall" );
        VtnUserProfile vtnUserProfile = new VtnUserProfile( mContext );
        JSONArray beaconCalls = VtnRouter.mLKBeaconJSONArray;
        // The static array is read into a local and checked again; an empty array pings nothing.
        if( (beaconCalls==null) || (beaconCalls.length() <= 0) ) return;
        // A set, so identical formatted URLs are pinged only once.
        HashSet<String> pingUrlSet = new HashSet<String>();
        for (int pos = 0; pos < beaconCalls.length(); ++pos) {
            String pingURL = beaconCalls.optString(pos);
            if( VtnUtils.isEmptyStr(pingURL) ) {
                continue;
            }
            VtnLog.trace( "VTN_BEACON_CALL: " + "pingURL: "+pingURL );
            // The session id and timestamp are read for each URL, so URLs in one run can carry
            // different millisecond timestamps.
            String sessionID = VtnUtils.getSessionID( mContext );
            String timeStamp = String.valueOf( System.currentTimeMillis() );
            String sessionID_ENC = "";
            String timeStamp_ENC = "";
            try {
                sessionID_ENC = URLEncoder.encode(sessionID, "utf-8");
                timeStamp_ENC = URLEncoder.encode(timeStamp, "utf-8");
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 is a charset every Java platform must support, so this branch exists only
                // to satisfy the checked exception.
                throw new RuntimeException(ex);
            }

            // Each placeholder is replaced in both its bracket form and its percent-encoded form,
            // since a template may arrive already URL-encoded. Example:
            // "u=[USER_ID]&s=%5BSESSION_ID%5D" with user id 42 becomes "u=42&s=" followed by the
            // encoded session id. The user id is inserted without encoding.
            pingURL = pingURL
                    .replace("[USER_ID]", String.valueOf(vtnUserProfile.getUserId()))
                    .replace("%5BUSER_ID%5D", String.valueOf(vtnUserProfile.getUserId()))
                    .replace("[SESSION_ID]", sessionID_ENC)
                    .replace("%5BSESSION_ID%5D", sessionID_ENC)
                    .replace("[TIME_STAMP]", timeStamp_ENC)
                    .replace("%5BTIME_STAMP%5D", timeStamp_ENC)
            ;
            VtnLog.trace( "VTN_BEACON_CALL: " + "formated-pingURL: "+pingURL );
            pingUrlSet.add(pingURL);
        }
        // All URLs are handed over together after the loop; how they are sent is up to
        // VtnUtils.ping.
        VtnUtils.ping( pingUrlSet);
    }

}
