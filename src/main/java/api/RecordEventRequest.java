/*
 * Builds and sends a form POST that records a playback event. The builder methods fill a params
 * map, and withAuthorization fills a headers map. send then queues a Volley StringRequest whose
 * overrides read those maps when the queue builds the request. The response body is parsed as JSON
 * and handed to onResponseReceived. A network error or an unparsable body both end in
 * onRequestFailed instead.
 */
package api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import logging.Logger;
import network.RequestQueueHolder;
import ads.vast.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that records a playback event.
 *
 * id - event id
 * company_id - company id
 * duration - playback duration
 * token - token
 * view_end - video view end
 * view_start - video view start
 * video_id - video id
 * title - video title
 */
public abstract class RecordEventRequest {


    private String url;
    /**
     * Keys are the form field names sent in the POST body; a later with-call for the same key
     * overwrites the earlier value.
     */
    private HashMap<String, String> params = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private final Context context;

    public RecordEventRequest(Context context) {
        this.context = context;
    }

    protected abstract void onRequestFailed();

    protected abstract void onResponseReceived(JSONObject response);

    public void send(String url) {
        this.url = url;
        Logger.info("VtnApiRecordEvent >>> " + this.url);
        // The url is stored and logged before this check; a null or empty url returns silently,
        // and neither callback is invoked.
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
                        // An empty or non-JSON body throws here, so it is reported through
                        // onRequestFailed just like a network error.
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return (headers != null) ? headers : super.getHeaders();
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return (params != null) ? params : super.getParams();
            }
        };;

        request.setShouldCache(true);
        RequestQueueHolder.getInstance(context).addToRequestQueue(request);
    }

    public RecordEventRequest withTitle(String title) {
        params.put("title", title);
        return this;
    }

    /**
     * String.valueOf on a null Integer stores the text "null", not an absent field.
     */
    public RecordEventRequest withDuration(Integer duration) {
        params.put("duration", String.valueOf(duration));
        return this;
    }

    public RecordEventRequest withVideoId(String videoId) {
        params.put("video_id", videoId);
        return this;
    }

    public RecordEventRequest withToken(String token) {
        params.put("token", token);
        return this;
    }

    public RecordEventRequest withViewStart(Integer viewStart) {
        params.put("view_start", String.valueOf(viewStart));
        return this;
    }

    public RecordEventRequest withViewEnd(Integer viewEnd) {
        params.put("view_end", String.valueOf(viewEnd));
        return this;
    }

    /**
     * The Double is stored in its decimal form, so an id of 5 is sent as "5.0".
     */
    public RecordEventRequest withId(Double id) {
        params.put("id", String.valueOf(id));
        return this;
    }

    public RecordEventRequest withCompanyId(String companyId) {
        params.put("company_id", String.valueOf(companyId));
        return this;
    }

    /**
     * Sets both headers together; calling it again replaces the Authorization value.
     */
    public RecordEventRequest withAuthorization(String authorization) {
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", authorization);
        return this;
    }
}
