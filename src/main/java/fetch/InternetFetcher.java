/*
 * Performs a plain GET to a given URL through the shared Volley queue and hands the raw response
 * text, or a failure, to subclass callbacks. Unlike the ad-marker fetcher, it takes the URL on
 * each call and does no parsing.
 */
package fetch;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import logging.Logger;
import network.RequestQueueHolder;

public abstract class InternetFetcher {

    private final String tag = getClass().getSimpleName();
    private final Context context;

    public InternetFetcher(Context context) {
        this.context = context;
    }

    public void fetch(String url) {
        Logger.verbose(tag, "GetInternetConnection >>> " + url);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
							onFetchSuccess(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
							onFetchError();
                        }
                    }
        ) {


        };
        // Caching is off, so each call goes to the network rather than reporting success from a
        // stored answer.
        stringRequest.setShouldCache(false);
        RequestQueueHolder.getInstance(context).addToRequestQueue(stringRequest);
    }

    protected abstract void onFetchSuccess(String response);

    protected abstract void onFetchError();
}
