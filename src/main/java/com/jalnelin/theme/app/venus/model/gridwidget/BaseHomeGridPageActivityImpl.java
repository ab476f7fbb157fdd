/*
 * Home grid page that can start from data loaded before the activity opens. The static
 * prefetchVtnPageData fetches the route's page data through the cacheable loader, stores the
 * response in a static field and then runs the caller's callback. fetchPageData uses that stored
 * response once and clears it; otherwise it falls back to the base fetch. Unless the callback is
 * null, every early return and both loader results run it, so the caller always continues.
 */
package com.jalnelin.theme.app.venus.model.gridwidget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.api.page.cache.VtnGetCacheablePageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;

public class BaseHomeGridPageActivityImpl extends AbsCompositeListActivity {

    /**
     * Static, so it outlives any one activity and is shared by all of them; it holds at most one
     * pending response.
     */
    private static JSONObject __PREFETCH_HOME_DATA;

    @Override
    protected void fetchPageData() {
        if(__PREFETCH_HOME_DATA != null) {
            handlePageDataResponse(__PREFETCH_HOME_DATA);
            // Cleared after use so the next fetch goes through the base class instead of reusing
            // old data.
            __PREFETCH_HOME_DATA = null;
        } else {
            super.fetchPageData();
        }
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_grid_fragment_content, parent, false);
    }

    public static void prefetchVtnPageData(Context context, Intent intent, final Runnable mCallback) {
        // With no callback there is nothing to resume, so no fetch is attempted.
        if (mCallback == null) return;
        if (context == null) {
            mCallback.run();
            return;
        }

        if (intent == null) {
            mCallback.run();
            return;
        }

        // Without network access the prefetch is skipped and the page later loads through its
        // normal fetch.
        if (!VtnUtils.isNetworkAvailable(context)) {
            VtnLog.trace("PREFETCH", "NO INTERNET AVAILABLE");
            mCallback.run();
            return;
        }

        VtnBaseRouter mRouter = null;
        JSONObject mRoute = VtnRouter.getRouteDataFromActivityIntent(intent);

        // An empty route object means there is nothing to prefetch.
        if (mRoute != null && mRoute.length() == 0) {
            mCallback.run();
            return;
        }

        mRouter = new VtnRouter(mRoute);
        VtnLog.trace("PREFETCH", "ROUTE PAGE: "+mRouter.getApiUrl());
        // A route without an API URL cannot be fetched, so the caller continues at once.
        if (mRouter.getApiUrl() == null) {
            mCallback.run();
            return;
        }

        new VtnGetCacheablePageData(context) {

            @Override
            protected void onResult(final JSONObject response) {
                VtnLog.trace("PREFETCH", "DATA FETCHED");
                // The helper is passed the response only when it came from the network, not when
                // the loader served it from cache.
                if (!isAPIDataServedFromCache()) {
                    __populateRawDataFromAPIForCache(mContext, response);
                }
                // Overwrites any earlier response not yet consumed by fetchPageData.
                BaseHomeGridPageActivityImpl.__PREFETCH_HOME_DATA = response;
                mCallback.run();
            }

            @Override
            protected void onError() {
                // Nothing is stored on error, so fetchPageData falls back to the base fetch.
                VtnLog.trace("PREFETCH", "NETWORK ERROR");
                mCallback.run();
            }

        }.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(intent)).fetch(mRouter.getApiUrl());

    }

}
