package com.jalnelin.base.v2.api.filter;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Posts the chosen filter values (one param per filter group) to the filter action URL.
 */
public abstract class VtnApiVideoFilter extends VtnBaseDataAPI {

    public VtnApiVideoFilter(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiVideoFilter addFilterParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }
}
