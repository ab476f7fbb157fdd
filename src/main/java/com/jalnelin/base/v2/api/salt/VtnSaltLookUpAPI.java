/*
 * Salt look-up request whose fetch ignores an empty URL and otherwise passes it to the base data
 * API's fetchAPI.
 */
package com.jalnelin.base.v2.api.salt;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnUtils;

abstract class VtnSaltLookUpAPI extends VtnBaseDataAPI {
    public VtnSaltLookUpAPI(Context context) {
        super(context);
    }

    public final void fetch(String API) {
        if(VtnUtils.isEmptyStr(API)) {
            return;
        }
        this.fetchAPI(API);
    }
}
