/*
 * Abstract request wrapper for submitting a comment with a rating. The chained setters store their
 * values under the "comment" and "rating" keys in the inherited mParams map, and fetch then hands
 * the URL to fetchAPI, so the setters are called first.
 */
package com.jalnelin.theme.app.venus.api.reviewsAndComments;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiSubmitComments extends VtnBaseDataAPI {

    public VtnApiSubmitComments(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiSubmitComments setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiSubmitComments set_comment(String comment) {
        mParams.put("comment", comment);
        return this;
    }

    public VtnApiSubmitComments set_rating(String rating) {
        mParams.put("rating", rating);
        return this;
    }
}
