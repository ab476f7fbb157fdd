/*
 * Shows a login form built from a "HybridForm" widget supplied by the host activity, and runs the
 * email/password login against that widget's primary action URL. onAttach picks up whichever
 * callback interfaces the activity implements. onCreateView inflates the layout and calls
 * setupVtnLayout, which finds the widget, binds every form view into mVH, builds the form helper
 * and view manager, then wires the touch listeners. A login result comes back through
 * VtnLoginL2FormAccount into onVtnProcessOnUserLoginResponse, which stores the user and token in
 * VtnUserProfile and finishes the activity once authenticated. mHandler holds at most one pending
 * 4-second login retry, and mContext becoming null tells pending work to stop.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserLogin;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLoginL2Fragment extends Fragment {

    protected String TAG = this.getClass().getSimpleName();
    /**
     * Shared by every retry post; each call to removeCallbacksAndMessages(null) drops all pending
     * retries at once.
     */
    protected final Handler mHandler = new Handler();

    private Context mContext;

    private View mRootView;

    private VtnLoginL2FragmentVH mVH;
    private VtnHybridFormWidget mVtnHybridFormWidget;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnLoginL2ViewManager mVtnLoginL2ViewManager;
    private VtnLoginL2FormAccount mVtnLoginL2FormAccount;

    /**
     * Each callback is cast from the context only if the activity implements it; otherwise it
     * stays null. setupVtnLayout bails out when the widget or page-data provider is missing, while
     * listeners null-check the nav and auth callbacks at click time.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);

        if(mContext instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) mContext;
        }

        if(mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) mContext;
        }

        if(mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) mContext;
        }

        if(mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null mContext is the signal that the delayed retry runnables and the ApiUserLogin
        // result handler check before doing anything.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any queued login retry, so none fires against views that no longer exist.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes the first JSON object in the provider's widget array whose type is "HybridForm" and
     * skips non-object entries. For
     * [{"type":"Banner"},{"type":"HybridForm"},{"type":"HybridForm"}] index 1 is used. If none
     * matches, mVtnHybridFormWidget keeps whatever value it already had.
     */
    private void getFormWidget() {
        JSONArray vtnWidgets = mVtnWidgetProvider.getWidgets();
        if(vtnWidgets == null) return;

        VtnWidget widget;
        JSONObject jsonWidget;
        for(int idx=0; idx<vtnWidgets.length(); idx++) {
            jsonWidget = vtnWidgets.optJSONObject(idx);
            if(jsonWidget == null) continue;
            widget = new VtnWidget(jsonWidget);
            if("HybridForm".equals(widget.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(jsonWidget);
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
        mRootView = inflater.inflate(R.layout.vtn_auth_login_l2_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Early returns before getFormWidget leave the inflated root visible but unbound and without
     * listeners. Only a missing form widget hides the root with GONE.
     */
    private void setupVtnLayout() {
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVtnWidgetProvider == null) return;

        // Clears any pending retry before the holder and helpers are rebuilt, so an old retry
        // cannot read replaced objects.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) return;
        if(mVtnPageDataProvider.getPageData() == null) return;

        getFormWidget();
        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnLoginL2FragmentVH();
        mRootView.setVisibility(View.VISIBLE);


        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);


        // Every form view is looked up inside the form_content_account subtree rather than the
        // whole root.
        mVH.mFormAccountVH.root = mRootView.findViewById(R.id.form_content_account);

        mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);
        mVH.mFormAccountVH.hld_form_image = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_image);
        mVH.mFormAccountVH.form_image = mVH.mFormAccountVH.root.findViewById(R.id.form_image);
        mVH.mFormAccountVH.hld_form_title = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_title);
        mVH.mFormAccountVH.label_form_title = mVH.mFormAccountVH.root.findViewById(R.id.label_form_title);

        mVH.mFormAccountVH.hld_input_username = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_username);
        mVH.mFormAccountVH.input_username = mVH.mFormAccountVH.root.findViewById(R.id.input_username);
        mVH.mFormAccountVH.hld_input_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormAccountVH.input_password = mVH.mFormAccountVH.root.findViewById(R.id.input_password);
        mVH.mFormAccountVH.hld_btn_login = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_login);
        mVH.mFormAccountVH.btn_login = mVH.mFormAccountVH.root.findViewById(R.id.btn_login);
        mVH.mFormAccountVH.hld_btn_forgot_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_forgot_password);
        mVH.mFormAccountVH.label_forgot_password = mVH.mFormAccountVH.root.findViewById(R.id.label_forgot_password);
        mVH.mFormAccountVH.hld_btn_social_login = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_social_login);
        mVH.mFormAccountVH.btn_social_login = mVH.mFormAccountVH.root.findViewById(R.id.btn_social_login);

        mVH.mFormAccountVH.hld_form_social_login = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_social_login);
        mVH.mFormAccountVH.label_form_social_login = mVH.mFormAccountVH.root.findViewById(R.id.label_form_social_login);
        mVH.mFormAccountVH.hld_btn_facebook = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_facebook);
        mVH.mFormAccountVH.btn_facebook = mVH.mFormAccountVH.root.findViewById(R.id.btn_facebook);
        mVH.mFormAccountVH.label_facebook = mVH.mFormAccountVH.root.findViewById(R.id.label_facebook);
        mVH.mFormAccountVH.hld_form_or = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_or);
        mVH.mFormAccountVH.label_form_or = mVH.mFormAccountVH.root.findViewById(R.id.label_form_or);
        mVH.mFormAccountVH.hld_btn_gmail = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_gmail);
        mVH.mFormAccountVH.btn_gmail = mVH.mFormAccountVH.root.findViewById(R.id.btn_gmail);
        mVH.mFormAccountVH.label_gmail = mVH.mFormAccountVH.root.findViewById(R.id.label_gmail);


        mVH.mFormAccountVH.hld_btn_create_account = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_create_account);
        mVH.mFormAccountVH.label_create_account = mVH.mFormAccountVH.root.findViewById(R.id.label_create_account);

        // The anonymous subclass routes the form helper's executeUserLogin and
        // processOnUserLoginResponse hooks back into this fragment's onVtnExecuteUserLogin and
        // onVtnProcessOnUserLoginResponse.
        mVtnLoginL2FormAccount = new VtnLoginL2FormAccount(mContext,  mVH) {
            @Override
            public void executeUserLogin() {
                onVtnExecuteUserLogin();
            }

            @Override
            protected void processOnUserLoginResponse(VtnPageData vtnPageData) {
                onVtnProcessOnUserLoginResponse(vtnPageData);
            }
        };

        mVtnLoginL2ViewManager = new VtnLoginL2ViewManager(
            mContext,
            mVH, mVtnHybridFormWidget
        );

        // Visibility and texts are applied before listeners are attached. Both calls read from
        // mVH, so they need all views above to be bound first.
        mVtnLoginL2ViewManager.setupFields();
        mVtnLoginL2ViewManager.updateLabels();
        setupVtnListeners();
    }

    /**
     * Each tappable view gets a dummy click listener plus a touch listener wrapped by
     * VtnUtils.getTouchUpListener. Every inner handler returns false, so the touch event is not
     * consumed there.
     */
    private void setupVtnListeners() {
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVH == null) return;
        if(mVtnLoginL2ViewManager == null) return;

        mVH.mFormAccountVH.btn_login.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_login.setOnTouchListener(
            VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    // A login is only triggered when the form helper reports the fields valid.
                    // Otherwise the tap does nothing here.
                    if(mVtnLoginL2FormAccount.isValidFormFields()) {
                        mVtnLoginL2FormAccount.triggerUserLogin();
                    }
                    return false;
                }
            )
        );

        mVH.mFormAccountVH.hld_btn_forgot_password.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_forgot_password.setOnTouchListener(
            VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    // Navigation links pass the widget field's URL together with that URL's
                    // parameters. The tap is silently ignored if the activity is not a
                    // VtnNavUrlHandler.
                    if(mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(
                            mVtnHybridFormWidget.field_link_forgotPassword().getUrl(),
                            mVtnHybridFormWidget.field_link_forgotPassword().getUrl().getUrlParams()
                        );
                    }
                    return false;
                }
            )
        );

        mVH.mFormAccountVH.btn_social_login.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_social_login.setOnTouchListener(
            VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    if(mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(
                            mVtnHybridFormWidget.field_link_socialLogin().getUrl(),
                            mVtnHybridFormWidget.field_link_socialLogin().getUrl().getUrlParams()
                        );
                    }
                    return false;
                }
            )
        );


        mVH.mFormAccountVH.hld_btn_facebook.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_facebook.setOnTouchListener(
            VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hands the data URL of the widget's facebook action field to the activity's
                    // auth callback, which handles the rest of that login.
                    if(mVtnAuthPageCallback != null) {
                        mVtnAuthPageCallback.facebookLogin(
                            mVtnHybridFormWidget.field_action_facebook().getUrl().getDataURL()
                        );
                    }
                    return false;
                }
            }
        ));

        mVH.mFormAccountVH.hld_btn_gmail.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_gmail.setOnTouchListener(
            VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same pattern as the facebook button, using the gmail action field's data URL
                    // and googleLogin.
                    if(mVtnAuthPageCallback != null) {
                        mVtnAuthPageCallback.googleLogin(
                            mVtnHybridFormWidget.field_action_gmail().getUrl().getDataURL()
                        );
                    }
                    return false;
                }
            }
        ));

        mVH.mFormAccountVH.hld_btn_create_account.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_create_account.setOnTouchListener(
            VtnUtils.getTouchUpListener(
                (View v, MotionEvent event) -> {
                    if(mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(
                            mVtnHybridFormWidget.field_link_createAccount().getUrl(),
                            mVtnHybridFormWidget.field_link_createAccount().getUrl().getUrlParams()
                        );
                    }
                    return false;
                }
            )
        );
    }


    /**
     * Username and password are re-read and normalized on every call, so a retry sends whatever is
     * in the fields at that moment. Requires an activity, a bound holder and a form widget, and
     * returns quietly without any of them.
     */
    private void onVtnExecuteUserLogin() {
        if(getActivity() == null) return;
        if(mVH == null) return;
        if(mVtnHybridFormWidget == null) return;

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_username.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        // When offline, the method reschedules itself after 4000 ms, replacing any earlier pending
        // retry, and keeps doing so until the network is available or the fragment detaches.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    onVtnExecuteUserLogin();
                }
            }, 4000L);
            return;
        }

        new ApiUserLogin(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonResult) {
                // A response arriving after detach, or before the form helper exists, is dropped.
                if(mContext == null) return;
                if(mVtnLoginL2FormAccount == null) return;
                mVtnLoginL2FormAccount.handleOnUserLoginResponse(jsonResult);
            }

            @Override
            protected void onError() {
                // On a request error the whole login is retried after 4000 ms, the same way as
                // when offline. The only stop conditions are success, detach or view destruction.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        onVtnExecuteUserLogin();
                    }
                }, 4000L);
            }

        }.setEmail(email).setPassword(password).fetch(
                mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getDataURL()
        );
    }

    /**
     * Non-success responses are ignored here. A success without a "user" object still proceeds,
     * with an empty JSON object, so the token in vtnPageData is still parsed.
     */
    private void onVtnProcessOnUserLoginResponse(VtnPageData vtnPageData) {
        if(vtnPageData == null) return;

        if(vtnPageData.isSuccessResponse()) {
            JSONObject jsonUser = vtnPageData.getJSONObjectDataItem("user");
            if(jsonUser == null) {
                jsonUser = new JSONObject();
            }
            processUserData(jsonUser, vtnPageData);
        }
    }

    /**
     * Any existing profile state is cleared with logout before the new user id and the token from
     * vtnPageData are parsed in. The activity finishes only if the profile then reports isAuth.
     * Otherwise the login page stays open.
     */
    private void processUserData(JSONObject jsonUser, VtnPageData vtnPageData) {
        VtnUserData vtnUserData = new VtnUserData(jsonUser);

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(getActivity());
        mVtnUserProfile.logout();
        mVtnUserProfile.parseLoginResponse(vtnUserData.getUserId());
        mVtnUserProfile.parseLoginTokenResponse(vtnPageData);

        if(mVtnUserProfile.isAuth()) {
            getActivity().finish();
        }
    }
}
