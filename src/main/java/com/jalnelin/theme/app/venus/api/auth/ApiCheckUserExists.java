/*
 * Builds the parameter set for a request that checks whether a user exists. Each setter writes one
 * key (email, phone, dial_code, page) into the inherited mParams and returns this, so calls can be
 * chained. The final fetch then passes the URL on to the inherited fetchAPI. The class is
 * abstract, so it is used through a subclass.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class ApiCheckUserExists extends VtnBaseDataAPI {

    public ApiCheckUserExists(Context context) {
        super(context);
    }

    /**
     * Final, so no subclass can change it. Call the setters first so their values are already in
     * mParams at this point.
     */
    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * A null map is skipped. Otherwise its entries are merged and replace any same-named keys,
     * such as email, that were set earlier.
     */
    public ApiCheckUserExists setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    public ApiCheckUserExists setEmail(String value) {
        mParams.put("email", value);
        return this;
    }

    public ApiCheckUserExists setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public ApiCheckUserExists setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    public ApiCheckUserExists setPage(String value) {
        mParams.put("page", value);
        return this;
    }
}
