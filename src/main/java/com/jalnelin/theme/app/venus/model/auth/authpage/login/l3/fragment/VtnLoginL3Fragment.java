/*
 * Shows a username-and-password login form built from the first "HybridForm" widget the host
 * activity supplies, submits it through ApiUserLogin, and on success loads the user's session and
 * closes the screen. onAttach picks up the host's optional callbacks, onCreateView inflates the
 * layout, and setupVtnLayout binds views into a view holder, builds the form-account and
 * view-manager helpers, then applies the theme and touch listeners. A valid login tap goes to the
 * helper's triggerUserLogin, whose executeUserLogin hook calls onVtnExecuteUserLogin; the API
 * response goes to the helper's handleOnUserLoginResponse, and page data the helper passes to
 * processOnUserLoginResponse reaches onVtnProcessOnUserLoginResponse and then processUserData. A
 * single Handler carries every delayed retry and transition, and mContext being null is the shared
 * test for "detached" in those delayed steps.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserLogin;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLoginL3Fragment extends Fragment {

    /**
     * Resolved at runtime, so a subclass reports its own simple name rather than this class's.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; delayed runnables and API callbacks check it for
     * null so they stop once the fragment is detached.
     */
    private Context mContext;
    /**
     * Bound to the looper of the thread that constructs the fragment; every postDelayed in this
     * class is preceded by removeCallbacksAndMessages(null), so at most one scheduled step is
     * pending at a time.
     */
    protected final Handler mHandler = new Handler();

    /**
     * The four callbacks come from the host context and stay null when the host does not implement
     * them; the widget and page-data providers are required before the layout is built, while the
     * others are checked at each use.
     */
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private View mRootView = null;
    /**
     * Created only when a HybridForm widget is found, so theme and listener setup treat a null
     * holder as "nothing to bind".
     */
    private VtnLoginL3FragmentVH mVH;

    private VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    /**
     * Supplies the field labels, link URLs, social actions and the login endpoint used by the rest
     * of the class; it stays null when no widget of that type exists.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    private VtnLoginL3FormAccount mVtnLoginL3FormAccount;
    private VtnLoginL3ViewManager mVtnLoginL3ViewManager;

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
        // Each interface is tested separately, so one host may fill any combination of the four
        // callbacks.
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback)context;
        }
        if( context instanceof VtnWidgetProvider ) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }
        if( context instanceof VtnPageDataProvider ) {
            mVtnPageDataProvider = (VtnPageDataProvider)context;
        }
        if( context instanceof VtnNavUrlHandler ) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, pending retries and API results that test mContext return without acting.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued retries and page transitions so none of them runs against a view hierarchy
        // that is gone, even though mContext stays set until onDetach.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the host's widget array in order and keeps the first entry whose type is "HybridForm";
     * for example [a string, {type Banner}, {type HybridForm}, {type HybridForm}] skips index 0 as
     * non-object, skips index 1, and picks index 2. A null array or no match leaves
     * mVtnHybridFormWidget unchanged.
     */
    private void getFormWidget() {

        JSONArray arrWidgetData = mVtnWidgetProvider.getWidgets();
        if(arrWidgetData==null) { return; }

        VtnWidget mVtnWidget;
        JSONObject mWidgetData;

        for(int index=0;index<arrWidgetData.length();index++) {
            mWidgetData = arrWidgetData.optJSONObject(index);
            if( mWidgetData==null) { continue;  }
            mVtnWidget = new VtnWidget(mWidgetData);
            if( "HybridForm".equals(mVtnWidget.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(mWidgetData);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_login_l3_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns early and leaves the inflated view unbound; only a missing form widget
     * hides the root view.
     */
    private void setupVtnLayout() {

        if( mRootView == null ) { return; }
        if( mContext == null ) { return; }
        if( mVtnWidgetProvider == null ) { return; }

        // Clears any step scheduled by an earlier pass before the remaining page-data checks.
        mHandler.removeCallbacksAndMessages(null);

        if( mVtnPageDataProvider == null) { return; }
        if( mVtnPageDataProvider.getPageData() == null) { return; }

        getFormWidget();
        // Without a form widget there are no fields, URLs or endpoint to use, so the whole page is
        // hidden.
        if(mVtnHybridFormWidget==null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnLoginL3FragmentVH();
        mVtnLibraryBridgeCMPSibbo = new VtnLibraryBridgeCMPSibbo(mContext);

        mRootView.setVisibility(View.VISIBLE);

        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);

        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);

        // The form controls are looked up under form_content_account rather than the root, so
        // their IDs must sit inside that subtree; findViewById returns null otherwise and the
        // later setters would fail.
        mVH.mFormAccountVH.root = mRootView.findViewById(R.id.form_content_account);
        mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);
        mVH.mFormAccountVH.label_form_title = mVH.mFormAccountVH.root.findViewById(R.id.label_form_title);
        mVH.mFormAccountVH.input_username = mVH.mFormAccountVH.root.findViewById(R.id.input_username);
        mVH.mFormAccountVH.label_username = mVH.mFormAccountVH.root.findViewById(R.id.label_username);
        mVH.mFormAccountVH.help_text_username = mVH.mFormAccountVH.root.findViewById(R.id.help_text_username);
        mVH.mFormAccountVH.input_password = mVH.mFormAccountVH.root.findViewById(R.id.input_password);
        mVH.mFormAccountVH.label_password = mVH.mFormAccountVH.root.findViewById(R.id.label_password);
        mVH.mFormAccountVH.help_text_password = mVH.mFormAccountVH.root.findViewById(R.id.help_text_password);
        mVH.mFormAccountVH.btn_login = mVH.mFormAccountVH.root.findViewById(R.id.btn_login);
        mVH.mFormAccountVH.hld_btn_forgot_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_forgot_password);
        mVH.mFormAccountVH.label_forgot_password = mVH.mFormAccountVH.root.findViewById(R.id.label_forgot_password);

        mVH.mFormAccountVH.label_form_social_login = mVH.mFormAccountVH.root.findViewById(R.id.label_form_social_login);
        mVH.mFormAccountVH.hld_btn_facebook = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_facebook);
        mVH.mFormAccountVH.label_facebook = mVH.mFormAccountVH.root.findViewById(R.id.label_facebook);
        mVH.mFormAccountVH.hld_btn_gmail = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_gmail);
        mVH.mFormAccountVH.label_gmail = mVH.mFormAccountVH.root.findViewById(R.id.label_gmail);
        mVH.mFormAccountVH.hld_btn_create_account = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_create_account);
        mVH.mFormAccountVH.label_create_account = mVH.mFormAccountVH.root.findViewById(R.id.label_create_account);
        mVH.mFormAccountVH.btn_close = mVH.mFormAccountVH.root.findViewById(R.id.btn_close);
        mVH.mFormAccountVH.hld_btn_close = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_close);

        mVH.mFormAccountVH.hld_btn_skip_login = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_skip_login);
        mVH.mFormAccountVH.btn_skip_login = mVH.mFormAccountVH.root.findViewById(R.id.btn_skip_login);

        // Separate frame, looked up from the page root, that is shown while the logged-in user is
        // being set up.
        mVH.mLoginUserVH.root = mRootView.findViewById(R.id.frame_registering_user);
        mVH.mLoginUserVH.user_register_message_label = mVH.mLoginUserVH.root.findViewById(R.id.user_register_message_label);

        // Anonymous subclass that routes the helper's two hooks back into this fragment, so the
        // network call and the success handling stay here while the helper owns validation and
        // response parsing.
        mVtnLoginL3FormAccount = new VtnLoginL3FormAccount(mContext, mVH, mVtnLibraryBridgeCMPSibbo, mVtnHybridFormWidget) {
            @Override
            public void executeUserLogin() {
                onVtnExecuteUserLogin();
            }

            @Override
            protected void processOnUserLoginResponse(VtnPageData mPageData) {
                onVtnProcessOnUserLoginResponse(mPageData);
            }
        };

        mVtnLoginL3ViewManager = new VtnLoginL3ViewManager(mContext, mVH, mVtnHybridFormWidget, mVtnLibraryBridgeCMPSibbo);

        // Fields are set up before labels are applied, and both run before theming and listeners
        // so those work on configured views.
        mVtnLoginL3ViewManager.setupFields();
        mVtnLoginL3ViewManager.updateLabels();
        
        updatePageTheme();
        setupVtnListeners();
    }

    /**
     * Only the light theme changes colours: titles, hints, social and create-account labels take
     * the high-emphasis inverted colour, while field labels, help texts and the forgot-password
     * label take the medium one; otherwise the layout's own colours stay.
     */
    private void updatePageTheme() {
        if (mContext == null) { return; }
        if (mVH == null) { return; }

        boolean mLightTheme = VtnUtils.isLightThemeEnable(mContext);
        if( mLightTheme ) {
            mVH.mFormAccountVH.label_form_title.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

            mVH.mFormAccountVH.input_username.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormAccountVH.label_username.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.help_text_username.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

            mVH.mFormAccountVH.input_password.setHintTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormAccountVH.label_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));
            mVH.mFormAccountVH.help_text_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

            mVH.mFormAccountVH.label_forgot_password.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_medium));

            mVH.mFormAccountVH.label_form_social_login.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
            mVH.mFormAccountVH.label_gmail.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));

            mVH.mFormAccountVH.label_create_account.setTextColor(mContext.getResources().getColor(R.color.vtss_on_inverted_surface_emphasis_high));
        }
    }

    /**
     * Every button gets the same pair, a placeholder click listener from
     * VtnUtils.getDummyOnClickListener and a touch listener from VtnUtils.getTouchUpListener that
     * wraps the real action; each wrapped action returns false.
     */
    private void setupVtnListeners() {

        if( mRootView == null ) { return; }
        if( mContext == null ) { return; }
        if( mVH == null ) { return; }
        if( mVtnLoginL3ViewManager == null ) { return; }

        mVH.mFormAccountVH.btn_login.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_login.setOnTouchListener(VtnUtils.getTouchUpListener(
            (view, event) -> {
                // Validation gates the request; an invalid form starts nothing here.
                if( mVtnLoginL3FormAccount.isValidFormFields()) {
                    mVtnLoginL3FormAccount.triggerUserLogin();
                }
                return false;
            }
        ));

        mVH.mFormAccountVH.hld_btn_forgot_password.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_forgot_password.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Both the URL and its parameters come from the HybridForm forgot-password
                    // link field, and nothing happens when the host is not a VtnNavUrlHandler.
                    if( mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.field_link_forgotPassword().getUrl(), mVtnHybridFormWidget.field_link_forgotPassword().getUrl().getUrlParams());
                    }
                    return false;
                }
        }));

        mVH.mFormAccountVH.hld_btn_facebook.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_facebook.setOnTouchListener(VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The host decides how the facebookLogin callback proceeds; this only passes
                    // on the data URL from the widget's facebook action field.
                    if(mVtnAuthPageCallback !=null) {
                        mVtnAuthPageCallback.facebookLogin(mVtnHybridFormWidget.field_action_facebook().getUrl().getDataURL());
                    }
                    return false;
                } }
        ));

        mVH.mFormAccountVH.hld_btn_gmail.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_gmail.setOnTouchListener(VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Same pattern as the facebook button, passing the gmail action field's data
                    // URL to googleLogin.
                    if(mVtnAuthPageCallback !=null) {
                        mVtnAuthPageCallback.googleLogin(mVtnHybridFormWidget.field_action_gmail().getUrl().getDataURL());
                    }
                    return false;
                }
        }));

        mVH.mFormAccountVH.hld_btn_create_account.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_create_account.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Uses the create-account link field the same way the forgot-password
                        // button uses its link.
                        if( mVtnNavUrlHandler != null) {
                            mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.field_link_createAccount().getUrl(), mVtnHybridFormWidget.field_link_createAccount().getUrl().getUrlParams());
                        }
                        return false;
                    }
                }));

        mVH.mFormAccountVH.hld_btn_close.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_close.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Close and skip both just finish the host activity without any login
                        // result.
                        if( getActivity() != null) {
                            getActivity().finish();
                        }
                        return false;
                    }
                }));

        mVH.mFormAccountVH.hld_btn_skip_login.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.hld_btn_skip_login.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if( getActivity() != null) {
                            getActivity().finish();
                        }
                        return false;
                    }
                }));
    }

    /**
     * Reads and normalises both inputs on every call, so a retry sends whatever the fields hold at
     * that moment.
     */
    private void onVtnExecuteUserLogin() {

        if(getActivity()==null) {
            return;
        }

        if( mVH == null) { return; }
        if(mVtnHybridFormWidget==null) { return; }
        String input_email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_username.getText().toString());
        String input_password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        // While offline the call reschedules itself every 4000 ms instead of sending; offline at 0
        // s means checks at 4 s, 8 s and so on until the network returns or mContext becomes null.
        if( !VtnUtils.isNetworkAvailable(mContext)) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    onVtnExecuteUserLogin();
                }
            }, 4000);

            return;
        }

        // The request carries the email and password, uses the URL parameters of the primary
        // action button's data URL, and is sent to that same data URL.
        new ApiUserLogin(getActivity() ) {

            @Override
            protected void onResult(JSONObject response) {

                // A response arriving after detach, or before the helper exists, is dropped.
                if( mContext == null ) { return; }
                if( VtnLoginL3Fragment.this.mVtnLoginL3FormAccount == null ){ return; }

                VtnLoginL3Fragment.this.mVtnLoginL3FormAccount.handleOnUserLoginResponse(response);
            }

            @Override
            protected void onError() {
                // A failed request enters the same 4-second retry loop as the offline case,
                // re-reading the fields on each attempt.
                VtnLoginL3Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnLoginL3Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext==null) { return; }
                        onVtnExecuteUserLogin();
                    }
                }, 4000);
            }
        }.setEmail(input_email)
                .setPassword(input_password)
                .setUrlParams(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getUrlParams())
                .fetch(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getDataURL());
    }

    /**
     * Only a success response moves on; it shows the creating-user frame and, 3000 ms later, hands
     * the same page data to processUserData, while any other response is ignored here.
     */
    private void onVtnProcessOnUserLoginResponse( VtnPageData mPageData ) {

        if (mPageData == null) {
            return;
        }

        if ( mPageData.isSuccessResponse()) {
            mVtnLoginL3ViewManager.togglePageFrame(VtnLoginL3ViewManager.PAGE_FRAME.LOADER_CREATING_USER);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         processUserData(mPageData);
                                     }
                                 }, 3000);
        }
    }

    /**
     * Uses the "user" object from the page data, or an empty object when it is absent, so
     * VtnUserData is always built.
     */
    private void processUserData(VtnPageData mPageData) {

        if( mPageData == null) { return; }
        if( mContext == null ) { return; }

        JSONObject userJSONObject = mPageData.getJSONObjectDataItem("user");
        if( userJSONObject == null ) {
            userJSONObject = new JSONObject();
        }

        VtnUserData mUserData = new VtnUserData(userJSONObject);

        VtnUserProfile mUserProfile = new VtnUserProfile(getActivity());
        // logout is called first, then the profile is filled from this response in three steps:
        // user id, login tokens and auto-popup data.
        mUserProfile.logout();
        mUserProfile.parseLoginResponse(mUserData.getUserId());
        mUserProfile.parseLoginTokenResponse(mPageData);
        mUserProfile.parseAutoPopUpResponse(mPageData);

        // When the profile is not authenticated nothing further happens here and the creating-user
        // frame stays on screen.
        if( mUserProfile.isAuth()) {

            // Two exits: with the auth callout enabled, the home action route is opened when one
            // exists and the activity finishes 2000 ms later; otherwise the beacons fire and the
            // activity finishes at once.
            if(VtnServerConfig.canProceedWithAuthCalloutPageYN(mContext)) {
                if (VtnServerConfig.getHomeActionURL(mContext) != null) {
                    VtnNodeUrl mVtnNodeUrl = VtnServerConfig.getHomeActionURL(mContext);
                    if (mVtnNodeUrl.hasRoute()) {
                        // The router is built from the route data and told which nav URL and
                        // parameters it came from before it produces the intent to start.
                        VtnRouter mVtnRouter = new VtnRouter(mVtnNodeUrl.getRoute().getRouteData());
                        mVtnRouter.setRouteSourceUrl(mVtnNodeUrl.getNavURL());
                        mVtnRouter.setRouteSourceUrlParams(mVtnNodeUrl.getUrlParams());

                        Intent mIntent = mVtnRouter.getIntentToLoad(mContext);
                        try {
                            startActivity(mIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
                // The delayed finish runs whether or not a home route was launched.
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
     * Reads the static VtnRouter.mLKBeaconJSONArray, turns each non-empty entry into a ping URL by
     * filling placeholders, and hands the resulting set to VtnUtils.ping; an absent or empty array
     * sends nothing.
     */
    private void checkAndHandleLKBeaconCall() {

        if( mContext == null ) { return; }
        if( VtnRouter.mLKBeaconJSONArray == null) { return; }

        VtnLog.trace("VTN_BEACON_CALL: checkAndHandleBeaconCall");

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        JSONArray arrBeaconLinks = VtnRouter.mLKBeaconJSONArray;
        if( arrBeaconLinks !=null && arrBeaconLinks.length()>0) {

            HashSet<String> hsPingURL = new HashSet<>();
            for (int index = 0; index < arrBeaconLinks.length(); index++) {
                // optString yields a string for each index, and empty results are skipped before
                // any work is done.
                String pingURL = arrBeaconLinks.optString(index);

                if (VtnUtils.isEmptyStr(pingURL)) {
                    continue;
                }

                VtnLog.trace("VTN_BEACON_CALL: pingURL: " + pingURL);
                // Session id and timestamp are URL-encoded before substitution, while the user id
                // is inserted as String.valueOf; the timestamp is taken per entry, so entries may
                // differ by milliseconds.
                String mime = VtnUtils.getSessionID(mContext);
                String timestamp = String.valueOf(System.currentTimeMillis());
                try {
                    mime = URLEncoder.encode(mime, "utf-8");
                    timestamp = URLEncoder.encode(timestamp, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // "utf-8" is a charset every Java runtime must support, so this branch only
                    // satisfies the checked exception.
                    throw new RuntimeException(e);
                }

                // Each placeholder is replaced in both its raw and percent-encoded form; for
                // example "p?u=[USER_ID]&t=%5BTIME_STAMP%5D" with user id 42 and timestamp 123
                // becomes "p?u=42&t=123".
                pingURL = pingURL.replace("[USER_ID]", String.valueOf(mVtnUserProfile.getUserId()))
                        .replace("%5BUSER_ID%5D", String.valueOf(mVtnUserProfile.getUserId()))
                        .replace("[SESSION_ID]", mime)
                        .replace("%5BSESSION_ID%5D", mime)
                        .replace("[TIME_STAMP]", timestamp)
                        .replace("%5BTIME_STAMP%5D", timestamp);

                VtnLog.trace("VTN_BEACON_CALL: formated-pingURL: " + pingURL);
                // Entries that resolve to the same URL are collapsed by the set, so each distinct
                // URL is handed to VtnUtils.ping once.
                hsPingURL.add(pingURL);
            }
            VtnUtils.ping(hsPingURL);
        }
    }
}
