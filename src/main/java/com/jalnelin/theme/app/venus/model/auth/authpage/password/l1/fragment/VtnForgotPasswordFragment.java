/*
 * Runs a three-step password reset screen: an account form that takes an email or phone number
 * (plus an optional reCAPTCHA check), an optional one-time-code form, and a new-password form.
 * Each step follows the same path: validate the fields, disable the inputs, show the loader, then
 * send a request to a URL taken from the forgot-password form widget. Requests are retried every 4
 * seconds while offline or after an error. The "response" object in the reply then either shows a
 * message or moves to the next step. State shared across steps includes the retry handler, the
 * reCAPTCHA token, the resend flag and the verification id. The host must hand over its providers
 * in onAttach before onCreateView builds the layout.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnForgotFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiForgotPassword;
import com.jalnelin.theme.app.venus.api.auth.VtnApiUpdatePassword;
import com.jalnelin.theme.app.venus.api.auth.VtnApiVerifyOTPURL;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha.VtnGoogleRecaptchaUtils;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotPasswordFragment extends Fragment {

    /**
     * Single queue for every delayed retry. Each request or retry first clears pending callbacks,
     * so at most one retry chain is waiting. onDestroyView empties it. The no-arg constructor
     * binds to the looper of the thread that creates the fragment.
     */
    protected final Handler mHandler = new Handler();

    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnForgotFormWidget mVtnForgotFormWidget;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private Context mContext;
    protected String TAG = getClass().getSimpleName();
    private View mRootView;
    /**
     * The three step holders. Every form transition sets all three, so exactly one is visible
     * until the final success hides them all.
     */
    private View mAccountFormHldView;
    private View mOTPFormHldView;
    private View mPasswordFormHldView;
    /**
     * Overlay shown while a request or a reCAPTCHA fetch is in flight; each response handler hides
     * it.
     */
    private View mFormLoaderView;
    private TextView mFormMessageView;
    private NetworkImageView mView_vtn_page_image_bg;
    private EditText mView_username;
    private Spinner mView_country_code;
    private EditText mView_phone;
    private View mView_hld_form_or;
    private View mView_hld_phone_field;
    private View mBtnVerifyMobile;
    private EditText mView_otp_text;
    private VtnFontIcon mView_otp_jalnelin_font_icon;
    private View mView_resend_otp;
    private View mBtnOTPVerify;
    private EditText mView_password;
    private EditText mView_confirm_password;
    private View mBtnUpdatePassword;
    private View mBtnLogin;
    private View mBtnRegister;
    private View mBtnClose;
    private View mBtnTvClose;
    private View mView_hld_bot_verification;
    private CheckBox mView_bot_verification_checkbox;
    private TextView mView_bot_verification_text;

    /**
     * Filled by the reCAPTCHA success callback and reset to "" when the checkbox is unchecked. The
     * forgot-password request sends whatever value it holds, which is null if no token was ever
     * fetched.
     */
    private String mRecaptchaToken;
    private List<VtnNodeCountry> mVtnNodeCountryList;
    /**
     * Set to the active country's dial code during setup; requests instead read the spinner's
     * current position through getSelectedCountryCode.
     */
    private String mSelectedCountryCode;
    /**
     * Set only when the one-time code is verified, from the reply's "verification_id". When the
     * widget disables OTP the password form opens without it, and it stays null.
     */
    private String mVerificationId;
    /**
     * Set by the resend tap and cleared by the verify-mobile tap. A successful send clears it
     * after showing the resend-success message.
     */
    private boolean mIsOTPResendRequested = false;

    @Override
    public void onAttach(Context context) {
        // Stored before super so it is available at once. onDetach clears it, and every async
        // callback and retry checks it to stop once the fragment is detached.
        mContext = context;
        super.onAttach(context);

        // Each host interface is optional and stays null when the activity doesn't implement it.
        // Without the widget or page-data provider, setupVtnLayout stops early. Without the nav
        // handler, the login and register taps do nothing.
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
        // Nulling the context makes pending retries and late API callbacks return without touching
        // views.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any waiting retry so no request is re-sent after the views are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array and parses the first entry whose type is
     * "ForgotPasswordForm". Non-object entries are skipped, and each entry is wrapped in a plain
     * VtnWidget only to read its type. If nothing matches, the field keeps its previous value,
     * which is null on first setup.
     */
    private void getLoginFormWidget() {
        JSONArray jWidgetArray = mVtnWidgetProvider.getWidgets();
        if (jWidgetArray == null) return;

        for (int i = 0; i < jWidgetArray.length(); i++) {
            JSONObject jWidgetData = jWidgetArray.optJSONObject(i);
            if (jWidgetData == null) continue;
            VtnWidget vtnWidget = new VtnWidget(jWidgetData);
            if ("ForgotPasswordForm".equals(vtnWidget.getType())) {
                mVtnForgotFormWidget = new VtnForgotFormWidget(jWidgetData);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        mRootView =
                inflater.inflate(
                        R.layout.vtn_auth_page_forgot_password,
                        parent,
                        false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns quietly and leaves the inflated view untouched, with no listeners. Only a
     * missing form widget hides the root view.
     */
    private void setupVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;

        // Cancels retries left from an earlier setup before views and listeners are rebound.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) return;
        if (mVtnPageDataProvider.getPageData() == null) return;

        getLoginFormWidget();
        if (mVtnForgotFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        // Background comes from the page data's portrait URL through Volley's shared image loader.
        // The black drawable is shown until the image has loaded.
        mView_vtn_page_image_bg =
                (NetworkImageView) mRootView.findViewById(R.id.vtn_page_image_bg);
        ImageLoader imageLoader =
                VtnVolley.getInstance(getActivity()).getImageLoader();
        mView_vtn_page_image_bg
                .setDefaultImageResId(R.drawable.ic_color_drawable_black);
        mView_vtn_page_image_bg
                .setImageUrl(mVtnPageDataProvider
                                .getPageData()
                                .getPortraitBackgroundImageURL(),
                        imageLoader);

        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);

        mFormMessageView = mRootView.findViewById(R.id.message_text);
        mView_username = mRootView.findViewById(R.id.username);
        mView_country_code = mRootView.findViewById(R.id.country_code);
        mView_phone = mRootView.findViewById(R.id.phone);
        mView_hld_form_or = mRootView.findViewById(R.id.hld_form_or);
        mView_hld_phone_field = mRootView.findViewById(R.id.hld_phone_field);
        mBtnVerifyMobile = mRootView.findViewById(R.id.btn_verify_mobile);

        mView_otp_text = mRootView.findViewById(R.id.otp_text);
        mView_otp_jalnelin_font_icon = mRootView.findViewById(R.id.otp_jalnelin_font_icon);
        mView_resend_otp = mRootView.findViewById(R.id.resend_otp);
        mBtnOTPVerify = mRootView.findViewById(R.id.btn_otp_verify);

        mView_password = mRootView.findViewById(R.id.password);
        mView_confirm_password = mRootView.findViewById(R.id.confirm_password);
        mBtnUpdatePassword = mRootView.findViewById(R.id.btn_update_password);
        mBtnLogin = mRootView.findViewById(R.id.btn_login);
        mBtnRegister = mRootView.findViewById(R.id.btn_register);
        mBtnClose = mRootView.findViewById(R.id.vtn_btn_close);
        mBtnTvClose = mRootView.findViewById(R.id.vtn_btn_tv_close);

        mAccountFormHldView = mRootView.findViewById(R.id.account_form_hld);
        mOTPFormHldView = mRootView.findViewById(R.id.otp_form_hld);
        mPasswordFormHldView = mRootView.findViewById(R.id.password_form_hld);

        mView_hld_bot_verification = mRootView.findViewById(R.id.hld_bot_verification);
        mView_bot_verification_checkbox = mRootView.findViewById(R.id.bot_verification_checkbox);
        mView_bot_verification_text = mRootView.findViewById(R.id.bot_verification_text);

        // Every setup starts on the account step, whatever step was showing before.
        mAccountFormHldView.setVisibility(View.VISIBLE);
        mOTPFormHldView.setVisibility(View.GONE);
        mPasswordFormHldView.setVisibility(View.GONE);

        // With the v2 icon-font flag, the close icon switches font, but only when the view really
        // is a VtnFontIcon.
        if (mContext.getResources().getBoolean(R.bool.vtn_is_nav_icon_font_version_v2)) {
            if (mBtnTvClose instanceof VtnFontIcon) {
                ((VtnFontIcon) mBtnTvClose).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
            }
        }

        // When the widget hides the phone field, the "or" separator goes too, and validation then
        // asks for an email only.
        mView_hld_phone_field.setVisibility(
                (mVtnForgotFormWidget.canHidePhoneFieldYN()) ? View.GONE : View.VISIBLE);
        mView_hld_form_or.setVisibility(
                (mVtnForgotFormWidget.canHidePhoneFieldYN()) ? View.GONE : View.VISIBLE);

        mView_hld_bot_verification
                .setVisibility((mVtnForgotFormWidget.canEnableRecaptchaYN()) ? View.VISIBLE : View.GONE);

        setupCountryCodeField();
        // Besides visibility, this sets the checkbox label from the widget's not_robot text.
        toggleBotVerificationVisibility(mVtnForgotFormWidget.canEnableRecaptchaYN());
        // Listeners are bound last, after every view they use has been looked up.
        setupVtnListeners();
    }

    /**
     * Builds one spinner label per country as "(dial) name" and preselects the active one. If
     * several are active, the last wins; if none is, index 0 is shown and mSelectedCountryCode
     * stays unset. Example: entries 1/A inactive and 91/B active give labels "(1) A" and "(91) B",
     * with selection 1. An empty list leaves the spinner without an adapter, so
     * getSelectedCountryCode returns "".
     */
    private void setupCountryCodeField() {
        mVtnNodeCountryList = mVtnForgotFormWidget.getCountryList();
        if (mVtnNodeCountryList.size() > 0) {
            String data[] = new String[mVtnNodeCountryList.size()];
            int selectIndex = 0;
            for (int i = 0; i < mVtnNodeCountryList.size(); i++) {
                VtnNodeCountry vtnNodeCountry = mVtnNodeCountryList.get(i);
                data[i] = "(" + vtnNodeCountry.getDialCode() + ") " + vtnNodeCountry.getCountryName();
                if (vtnNodeCountry.isActive()) {
                    selectIndex = i;
                    mSelectedCountryCode = vtnNodeCountry.getDialCode();
                    VtnLog.trace("SELECTED: " + mSelectedCountryCode);
                }
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(
                            getActivity(),
                            R.layout.vtn_spinner_text,
                            data);
            mView_country_code.setAdapter(adapter);
            mView_country_code.setSelection(selectIndex);
        }
    }

    /**
     * Each button gets an empty click listener plus a touch-up listener. The click listener makes
     * the view clickable, so it keeps receiving the gesture after ACTION_DOWN and the ACTION_UP
     * action can fire. Both handlers return false, so normal press feedback still runs. Disabled
     * views don't dispatch to touch listeners, which is how setEnabled(false) blocks a second tap
     * during a request.
     */
    private void setupVtnListeners() {
        mView_bot_verification_checkbox.setOnClickListener(getDummyOnClickListener());
        // Checking the box runs the full account validation first (the box is already checked at
        // that point). A token is fetched only when the email or phone is valid. An invalid form
        // unchecks the box, which re-enters this listener with false and clears the token.
        mView_bot_verification_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isVerified) {
                if (isVerified) {
                    if (isValidAccountFormFields()) {
                        getRecaptchaToken();
                    } else {
                        mView_bot_verification_checkbox.setChecked(false);
                    }
                } else {
                    mRecaptchaToken = "";
                }
            }
        });

        mBtnVerifyMobile.setOnClickListener(getDummyOnClickListener());
        mBtnVerifyMobile.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Validated here and again in triggerAccountVerify, so a failing form shows its
                // message and sends nothing.
                if (isValidAccountFormFields()) {
                    mIsOTPResendRequested = false;
                    triggerAccountVerify();
                }
                return false;
            }
        }));

        mView_resend_otp.setOnClickListener(getDummyOnClickListener());
        mView_resend_otp.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isValidAccountFormFields()) {
                    // Resend sits on the code form but re-sends the account request. The hidden
                    // account fields still hold their values, and the bot checkbox must still be
                    // checked. The flag makes a successful reply show the resend message.
                    mIsOTPResendRequested = true;
                    triggerAccountVerify();
                }
                return false;
            }
        }));

        mBtnOTPVerify.setOnClickListener(getDummyOnClickListener());
        mBtnOTPVerify.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only checks that a code was typed; the server judges whether it is correct.
                if (isValidOtpFormFields()) {
                    triggerOTPVerification();
                }
                return false;
            }
        }));

        mBtnUpdatePassword.setOnClickListener(getDummyOnClickListener());
        mBtnUpdatePassword.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isValidUpdatePasswordFormFields()) {
                    triggerUpdatePassword();
                }
                return false;
            }
        }));

        mBtnLogin.setOnClickListener(getDummyOnClickListener());
        mBtnLogin.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Navigates with the widget's login page URL and its own params; without a nav
                // handler the tap is ignored.
                if (mVtnNavUrlHandler != null) {
                    VtnNodeUrl vtnNodeUrl = mVtnForgotFormWidget.getLoginPageURL();
                    mVtnNavUrlHandler
                            .triggerNavUrl(
                                    vtnNodeUrl,
                                    vtnNodeUrl.getUrlParams());
                }

                return false;
            }
        }));

        mBtnRegister.setOnClickListener(getDummyOnClickListener());
        mBtnRegister.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnNavUrlHandler != null) {

                    // Same as login, using the widget's register page URL.
                    VtnNodeUrl vtnNodeUrl = mVtnForgotFormWidget.getRegisterPageURL();
                    mVtnNavUrlHandler
                            .triggerNavUrl(
                                    vtnNodeUrl,
                                    vtnNodeUrl.getUrlParams());
                }

                return false;
            }
        }));

        mBtnClose.setOnClickListener(getDummyOnClickListener());
        mBtnClose.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Closing ends the whole host activity, not just this fragment.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return false;
            }
        }));
    }

    /**
     * Does nothing unless the widget enables reCAPTCHA. The loader covers the fetch. Success
     * stores the token. Error unchecks the box, whose listener clears the token, then re-enables
     * the account inputs. The site key comes from the widget's reCAPTCHA config.
     */
    private void getRecaptchaToken() {
        if (mVtnForgotFormWidget == null) return;
        if (getActivity() == null) return;
        if (!mVtnForgotFormWidget.canEnableRecaptchaYN()) return;

        toggleLoaderView(true);
        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String _recaptchaToken) {
                mRecaptchaToken = _recaptchaToken;
                toggleLoaderView(false);
            }

            @Override
            public void Error() {
                VtnLog.trace(TAG, "Recaptcha Token Error!");

                mView_bot_verification_checkbox.setChecked(false);

                setFormAccountFieldsEnabledState(true);
                toggleLoaderView(false);
            }

            @Override
            public void hideLoaderView() {
                toggleLoaderView(false);
            }
        }.getRecaptchaToken(mVtnForgotFormWidget.getRecaptcha().getPublicKey(), getActivity());
    }

    /**
     * Also writes the label text, so it needs the form widget and its labels to be loaded.
     */
    private void toggleBotVerificationVisibility(boolean isToShow) {
        mView_hld_bot_verification
                .setVisibility((isToShow) ? View.VISIBLE : View.GONE);
        mView_bot_verification_text.setText(mVtnForgotFormWidget.labels().not_robot);
    }

    private void toggleLoaderView(boolean isToShow) {
        mFormLoaderView.setVisibility((isToShow) ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps an action so it runs only on ACTION_UP. Other actions and null events return false
     * without calling it. Any ACTION_UP fires the action, even one that ends outside the view's
     * bounds.
     */
    private View.OnTouchListener getTouchUpListener(
            final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                } else {
                    return false;
                }
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    /**
     * Maps the spinner position back to the country list. Returns "" when the list or spinner is
     * missing or the position falls outside the list; a spinner with no selection reports -1.
     */
    private String getSelectedCountryCode() {
        if (mVtnNodeCountryList == null) return "";
        if (mView_country_code == null) return "";

        int selectIndex = mView_country_code.getSelectedItemPosition();
        if ((selectIndex >= 0 && selectIndex < mVtnNodeCountryList.size())) {
            VtnNodeCountry vtnNodeCountry = mVtnNodeCountryList.get(selectIndex);
            return vtnNodeCountry.getDialCode();
        }
        return "";
    }

    /**
     * Only turns null into "". Whitespace is kept, so "  " counts as non-empty here.
     */
    private String normalizeText(String _str) {
        if (_str == null || "".equals(_str)) {
            return "";
        }
        return _str;
    }

    private boolean isEmptyStr(String _str) {
        if (_str == null || "".equals(_str)) {
            return true;
        }
        return false;
    }

    /**
     * Trims before matching Android's EMAIL_ADDRESS pattern; null or blank input fails. Only this
     * check trims: the request sends the field text as typed.
     */
    public static final boolean isValidEmail(String target) {
        if (target != null) {
            target = target.trim();
        }
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Clears old messages, then checks rules in order; the first failing rule sets the banner
     * text. Order: both fields empty (email-only wording when the phone row is hidden), then an
     * email that fails the pattern, then an unchecked bot box when reCAPTCHA is on. The phone's
     * format is never checked, so a phone number alone passes. Example: username "abc" with phone
     * "" skips the first rule and shows the valid-email message.
     */
    private boolean isValidAccountFormFields() {
        if (mVtnForgotFormWidget == null) return false;

        String errMsg = null;
        mView_username.setError(null);
        mView_phone.setError(null);

        String username = normalizeText(mView_username.getText().toString());
        String phone = normalizeText(mView_phone.getText().toString());
        boolean isBotVerified = mView_bot_verification_checkbox.isChecked();
        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(username) && isEmptyStr(phone)) {

            if (mVtnForgotFormWidget.canHidePhoneFieldYN()) {
                errMsg = mContext.getString(R.string.vstr_please_enter_email);
            } else {
                errMsg = mContext.getString(R.string.vstr_please_enter_email_or_phone_number);
            }
        }
        if (!isEmptyStr(username) && !isValidEmail(username)) {
            String validMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
            if (errMsg == null) {
                errMsg = validMsg;
            }
        }
        if (mVtnForgotFormWidget.canEnableRecaptchaYN() && !isBotVerified) {
            String botVerificationMsg = mVtnForgotFormWidget.labels().verify_not_robot;
            if (errMsg == null) {
                errMsg = botVerificationMsg;
            }
        }

        if (errMsg != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(errMsg);
            return false;
        }
        return true;
    }

    /**
     * Covers the button and both text inputs; the spinner and bot checkbox stay usable.
     */
    private void setFormAccountFieldsEnabledState(boolean isEnable) {
        mBtnVerifyMobile.setEnabled(isEnable);
        mView_username.setEnabled(isEnable);
        mView_phone.setEnabled(isEnable);
    }

    private void triggerAccountVerify() {
        if (!isValidAccountFormFields()) return;
        setFormAccountFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        accountVerify();
    }

    /**
     * Reads the fields at each attempt, so a retry sends current values and the current token. The
     * dial code is blanked when no phone is given, so an email-only request carries none. While
     * offline it re-runs itself every 4 seconds until the network returns or the fragment
     * detaches. The loader stays up and the inputs stay disabled meanwhile.
     */
    private void accountVerify() {
        if (getActivity() == null) return;

        String username = normalizeText(mView_username.getText().toString());
        String phone = normalizeText(mView_phone.getText().toString());
        String dailCode = getSelectedCountryCode();

        if (VtnUtils.isEmptyStr(phone)) {
            dailCode = "";
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    accountVerify();
                }
            }, 4000);
            return;
        }

        // Drops any queued retry before the live request, so the same step is never sent twice in
        // parallel.
        mHandler.removeCallbacksAndMessages(null);
        new ApiForgotPassword(getActivity()) {
            protected void onResult(JSONObject _data) {
                if (mContext == null) return;
                handleOnForgotPassword(_data);
            }

            // A failed request is retried with the same 4-second delay and the same detach check.
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        accountVerify();
                    }
                }, 4000);
            }
        }
                .setEmail(username)
                .setDialCode(dailCode)
                .setPhone(phone)
                .setRecaptchaToken(mRecaptchaToken)
                .fetch(mVtnForgotFormWidget.getActionURL());
    }

    /**
     * Only the "response" object is read. A reply without it hides the loader and re-enables the
     * form, so it can be sent again.
     */
    private void handleOnForgotPassword(JSONObject _resultData) {
        if (mContext == null) return;
        if (_resultData == null) return;
        JSONObject response = _resultData.optJSONObject("response");
        if (response == null) {
            mFormLoaderView.setVisibility(View.GONE);
            setFormAccountFieldsEnabledState(true);
            return;
        }

        // Only built once "response" is present; its error and success flags decide the branch.
        VtnPageData vtnPageData = new VtnPageData(response);

        mFormLoaderView.setVisibility(View.GONE);
        if (vtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView
                    .setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(vtnPageData.getMessage());
            // Unchecking fires the checkbox listener, which clears the token, so the next send
            // needs a fresh reCAPTCHA check.
            mView_bot_verification_checkbox.setChecked(false);
            setFormAccountFieldsEnabledState(true);
        } else if (vtnPageData.isSuccessResponse()) {
            // The resend message stays visible after the step change, because loadOtpForm doesn't
            // hide the banner.
            if (mIsOTPResendRequested) {
                mIsOTPResendRequested = false;
                mFormMessageView.setVisibility(View.VISIBLE);
                mFormMessageView
                        .setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
                mFormMessageView.setText(getString(R.string.vstr_resend_otp_success));
            }
            // With OTP disabled, the flow jumps straight to the password form and mVerificationId
            // is never set.
            if (mVtnForgotFormWidget.isOTPEnabled()) {
                loadOtpForm();
            } else {
                loadUpdatePasswordForm();
            }
        }
    }

    /**
     * Re-enables the code inputs, which a resend from this same form may have left disabled.
     */
    private void loadOtpForm() {
        mAccountFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.VISIBLE);
        mPasswordFormHldView.setVisibility(View.GONE);
        setFormOTPFieldsEnabledState(true);
    }

    /**
     * Clears the previous banner first, so a passing check leaves no stale message.
     */
    private boolean isValidOtpFormFields() {
        String errMsg = null;
        mView_otp_text.setError(null);

        String otpText = normalizeText(mView_otp_text.getText().toString());
        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(otpText)) {
            errMsg = mContext.getString(R.string.vstr_please_enter_otp);
        }
        if (errMsg != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(errMsg);
            return false;
        }
        return true;
    }

    private void setFormOTPFieldsEnabledState(boolean isEnable) {
        mBtnOTPVerify.setEnabled(isEnable);
        mView_otp_text.setEnabled(isEnable);
    }

    private void triggerOTPVerification() {
        if (!isValidOtpFormFields()) return;
        setFormOTPFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        verifyOTPCode();
    }

    /**
     * Sends the same identifier fields as the account step, plus the typed code, and retries in
     * the same way while offline or after an error. Whitespace in the code is sent as typed.
     */
    private void verifyOTPCode() {
        if (getActivity() == null) return;

        String username = normalizeText(mView_username.getText().toString());
        String phone = normalizeText(mView_phone.getText().toString());
        String dailCode = getSelectedCountryCode();
        String otpText = normalizeText(mView_otp_text.getText().toString());

        if (VtnUtils.isEmptyStr(phone)) {
            dailCode = "";
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    verifyOTPCode();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiVerifyOTPURL(getActivity()) {
            protected void onResult(JSONObject _data) {
                if (mContext == null) return;
                handleOnVerifyOTP(_data);
            }

            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        verifyOTPCode();
                    }
                }, 4000);
            }
        }
                .setEmail(username)
                .setDialCode(dailCode)
                .setPhone(phone)
                .setVerificationCode(otpText)
                .fetch(mVtnForgotFormWidget.getVerifyOTPURL());
    }

    /**
     * Uses the same reply handling as the account step. On success it stores "verification_id"
     * from the reply data ("" if absent) and opens the password form; on error it re-enables the
     * code inputs.
     */
    private void handleOnVerifyOTP(JSONObject _resultData) {
        if (mContext == null) return;
        if (_resultData == null) return;
        JSONObject response = _resultData.optJSONObject("response");
        if (response == null) {
            mFormLoaderView.setVisibility(View.GONE);
            setFormOTPFieldsEnabledState(true);
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);

        mFormLoaderView.setVisibility(View.GONE);
        if (vtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView
                    .setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(vtnPageData.getMessage());
            setFormOTPFieldsEnabledState(true);
        } else if (vtnPageData.isSuccessResponse()) {
            mVerificationId = vtnPageData.getData().optString("verification_id", "");
            VtnLog.trace("verification_id received");
            loadUpdatePasswordForm();
        }
    }

    /**
     * Opened either after a verified code or directly from the account step when OTP is off.
     */
    private void loadUpdatePasswordForm() {
        mAccountFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.GONE);
        mPasswordFormHldView.setVisibility(View.VISIBLE);
        setFormUpdatePasswordFieldsEnabledState(true);
    }

    private void setFormUpdatePasswordFieldsEnabledState(boolean isEnable) {
        mBtnUpdatePassword.setEnabled(isEnable);
        mView_password.setEnabled(isEnable);
        mView_confirm_password.setEnabled(isEnable);
    }

    /**
     * Password empty or shorter than 8 characters is the first error. The confirm field is then
     * checked for empty or mismatch. Both fields get their own inline error, but the banner shows
     * the password error first. Example: password "abc12" with confirm "abc" shows the 8-character
     * message in the banner and the mismatch on the confirm field.
     */
    private boolean isValidUpdatePasswordFormFields() {
        String errMsg = null;
        mView_password.setError(null);
        mView_confirm_password.setError(null);

        String password = normalizeText(mView_password.getText().toString());
        String confirmPassword = normalizeText(mView_confirm_password.getText().toString());
        mFormMessageView.setVisibility(View.GONE);
        if (isEmptyStr(password)) {
            errMsg = mContext.getString(R.string.vstr_please_enter_password);
            mView_password.setError(errMsg);
        } else if (!isEmptyStr(password) && password.length() < 8) {
            errMsg = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            mView_password.setError(errMsg);
        }
        if (isEmptyStr(confirmPassword)) {
            String pwdMsg = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mView_confirm_password.setError(pwdMsg);
            if (errMsg == null) {
                errMsg = pwdMsg;
            }
        } else if (password != null && !isEmptyStr(confirmPassword) && !password.equals(confirmPassword)) {
            String confirmPwdMsg = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            mView_confirm_password.setError(confirmPwdMsg);
            if (errMsg == null) {
                errMsg = confirmPwdMsg;
            }
        }

        if (errMsg != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(errMsg);
            return false;
        }
        return true;
    }

    private void triggerUpdatePassword() {
        if (!isValidUpdatePasswordFormFields()) return;

        setFormUpdatePasswordFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        updatePassword();
    }

    /**
     * Sends everything gathered so far: email, dial code, phone, code, verification id and new
     * password. It uses the same 4-second offline and error retry as the other steps.
     */
    private void updatePassword() {
        if (getActivity() == null) return;

        String username = normalizeText(mView_username.getText().toString());
        String phone = normalizeText(mView_phone.getText().toString());
        String dailCode = getSelectedCountryCode();
        String otpText = normalizeText(mView_otp_text.getText().toString());
        String password = normalizeText(mView_password.getText().toString());

        if (VtnUtils.isEmptyStr(phone)) {
            dailCode = "";
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    updatePassword();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        new VtnApiUpdatePassword(getActivity()) {
            protected void onResult(JSONObject _data) {
                if (mContext == null) return;
                handleOnUpdatePassword(_data);
            }

            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        updatePassword();
                    }
                }, 4000);
            }
        }
                .setEmail(username)
                .setDialCode(dailCode)
                .setPhone(phone)
                .setVerificationCode(otpText)
                .setVerificationId(mVerificationId)
                .setPassword(password)
                .fetch(mVtnForgotFormWidget.getUpdatePasswordURL());
    }

    /**
     * Success shows the server's message in the success style and hides all three step holders,
     * leaving only that message and the buttons outside them. An error re-enables the password
     * inputs for another try.
     */
    private void handleOnUpdatePassword(JSONObject _resultData) {
        if (mContext == null) return;
        if (_resultData == null) return;
        JSONObject response = _resultData.optJSONObject("response");
        if (response == null) {
            mFormLoaderView.setVisibility(View.GONE);
            setFormUpdatePasswordFieldsEnabledState(true);
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);

        mFormLoaderView.setVisibility(View.GONE);
        if (vtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView
                    .setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(vtnPageData.getMessage());
            setFormUpdatePasswordFieldsEnabledState(true);
        } else if (vtnPageData.isSuccessResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView
                    .setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mFormMessageView.setText(vtnPageData.getMessage());

            mAccountFormHldView.setVisibility(View.GONE);
            mOTPFormHldView.setVisibility(View.GONE);
            mPasswordFormHldView.setVisibility(View.GONE);
        }
    }
}
