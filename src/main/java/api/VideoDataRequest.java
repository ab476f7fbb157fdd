/*
 * Fetches video data with a GET to the given URL through the Volley request queue. The reply body
 * is parsed into a JSONObject and passed to onDataReceived. A network error, or a body such as an
 * empty string that fails to parse, calls onRequestFailed.
 */
package api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import logging.Logger;
import network.RequestQueueHolder;
import ads.vast.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for video data.
 */
public abstract class VideoDataRequest {
    private String url;
    private final Context context;

    public VideoDataRequest(Context context) {
        this.context = context;
    }

    protected abstract void onRequestFailed();

    protected abstract void onDataReceived(JSONObject response);

    public void fetch(String url) {
        this.url = url;
        Logger.info("GetVideoData >>> " + this.url);
        // Returns without queuing anything when the url is null or empty, so a caller waiting on a
        // callback gets none.
        if(Utils.isNullOrEmpty(url)) {
            return;
        }
        StringRequest request = new StringRequest(
            Request.Method.GET,
            this.url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug(String.valueOf(response));
                    try {
                        JSONObject resObj = new JSONObject(response);
                        onDataReceived(resObj);
                    } catch (JSONException e) {
                        Logger.error(e.getMessage());
                        onRequestFailed();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onRequestFailed();
                }
            }) {
        };

        // The GET is marked cacheable before it is queued on the request queue obtained for this
        // context.
        request.setShouldCache(true);
        RequestQueueHolder.getInstance(context).addToRequestQueue(request);
    }

}
