/*
 * Lets the home page start from data fetched before it opens. prefetchVtnHomeData reads route data
 * from the launching intent, fetches that route's API URL through a cacheable request and keeps
 * the result in a static field. fetchPageData later passes that result to handlePageDataResponse
 * once and clears it, and otherwise falls back to the inherited fetch. Every early exit and both
 * request outcomes run the caller's callback, so the caller can go on whether or not the prefetch
 * worked.
 */
package com.jalnelin.theme.app.venus.model.home;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.base.v2.api.page.cache.VtnGetCacheablePageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;

public class BaseHomeActivityImpl extends AbsCompositeListActivity {

    /**
     * Static, so it outlives the activity instance. It is written by the prefetch result and read
     * by the next fetchPageData call of any instance.
     */
    private static JSONObject __PREFETCH_HOME_DATA = null;

    @Override
    protected void fetchPageData() {
        if(__PREFETCH_HOME_DATA != null) {
            handlePageDataResponse(__PREFETCH_HOME_DATA);
            // Cleared after use so a later reload goes through the normal fetch instead of
            // replaying the prefetched data.
            __PREFETCH_HOME_DATA = null;
            return;
        }

        super.fetchPageData();
    }

    public static void prefetchVtnHomeData(final Context context, final Intent intent, final Runnable mCallback) {
        if(mCallback == null)
            return;

        if(context == null) {
            mCallback.run();
            return;
        }

        if(intent == null) {
            mCallback.run();
            return;
        }

        if(!VtnUtils.isNetworkAvailable(context)) {
            VtnLog.trace("PREFETCH", "NO INTERNET AVAILABLE");

            mCallback.run();
            return;
        }

        JSONObject mRouteData = VtnRouter.getRouteDataFromActivityIntent(intent);

        // Only route data that is non-null and empty ends here. Null route data still goes on to
        // build a VtnRouter.
        if((mRouteData != null)&&(mRouteData.length() == 0)) {
            mCallback.run();
            return;
        }

        VtnBaseRouter router = new VtnRouter(mRouteData);

        VtnLog.trace("PREFETCH", "ROUTE PAGE: "+router.getApiUrl());

        if(router.getApiUrl() != null) {
            new VtnGetCacheablePageData(context) {

                @Override
                protected void onResult(JSONObject jsonObject) {

                    VtnLog.trace("PREFETCH", "DATA FETCHED");

                    if(!this.isAPIDataServedFromCache())
                        this.__populateRawDataFromAPIForCache(this.mContext, jsonObject);

                    __PREFETCH_HOME_DATA = jsonObject;
                    mCallback.run();
                }

                @Override
                protected void onError() {
                    VtnLog.trace("PREFETCH", "NETWORK ERROR");

                    mCallback.run();
                }
            }.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(intent)).
              fetch(router.getApiUrl());
        } else {
            mCallback.run();
        }
    }
}
