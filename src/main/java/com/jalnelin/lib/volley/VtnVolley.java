/*
 * Holds one process-wide Volley request queue and image loader behind a lazily created singleton.
 * getInstance builds it on the first call from that caller's application context and sets up the
 * cookie store once; later calls return the same object whatever context they pass. Requests added
 * here share one tag and skip Volley's response cache. The image loader keeps bitmaps in an LRU
 * map of weak references, so a cached bitmap can disappear once nothing else holds it.
 */
package com.jalnelin.lib.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class VtnVolley {

    public static final Object JALNELIN_TAG = "JALNELIN_VOLLEY_TAG";

    /**
     * Heap ceiling in KiB, with cacheSize one eighth of it; a 256 MiB heap gives 262,144 and
     * 32,768.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;


    private static VtnVolley mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private final HashSet<String> mCacheRef = new HashSet<>();

    private VtnVolley(Context context) {
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();

        VtnLog.trace(String.valueOf(JALNELIN_TAG), "ImageLoader cacheSize: " + cacheSize);

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so every entry counts as 1 and cacheSize caps the number
            // of URLs rather than KiB.
            private final LruCache<String, WeakReference<Bitmap>> cache = new LruCache<String, WeakReference<Bitmap>>(cacheSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, WeakReference<Bitmap> oldValue, WeakReference<Bitmap> newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    // Collects only when the dropped weak reference still pointed at a live
                    // bitmap.
                    if(oldValue.get() != null){
                        VtnLog.logger("Bitmap: entryRemoved");
                        System.gc();
                    }
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                try {
                    System.gc();

                    // A missing key makes cache.get return null, and the chained get then throws,
                    // which becomes a null result; a cleared weak reference also yields null, so
                    // ImageLoader loads the image again.
                    return cache.get(url).get();
                }
                catch (NullPointerException npe) {
                    return null;
                }
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {

                VtnLog.logger("Cache Bitmap: url: " + url);
                VtnLog.logger("Cache Bitmap: mCacheRef size: " + mCacheRef.size());
                System.gc();

                // Stores only when no live bitmap is cached for the url, so a cleared reference is
                // replaced and a live one is kept; mCacheRef gains each stored url and feeds only
                // the size log.
                if(getBitmap(url) == null){
                    mCacheRef.add(url);
                    cache.put(url, new WeakReference<>(bitmap));
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed after
     * creation is ignored.
     */
    public static synchronized VtnVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VtnVolley(context);
            VtnUtils.setupCookieStore(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static synchronized VtnVolley getCachedInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request sent through here gets this tag, so RequestQueue.cancelAll with it cancels
        // them all.
        req.setTag(JALNELIN_TAG);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
