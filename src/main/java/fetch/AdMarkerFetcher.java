/*
 * Fetches ad-marker JSON with a Volley GET through the shared request queue and reports the
 * outcome to subclass callbacks. Callers set the URL with setUrl and then call fetch. The request
 * runs asynchronously and ends in onMarkerReceived or onMarkerError.
 */
package fetch;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import network.RequestQueueHolder;

public abstract class AdMarkerFetcher {

    private final Context context;
    private String url;

    public AdMarkerFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns itself so setUrl(...).fetch() can be chained.
     */
    public AdMarkerFetcher setUrl(String url) {
        this.url = url;
        return this;
    }

    public void fetch() {
        Logger.verbose("GetAdMarker >>> " + url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.debug(String.valueOf(response));
                            // A body that is not a JSON object is reported through onMarkerError,
                            // the same as a network failure.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
								onMarkerReceived(jsonObject);
                            } catch (JSONException e) {
								Logger.error(e.getMessage());
								onMarkerError();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
							onMarkerError();
                        }
                    }
        ) {


        };
        // Caching is on, so Volley may answer repeat requests for the same URL from its cache.
        stringRequest.setShouldCache(true);
        RequestQueueHolder.getInstance(context).addToRequestQueue(stringRequest);
    }

    protected abstract void onMarkerReceived(JSONObject markerResponseObject);

    protected abstract void onMarkerError();
}
