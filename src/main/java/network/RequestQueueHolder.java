package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jalnelin.lib.volley.VtnVolley;

/**
 * The app's one Volley request queue (VtnVolley's), under the name the player library and the
 * DLNA code use.
 */
public class RequestQueueHolder {

    private final VtnVolley mVolley;

    private RequestQueueHolder(VtnVolley volley) {
        mVolley = volley;
    }

    public static RequestQueueHolder getInstance(Context context) {
        return new RequestQueueHolder(VtnVolley.getInstance(context));
    }

    /** The holder of the queue made so far, or null before any getInstance(context). */
    public static RequestQueueHolder getInstance() {
        VtnVolley volley = VtnVolley.getCachedInstance();
        return volley == null ? null : new RequestQueueHolder(volley);
    }

    public RequestQueue getQueue() {
        return mVolley.getRequestQueue();
    }

    public <T> Request<T> add(Request<T> request) {
        return mVolley.getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mVolley.addToRequestQueue(request);
    }
}
