/*
 * Collects a gift code plus name and email for claiming a gift card in the inherited mParams, and
 * the final fetch passes the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.coupon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiClaimGiftCard extends VtnBaseDataAPI {

    public VtnApiClaimGiftCard(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Delegates to the base method and returns this, keeping the chain typed as this class.
     */
    @Override
    public VtnApiClaimGiftCard setUrlParams(HashMap<String, String> urlParams) {
        super.setUrlParams(urlParams);
        return this;
    }

    /**
     * The key is gift_code, not code.
     */
    public VtnApiClaimGiftCard setCode(String value) {
        mParams.put("gift_code", value);
        return this;
    }

    public VtnApiClaimGiftCard setName(String value) {
        mParams.put("name", value);
        return this;
    }

    public VtnApiClaimGiftCard setEmail(String value) {
        mParams.put("email", value);
        return this;
    }
}
