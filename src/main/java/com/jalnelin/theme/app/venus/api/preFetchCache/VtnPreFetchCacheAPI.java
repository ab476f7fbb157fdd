package com.jalnelin.theme.app.venus.api.preFetchCache;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

abstract class VtnPreFetchCacheAPI extends VtnBaseDataAPI {
    public VtnPreFetchCacheAPI(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        VtnLog.debug("API MERGING: NAVBAR: VtnPreFetchCacheAPI Fetch");
        // An empty URL calls nothing and reports an error, so the caller's pending state ends.
        if (VtnUtils.isEmptyStr(url)) {
            onError();
            return;
        }
        super.fetchAPI(url);
    }
}
