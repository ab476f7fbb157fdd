/*
 * Loads a server-described gift card form page, showing a preloader layout until the page data
 * arrives. onCreate resets the shared confirmation flag, shows the preloader and calls
 * fetchFormPageData, which waits for network, loads the API config, builds a router from the
 * launching intent and fetches the page JSON. The result is stored as page data and widgets, then
 * setupVtnView inflates the form layout and loadFrameLayout shows one holder view chosen by the
 * widgets. Navigation requests go through triggerNavUrl, which routes directly or fetches routing
 * data behind a loader and starts the resulting intent. Async callbacks treat a null mContext as a
 * destroyed activity, and onResume finishes the page once the shared flag reports a confirmed gift
 * card.
 */
package com.jalnelin.theme.app.venus.model.formPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.base.v2.model.widget.data.message.giftCard.VtnGiftCardMessageWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.formPage.giftCard.VtnGiftCardUtils;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFormPageActivityImpl extends VtnBaseAppCompatActivity implements VtnWidgetProvider, VtnPageDataProvider, VtnNavUrlHandler {

    /**
     * Uses the runtime class's simple name, so log lines carry the subclass name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * mContext, mActivity and mAppCompatActivity all refer to this activity and are cleared in
     * onDestroy, so delayed callbacks can detect a destroyed activity by checking mContext for
     * null.
     */
    protected Context mContext;
    protected Activity mActivity;
    protected AppCompatActivity mAppCompatActivity;
    /**
     * Holds the delayed retries; each caller clears it before posting, so at most one retry is
     * pending at a time.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Stays null until a page response with a "response" object has been parsed.
     */
    private VtnPageData mVtnPageData;
    private JSONArray mWidgets;
    /**
     * Null until setupVtnView runs; showFormPageFrame, showLoaderView and hideLoaderView all
     * dereference it, so they need the form layout to be loaded first.
     */
    private BaseFormPageActivityVH mVH;
    private boolean isGiftCardConfirmed = false;

    /**
     * Each value selects exactly one of the three holder views in showFormPageFrame.
     */
    public enum PAGE_TYPE {
        GIFT_CARD_CLAIM_FORM,
        GIFT_CARD_PURCHASE_FORM,
        GIFT_CARD_CONFIRM_FORM,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mAppCompatActivity = this;

        // Clears a confirmation left over from an earlier form page, so that onResume does not
        // finish this new page at once.
        VtnGiftCardUtils.setGiftCardConfirmed(false);
        setupVtnPreLoader();
        fetchFormPageData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
        mActivity = null;
        mAppCompatActivity = null;
        // Drops pending retries so that no fetch is started after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupVtnPreLoader() {
        setContentView(R.layout.vtn_activity_pre_loader_page);
    }

    protected void fetchFormPageData() {
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // While offline, the whole fetch is retried every 4000 ms, and any earlier pending
            // retry is replaced.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity was destroyed while the retry was waiting.
                    if(mContext == null) {
                        return;
                    }
                    fetchFormPageData();
                }
            }, 4000);
            return;
        }
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig apiConfig) {
                if(mContext == null) {
                    return;
                }
                // The route comes from the launching intent; when it has no API URL, the method
                // returns and the preloader layout stays on screen.
                VtnBaseRouter router = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
                VtnLog.trace(TAG, "ROUTE PAGE: " + router.getApiUrl());
                if(router.getApiUrl() == null) {
                    return;
                }
                new GetPageData(mContext) {
                    @Override
                    protected void onResult(JSONObject response) {
                        if(mContext == null) {
                            return;
                        }
                        // Widgets must be stored before setupVtnView, because loadFrameLayout
                        // reads them through getWidgets.
                        loadAuthPageWidget(response);
                        setupVtnView();
                    }

                    @Override
                    protected void onError() {
                        // A failed page request restarts the whole sequence after 4000 ms,
                        // including the config lookup.
                        BaseFormPageActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                        BaseFormPageActivityImpl.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
                                    return;
                                }
                                fetchFormPageData();
                            }
                        }, 4000);
                    }
                }
                        .setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity))
                        .addExtraParams(getPageExtraParams()).fetch(router.getApiUrl());
            }
        });
    }

    /**
     * Never returns null: a missing intent map becomes an empty one, so addExtraParams always
     * receives a map.
     */
    protected HashMap<String, String> getPageExtraParams() {
        HashMap<String, String> params = VtnRouter.getRoutePageExtraParamsFromActivityIntent(mActivity);
        if(params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * The page payload is nested under "response"; a null response or a missing key leaves the
     * earlier page data and widgets unchanged.
     */
    protected void loadAuthPageWidget(JSONObject response) {
        if(mContext == null) {
            return;
        }
        if(response == null){
            return;
        }
        JSONObject res = response.optJSONObject("response");
        if(res == null) {
            return;
        }
        mVtnPageData = new VtnPageData(res);
        setWidgets(mVtnPageData.getWidgets());
    }

    @Override
    public VtnPageData getPageData() {
        return mVtnPageData;
    }

    @Override
    public void addVtnWidgetListener(VtnWidgetListener listener) {

    }

    @Override
    public void removeVtnWidgetListener(VtnWidgetListener listener) {

    }

    protected void setWidgets(JSONArray widgets) {
        mWidgets = widgets;
    }

    @Override
    public JSONArray getWidgets() {
        return mWidgets;
    }

    private void setupVtnView() {
        if(mContext == null) {
            return;
        }
        // Swaps the preloader for the form layout; the views below can be found only after this
        // call.
        setContentView(R.layout.vtn_form_activity_page);
        mVH = new BaseFormPageActivityVH();
        mVH.vtn_page_loader = findViewById(R.id.vtn_page_loader);
        mVH.gift_card_claim_fragment_hld = findViewById(R.id.gift_card_claim_fragment_hld);
        mVH.gift_card_purchase_fragment_hld = findViewById(R.id.gift_card_purchase_fragment_hld);
        mVH.gift_card_confirm_fragment_hld = findViewById(R.id.gift_card_confirm_fragment_hld);
        loadFrameLayout();
    }

    /**
     * Makes the chosen holder VISIBLE and the other two GONE; for example, GIFT_CARD_PURCHASE_FORM
     * shows only the purchase holder.
     */
    public void showFormPageFrame(PAGE_TYPE page) {
        boolean isShowClaimFrame = false;
        boolean isShowBuyFrame = false;
        boolean isShowConfirmFrame = false;
        switch (page) {
            case GIFT_CARD_CLAIM_FORM:
                isShowClaimFrame = true;
                break;
            case GIFT_CARD_PURCHASE_FORM:
                isShowBuyFrame = true;
                break;
            case GIFT_CARD_CONFIRM_FORM:
                isShowConfirmFrame = true;
                break;
            default:
                break;
        }

        mVH.gift_card_claim_fragment_hld.setVisibility(isShowClaimFrame?View.VISIBLE:View.GONE);
        mVH.gift_card_purchase_fragment_hld.setVisibility(isShowBuyFrame?View.VISIBLE:View.GONE);
        mVH.gift_card_confirm_fragment_hld.setVisibility(isShowConfirmFrame?View.VISIBLE:View.GONE);
    }

    /**
     * Widgets are read in order, and every matching widget calls showFormPageFrame, so the last
     * match decides which holder is visible. A HybridClaimGiftCardForm widget followed by a
     * GiftCardMessage widget ends on the confirm holder. Other widget types change nothing, and
     * with no match the holders keep their layout visibility.
     */
    private void loadFrameLayout() {
        JSONArray widgets = getWidgets();
        if(widgets == null) {
            return;
        }
        for(int i=0;i<widgets.length();i++) {
            JSONObject widgetData = widgets.optJSONObject(i);
            if(widgetData == null) {
                continue;
            }
            String widgetType = new VtnWidget(widgetData).getType();
            switch (widgetType) {
                case "GiftCardMessage":
                    new VtnGiftCardMessageWidget(widgetData);
                    isGiftCardConfirmed = true;
                    showFormPageFrame(PAGE_TYPE.GIFT_CARD_CONFIRM_FORM);
                    break;
                case "HybridForm":
                    VtnHybridFormWidget hybridForm = new VtnHybridFormWidget(widgetData);
                    VtnLog.trace("Card Type: " + hybridForm.getCardType());
                    // Card types are compared ignoring case; a type matching neither name shows no
                    // holder.
                    if(hybridForm.getCardType().equalsIgnoreCase("HybridBuyGiftCardForm")) {
                        showFormPageFrame(PAGE_TYPE.GIFT_CARD_PURCHASE_FORM);
                    }
                    if(hybridForm.getCardType().equalsIgnoreCase("HybridClaimGiftCardForm")) {
                        showFormPageFrame(PAGE_TYPE.GIFT_CARD_CLAIM_FORM);
                    }
                    break;
            }
        }
    }

    @Override
    public void triggerNavUrl(Object obj, Map<String, String> params) {
        if(obj == null) {
            return;
        } else {
            String mNavURL = null;
            if (obj instanceof VtnNodeUrl) {
                VtnNodeUrl navUrl = (VtnNodeUrl)obj;
                if(navUrl.hasRoute()) {
                    VtnRouter.routeNavUrl(this, navUrl, params);
                    return;
                } else {
                    mNavURL = navUrl.getNavURL();
                }
            } else {
                // Non-VtnNodeUrl objects use their string form as the URL.
                mNavURL = String.valueOf(obj);
            }
            if(mNavURL == null) {
                return;
            }
            if("".equals(mNavURL)) {
                return;
            }
            // The text "null" in any letter case is treated the same as having no URL.
            if("null".equalsIgnoreCase(mNavURL)) {
                return;
            }

            // Cancels a pending page-fetch retry before routing, and the loader needs mVH, so the
            // form layout must already be set.
            mHandler.removeCallbacksAndMessages(null);
            showLoaderView();
            fetchRoutingData(mNavURL, params);
        }
    }

    private void showLoaderView() {
        mVH.vtn_page_loader.setVisibility(View.VISIBLE);
    }

    private void hideLoaderView() {
        mVH.vtn_page_loader.setVisibility(View.GONE);
    }

    private void fetchRoutingData(String mNavURL, Map<String, String> mParams) {
        // While offline, the routing fetch is retried every 2000 ms with the same URL and params,
        // replacing any pending retry.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL, mParams);
                }
            }, 2000);
            return;
        }
        final Map<String, String> routeParams = mParams;
        new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if(BaseFormPageActivityImpl.this.mContext == null) {
                    return;
                }
                // The loader is hidden before the result is handled; handleRouterModel hides it
                // again when nothing is opened.
                hideLoaderView();
                VtnRouter router = new VtnRouter(response);
                // The requested URL and its params are kept on the router alongside the routing
                // response.
                router.setRouteSourceUrl(mNavURL);
                // routeParams holds the method's mParams argument, since the name mParams here
                // would resolve to the GetRoutingHandle instance's field.
                router.setRouteSourceUrlParams(routeParams);
                handleRouterModel(router);
            }

            @Override
            protected void onError() {
                delayedRetry(BaseFormPageActivityImpl.this.mHandler);
            }
        }.setURL(mNavURL).fetch();
    }

    private void handleRouterModel(VtnRouter router) {
        // When the router yields no intent, nothing is opened and this page stays with the loader
        // hidden.
        Intent intent = router.getIntentToLoad(mContext);
        if (intent != null) {
            startActivity(intent);
        } else {
            hideLoaderView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leave the form page once the gift card flow has been confirmed.
        if(VtnGiftCardUtils.isGiftCardConfirmed()){
            // The flag is cleared before finishing so that it does not also close the next form
            // page.
            VtnGiftCardUtils.setGiftCardConfirmed(false);
            finish();
        }
    }
}
