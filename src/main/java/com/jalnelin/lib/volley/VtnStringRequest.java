/*
 * Wraps a Volley string request whose outcome goes to two callbacks that a subclass supplies,
 * along with optional timeout and retry overrides. Callers choose GET or POST through setMethod or
 * setPostParams and then call fetch. fetch builds the request, gives it a retry policy and hands
 * it to the shared VtnVolley queue. fetch also stores a start time that profileReqLog reads when
 * either callback fires, so the logged duration runs from the latest fetch.
 */
package com.jalnelin.lib.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;
import java.util.Map;

public abstract class VtnStringRequest {


    public enum METHOD {
        GET,
        POST
    };

    /**
     * Volley method constant; stays GET unless setMethod or setPostParams runs before fetch.
     */
    private int mMethod = Request.Method.GET;
    private final String url;
    private HashMap<String,String> mParams;
    private final Context mContext;

    private long mReqStartMs;
    private long mReqEndMs;


    /**
     * Extra attempts after the first one; fetch raises any value below 1 to 1.
     */
    protected int getMaxRetries(){
        return 1;
    }

    protected int getMinTimeoutCycle(){
        return 20;
    }

    /**
     * The default 20 becomes 20 × 2500 = 50,000 ms in fetch, and values below 1 count as 1.
     */
    protected int getTimeout(){
        return 20;
    }

    protected abstract void onServerResponse(String response);
    protected abstract void onServerErrorResponse(VolleyError error);

    protected VtnStringRequest(Context ctx, String url){
        mContext = ctx;
        this.url = url;
    }

    public void fetch() {
        mReqStartMs = System.currentTimeMillis();
        StringRequest strReq = new StringRequest(mMethod, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        profileReqLog();
                        onServerResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the elapsed time before calling the subclass, then logs the URL and message
                // only when Volley passed a non-null error.
                profileReqLog();
                onServerErrorResponse(error);

                if(error != null){
                    VtnLog.logger("network error", url + " :: " + error.getLocalizedMessage());
                }
            }

        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Volley asks for params only when it builds a POST or PUT body, so mParams
                // matters only after setPostParams has switched to POST; otherwise the superclass
                // result is returned.
                if(mParams != null){
                    return mParams;
                }

                return super.getParams();
            };

        };

        // Timeout is scaled in 2.5 second steps
        int t = Math.max(1, getTimeout()) * 2500;
        int r = Math.max(1, getMaxRetries()) * 1;
        float b = 1.0f;
        // With backoff 1.0 each retry adds the current timeout to itself, so the defaults give
        // 50,000 ms for the first try and 100,000 ms for the single retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(t, r, b));

        strReq.setShouldCache(false);
        VtnVolley.getInstance(mContext).addToRequestQueue(strReq);
    }

    private void profileReqLog(){
        mReqEndMs = System.currentTimeMillis();
        // Logs only the base timeout, not the longer timeouts that retries use.
        VtnLog.logger("NETWORK_PROFILE: TOOK: " + (mReqEndMs - mReqStartMs) + " (ms) , " +
                "Timeout: " + Math.max(1, getTimeout()) * 2500 + " (ms) , " +
                "URL: " + url);
    }

    public VtnStringRequest setMethod(METHOD pMethod) {
        mMethod = pMethod==METHOD.POST ? Request.Method.POST : Request.Method.GET;
        return this;
    }

    /**
     * params must be non-null because its toString is read for the log line; the map is kept by
     * reference, so later changes still reach getParams when Volley builds the body.
     */
    public VtnStringRequest setPostParams(HashMap<String,String> params){
        setMethod(METHOD.POST);
        mParams = params;
        // Turns HashMap text such as {a=1, b=2} into a=1&b=2 for the log only; Volley encodes the
        // body separately from mParams.
        String sReqParam = mParams.toString();
        sReqParam = sReqParam.replace("{", "");
        sReqParam = sReqParam.replace("}", "");
        sReqParam = sReqParam.replace(", ", "&");
        VtnLog.logger("NETWORK_PROFILE: API:" + url + "?" + sReqParam);
        return this;
    }

}
