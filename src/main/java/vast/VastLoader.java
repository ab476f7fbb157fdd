/*
 * Fetches a VAST tag, and the constructor starts the request immediately. It first fills time and
 * random macros in the URL. It then queues a Volley StringRequest on the shared queue. A
 * successful body goes to a new VastParser together with the same settings, listener and
 * postEnabled flag. A failure becomes a VastError passed to listener.onError. settings.disablePost
 * picks GET or POST and decides whether a parameter body is built.
 */
package vast;

import android.content.Context;

import vast2.VastParser;

import ads.vast.ParamCollector;
import ads.vast.VastErrorCode;

import logging.Logger;

import network.RequestQueueHolder;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VastLoader {

    private final String logTag = getClass().getSimpleName();
    private Context context;
    private VastListener listener;
    private VastSettings settings;
    /**
     * This flag only reaches VastParser and ParamCollector. The HTTP method is chosen from
     * settings.disablePost instead.
     */
    private boolean postEnabled = false;
    private VastParser parser;

    public VastLoader(Context context, String tagUrl, VastSettings settings, final HashMap<String, String> adExtras, VastListener listener, boolean postEnabled) {
        this.context = context;
        this.postEnabled = postEnabled;
        this.settings = settings;
        this.listener = listener;

        // Seconds since the epoch as a decimal string, e.g. 1234567 ms gives "1234".
        String TIME_STAMP = System.currentTimeMillis() /1000 + "";
        // A value from 0 to 9999999, computed once, so every random macro in the URL gets the same
        // number.
        String RAND_STAMP = (long) (Math.random() * 10000000) + "";

        // Replace timestamp and cache-buster macros, both plain and URL-encoded
        try {
            String[] TIME_PH = {"${TIMESTAMP}","${timestamp}","${timeStamp}","${TimeStamp}", "[TIMESTAMP]","[timestamp]","[timeStamp]","[TimeStamp]", "{TIMESTAMP}","{timestamp}","{timeStamp}","{TimeStamp}"};
            for (String pl : TIME_PH){
                tagUrl = tagUrl.replace(pl, TIME_STAMP);
                // Also replaces the percent-encoded macro, e.g. "[TIMESTAMP]" is encoded as
                // "%5BTIMESTAMP%5D". UTF-8 is a standard charset, so the catch is not expected to
                // run.
                try { tagUrl = tagUrl.replace(URLEncoder.encode(pl, "UTF-8"), TIME_STAMP); } catch (UnsupportedEncodingException e1) {}
            }
            String[] ALT_TIME_PH = {"[CACHEBUSTER]","[cachebuster]","[cacheBuster]","[Cachebuster]","[CacheBuster]","[RANDOM]","[random]","[Random]","[RANDNUM]","[randnum]","[randNum]","[Randnum]","[RandNum]"};
            for (String pl : ALT_TIME_PH){
                tagUrl = tagUrl.replace(pl, RAND_STAMP);
                try { tagUrl = tagUrl.replace(URLEncoder.encode(pl, "UTF-8"), RAND_STAMP); } catch (UnsupportedEncodingException e1) {}
            }
        } catch (Exception e){}

        Logger.log("VAST tag url: " + tagUrl);
        sendRequest(tagUrl, adExtras);
    }

    private boolean getPostEnabled() {
        return postEnabled;
    }

    private void sendRequest(String tagUrl, HashMap<String, String> adExtras) {
        int method = settings.disablePost ? Request.Method.GET : Request.Method.POST;
        StringRequest request = new StringRequest(method, tagUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "<<< Server response received");

                // A fresh parser is made for each response and kept in the field.
                parser = new VastParser(context, settings, listener, getPostEnabled());
                parser.parse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // EC_331 marks a failed GET and EC_131 a failed POST. Volley's message may be
                // null.
                VastError errorObj = VastError.ofErrorCode(settings.disablePost? VastErrorCode.EC_331 : VastErrorCode.EC_131).setMessage(error.getMessage());
                NetworkResponse response = error.networkResponse;

                // networkResponse is null when no HTTP reply arrived, such as on a timeout or
                // connection failure. In that case the status stays -1.
                if (response != null){ errorObj.setStatusCode(response.statusCode); }

                Logger.error("VASTLoader", "<<< onErrorResponse: "+errorObj);
                listener.onError(errorObj);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Under POST with non-null adExtras, the caller's own map is returned and then
                // filled. Collected parameters are written into it and replace values with the
                // same keys. Under GET an empty map is returned.
                Map <String, String> params = settings.disablePost || adExtras==null ? new HashMap<>() : adExtras;

                if (!settings.disablePost) {
                    Logger.verbose("VASTLoader POST_USER_DATA", String.valueOf(params));
                    HashMap<String, String> m = new ParamCollector(context, getPostEnabled()).getParams();
                    if (m != null) {
                        params.putAll(m);
                    }
                    Logger.verbose("VASTLoader POST_DATA", String.valueOf(params));
                }
                return params;
            }

        };
        // Volley sends the request asynchronously, and the callbacks above run later.
        RequestQueueHolder.getInstance(context).add(request);
    }
}
