/*
 * Shows a server-driven sign-in screen whose content comes from a page fetched for the route in
 * the launching intent. After the remote config loads, the page request runs, and both are retried
 * every four seconds while offline or after an error. When the page arrives, its widget array is
 * stored and the auth layout is inflated: one frame is picked from the intent's "LOAD_PAGE" extra,
 * and a layout variant is taken from the last form widget. Widget navigation goes through a
 * routing request that opens a new activity. Google sign-in results are posted to a social login
 * endpoint whose response fills the user profile. One shared Handler holds the pending retries,
 * and the activity finishes once the profile reports an authenticated user.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.social.VtnApiSocialLogin;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.auth.authpage.skipLoginUtils.VtnSkipLoginUtils;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAuthActivityImpl extends VtnBaseAppCompatActivity
    implements VtnAuthPageCallback, VtnWidgetProvider, VtnPageDataProvider, VtnNavUrlHandler {

  /**
   * Uses the runtime class name, so subclasses log under their own name.
   */
  protected String TAG = getClass().getSimpleName();
  /**
   * The retries that this class posts itself clear this handler's whole queue before posting, so a
   * new retry cancels any other pending one.
   */
  protected final Handler mHandler = new Handler();
  /**
   * Set to this in onCreate and nulled in onDestroy; the async callbacks test mContext for null to
   * find out whether the activity has already been destroyed.
   */
  protected Context mContext;
  protected Activity mActivity;
  protected AppCompatActivity mAppCompatActivity;
  /**
   * Stays null until loadAuthPageWidget finds a "response" object, and while it is null,
   * loadFrameLayout returns without picking a layout variant.
   */
  private JSONArray mWidgets;
  private VtnPageData mVtnPageData;
  /**
   * Created only in setupVtnView, and showAuthPageFrame and the loader methods dereference it, so
   * they must run only after the page data has arrived.
   */
  private VtnAuthActivityVH mVH;

  private GoogleSignInClient mGoogleSignInClient;
  /**
   * Set by googleLogin; socialLogin sends nothing while it is null.
   */
  private String mSocialLoginUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    mActivity = this;
    mAppCompatActivity = this;
    // The preloader layout stays on screen until setupVtnView replaces it with the auth layout.
    setupVtnPreLoader();
    GoogleSignInOptions.Builder gsObjectBuilder =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
    // Requesting the email is what makes account.getEmail() available for the login payload.
    gsObjectBuilder.requestEmail();

    // An ID token is requested only when the config supplies a non-empty value; otherwise
    // getIdToken() yields null, which normalizeStr turns into "".
    String gmailReqToken = VtnBaseApiConfig.getGmailReqToken(this);
    if (gmailReqToken != null && !"".equals(gmailReqToken)) {
      gsObjectBuilder.requestIdToken(gmailReqToken);
    }

    GoogleSignInOptions gso = gsObjectBuilder.build();
    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    // Signing out at start clears any cached Google account, so a later sign-in does not silently
    // reuse a previous one.
    mGoogleSignInClient.signOut();

    fetchAuthPageData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    VtnUserProfile userProfile = new VtnUserProfile(BaseAuthActivityImpl.this);
    // Covers a return from a routed screen after login. The skip flag is reset before finishing,
    // so a skip applies only once.
    if (userProfile.isAuth() || VtnSkipLoginUtils.canSkipRegister()) {
      VtnSkipLoginUtils.setCanSkipRegister(false);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Nulling these fields is the signal that pending callbacks check, and clearing the handler
    // drops queued retries.
    mContext = null;
    mActivity = null;
    mAppCompatActivity = null;
    mHandler.removeCallbacksAndMessages(null);
  }

  private void setupVtnPreLoader() {
    setContentView(R.layout.vtn_activity_pre_loader_page);
  }

  protected void fetchAuthPageData() {
    // While offline, the whole fetch is retried after 4000 ms, and the retry stops if the activity
    // has been destroyed in the meantime.
    if (!VtnUtils.isNetworkAvailable(mContext)) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              if (mContext == null) {
                return;
              }
              fetchAuthPageData();
            }
          },
          4000);
      return;
    }
    // The route is resolved only after the config arrives, so the page request always sees the
    // loaded config.
    VtnBaseApiConfig.getConfig(
        mContext,
        new VtnBaseApiConfig.OnBaseApiConfig() {
          @Override
          public void onConfig(VtnBaseApiConfig vtnBaseApiConfig) {
            if (mContext == null) {
              return;
            }

            VtnBaseRouter router =
                new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
            VtnLog.trace(TAG, "ROUTE PAGE: " + router.getApiUrl());

            // If the router yields no API URL, nothing is fetched and the preloader stays visible.
            String url = router.getApiUrl();
            if (url != null) {
              // On success, setupVtnView runs even when loadAuthPageWidget returned early. In that
              // case the widgets stay null and the frames are shown without a layout variant.
              new GetPageData(mContext) {
                @Override
                protected void onResult(JSONObject mResults) {
                  if (mContext == null) {
                    return;
                  }

                  loadAuthPageWidget(mResults);
                  setupVtnView();
                }

                @Override
                protected void onError() {
                  // An error restarts the whole chain, config lookup included, after 4000 ms.
                  BaseAuthActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                  BaseAuthActivityImpl.this.mHandler.postDelayed(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (BaseAuthActivityImpl.this.mContext == null) {
                            return;
                          }

                          fetchAuthPageData();
                        }
                      },
                      4000);
                }
              }.setURL(
                      VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity))
                  .addExtraParams(getPageExtraParams())
                  .fetch(url);
            }
          }
        });
  }

  /**
   * Never returns null: when the intent carries no extra params, an empty map is returned.
   */
  protected HashMap<String, String> getPageExtraParams() {
    HashMap<String, String> params =
        VtnRouter.getRoutePageExtraParamsFromActivityIntent(mActivity);
    if (params == null) {
      params = new HashMap<>();
    }
    return params;
  }

  protected void loadAuthPageWidget(JSONObject pRespObj) {
    if (mContext == null) {
      return;
    }
    if (pRespObj == null) {
      return;
    }

    // The page data is nested under "response". Without it, the earlier page data and widgets are
    // kept unchanged.
    JSONObject lResponseObject = pRespObj.optJSONObject("response");
    if (lResponseObject == null) {
      return;
    }

    mVtnPageData = new VtnPageData(lResponseObject);
    setWidgets(mVtnPageData.getWidgets());
  }

  @Override
  public VtnPageData getPageData() {
    return mVtnPageData;
  }

  protected void setWidgets(JSONArray widgets) {
    mWidgets = widgets;
  }

  @Override
  public JSONArray getWidgets() {
    return mWidgets;
  }

  private void setupVtnView() {
    if (mContext == null) {
      return;
    }

    // Replaces the preloader layout; every view lookup below depends on this layout being set
    // first.
    setContentView(R.layout.vtn_auth_activity_page);

    mVH = new VtnAuthActivityVH();
    mVH.mCalloutFrame = findViewById(R.id.callout_fragment_hld);
    mVH.mLoginFrame = findViewById(R.id.login_fragment_hld);
    mVH.mRegisterFrame = findViewById(R.id.register_fragment_hld);
    mVH.mForgotPasswordFrame = findViewById(R.id.forgot_password_fragment_hld);
    mVH.mSocialLoginFrame = findViewById(R.id.frame_social_login_fragment_hld);
    mVH.mFrameCustomRegisterV1 = findViewById(R.id.frame_custom_register_v1_fragment_hld);

    mVH.mPageLoaderView = findViewById(R.id.vtn_page_loader);

    mVH.layout_auth_callout_l1 = findViewById(R.id.layout_auth_callout_l1);
    mVH.layout_auth_callout_l2 = findViewById(R.id.layout_auth_callout_l2);

    mVH.layout_login_l1 = findViewById(R.id.layout_login_l1);
    mVH.layout_login_l2 = findViewById(R.id.layout_login_l2);
    mVH.layout_login_l3 = findViewById(R.id.layout_login_l3);

    mVH.layout_register_l1 = findViewById(R.id.layout_register_l1);
    mVH.layout_register_l2 = findViewById(R.id.layout_register_l2);
    mVH.layout_register_l3 = findViewById(R.id.layout_register_l3);

    mVH.layout_forgot_password_l1 = findViewById(R.id.layout_forgot_password_l1);
    mVH.layout_forgot_password_l2 = findViewById(R.id.layout_forgot_password_l2);
    mVH.layout_forgot_password_l3 = findViewById(R.id.layout_forgot_password_l3);

    // Only a PAGE_TYPE value selects a frame. A missing extra, or any other serializable, falls
    // back to the launch frame.
    Serializable lPageType = getIntent().getSerializableExtra("LOAD_PAGE");
    if (lPageType == null || !(lPageType instanceof PAGE_TYPE)) {
      showAuthPageFrame(VTN_AUTH_PAGE_FRAME.LAUNCH_FRAME);
    } else {
      loadAuthPageFrame((PAGE_TYPE) lPageType);
    }
  }

  /**
   * Values that callers put in the "LOAD_PAGE" intent extra; loadAuthPageFrame maps each one to a
   * frame.
   */
  public enum PAGE_TYPE {
    LAUNCH,
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD,
    SOCIAL_LOGIN,
    CUSTOM_REGISTER_V1
  }

  /**
   * LAUNCH has no case of its own and reaches the launch frame through the default branch.
   */
  private void loadAuthPageFrame(PAGE_TYPE pPageType) {
    switch (pPageType) {
      case LOGIN:
        showAuthPageFrame(VTN_AUTH_PAGE_FRAME.LOGIN_FRAME);
        break;
      case REGISTER:
        showAuthPageFrame(VTN_AUTH_PAGE_FRAME.REGISTER_FRAME);
        break;
      case FORGOT_PASSWORD:
        showAuthPageFrame(VTN_AUTH_PAGE_FRAME.FORGOT_PASSWORD_FRAME);
        break;
      case SOCIAL_LOGIN:
        showAuthPageFrame(VTN_AUTH_PAGE_FRAME.SOCIAL_LOGIN);
        break;
      case CUSTOM_REGISTER_V1:
        showAuthPageFrame(VTN_AUTH_PAGE_FRAME.CUSTOM_REGISTER_V1);
        break;
      default:
        showAuthPageFrame(VTN_AUTH_PAGE_FRAME.LAUNCH_FRAME);
    }
  }

  /**
   * Exactly one of the six frame containers ends up visible. The default branch is listed first
   * but still applies only to values without a case, such as LAUNCH_FRAME.
   */
  public void showAuthPageFrame(VTN_AUTH_PAGE_FRAME pFrame) {
    boolean lLaunchFrame = false;
    boolean lLoginFrame = false;
    boolean lRegisterFrame = false;
    boolean lForgotPasswordFrame = false;
    boolean lSocialLoginFrame = false;
    boolean lCustomRegisterV1 = false;

    switch (pFrame) {
      default:
        lLaunchFrame = true;
        break;
      case LOGIN_FRAME:
        lLoginFrame = true;
        break;
      case FORGOT_PASSWORD_FRAME:
        lForgotPasswordFrame = true;
        break;
      case REGISTER_FRAME:
        lRegisterFrame = true;
        break;
      case SOCIAL_LOGIN:
        lSocialLoginFrame = true;
        break;
      case CUSTOM_REGISTER_V1:
        lCustomRegisterV1 = true;
        break;
    }

    // GONE rather than INVISIBLE, so the hidden frames take up no space in the layout.
    mVH.mCalloutFrame.setVisibility(lLaunchFrame ? View.VISIBLE : View.GONE);
    mVH.mLoginFrame.setVisibility(lLoginFrame ? View.VISIBLE : View.GONE);
    mVH.mForgotPasswordFrame.setVisibility(lForgotPasswordFrame ? View.VISIBLE : View.GONE);
    mVH.mRegisterFrame.setVisibility(lRegisterFrame ? View.VISIBLE : View.GONE);
    mVH.mSocialLoginFrame.setVisibility(lSocialLoginFrame ? View.VISIBLE : View.GONE);
    mVH.mFrameCustomRegisterV1.setVisibility(lCustomRegisterV1 ? View.VISIBLE : View.GONE);

    // Picks the inner layout variant only after the frame visibility is set.
    loadFrameLayout(pFrame);
  }

  private void loadFrameLayout(VTN_AUTH_PAGE_FRAME pFrame) {
    final JSONArray lWidgets = getWidgets();
    if (lWidgets == null) {
      return;
    }

    // The last form widget in the list decides the layout variant.
    VtnBaseWidget lLayoutConfigWidget = null;
    // Later matches overwrite earlier ones. For example, [LoginForm with layout 2, HybridForm with
    // layout 3] yields layout 3.
    for (int i = 0; i < lWidgets.length(); i++) {
      final JSONObject lWidgetJSON = lWidgets.optJSONObject(i);
      if (lWidgetJSON == null) {
        continue;
      }

      // Widgets of any type other than these four form types do not affect the layout choice.
      final VtnWidget lWidgetData = new VtnWidget(lWidgetJSON);
      switch (lWidgetData.getType()) {
        case "LoginForm":
        case "RegisterForm":
        case "ForgotPasswordForm":
        case "HybridForm":
          lLayoutConfigWidget = lWidgetData;
          break;
      }
    }

    // With no form widget, every variant layout keeps the visibility defined in the XML.
    if (lLayoutConfigWidget == null) {
      return;
    }

    int lWidgetLayout = lLayoutConfigWidget.getLayout();
    VtnLog.trace("Auth Layout: " + lWidgetLayout);

    // All variants are hidden first, so after switching frames only the variant of the new frame
    // is visible.
    mVH.layout_auth_callout_l1.setVisibility(View.GONE);
    mVH.layout_auth_callout_l2.setVisibility(View.GONE);

    mVH.layout_login_l1.setVisibility(View.GONE);
    mVH.layout_login_l2.setVisibility(View.GONE);
    mVH.layout_login_l3.setVisibility(View.GONE);

    mVH.layout_register_l1.setVisibility(View.GONE);
    mVH.layout_register_l2.setVisibility(View.GONE);
    mVH.layout_register_l3.setVisibility(View.GONE);

    mVH.layout_forgot_password_l1.setVisibility(View.GONE);
    mVH.layout_forgot_password_l2.setVisibility(View.GONE);
    mVH.layout_forgot_password_l3.setVisibility(View.GONE);

    // Layout 2 shows l2; layout 3 shows l3 together with l2; any other value, 0 or 1 included,
    // shows l1. SOCIAL_LOGIN and CUSTOM_REGISTER_V1 have no case here, so all variants stay hidden
    // for them.
    switch (pFrame) {
      case LOGIN_FRAME:
        switch (lWidgetLayout) {
          case 2:
            mVH.layout_login_l2.setVisibility(View.VISIBLE);
            break;
          case 3:
            mVH.layout_login_l3.setVisibility(View.VISIBLE);
            mVH.layout_login_l2.setVisibility(View.VISIBLE);
            break;
          default:
            mVH.layout_login_l1.setVisibility(View.VISIBLE);
            break;
        }
        break;
      case REGISTER_FRAME:
        switch (lWidgetLayout) {
          case 2:
            mVH.layout_register_l2.setVisibility(View.VISIBLE);
            break;
          case 3:
            mVH.layout_register_l3.setVisibility(View.VISIBLE);
            mVH.layout_register_l2.setVisibility(View.VISIBLE);
            break;
          default:
            mVH.layout_register_l1.setVisibility(View.VISIBLE);
            break;
        }
        break;
      case FORGOT_PASSWORD_FRAME:
        switch (lWidgetLayout) {
          case 2:
            mVH.layout_forgot_password_l2.setVisibility(View.VISIBLE);
            break;
          case 3:
            mVH.layout_forgot_password_l3.setVisibility(View.VISIBLE);
            mVH.layout_forgot_password_l2.setVisibility(View.VISIBLE);
            break;
          default:
            mVH.layout_forgot_password_l1.setVisibility(View.VISIBLE);
            break;
        }
        break;
      case LAUNCH_FRAME:
        // The launch frame ignores the widget layout and picks its callout from a boolean
        // resource.
        if (mContext.getResources().getBoolean(R.bool.vtn_use_auth_callout_l2)) {
          mVH.layout_auth_callout_l2.setVisibility(View.VISIBLE);
        } else {
          mVH.layout_auth_callout_l1.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  @Override
  public void facebookLogin(String s) {
    VtnLog.trace("facebookLogin removed");
  }

  @Override
  public void googleLogin(String pUrl) {
    // The URL is kept for socialLogin, which runs once the sign-in result returns under request
    // code 1001 in onActivityResult.
    mSocialLoginUrl = pUrl;

    // Signing out before getting the intent makes the user pick an account again instead of
    // reusing the last one.
    mGoogleSignInClient.signOut();
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    startActivityForResult(signInIntent, 1001);
  }

  /**
   * Requires mVH, so it can only be used after setupVtnView.
   */
  private void showLoaderView() {
    mVH.mPageLoaderView.setVisibility(View.VISIBLE);
  }

  private void hideLoaderView() {
    mVH.mPageLoaderView.setVisibility(View.GONE);
  }

  /**
   * Both listener methods are no-ops; this activity keeps no widget listeners.
   */
  @Override
  public void addVtnWidgetListener(VtnWidgetListener pListener) {}

  @Override
  public void removeVtnWidgetListener(VtnWidgetListener pListener) {}

  @Override
  public void triggerNavUrl(Object pNavOBJ, Map<String, String> pParams) {
    // A VtnNodeUrl that carries a route is handed straight to VtnRouter without a network call.
    // Any other object is converted to its string form.
    if (pNavOBJ == null) {
      return;
    }

    String lNavURL = null;
    if (pNavOBJ instanceof VtnNodeUrl) {
      VtnNodeUrl lNodeUrl = (VtnNodeUrl) pNavOBJ;
      if (lNodeUrl.hasRoute()) {
        VtnRouter.routeNavUrl(this, lNodeUrl, pParams);
        return;
      }
      lNavURL = lNodeUrl.getNavURL();
    } else {
      lNavURL = String.valueOf(pNavOBJ);
    }

    if (lNavURL == null) {
      return;
    }
    if ("".equals(lNavURL)) {
      return;
    }
    // An empty string or the text "null" in any case counts as no URL, and nothing happens.
    if ("null".equalsIgnoreCase(lNavURL)) {
      return;
    }

    // Pending retries are cancelled and the loader covers the screen while the URL is resolved.
    mHandler.removeCallbacksAndMessages(null);
    showLoaderView();
    fetchRoutingData(lNavURL, pParams);
  }

  private void fetchRoutingData(final String lNavURL, final Map<String, String> pParams) {
    // While offline, the same URL and params are retried every 2000 ms.
    if (!VtnUtils.isNetworkAvailable(mContext)) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              fetchRoutingData(lNavURL, pParams);
            }
          },
          2000);
      return;
    }

    new GetRoutingHandle(mContext) {
          @Override
          protected void onResult(JSONObject mResults) {
            if (BaseAuthActivityImpl.this.mContext == null) {
              return;
            }
            // The router records the source URL and params before handleRouterModel builds the
            // intent from it.
            hideLoaderView();
            VtnRouter router = new VtnRouter(mResults);
            router.setRouteSourceUrl(lNavURL);
            router.setRouteSourceUrlParams(pParams);
            handleRouterModel(router);
          }

          @Override
          protected void onError() {
            // Error retries are delegated to delayedRetry with the shared handler.
            delayedRetry(BaseAuthActivityImpl.this.mHandler);
          }
        }
        .setURL(lNavURL)
        .fetch();
  }

  private void handleRouterModel(VtnRouter pRouterModel) {
    // When the router yields no intent, the screen stays as it is with the loader hidden.
    final Intent lIntent = pRouterModel.getIntentToLoad(mContext);
    if (lIntent != null) {
      startActivity(lIntent);
    } else {
      hideLoaderView();
    }
  }

  @Override
  protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    VtnLog.trace(TAG, "onActivityResult: " + pRequestCode);
    super.onActivityResult(pRequestCode, pResultCode, pData);

    // Only request code 1001, the one used by googleLogin, is treated as a Google sign-in result.
    if (pRequestCode == 1001) {
      VtnLog.trace("onActivityResult: RC_SIGN_IN");
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(pData);
      handleSignInResult(task);
    }
  }

  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      // getResult throws ApiException when sign-in fails or is cancelled; the catch below hides
      // the loader and shows a toast.
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);

      VtnLog.trace("" + account);
      VtnLog.trace("getDisplayName : " + account.getDisplayName());
      VtnLog.trace("getEmail : " + account.getEmail());
      VtnLog.trace("getGivenName : " + account.getGivenName());
      VtnLog.trace("getId : " + account.getId());
      VtnLog.trace("getPhotoUrl : " + account.getPhotoUrl());

      processGmailAccountLoginData(account);
    } catch (ApiException e) {
      VtnLog.trace(
          "signInResult:failed code="
              + e.getStatusCode()
              + " : "
              + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));

      toggleLoaderScreen(false);
      Toast.makeText(
              BaseAuthActivityImpl.this,
              R.string.vstr_unable_to_login_please_try_again,
              Toast.LENGTH_SHORT)
          .show();
    }
  }

  private void processGmailAccountLoginData(GoogleSignInAccount account) {
    toggleLoaderScreen(true);

    // org.json drops a key whose value is null, so normalizeStr keeps "picture" and "token"
    // present as "" and turns the photo Uri into a string.
    JSONObject lGmailLoginData = new JSONObject();
    try {
      lGmailLoginData.put("userId", account.getId());
      lGmailLoginData.put("email", account.getEmail());
      lGmailLoginData.put("name", account.getDisplayName());
      lGmailLoginData.put("picture", normalizeStr(account.getPhotoUrl()));
      lGmailLoginData.put("token", normalizeStr(account.getIdToken()));
    } catch (JSONException e) {
      VtnLog.e(TAG, e.getLocalizedMessage());
    }

    // The payload is sent as JSON text with the type "google".
    String lData = String.valueOf(lGmailLoginData);
    triggerSocialLogin("google", lData);
  }

  /**
   * Null becomes "", and any other object becomes its String.valueOf text.
   */
  private String normalizeStr(Object pObj) {
    return pObj == null ? "" : String.valueOf(pObj);
  }

  private void toggleLoaderScreen(boolean pToggle) {
    if (pToggle) {
      showLoaderView();
    } else {
      hideLoaderView();
    }
  }

  private void triggerSocialLogin(String type, String data) {
    // processGmailAccountLoginData has already shown the loader; showing it again is harmless.
    showLoaderView();
    socialLogin(type, data);
  }

  private void socialLogin(final String type, final String data) {
    // Without a URL stored by googleLogin, no request is made.
    if (mSocialLoginUrl == null) {
      return;
    }

    // While offline, the same type and data are retried every 2000 ms.
    if (!VtnUtils.isNetworkAvailable(mContext)) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              socialLogin(type, data);
            }
          },
          2000);
      return;
    }

    new VtnApiSocialLogin(mContext) {
          @Override
          protected void onResult(JSONObject mResults) {
            // The loader is hidden before parsing, so it is gone whatever the response contains.
            hideLoaderView();
            handleSocialLoginResponse(mResults);
          }

          @Override
          protected void onError() {
            // After an error the request is retried every 2000 ms, until the activity is
            // destroyed.
            if (BaseAuthActivityImpl.this.mContext == null) {
              return;
            }
            BaseAuthActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
            BaseAuthActivityImpl.this.mHandler.postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    socialLogin(type, data);
                  }
                },
                2000);
          }
        }
        .setType(type)
        .setData(data)
        .fetch(mSocialLoginUrl);
  }

  private void handleSocialLoginResponse(JSONObject pRespObj) {
    if (pRespObj == null) {
      return;
    }

    // An error response shows its message as HTML in a toast. A success response fills the
    // profile. A response that is neither is ignored.
    final JSONObject lResponseObj = pRespObj.optJSONObject("response");
    VtnLog.trace("social response: " + lResponseObj);

    if (lResponseObj == null) {
      return;
    }

    final VtnPageData lPageData = new VtnPageData(lResponseObj);
    if (lPageData.isErrorResponse()) {
      String lMessage = lPageData.getMessage();
      CharSequence lHtmlMessage = VtnUtils.formatHTML(lMessage);
      Toast.makeText(mActivity, lHtmlMessage, Toast.LENGTH_SHORT).show();
      return;
    }

    if (lPageData.isSuccessResponse()) {
      processUserData(lPageData);
    }
  }

  private void processUserData(VtnPageData pPageData) {
    if (pPageData == null) {
      return;
    }

    if (mContext == null) {
      return;
    }

    // A missing "user" object falls back to an empty one, so VtnUserData can still be built.
    JSONObject lUserData = pPageData.getJSONObjectDataItem("user");
    if (lUserData == null) {
      lUserData = new JSONObject();
    }

    final VtnUserData userData = new VtnUserData(lUserData);

    VtnUserProfile userProfile = new VtnUserProfile(BaseAuthActivityImpl.this);
    // logout runs first, so the new user ID, tokens and auto-popup data replace any earlier
    // profile instead of mixing with it.
    userProfile.logout();
    userProfile.parseLoginResponse(userData.getUserId());
    userProfile.parseLoginTokenResponse(pPageData);
    userProfile.parseAutoPopUpResponse(pPageData);

    // The activity finishes only when the parsed profile is authenticated; otherwise the user
    // stays on this screen.
    if (userProfile.isAuth()) {
      checkAndHandleLKBeaconCall();
      finish();
    }
  }

  /**
   * Reads the static beacon list on VtnRouter. In each non-empty URL, the placeholders are
   * replaced in both bracketed and percent-encoded form. For example,
   * "a?u=[USER_ID]&t=%5BTIME_STAMP%5D" gets the user ID and the current milliseconds. The HashSet
   * drops URLs that are identical after substitution, and a single ping call sends the rest.
   */
  private void checkAndHandleLKBeaconCall() {
    if (mContext == null) {
      return;
    }

    if (VtnRouter.mLKBeaconJSONArray == null) {
      return;
    }
    VtnLog.trace("VTN_BEACON_CALL: checkAndHandleBeaconCall");
    VtnUserProfile lUserProfile = new VtnUserProfile(mContext);

    JSONArray lBeaconArray = VtnRouter.mLKBeaconJSONArray;
    if (lBeaconArray != null && lBeaconArray.length() > 0) {
      HashSet<String> lBeaconSet = new HashSet<>();
      for (int i = 0; i < lBeaconArray.length(); i++) {
        String lPingURL = lBeaconArray.optString(i);
        if (VtnUtils.isEmptyStr(lPingURL)) {
          continue;
        }
        VtnLog.trace("VTN_BEACON_CALL: pingURL: " + lPingURL);

        // The session ID and timestamp are URL-encoded, but the user ID is inserted as is. The
        // timestamp is taken anew for each entry, so different entries can carry different values.
        String lSessionID = VtnUtils.getSessionID(mContext);
        String lURLTimeStamp = String.valueOf(System.currentTimeMillis());
        try {
          lSessionID = URLEncoder.encode(lSessionID, "utf-8");
          lURLTimeStamp = URLEncoder.encode(lURLTimeStamp, "utf-8");
        } catch (UnsupportedEncodingException e) {
          // The UnsupportedEncodingException is rethrown as an unchecked exception rather than
          // skipping the beacon.
          throw new RuntimeException(e);
        }

        String lPingFormatedURL =
            lPingURL
                .replace("[USER_ID]", String.valueOf(lUserProfile.getUserId()))
                .replace("%5BUSER_ID%5D", String.valueOf(lUserProfile.getUserId()))
                .replace("[SESSION_ID]", lSessionID)
                .replace("%5BSESSION_ID%5D", lSessionID)
                .replace("[TIME_STAMP]", lURLTimeStamp)
                .replace("%5BTIME_STAMP%5D", lURLTimeStamp);

        VtnLog.trace("VTN_BEACON_CALL: formated-pingURL: " + lPingFormatedURL);
        lBeaconSet.add(lPingFormatedURL);
      }
      VtnUtils.ping(lBeaconSet);
    }
  }
}
