/*
 * Abstract request wrapper for fetching reviews and comments: callers add URL parameters through
 * the chainable setUrlParams, then call fetch, which hands the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.reviewsAndComments;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiGetAllReviewsAndComments extends VtnBaseDataAPI {

    public VtnApiGetAllReviewsAndComments(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiGetAllReviewsAndComments setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }
}
