/*
 * Builds the request that cancels a subscription. It sends subscription_id, reason_id and
 * other_reasons, plus any extra key/value pairs, all merged into the inherited mParams through
 * chained setters, and then fetch passes the URL to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.profile;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;

public abstract class VtnApiCancelSubscription extends VtnBaseDataAPI {

    public VtnApiCancelSubscription(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiCancelSubscription setSubscriptionId(String subscription_id) {
        mParams.put("subscription_id", subscription_id);
        return this;
    }

    public VtnApiCancelSubscription setReasonId(String reason_id) {
        mParams.put("reason_id", reason_id);
        return this;
    }

    public VtnApiCancelSubscription setOtherReasons(String other_reasons) {
        mParams.put("other_reasons", other_reasons);
        return this;
    }

    /**
     * Copies the pairs one by one and skips any null key or value. For example, {"a":"1","b":null}
     * adds only "a". A pair is logged before that check, so skipped entries still show in the
     * trace. Keys that match earlier setters, such as "reason_id", are put again with the extra
     * value, so call order decides which value is kept.
     */
    public VtnApiCancelSubscription addExtraParams(HashMap<String, String> extraParams) {
        if(extraParams!=null) {
            for (String key : extraParams.keySet()) {
                String value = extraParams.get(key);
                VtnLog.trace("addExtraParams: " + key + " : " + value);
                if (value == null || key == null)
                    continue;
                mParams.put(key, value);
            }
        }
        return this;
    }
}
