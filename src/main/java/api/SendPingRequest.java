/*
 * Sends a POST ping with no params or extra headers to a given URL through the Volley request
 * queue, and reports the outcome through two abstract callbacks. The reply is parsed as JSON for
 * onResponseReceived; a network error or a body that is not JSON goes to onRequestFailed instead.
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
 * Request that sends a ping.
 */
public abstract class SendPingRequest {


    private String url;
    private final Context context;

    public SendPingRequest(Context context) {
        this.context = context;
    }

    protected abstract void onRequestFailed();

    protected abstract void onResponseReceived(JSONObject response);

    public void send(String url) {
        this.url = url;
        Logger.info("VtnApiSendPing >>> " + this.url);
        // A null or empty url ends the call after logging, so neither callback ever fires for it.
        if(Utils.isNullOrEmpty(url)) {
            return;
        }
        StringRequest request = new StringRequest(
            Request.Method.POST,
            this.url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug(String.valueOf(response));
                    try {
                        JSONObject resObj = new JSONObject(response);
                        onResponseReceived(resObj);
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

        // The request is marked cacheable before it is added to the queue obtained for this
        // context.
        request.setShouldCache(true);
        RequestQueueHolder.getInstance(context).addToRequestQueue(request);
    }

}
