/*
 * Serves a web-view home page whose data can be fetched before the activity opens. The static
 * prefetch call checks its inputs and the network, fetches the routed API data, and stores the
 * result in a shared static field. The next fetchPageData uses that stored result once instead of
 * going to the network. The caller's callback runs on each early exit and on both the result and
 * error paths, so the caller can move on whether or not data arrived.
 */
package com.jalnelin.theme.app.venus.model.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;

public class BaseHomeWebViewActivityImpl extends AbsCompositeListActivity {
    /**
     * Holds at most one prefetched response. It is static, so all instances share it and it
     * outlives any single activity. It is set by the prefetch result and cleared once used.
     */
    private static JSONObject __PREFETCH_HOME_DATA = null;

    @Override
    protected void fetchPageData() {
        if (__PREFETCH_HOME_DATA != null) {
            handlePageDataResponse(__PREFETCH_HOME_DATA);
            // Cleared after use so a later refresh, or another instance, fetches fresh data
            // instead of reusing this response.
            __PREFETCH_HOME_DATA = null;
            return;
        }
        super.fetchPageData();
    }

    @Override
    protected View getVtnContentView(ViewGroup container_holder) {
        return getLayoutInflater().inflate(R.layout.vtn_webview_fragment_content, container_holder, false);
    }

    public static void prefetchVtnPageData(Context mContext, Intent mIntent, Runnable mCallback) {
        if (mCallback == null) {
            return;
        }

        if (mContext == null) {
            mCallback.run();
            return;
        }

        if (mIntent == null) {
            mCallback.run();
            return;
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            VtnLog.trace("PREFETCH", "NO INTERNET AVAILABLE");
            mCallback.run();
            return;
        }

        JSONObject route_data = VtnRouter.getRouteDataFromActivityIntent(mIntent);
        // Null route data is not rejected here; only an empty JSON object stops the prefetch.
        if (route_data != null) {
            if (route_data.length() == 0) {
                mCallback.run();
                return;
            }
        }

        VtnBaseRouter mVtnRouter = new VtnRouter(route_data);

        VtnLog.trace("PREFETCH", "ROUTE PAGE: " + mVtnRouter.getApiUrl());
        // With no API URL there is nothing to prefetch, so the caller continues at once.
        if (mVtnRouter.getApiUrl() == null) {
            mCallback.run();
            return;
        }

        // The result is stored before the callback runs, so a screen started from the callback
        // finds it in the static field.
        new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                VtnLog.trace("PREFETCH", "DATA FETCHED");
                __PREFETCH_HOME_DATA = result;
                mCallback.run();
            }

            @Override
            protected void onError() {
                VtnLog.trace("PREFETCH", "NETWORK ERROR");
                mCallback.run();
            }
        }.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(mIntent))
                .fetch(mVtnRouter.getApiUrl());
    }
}
