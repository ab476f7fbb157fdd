/*
 * Base activity for list pages that builds its content from JSON. It reads the route stored in its
 * launch intent and loads the page through a cacheable request. It then stores the page's widgets
 * and follows pagination links one page after another, adding widgets that are not duplicates and
 * notifying registered VtnWidgetListener objects. Card clicks and navigation URLs either route
 * straight away from a VtnNodeUrl that carries a route, or fetch routing data for a URL and start
 * the returned intent. At creation it also shows an auto popup stored in the user profile, and it
 * saves the next time the popup may show. Retries and delayed steps share mHandler, and each one
 * clears that handler's pending tasks before posting its own.
 */
package com.jalnelin.theme.app.venus.model.compositeList;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.page.cache.VtnGetCacheablePageData;
import com.jalnelin.base.v2.api.page.cache.VtnGetCacheablePaginationData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseInterstitialAdActivity;
import com.jalnelin.theme.app.venus.api.payment.braintree.VtnApiReactiveSubscription;
import com.jalnelin.theme.app.venus.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.venus.model.compositeList.fragment.VtnCompositeListFragment;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.layout.list.activity.VtnAbstractBaseCompositeListActivity;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves four roles at once: it supplies widgets and page data to fragments through the provider
 * interfaces, and it handles card clicks and navigation URLs for the same screen.
 */
public abstract class AbsCompositeListActivity extends VtnAbstractBaseCompositeListActivity implements VtnWidgetProvider, VtnCardClickHandler, VtnNavUrlHandler, VtnPageDataProvider {

    /**
     * Page model parsed from the first page response; replaced whenever loadHomePageWidget runs
     * again.
     */
    private VtnPageData mPageData;
    /**
     * Widgets currently shown; starts as the first page's array and grows as paginated pages are
     * merged into it.
     */
    private JSONArray mWidgets;

    /**
     * Registered widget listeners; add and remove keep each listener in the list at most once.
     */
    private List<VtnWidgetListener> mVtnWidgetListenerList = new ArrayList<VtnWidgetListener>();
    /**
     * Pagination request, created on the first fetchNextPage call and reused for every later page.
     */
    private VtnGetCacheablePaginationData mGetPaginationResponseObj;
    /**
     * URL of the next page; null or empty means there are no more pages, which stops the
     * fetchNextPage chain.
     */
    private String  mPaginateNextUrl;
    /**
     * Query parameters sent with the next page request; reset to an empty map each time a page is
     * handled.
     */
    private HashMap<String, String> mNextUrlParams = new HashMap<String, String>();

