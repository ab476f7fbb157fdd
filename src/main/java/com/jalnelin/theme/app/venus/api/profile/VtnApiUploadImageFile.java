/*
 * Uploads a profile picture as a multipart POST through Volley, outside the VtnBaseDataAPI base
 * used by the other builders. The caller sets the image path with setImageFile, then calls
 * fetchAPI. That call adds the file as "profilePicture" with the default API params as string
 * fields, applies a long retry policy and queues the request. A subclass supplies onResult for a
 * JSON body and onError for a non-JSON body or any Volley error.
 */
package com.jalnelin.theme.app.venus.api.profile;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.lib.volley.multiPart.VtnSimpleMultiPartRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnApiUploadImageFile {
    private Context mContext;
    /**
     * Read only when fetchAPI builds the request, so setImageFile must be called first.
     */
    private String mImagePath;

    public VtnApiUploadImageFile(Context context) {
        mContext = context;
    }

    public void fetchAPI(String url) {
        VtnLog.trace("url: "+url);
        // An empty URL returns without calling onResult or onError, so a caller waiting on a
        // callback gets none.
        if(VtnUtils.isEmptyStr(url)) {
            return;
        }

        VtnSimpleMultiPartRequest multiPartRequest = new VtnSimpleMultiPartRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    VtnLog.debug("onResponse: " + response);
                    JSONObject result;
                    try {
                        VtnLog.trace("response: "+response);
                        // A body that is not valid JSON prints a stack trace and calls
                        // onError.
                        result = new JSONObject(response);
                        onResult(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VtnLog.debug("error: " + error);
                    // Only for a ServerError is the body logged; it is decoded with the platform
                    // default charset, and a missing networkResponse is logged separately.
                    if (error instanceof ServerError) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            VtnLog.debug("Server Error Response: " + new String(response.data));
                        } else {
                            VtnLog.debug("Server Error: No response data");
                        }
                    }

                    onError();
                }
         });

        // The form field name is "profilePicture"; the server reads the file under that name.
        multiPartRequest.addFile("profilePicture", mImagePath);

        HashMap<String, String> extraParams = new HashMap();
        // The default params are gathered into a fresh map and then copied into the multipart form
        // as plain string fields.
        new VtnDefaultApiParams(mContext).addDefaultApiParams(extraParams);

        if(extraParams.size()>0) {
            for (String key : extraParams.keySet()) {
                multiPartRequest.addStringParam(key, extraParams.get(key));
            }
        }

        int maxRetry=20;
        // With maxRetry 20 this gives an initial timeout of 2500 × 20 = 50,000 ms and 1 × 20 = 20
        // retries. At Volley's default backoff multiplier of 1, the timeout doubles on each retry,
        // to 100,000 ms, then 200,000 ms, and so on.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500 * Math.max(1, maxRetry),
                1 * Math.max(1, maxRetry),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache for this upload.
        multiPartRequest.setShouldCache(false);

        VtnVolley.getInstance(mContext).addToRequestQueue(multiPartRequest);
    }

    protected abstract void onResult(JSONObject result);
    protected abstract void onError();


    public void setImageFile(String mImagePath) {
        // A null path is ignored, so any path set earlier is kept.
        if(mImagePath==null)
            return;
        this.mImagePath = mImagePath;
    }
}
