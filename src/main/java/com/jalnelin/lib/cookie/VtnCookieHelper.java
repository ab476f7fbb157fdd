/*
 * Persists cookies in a private SharedPreferences file as one JSON object and rebuilds them into a
 * CookieStore. The object maps a URI string to an object keyed by cookie name. Each entry holds
 * the value (val), the domain (d), the absolute expiry in epoch seconds (ma), the original max age
 * (vtnma), the path (p) and the version (ver). addNewCookie and removeCookie each read the whole
 * object, change one entry and write it all back. populateStoredCookies loads every unexpired
 * entry and prunes expired ones through removeCookie, and all three are synchronized on the helper
 * instance.
 */
package com.jalnelin.lib.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalnelin.lib.VtnLog;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class VtnCookieHelper {
    /**
     * addNewCookie compares each cookie's store URI against these entries; a cookie whose URI
     * matches none is not written to preferences.
     */
    public static final String[] ALLOWED_DOMAINS = {
            "amazonaws.com",
            "streaming-vendor.example",
            // The app's backend on this machine (java.net names a dot-less host's cookies <host>.local).
            "localhost.local"
    };

    private final String TAG = getClass().getSimpleName();
    /**
     * Name of the private preferences file; the next constant is the key inside it that holds the
     * whole JSON cookie object.
     */
    private final String __VTN_SHAREDPREFERENCES = "__VXEXNXTXUXNXO_SHAREDPREFERENCES";
    private final String __VTN_SHAREDPREFERENCES_COOKIES = "__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES";

    VtnCookieHelper() { }

    protected synchronized void populateStoredCookies(Context context, CookieStore cookieStore) {
        SharedPreferences rawPrefs = context.getSharedPreferences(__VTN_SHAREDPREFERENCES, Context.MODE_PRIVATE);

        String encoded_cookies = rawPrefs.getString(__VTN_SHAREDPREFERENCES_COOKIES, "");
        // Only text shaped like a JSON object is parsed, so a missing preference loads nothing,
        // and a parse failure leaves cookiestore null and also loads nothing.
        if(encoded_cookies != null && encoded_cookies.startsWith("{") && encoded_cookies.endsWith("}")) {
            VtnLog.verbose(TAG, encoded_cookies);
            JSONObject cookiestore = null;

            try {
                cookiestore = new JSONObject(encoded_cookies);
            } catch (JSONException e) {
            }

            if(cookiestore != null) {
                Iterator<String> StoreUrlKeys = cookiestore.keys();
                while (StoreUrlKeys.hasNext()) {
                    final String StoreUrlKey = StoreUrlKeys.next();
                    JSONObject StoreObj = cookiestore.optJSONObject(StoreUrlKey);
                    if (StoreObj != null) {
                        Iterator<String> CookieNameKeys = StoreObj.keys();
                        while (CookieNameKeys.hasNext()) {
                            final String CookieNameKey = CookieNameKeys.next();
                            if (CookieNameKey != null) {
                                JSONObject CookieVals = StoreObj.optJSONObject(CookieNameKey);
                                if (CookieVals != null) {
                                    HttpCookie cookie = new HttpCookie(CookieNameKey, CookieVals.optString("val"));
                                    // Every restored cookie is marked secure whatever was stored;
                                    // setHttpOnly is only available on Android from N onward,
                                    // hence the version check.
                                    cookie.setSecure(true); //always secure
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        cookie.setHttpOnly(true);
                                    }
                                    // An entry saved without a domain falls back to its store key.
                                    cookie.setDomain(CookieVals.optString("d", StoreUrlKey));
                                    cookie.setPath(CookieVals.optString("p"));

                                    // remaining lifetime in seconds
                                    long maxage = CookieVals.optLong("ma", -1) - (System.currentTimeMillis() / 1000);
                                    // ma is absolute, so an entry with ma 5000 read at 4400 gets a
                                    // max age of 600, and a max age of exactly 0 is still
                                    // restored. A missing ma gives -1 minus the current time, so
                                    // such an entry is always treated as expired.
                                    if (maxage >= 0) {
                                        cookie.setMaxAge(maxage);
                                        try {
                                            int ver = CookieVals.optInt("ver", 0);
                                            // HttpCookie.setVersion accepts only 0 or 1, so any
                                            // other stored value is forced to 0 first.
                                            if (ver != 0 && ver != 1) {
                                                ver = 0; //default to version 0
                                            }
                                            cookie.setVersion(ver);
                                        } catch (IllegalArgumentException ie) {
                                        }
                                        cookieStore.add(URI.create(StoreUrlKey), cookie);
                                        VtnLog.verbose(TAG, "stored cookie: " + StoreUrlKey + ", name: " + CookieNameKey + ", obj: " + CookieVals + ", cookie: " + cookie.toString());
                                    } else {
                                        VtnLog.verbose(TAG, "exipred cookie: ma: " + maxage + ", name: " + CookieNameKey + ", obj: " + CookieVals + ", cookie: " + cookie.toString());
                                        try {
                                            // removeCookie re-reads and rewrites the preference,
                                            // so the object being iterated here is unchanged. Java
                                            // locks are reentrant, so calling it from this
                                            // synchronized method does not block. The catch covers
                                            // a store key that URI.create rejects.
                                            removeCookie(context, URI.create(StoreUrlKey), cookie);
                                        } catch (IllegalArgumentException ie) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected synchronized void removeCookie(Context context, URI uri, HttpCookie cookie) {

        String cookieName = cookie.getName();
        // A cookie without a name cannot be located in the stored object, so nothing happens.
        if(cookieName != null) {
            SharedPreferences rawPrefs = context.getSharedPreferences(__VTN_SHAREDPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = rawPrefs.edit();

            String encoded_cookies = rawPrefs.getString(__VTN_SHAREDPREFERENCES_COOKIES, null);
            try {

                JSONObject cookiestore;
                // Text not shaped like a JSON object is treated as an empty store; text shaped
                // like one that still fails to parse jumps to the catch, and nothing is written.
                if (encoded_cookies != null && encoded_cookies.startsWith("{") && encoded_cookies.endsWith("}")) {
                    cookiestore = new JSONObject(encoded_cookies);
                } else {
                    cookiestore = new JSONObject();
                }

                JSONObject StoreObj = cookiestore.optJSONObject(String.valueOf(uri));
                if(StoreObj == null) {
                    StoreObj = new JSONObject();
                }

                JSONObject remove_cookie = StoreObj.optJSONObject(cookieName);
                VtnLog.verbose(TAG, "remove cookie: " + remove_cookie);

                boolean cookieRemoved = false;
                String uriStr = String.valueOf(uri);
                if(StoreObj.has(cookieName)) {
                    StoreObj.remove(cookieName);

                    // A URI left with no cookies is dropped entirely rather than kept as an empty
                    // object.
                    if(StoreObj.length() > 0) {
                        cookiestore.put(uriStr, StoreObj);
                    } else {
                        if(cookiestore.has(uriStr)) {
                            cookiestore.remove(uriStr);
                        }
                    }

                    cookieRemoved = true;
                }

                // The preference is rewritten only when an entry was actually removed; commit
                // writes it to disk before returning.
                if(cookieRemoved) {
                    String cookie_data = String.valueOf(cookiestore);
                    VtnLog.verbose(TAG, "re-storing cookies: " + uri + ", cookie str: " + cookie_data);
                    prefsEditor.putString(__VTN_SHAREDPREFERENCES_COOKIES, cookie_data);
                    prefsEditor.commit();
                }
            } catch (JSONException e) {
                VtnLog.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Matches host against domain exactly or as a dot-separated suffix: with domain amazonaws.com,
     * api.amazonaws.com passes but xamazonaws.com fails. Only domain is lowercased here, and the
     * caller lowercases host.
     */
    private static boolean isDomainOrSubdomain(String host, String domain) {
        String d = domain.toLowerCase();
        return host.equals(d) || host.endsWith("." + d);
    }

    protected synchronized void addNewCookie(Context context, URI uri, HttpCookie cookie) {
        boolean isNameAndValueNonEmpty = false;
        String cookieName = cookie.getName();

        String _TOPRIVDOMAIN = String.valueOf(uri);
        boolean PASS = false;

        for(String DOMN : ALLOWED_DOMAINS) {
            // The whole URI string is compared, not just a host part. For a URI built from a
            // cookie domain such as .amazonaws.com, the leading dot makes it a suffix match.
            if(isDomainOrSubdomain(_TOPRIVDOMAIN.toLowerCase(), DOMN)) {
                PASS = true;
                break;
            }
        }

        if(!PASS) {
            VtnLog.verbose(TAG, "cookie domain skipped: " + _TOPRIVDOMAIN);
            return;
        }

        String cookieValue = cookie.getValue();
        // A null name or value skips storage; otherwise the value is trimmed before it is saved.
        if(cookieName != null && cookieValue != null) {
            isNameAndValueNonEmpty = true;
            cookieValue = cookieValue.trim();
        }
        if(isNameAndValueNonEmpty) {

            SharedPreferences rawPrefs = context.getSharedPreferences(__VTN_SHAREDPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = rawPrefs.edit();

            String encoded_cookies = rawPrefs.getString(__VTN_SHAREDPREFERENCES_COOKIES, null);

            try {

                JSONObject cookiestore;
                if(encoded_cookies != null && encoded_cookies.startsWith("{") && encoded_cookies.endsWith("}")) {
                    cookiestore = new JSONObject(encoded_cookies);
                } else {
                    cookiestore = new JSONObject();
                }

                JSONObject StoreObj = cookiestore.optJSONObject(String.valueOf(uri));
                if(StoreObj == null) {
                    StoreObj = new JSONObject();
                }

                JSONObject newCookie = new JSONObject();
                newCookie.put("val", cookieValue);
                // JSONObject.put with a null value removes the key, so a cookie with no domain or
                // path is saved without d or p. populateStoredCookies then uses the store key as
                // the domain.
                newCookie.put("d", cookie.getDomain());
                // A max age of 3600 saved at second 1000 gives ma 4600. A session cookie with max
                // age -1 gets an ma one second before its save time, so the next
                // populateStoredCookies drops it.
                newCookie.put("ma", (cookie.getMaxAge() + (System.currentTimeMillis() / 1000))); //absolute seconds from epoch
                newCookie.put("vtnma", cookie.getMaxAge());
                newCookie.put("p", cookie.getPath());
                newCookie.put("ver", cookie.getVersion());

                VtnLog.verbose(TAG, "check cookie: " + newCookie);

                // A cookie with the same name under the same URI is overwritten.
                StoreObj.put(cookieName, newCookie);
                cookiestore.put(String.valueOf(uri), StoreObj);

                encoded_cookies = String.valueOf(cookiestore);
            } catch (JSONException e) {
                VtnLog.e(TAG, e.getMessage());
            }

            // If a JSONException occurred above, encoded_cookies still holds the text read
            // earlier, so this write stores the earlier contents.
            VtnLog.verbose(TAG, "adding cookie: " + uri + ", cookie str: " + encoded_cookies);
            prefsEditor.putString(__VTN_SHAREDPREFERENCES_COOKIES, encoded_cookies);
            prefsEditor.commit();
        }
    }
}