    private Handler mPaginationHandler = new Handler();
    /**
     * One-shot flag read by togglePaginationLoaderVisibility, which resets it to false after its
     * first use.
     */
    public static boolean canShowPaginationLoader=false;
    /**
     * Chooses how the first pagination starts: false fetches at once, true waits for widget
     * listeners through checkAndCallInitialPagination.
     */
    public static boolean canWaitForPagination=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the asynchronous page load first; the download retry and the popup check do not
        // wait for it.
        fetchPageData();
        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, null);
        checkAndRenderAutoPopUp();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Relaunches this activity with the new intent and finishes the current one, so a fresh
        // onCreate reloads the page for the new route rather than reusing the old content.
        this.startActivity(intent);
        this.finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    protected boolean canAllowRestrictedViewing() {
        return true;
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parentView){
        View vtnNavigationBarView=null;
        int navigartionBarLayoutType = VtnAppBaseApiConfig.layoutDefaultNavigationBar(mContext);
        // A layout type of 2 selects the alternate navigation bar; any other value, including
        // unset defaults, uses the standard one.
        if(navigartionBarLayoutType!=2) {
            vtnNavigationBarView = getLayoutInflater().inflate(R.layout.vtn_app_navbar, parentView, false);
        }else{
            vtnNavigationBarView = getLayoutInflater().inflate(R.layout.vtn_app_navbar_l2, parentView, false);
        }
        return vtnNavigationBarView;
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parentView){
        View vtnHeaderView = getLayoutInflater().inflate(R.layout.vtn_app_header, parentView, false);
        return vtnHeaderView;
    }

    @Override
    protected View getVtnTopMenuView(ViewGroup parentView){
        // Rebuilds the router from the launch intent only to read the page identifier.
        VtnRouter mVtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(this.mActivity));
        String mPageIdentifier = mVtnRouter.getPageIdentifier();
        // For the account and payment pages listed below the method returns null, so these pages
        // get no top menu.
        switch(mPageIdentifier){
            case "watchlist_page":
            case "purchases_page":
            case "payment_page":
            case "payment_confirm_page":
            case "support_page":
            case "connect_page":
                return null;
        }
        View vtnTopMenuView = getLayoutInflater().inflate(R.layout.vtn_app_top_menu, parentView, false);
        return vtnTopMenuView;
    }

    @Override
    protected View getVtnContentView(ViewGroup parentView){
        VtnLog.trace("NETWORK_PROFILE: getVtnContentView");
        View vtnContentView = getLayoutInflater().inflate(R.layout.vtn_home_fragment_content, parentView, false);
        return vtnContentView;
    }

    @Override
    protected View getVtnFooterView(ViewGroup parentView){
        View vtnNavBottomView = getLayoutInflater().inflate(R.layout.vtn_app_footer, parentView, false);
        return vtnNavBottomView;
    }

    /**
     * Loads the page for the route in the launch intent, retrying every 4000 ms while offline or
     * after a request error; each retry clears mHandler's other pending tasks before posting.
     */
    protected void fetchPageData() {
        checkAndUpdateLoaderMsgForInternet();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity context may be gone by the time the retry runs, so the reload
                    // stops there.
                    if (mContext == null) {
                        return;
                    }

                    fetchPageData();
                }
            }, 4000);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig vtnBaseApiConfig) {
                if (mContext == null) {
                    return;
                }
                VtnBaseRouter mVtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
                VtnLog.trace(TAG, "ROUTE PAGE: " + mVtnRouter.getApiUrl());
                // With no API URL in the route the method ends without loading anything and
                // without scheduling a retry.
                if (mVtnRouter.getApiUrl() != null) {

                    String mPageURL=VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity);

                    new VtnGetCacheablePageData(mContext) {


                        @Override
                        protected void onResult(JSONObject response) {
                            if (mContext == null) {
                                return;
                            }

                            // Raw data is stored only for responses that came from the network, so
                            // a cached answer is not written back to the cache.
                            if(!isAPIDataServedFromCache()){
                              __populateRawDataFromAPIForCache(mContext, response);
                            }

                            // Both fresh and cached responses reach the same handler.
                            handlePageDataResponse(response);
                        }

                        @Override
                        protected void onError() {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext == null) {
                                        return;
                                    }

                                    fetchPageData();
                                }
                            }, 4000);
                        }

                    }
                            .setURL(mPageURL)
                            .addExtraParams(getPageExtraParams())
                            .fetch(mVtnRouter.getApiUrl());

                }
            }
        });
    }

    /**
     * Never returns null: an intent without extra params gives an empty map, which can be passed
     * to addExtraParams as it is.
     */
    protected HashMap<String, String> getPageExtraParams(){
        HashMap<String, String> extraParams = VtnRouter.getRoutePageExtraParamsFromActivityIntent(mActivity);
        if(extraParams==null){
            extraParams = new HashMap<String, String>();
        }
        return extraParams;
    }

    /**
     * Posts the parse step and the view setup onto mHandler after 100 ms, clearing any pending
     * retry first; widgets are parsed before setupVtnView runs, so getWidgets already returns them
     * when the view is built.
     */
    protected void handlePageDataResponse(final JSONObject response) {

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                loadHomePageWidget(response);
                setupVtnView();
            }

        }, 100);

    }

    protected void loadHomePageWidget(JSONObject response) {

        if (mContext == null) {
            return;
        }

        VtnLog.trace("NETWORK_PROFILE: loadHomePageWidget");

        if(response==null){
            return;
        }
        // Page content sits under the "response" key; a missing key leaves the previous page data
        // in place.
        JSONObject mChild = response.optJSONObject("response");
        if (mChild == null) {
            return;
        }

        mPageData = new VtnPageData(mChild);
        setVtnAppPageTitle(mPageData.getTitle());
        setWidgets(mPageData.getWidgets());

        // Next-page params are replaced only when the page supplies them; otherwise the earlier
        // map (initially empty) is kept.
        mPaginateNextUrl=mPageData.getPaginateNextUrl();
        if(mPageData.hasNextUrlParams()){
            mNextUrlParams=mPageData.getNextUrlParams();
        }

        // With canWaitForPagination false the next page is requested at once; with true,
        // pagination waits until widget listeners are registered.
        if(!canWaitForPagination) {
            fetchNextPage();
        }else{
            checkAndCallInitialPagination();
        }
    }

    /**
     * Waits 3000 ms and then fetches the next page only if at least one widget listener is
     * registered; with an empty list nothing is fetched from here.
     */
    private void checkAndCallInitialPagination(){
        VtnLog.trace("NETWORK_PROFILE: checkAndCallInitialPagination");
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 VtnLog.trace("NETWORK_PROFILE: run");
                 if(mVtnWidgetListenerList!=null){
                     if(mVtnWidgetListenerList.size()>0){
                         fetchNextPage();
                     }
                 }else{
                     checkAndCallInitialPagination();
                 }
             }
         }, 3000);
    }

    protected void setWidgets(JSONArray mWidgets) {

        this.mWidgets = mWidgets;
    }

    @Override
    public JSONArray getWidgets() {
        return mWidgets;
    }


    @Override
    public VtnPageData getPageData() {
        return mPageData;
    }

    /**
     * Notifies each registered listener in registration order that the widget array has changed;
     * called after pagination merges new widgets.
     */
    final protected void fireVtnWidgetChangedEvents(){
        for(VtnWidgetListener mVtnWidgetListener : mVtnWidgetListenerList){
            mVtnWidgetListener.onWidgetsChanged();
        }
    }

    @Override
    public void addVtnWidgetListener(VtnWidgetListener mVtnWidgetListener) {
        if(!mVtnWidgetListenerList.contains(mVtnWidgetListener)){
            mVtnWidgetListenerList.add(mVtnWidgetListener);
        }
    }

    @Override
    public void removeVtnWidgetListener(VtnWidgetListener mVtnWidgetListener) {
        if(mVtnWidgetListenerList.contains(mVtnWidgetListener)){
            mVtnWidgetListenerList.remove(mVtnWidgetListener);
        }
    }

    @Override
    public boolean handleVtnCardClick(Object mObj, Map<String, String> mExtraUrlParams) {
        if(mObj==null){
            return false;
        }

        VtnLog.trace("handleVtnCardClick: "+mObj);

        VtnCardUrlHandler mVtnCardUrlHandler = new VtnCardUrlHandler(this, mObj);
        // Computed before routing, so the interstitial decision uses the card's state from before
        // navigation.
        final boolean isInterstitialAdCard = mVtnCardUrlHandler.hasActionToConsume(this);
        // A VtnNodeUrl that already carries a route skips validation and routes locally; this is
        // the only branch here that may also show an interstitial ad.
        if(mObj instanceof VtnNodeUrl){
            VtnNodeUrl mVtnNodeUrl = (VtnNodeUrl) mObj;
            if(mVtnNodeUrl.hasRoute()){
                VtnRouter.routeNavUrl(this, mVtnNodeUrl, mExtraUrlParams);

                if(isInterstitialAdCard) {
                    checkAndStartVtnInterstitialAdActivity();
                }
                return true;
            }
        }

        // Invalid cards hide the loader that may already be showing and report the click as not
        // handled.
        if(!mVtnCardUrlHandler.isValidNavCard()){
            hideLoaderView();
            return false;
        }

        Object mNavigationObj = mVtnCardUrlHandler.getNavURL();
        String mNavURL="";
        if(mNavigationObj!=null){
            if(mNavigationObj instanceof VtnNodeUrl){
                VtnNodeUrl mVtnNodeUrl = (VtnNodeUrl) mNavigationObj;

                // A routed navigation URL goes straight to the router without an interstitial
                // check.
                if(mVtnNodeUrl.hasRoute()){
                    VtnRouter.routeNavUrl(this, mVtnNodeUrl, mExtraUrlParams);
                    return true;
                }

                mNavURL=mVtnNodeUrl.getNavURL();
            }else if(mNavigationObj instanceof String){
                // String navigation targets are used as they are; any other object type leaves
                // mNavURL empty, so the method returns false.
                mNavURL=String.valueOf(mNavigationObj);
            }
        }

        if(mNavURL==null){
            return false;
        }

        // A non-empty URL needs a server round trip, so the loader shows until fetchRoutingData's
        // response hides it.
        if(!"".equals(mNavURL)){

            showLoaderView();

            fetchRoutingData(mNavURL, mExtraUrlParams);

            return true;
        }

        return false;
    }

    /**
     * Shows an interstitial ad only when ads are allowed, the ad manager exists and is enabled, an
     * ad is loaded, a context and network are available, and the manager allows showing it now.
     */
    private void checkAndStartVtnInterstitialAdActivity(){

        if(!isVtnInterstitialAdAllowed()){
            return;
        }


        if(mVtnAdMobManager==null) {
            return;
        }

        if(!mVtnAdMobManager.isAdEnabled()) {
            return;
        }

        if(!mVtnAdMobManager.isInterstitialAdLoaded()){
            return;
        }

        if(mContext==null){
            return;
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            return;
        }

        if(isVtnInterstitialAdAllowed() && mVtnAdMobManager.canShowInterstitialAd()){
            // Clears mHandler's pending tasks, then starts the ad activity 1000 ms later so the
            // routed screen can open first.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent mIntent = BaseInterstitialAdActivity.getVtnIntent(mContext);
                        // SINGLE_TOP and BROUGHT_TO_FRONT reuse an ad activity already on top
                        // instead of stacking a second one.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }, 1000);
        }

    }

    /**
     * Asks the server how to route mNavURL and starts the intent built from the answer; while
     * offline it retries every 2000 ms with the same URL and params.
     */
    private void fetchRoutingData(final String mNavURL, final Map<String, String> mParams) {
        checkAndUpdateLoaderMsgForInternet();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL, mParams);
                }
            }, 2000);
            return;
        }

        GetRoutingHandle mGetRoutingHandle = new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if (AbsCompositeListActivity.this.mContext == null) {
                    return;
                }
                hideLoaderView();
                VtnRouter mVtnRouter = new VtnRouter(response);
                // The source URL and params are stored on the router so the next screen can tell
                // which link and params opened it.
                mVtnRouter.setRouteSourceUrl(mNavURL);
                mVtnRouter.setRouteSourceUrlParams(mParams);
                handleRouterModel(mVtnRouter);
            }

            @Override
            protected void onError() {
                // Request errors go to the inherited delayedRetry with the shared handler.
                delayedRetry(mHandler);
            }
        };

        mGetRoutingHandle.setURL(mNavURL)
                .fetch();
    }

    /**
     * A router that yields no intent leaves the user on this screen; the loader was already hidden
     * by the caller.
     */
    private void handleRouterModel(final VtnRouter mVtnRouter) {
        Intent mIntent = mVtnRouter.getIntentToLoad(mContext);
        if(mIntent!=null) {
            startActivity(mIntent);
        }
    }

    @Override
    public void triggerNavUrl(Object mObj, Map<String, String> mExtraUrlParams) {
        if (mObj == null) {
            return;
        }

        VtnCardUrlHandler mVtnCardUrlHandler = new VtnCardUrlHandler(this, mObj);
        final boolean isInterstitialAdCard = mVtnCardUrlHandler.hasActionToConsume(this);

        String mNavURL = "";
        if (mObj instanceof VtnNodeUrl) {
            VtnNodeUrl mVtnNodeUrl = (VtnNodeUrl) mObj;
            if(mVtnNodeUrl.hasRoute()){
                VtnRouter.routeNavUrl(this, mVtnNodeUrl, mExtraUrlParams);

                if(isInterstitialAdCard) {
                    checkAndStartVtnInterstitialAdActivity();
                }
                return;
            }
            mNavURL = mVtnNodeUrl.getNavURL();
        } else {
            mNavURL = String.valueOf(mObj);
        }

        if (mNavURL == null) {
            return;
        }

        if ("".equals(mNavURL)) {
            return;
        }

        // The check ignores case, so a target whose text reads "null" or "NULL" is skipped instead
        // of being sent to the routing API.
        if ("null".equalsIgnoreCase(mNavURL)) {
            return;
        }

        // Pending retries on mHandler are cancelled so an older load cannot run after this
        // navigation starts.
        mHandler.removeCallbacksAndMessages(null);
        showLoaderView();
        fetchRoutingData(mNavURL, mExtraUrlParams);
    }


    /**
     * Adds the pagination footer at most once per true value of canShowPaginationLoader, and only
     * when a next page URL exists and the fragment instance is available.
     */
    private void togglePaginationLoaderVisibility(){

        if(!canShowPaginationLoader){
            return;
        }

        canShowPaginationLoader=false;

        boolean canLoadData = !VtnUtils.isEmptyStr(mPaginateNextUrl);
        if(canLoadData){
            VtnCompositeListFragment vtnCompositeListFragment = VtnCompositeListFragment.getInstance();
            if(vtnCompositeListFragment!=null) {
               vtnCompositeListFragment.addPaginationFooterView();
            }
        }


    }

    /**
     * Requests the next page when mPaginateNextUrl is set; handlePaginatedContent calls this again
     * after each page, so pages load one after another until a response has no next URL.
     */
    private void fetchNextPage(){
        VtnLog.debug("DEBUG: fetchNextPage VtnWidgetListener: "+mVtnWidgetListenerList.size());


        if((mPaginateNextUrl==null) || "".equals(mPaginateNextUrl)){
            return;
        }

        togglePaginationLoaderVisibility();

        // One request object serves every page so that onError can cancel its last request before
        // retrying.
        if(mGetPaginationResponseObj==null){
            mGetPaginationResponseObj = new VtnGetCacheablePaginationData(this){

                @Override
                protected void onResult(JSONObject response) {
                    // Pagination responses are cached under the same rule as the first page: only
                    // data fresh from the network is stored.
                    if(!isAPIDataServedFromCache()){
                        __populateRawDataFromAPIForCache(mContext, response);
                    }

                    VtnLog.d(String.valueOf(response));
                    if(response==null){
                        return;
                    }
                    JSONObject mChild = response.optJSONObject("response");
                    if(mChild==null){
                        return;
                    }
                    // A local model that shadows the field, so the first page's title and page
                    // data stay unchanged while the widgets are merged.
                    VtnPageData mPageData = new VtnPageData(mChild);

                    handlePaginatedContent(mPageData);


                }

                @Override
                protected void onError() {
                    // The last request is cancelled and the fetch is retried after 2000 ms through
                    // mNextPageHandler, which leaves mHandler's tasks untouched.
                    mGetPaginationResponseObj.cancelLastRequest();
                    mNextPageHandler.removeCallbacksAndMessages(null);
                    mNextPageHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            fetchNextPage();
                        }
                    }, 2000);
                }

            };
        }



        // The offline check comes after the request object is created, so a retry while offline
        // reuses the same object later.
        if (!VtnUtils.isNetworkAvailable(this)) {
            mNextPageHandler.removeCallbacksAndMessages(null);
            mNextPageHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    fetchNextPage();
                }
            }, 2000);
            return;
        }

        // fetch returns whether a request was sent; the result only controls logging.
        boolean reqStatus = mGetPaginationResponseObj
                             .setUrlParams(mNextUrlParams)
                             .fetch(mPaginateNextUrl);
        if(reqStatus){
            VtnLog.trace("FETCHING NEXT PAGE: "+mPaginateNextUrl);
            VtnLog.debug("DEBUG: FETCHING NEXT PAGE: "+mPaginateNextUrl);
        }
    }

    /**
     * Merges one paginated page into the shown widgets and then continues the chain.
     */
    private void handlePaginatedContent(VtnPageData mPaginatedContent){
        VtnLog.debug("DEBUG: handlePaginatedContent VtnWidgetListener: "+mVtnWidgetListenerList.size());
        mPaginateNextUrl="";
        mNextUrlParams=new HashMap<String, String>();
        mPaginateNextUrl = mPaginatedContent.getPaginateNextUrl();


        // Next params are kept only when a next URL exists; for a last page both stay empty, so
        // the following fetchNextPage returns at once.
        if(!VtnUtils.isEmptyStr(mPaginateNextUrl)){
           if(mPaginatedContent.hasNextUrlParams()){
               mNextUrlParams=mPaginatedContent.getNextUrlParams();
           }
        }

        // getWidgets returns the same array that isDuplicateWidget reads, so widgets appended in
        // this loop are also compared against later widgets from the same page.
        JSONArray oldWidgets = getWidgets();
        if(oldWidgets==null){
            oldWidgets=new JSONArray();
        }

        JSONArray newWidgets = mPaginatedContent.getWidgets();
        boolean pageContentChnaged=false;
        if(newWidgets!=null){
            for(int i=0; i<newWidgets.length(); i++) {
                JSONObject newWidget = newWidgets.optJSONObject(i);
                // Widgets are appended in response order; null entries count as duplicates and are
                // dropped.
                if (!isDuplicateWidget(newWidget)) {
                    oldWidgets.put(newWidget);
                    pageContentChnaged = true;
                }
            }
        }

        // Listeners are notified only when at least one widget was added, so a page made entirely
        // of duplicates causes no redraw.
        if(pageContentChnaged){
            setWidgets(oldWidgets);
            fireVtnWidgetChangedEvents();
        }

        VtnLog.debug("DEBUG: handlePaginatedContent fetchNextPage");
        fetchNextPage();
    }


    /**
     * A widget is a duplicate when an existing widget has the same type and the same title, and
     * that title is longer than two characters. For example, a second "Top Picks" of the same type
     * is dropped, while two widgets titled "TV" are both kept.
     */
    private boolean isDuplicateWidget(JSONObject newWidget){
        if(newWidget==null){
            return true;
        }

        VtnBaseWidget mNewWidget = new VtnWidget(newWidget);
        JSONArray oldWidgets = getWidgets();
        if(oldWidgets!=null){
            for(int index=0; index<oldWidgets.length(); index++){
                JSONObject oldWidget = oldWidgets.optJSONObject(index);
                VtnBaseWidget mOldWidget = new VtnWidget(oldWidget);
                if((mOldWidget.getType().equals(mNewWidget.getType())) &&
                        (mNewWidget.getTitle().equals(mOldWidget.getTitle())) &&
                        (mNewWidget.getTitle().length()>2)
                ){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Shows the popup stored as JSON text in the user profile when its next-show time allows: -1
     * or any negative value means never, 0 means show now, and a positive value is the epoch time
     * in milliseconds from which it may show again.
     */
    public void checkAndRenderAutoPopUp(){
        if(mContext==null){
            return;
        }

        VtnLog.trace("checkAndRenderAutoPopUp");

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);

        VtnLog.trace("AutoPopUpObj: "+mVtnUserProfile.getAutoPopUpObj());

        if(mVtnUserProfile.getAutoPopUpObj()==null){
            return;
        }

        if(VtnUtils.isEmptyStr(mVtnUserProfile.getAutoPopUpObj())){
            return;
        }

        JSONObject autoPopupObj = null;
        try {
            // Unparseable stored JSON is logged and the popup is skipped.
            autoPopupObj = new JSONObject(mVtnUserProfile.getAutoPopUpObj());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(autoPopupObj==null){
            return;
        }

        VtnNodePopup mVtnNodePopup = new VtnNodePopup(autoPopupObj);

        long autoPopUpNextShowTime = mVtnUserProfile.getAutoPopUpNextShowTime();

        long nowTime = System.currentTimeMillis();

        VtnLog.trace("autoPopUpNextShowTime: "+autoPopUpNextShowTime);

        if(autoPopUpNextShowTime<0){
            return;
        }

        if(autoPopUpNextShowTime==0){
            renderAutoPopUpDialogue(mVtnUserProfile, mVtnNodePopup);
        }else if(nowTime>=autoPopUpNextShowTime) {
            renderAutoPopUpDialogue(mVtnUserProfile, mVtnNodePopup);
        }
    }

    /**
     * Builds and shows a non-cancelable popup dialog; only its close, primary and secondary
     * buttons dismiss it.
     */
    private void renderAutoPopUpDialogue(VtnUserProfile mVtnUserProfile, VtnNodePopup mVtnNodePopup){
        if(mContext==null){
            return;
        }

        if(mVtnNodePopup==null){
            return;
        }

        if(mVtnUserProfile==null){
            return;
        }

        VtnLog.trace("renderAutoPopUpDialogue");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogueView = LayoutInflater.from(mContext).inflate(R.layout.vtn_auto_pop_up_alert_dialog, null, false);
        TextView tvSectionTitle = dialogueView.findViewById(R.id.section_title);
        View hldBtnClose = dialogueView.findViewById(R.id.hld_btn_close);

        TextView tvTitle = dialogueView.findViewById(R.id.title);
        TextView tvDescription = dialogueView.findViewById(R.id.description);
        TextView tvSubline = dialogueView.findViewById(R.id.sub_line);

        View hldBtnActionPrimary = dialogueView.findViewById(R.id.hld_btn_action_primary);
        Button  btnActionPrimary = dialogueView.findViewById(R.id.btn_action_primary);

        View hldBtnActionSecondary = dialogueView.findViewById(R.id.hld_btn_action_secondary);
        Button  btnActionSecondary = dialogueView.findViewById(R.id.btn_action_secondary);

        builder.setView(dialogueView);

        //Set Section Title
        tvSectionTitle.setText(VtnUtils.formatHTML(mVtnNodePopup.getTitle()));

        //Set Title
        tvTitle.setVisibility(View.GONE);

        //Set Description
        tvDescription.setVisibility(!VtnUtils.isEmptyStr(mVtnNodePopup.getDescription()) ? View.VISIBLE : View.GONE);
        tvDescription.setText(VtnUtils.formatHTML(mVtnNodePopup.getDescription()));

        //Set Subline
        tvSubline.setVisibility(!VtnUtils.isEmptyStr(mVtnNodePopup.getSubline()) ? View.VISIBLE : View.GONE);
        tvSubline.setText(VtnUtils.formatHTML(mVtnNodePopup.getSubline()));

        //Set Primary Action
        hldBtnActionPrimary.setVisibility(mVtnNodePopup.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        // Labels are set even when a button holder is hidden by its meta flag.
        btnActionPrimary.setText(mVtnNodePopup.getActionButtonPrimary().getLabel());

        //Set Secondary Action
        hldBtnActionSecondary.setVisibility(mVtnNodePopup.metaActionButtonSecondary().canShow() ? View.VISIBLE : View.GONE);
        btnActionSecondary.setText(mVtnNodePopup.getActionButtonSecondary().getLabel());

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);

        mAlertDialog.show();
        // Set after show, so neither the back key nor a tap outside closes the dialog and the user
        // must choose a button.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        // The dummy click listener keeps the view clickable, while the real work happens in the
        // touch listener, whose false return leaves the event to the view's normal handling.
        hldBtnClose.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hldBtnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlertDialog.dismiss();
                // With a reopen duration of 30 minutes, the next show time becomes now + 30 × 60 ×
                // 1000 = now + 1,800,000 ms; a duration of 0 or less leaves the stored time
                // unchanged, so a stored 0 still shows the popup on the next check.
                long timePeriodInMinutes = mVtnNodePopup.getReOpenDuration();
                if(timePeriodInMinutes > 0){
                    long currentTimeMilli = System.currentTimeMillis();
                    long timePeriod = timePeriodInMinutes * 60 * 1000;
                    long showPopUpTime = currentTimeMilli + timePeriod;
                    mVtnUserProfile.setAutoPopUpNextShowTime(showPopUpTime);
                }

                return false;
            }
        });

        btnActionPrimary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btnActionPrimary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlertDialog.dismiss();
                // The primary action does not reschedule here; the subscription result decides the
                // next show time.
                triggerReactiveSubscription(mVtnNodePopup, mVtnUserProfile);
                return false;
            }
        });

        btnActionSecondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btnActionSecondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlertDialog.dismiss();
                // The secondary button snoozes the popup by the reopen duration, just like the
                // close button.
                long timePeriodInMinutes = mVtnNodePopup.getReOpenDuration();
                if(timePeriodInMinutes > 0){
                    long currentTimeMilli = System.currentTimeMillis();
                    long timePeriod = timePeriodInMinutes * 60 * 1000;
                    long showPopUpTime = currentTimeMilli + timePeriod;
                    mVtnUserProfile.setAutoPopUpNextShowTime(showPopUpTime);
                }

                return false;
            }
        });
    }

    /**
     * Sends the reactive subscription request from the primary button's data URL; being offline or
     * getting a request error snoozes the popup by its reopen duration instead.
     */
    private void triggerReactiveSubscription(VtnNodePopup mVtnNodePopup, VtnUserProfile mVtnUserProfile) {
        if (!VtnUtils.isNetworkAvailable(this.mContext)) {
            long timePeriodInMinutes = mVtnNodePopup.getReOpenDuration();
            if(timePeriodInMinutes > 0){
                long currentTimeMilli = System.currentTimeMillis();
                long timePeriod = timePeriodInMinutes * 60 * 1000;
                long showPopUpTime = currentTimeMilli + timePeriod;
                mVtnUserProfile.setAutoPopUpNextShowTime(showPopUpTime);
            }
            return;
        }

        VtnNodeUrl reactiveSubscriptionDataUrl = mVtnNodePopup.getActionButtonPrimary().getDataURL();
        new VtnApiReactiveSubscription(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if (mContext == null) {
                    return;
                }
                handleReactiveSubscriptionResponse(response, mVtnNodePopup, mVtnUserProfile);
            }

            @Override
            protected void onError() {
                long timePeriodInMinutes = mVtnNodePopup.getReOpenDuration();
                if(timePeriodInMinutes > 0){
                    long currentTimeMilli = System.currentTimeMillis();
                    long timePeriod = timePeriodInMinutes * 60 * 1000;
                    long showPopUpTime = currentTimeMilli + timePeriod;
                    mVtnUserProfile.setAutoPopUpNextShowTime(showPopUpTime);
                }
            }
        }.setUrlParams(reactiveSubscriptionDataUrl.getUrlParams())
         .fetch(reactiveSubscriptionDataUrl.getDataURL());
    }

    /**
     * Shows the server message either way: an error response snoozes the popup by its reopen
     * duration, and success stores -1 so checkAndRenderAutoPopUp never shows it again.
     */
    private void handleReactiveSubscriptionResponse(JSONObject response, VtnNodePopup mVtnNodePopup, VtnUserProfile mVtnUserProfile) {
        if (mContext == null) {
            return;
        }

        if (response == null) {
            return;
        }

        if (mVtnNodePopup == null) {
            return;
        }

        JSONObject mChild = response.optJSONObject("response");
        VtnLog.trace("response: "+mChild);
        if (mChild == null) {
            return;
        }

        VtnPageData mPageData = new VtnPageData(mChild);

        if(mPageData.isErrorResponse()){
            Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_LONG).show();
            long timePeriodInMinutes = mVtnNodePopup.getReOpenDuration();
            if(timePeriodInMinutes > 0){
                long currentTimeMilli = System.currentTimeMillis();
                long timePeriod = timePeriodInMinutes * 60 * 1000;
                long showPopUpTime = currentTimeMilli + timePeriod;
                mVtnUserProfile.setAutoPopUpNextShowTime(showPopUpTime);
            }
        }else{
            Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_LONG).show();
            mVtnUserProfile.setAutoPopUpNextShowTime(-1);
        }
    }
}
