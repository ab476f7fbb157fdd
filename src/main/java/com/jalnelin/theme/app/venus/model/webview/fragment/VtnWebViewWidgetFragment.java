/*
 * Hosts a full-page WebView for the attached provider's WebView widget and loads the widget's page
 * URL with signed query parameters appended. Every WebView client callback passes its URL to
 * handleWebviewURL. That method finishes the activity when a close or closure URL matches, and
 * hands URLs that match a strict native page to routing. Routing fetches the route for the URL,
 * retrying every two seconds while offline, then starts the routed activity and finishes this one.
 * A static flag records that a native page was opened while signed out. Once the user is signed
 * in, a later setup or onActivityResult loads the widget's callback state URL instead of the page
 * URL.
 */
package com.jalnelin.theme.app.venus.model.webview.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;
import com.jalnelin.base.v2.model.widget.data.webview.VtnWebViewWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnWebViewWidgetFragment extends Fragment implements VtnNavUrlHandler {
    protected String TAG = "WEBVIEW";
    /**
     * Set in onAttach and cleared in onDetach. Several callbacks return early when it is null, so
     * WebView or network callbacks that arrive late do nothing after detach.
     */
    private Context mContext;

    private View mRootView;
    private WebView mWebView;
    private View mLoaderView;

    /**
     * Set only when the attached context implements VtnWidgetProvider; without it setupVtnLayout
     * returns before loading anything.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnWebViewWidget mVtnWebViewWidget;

    /**
     * Bound to the thread that creates the fragment. It carries the offline routing retry and is
     * emptied before each new navigation and when the view is destroyed.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Static, so it survives this fragment instance. It is set when a native page is matched while
     * signed out, and cleared when the callback state URL is used or when onActivityResult finds
     * the user still signed out.
     */
    private static boolean WAITING_FOR_STATE_URL = false;
    /**
     * Blocks further native-page matches while a navigation is under way; only onActivityResult
     * resets it.
     */
    private boolean mTriggeringNavURL = false;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
        // If the context is not a provider, the field stays null and setupVtnLayout does nothing.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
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
        // Drops any queued routing retry so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the same lookup as the activity: the first object typed exactly "WebView" wins. The
     * provider must be non-null, which setupVtnLayout checks before calling this.
     */
    private void getWebViewWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }

        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetJson = widgets.optJSONObject(i);
            if (widgetJson != null) {
                VtnWidget mVtnWidget = new VtnWidget(widgetJson);
                if ("WebView".equals(mVtnWidget.getType())) {
                    mVtnWebViewWidget = new VtnWebViewWidget(widgetJson);
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_webview_page_content, container, false);
        // Runs from onCreateView, after onAttach has set the context and provider, which the
        // fragment lifecycle calls first.
        setupVtnLayout();
        return mRootView;
    }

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

        getWebViewWidget();

        // With no WebView widget the whole root is hidden and mWebView stays null, which
        // onActivityResult relies on to skip reloading.
        if (mVtnWebViewWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);
        mWebView = mRootView.findViewById(R.id.vtn_webview);
        mLoaderView = mRootView.findViewById(R.id.vtn_loader_hld);
        // The loader starts hidden; onPageStarted shows it, and the finish and commit-visible
        // callbacks hide it.
        mLoaderView.setVisibility(View.GONE);

        setupVtnWebView();
        setupVtnListeners();
    }

    private void setupVtnWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        if (mVtnWebViewWidget.useCustomUserAgentYN()) {
            webSettings.setUserAgentString(mVtnWebViewWidget.getUserAgent());
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (getActivity() != null) {
                    // WebView progress is a 0 to 100 percentage that is multiplied by 1000 before
                    // being passed on, so 40 becomes 40000.
                    getActivity().setProgress(1000 * progress);
                }
            }
        });

        // History, form data and cache (disk files included, since true is passed) are cleared
        // before the first load of each setup.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);

        // Only the two shouldOverrideUrlLoading overrides use the result of handleWebviewURL: they
        // cancel the load when it returns true. The other callbacks call it only for its side
        // effects, such as finishing the activity or starting routing.
        mWebView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                VtnLog.logger(TAG, "WEBVIEW ERROR : " + errorCode + " : " + description + " || failingUrl: " + failingUrl);
                handleWebviewURL(failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                toggleLoaderView(true);
                handleWebviewURL(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                toggleLoaderView(false);
                handleWebviewURL(url);
            }

            @TargetApi(23)
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                toggleLoaderView(false);
                handleWebviewURL(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    // On SDKs below Lollipop requestUrl stays null; handleWebviewURL returns false
                    // for null, so the default handling applies.
                    String requestUrl = null; // Handle Pre Lollipop API separately
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requestUrl = String.valueOf(request.getUrl());
                    }

                    if (handleWebviewURL(requestUrl)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleWebviewURL(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                handleWebviewURL(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request != null) {
                    Uri requestUrl = null; // Handle Pre Lollipop API separately
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requestUrl = request.getUrl();
                    }

                    // String.valueOf turns a null Uri into the four-character text "null", so that
                    // text, not null, reaches the length and substring checks.
                    handleWebviewURL(String.valueOf(requestUrl));
                }
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                handleWebviewURL(url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                handleWebviewURL(url);
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        // The page URL is the default. It is replaced only if the user is now signed in, a native
        // page was opened while signed out, and a non-empty callback state URL exists.
        String url_to_load = getUserSignedUrlToLoad(mVtnWebViewWidget.getPageUrl());

        if ((new VtnUserProfile(mContext).isAuth()) && (WAITING_FOR_STATE_URL)) {
            // The flag is cleared before use so the state URL is loaded only once.
            WAITING_FOR_STATE_URL = false;
            String callback_state_url = mVtnWebViewWidget.getCallBackStateURL();

            if ((callback_state_url != null) && (!"".equals(callback_state_url))) {
                url_to_load = getUserSignedUrlToLoad(callback_state_url);
            }
        }

        VtnLog.trace(TAG, "LOADING: " + url_to_load);
        mWebView.loadUrl(url_to_load);
    }

    /**
     * Returns true only when it finishes the activity on a close or closure match. A native-page
     * match starts routing but still returns false, so the WebView keeps loading that URL.
     */
    private boolean handleWebviewURL(String url) {
        VtnLog.logger(TAG, "handleWebviewURL: " + url);
        if (mContext == null) {
            return false;
        }

        if (getActivity() == null) {
            return false;
        }

        if (mVtnWebViewWidget == null) {
            return false;
        }

        if (url == null) {
            return false;
        }

        // The close text is matched as a substring longer than two characters. For example, close
        // text "done" matches "/app/done?ok=1", while a two-character close text never matches.
        String target_url = mVtnWebViewWidget.getCloseText();
        if ((target_url != null) && (target_url.length() > 2) && (url.contains(target_url))) {
            VtnLog.trace(TAG, "MATCHED CLOSE URL: " + target_url + " on loading: " + url);
            getActivity().finish();
            return true;
        }

        // Closure URLs follow the same rule: each entry longer than two characters is tested as a
        // substring, and the first match finishes the activity.
        if (url.length() > 2) {
            List<String> closureUrls = mVtnWebViewWidget.getClosureUrls();
            if (closureUrls != null) {
                for (String closurePage : closureUrls) {
                    if ((closurePage != null) && (closurePage.length() > 2) && (url.contains(closurePage))) {
                        VtnLog.trace(TAG, "MATCHED CLOSURE URL: " + target_url + " on loading: " + url);
                        getActivity().finish();
                        return true;
                    }
                }
            }
        }

        List<String> nativePages = mVtnWebViewWidget.getStrictNativePages();
        // Empty URLs and URLs of two characters or fewer stop here, before any native page is
        // checked.
        if ("".equals(url) || (url.length() <= 2)) {
            return false;
        }

        // While a routing request is under way, later callbacks do not start another one until
        // onActivityResult clears the flag.
        if (mTriggeringNavURL) {
            return false;
        }

        VtnLog.logger(TAG, "url: " + url);
        // The loop does not stop at a match, so every native page contained in the URL is passed
        // to triggerNavUrl.
        for (String nativePage : nativePages) {
            if (!((nativePage != null) && (!"".equals(nativePage)) && (nativePage.length() > 2) && (url.contains(nativePage)))) {
                continue;
            }

            mTriggeringNavURL = true;
            // A match while signed out sets the static flag, so a later setup after sign-in loads
            // the callback state URL.
            if (!new VtnUserProfile(mContext).isAuth()) {
                WAITING_FOR_STATE_URL = true;
            }

            VtnLog.trace(TAG, "MATCHED nativePage url: " + nativePage + " on loading: " + url);
            // The matched native page string, not the full loaded URL, is what gets routed.
            triggerNavUrl(nativePage, null);
        }

        return false;
    }

    private void toggleLoaderView(boolean show_loading) {
        if (mContext == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mRootView == null) {
            return;
        }

        if (mLoaderView == null) {
            return;
        }

        // Posted through runOnUiThread, so the visibility change runs on the main thread whichever
        // thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderView.setVisibility((show_loading) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Adds "?" only when the URL has none, then appends the signed parameters and "&webview=true".
     * For example, "page" becomes "page?" plus the parameters plus "&webview=true", and a null URL
     * becomes "?" plus the same suffix.
     */
    public String getUserSignedUrlToLoad(String url) {
        if (url == null) {
            url = "";
        }

        String web_url = url;

        if (!web_url.contains("?")) {
            web_url = web_url + "?";
        }

        web_url = web_url + new VtnApiSecurity(mContext).getSignedURLParams();
        web_url = web_url + "&webview=true";

        VtnLog.trace(TAG, "signURL: " + web_url);
        return web_url;
    }

    private void showLoaderView() {
        toggleLoaderView(true);
    }

    private void hideLoaderView() {
        toggleLoaderView(false);
    }

    /**
     * A VtnNodeUrl is routed by its nav URL; any other object is routed by its string form. An
     * empty result or the text "null" (in any case) is ignored.
     */
    @Override
    public void triggerNavUrl(Object mNavTarget, Map<String, String> mNavParams) {
        if (mNavTarget == null) {
            return;
        }

        String mNavURL = null;

        if (mNavTarget instanceof VtnNodeUrl) {
            mNavURL = ((VtnNodeUrl) mNavTarget).getNavURL();
        } else {
            mNavURL = String.valueOf(mNavTarget);
        }

        if (mNavURL == null) {
            return;
        }

        if ("".equals(mNavURL)) {
            return;
        }

        if ("null".equalsIgnoreCase(mNavURL)) {
            return;
        }

        // Queued offline retries are cancelled so only the newest navigation keeps retrying.
        mHandler.removeCallbacksAndMessages(null);

        showLoaderView();
        fetchRoutingData(mNavURL);
    }

    private void fetchRoutingData(final String mNavURL) {
        // While offline, the same URL is retried after 2000 ms on mHandler, replacing any retry
        // already queued; onDestroyView empties that queue.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, 2000);
            return;
        }

        new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject resultData) {
                // A response that arrives after detach is dropped, and the loader is left as it
                // was.
                if (VtnWebViewWidgetFragment.this.mContext == null) {
                    return;
                }
                hideLoaderView();
                VtnRouter mVtnRouter = new VtnRouter(resultData);
                // The nav URL is recorded as the route source before the router builds its intent.
                mVtnRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(mVtnRouter);
            }

            @Override
            protected void onError() {
                delayedRetry(VtnWebViewWidgetFragment.this.mHandler);
            }
        }.setURL(mNavURL).fetch();
    }

    private void handleRouterModel(VtnRouter mVtnRouter) {
        String mApiURL = mVtnRouter.getApiUrl();
        String binder = mVtnRouter.getIntentName();

        // With no intent nothing else happens: the user stays on the web page, and the loader is
        // already hidden.
        Intent mIntent = mVtnRouter.getIntentToLoad(mContext);
        if (mIntent != null) {
            startActivity(mIntent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Turns native-page matching back on, since returning here ends the navigation that set
        // the flag.
        mTriggeringNavURL = false;
        // mWebView is set only after a widget was found, so mVtnWebViewWidget is non-null inside
        // this branch.
        if (mWebView != null) {
            VtnLog.logger(TAG, "mCallBackStateURL: " + mVtnWebViewWidget.getCallBackStateURL());

            String url_to_load = getUserSignedUrlToLoad(mVtnWebViewWidget.getPageUrl());

            // If the user is signed in and a callback state URL exists, that URL replaces the page
            // URL. If the user is still signed out, the pending-state flag is cleared so a later
            // setup does not load the state URL.
            if (new VtnUserProfile(mContext).isAuth()) {
                String callback_state_url = mVtnWebViewWidget.getCallBackStateURL();

                if ((callback_state_url != null) && (!"".equals(callback_state_url))) {
                    url_to_load = getUserSignedUrlToLoad(callback_state_url);
                    VtnLog.logger(TAG, "mCallBackStateURL: " + callback_state_url);
                    VtnLog.logger(TAG, "mUrlToLoad: " + url_to_load);
                }
            } else {
                WAITING_FOR_STATE_URL = false;
            }

            VtnLog.trace(TAG, "RELOADING WEBVIEW: " + url_to_load);
            mWebView.loadUrl(url_to_load);
        }
    }

    private void setupVtnListeners() {
    }
}
