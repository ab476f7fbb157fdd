/*
 * Wraps the in-memory store of a fresh java.net.CookieManager as a process-wide singleton and
 * mirrors each add and remove into VtnCookieHelper's preference-backed copy. The constructor loads
 * that copy back on first use. Both copies are keyed by a URI built from the cookie's own domain
 * rather than the request URI. Reads go to the in-memory store only.
 */
package com.jalnelin.lib.cookie;

import android.content.Context;

import com.jalnelin.lib.VtnLog;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class VtnCookieStore implements CookieStore {
    private final String TAG = getClass().getSimpleName();
    public static final String[] ALLOWED_DOMAINS = VtnCookieHelper.ALLOWED_DOMAINS;

    private final CookieStore mStore;
    private final Context mContext;
    private final VtnCookieHelper mVtnCookieHelper;

    private static VtnCookieStore mInstance = null;

    private VtnCookieStore(Context context) {
        // Holding only the application context keeps the long-lived singleton from retaining a
        // shorter-lived one.
        mContext = context.getApplicationContext();
        CookieManager cookieManager = new CookieManager();
        mStore = cookieManager.getCookieStore();
        mVtnCookieHelper = new VtnCookieHelper();
        mVtnCookieHelper.populateStoredCookies(mContext, mStore);
    }

    public static synchronized VtnCookieStore getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new VtnCookieStore(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void add(URI uri, HttpCookie httpCookie) {
        URI _URI = URI.create(httpCookie.getDomain());
        // Removing first clears any earlier copy from both stores. addNewCookie may then skip a
        // domain outside ALLOWED_DOMAINS, but the cookie is still added in memory, so it lasts
        // only for this process.
        remove(_URI, httpCookie);
        VtnLog.verbose(TAG, "add: " + uri + ", cookie: " + httpCookie);
        mVtnCookieHelper.addNewCookie(mContext, _URI, httpCookie);
        mStore.add(_URI, httpCookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = mStore.get(uri);
        if(cookies != null && cookies.size() > 0) {
            VtnLog.logger(TAG, "cookie info: url: " + uri + ", cookie: " + mStore.get(uri));
        }
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        VtnLog.verbose(TAG, "getCookies");
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        VtnLog.verbose(TAG, "getURIs");
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie httpCookie) {
        VtnLog.verbose(TAG, "remove: " + uri + ", cookie: " + httpCookie);
        URI _URI = URI.create(httpCookie.getDomain());
        // The persisted entry is found by the domain URI, while the in-memory removal uses the URI
        // passed in.
        mVtnCookieHelper.removeCookie(mContext, _URI, httpCookie);
        return mStore.remove(uri, httpCookie);
    }

    @Override
    public boolean removeAll() {
        VtnLog.verbose(TAG, "removeAll");
        // Each persisted cookie is removed one at a time before the in-memory store is cleared.
        for (HttpCookie cookie : mStore.getCookies()) {
            mVtnCookieHelper.removeCookie(mContext, URI.create(cookie.getDomain()), cookie);
        }
        return mStore.removeAll();
    }
}
