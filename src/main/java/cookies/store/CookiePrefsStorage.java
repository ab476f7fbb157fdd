/*
 * Persists cookies in the app's private SharedPreferences as a single JSON string and replays them
 * into a CookieStore. The JSON maps a domain URI string to an object keyed by cookie name. Each
 * entry holds the value, domain, absolute expiry in seconds, raw max-age, path and version.
 * storeCookie and removeCookie each read the whole string, edit it and commit it back.
 * restoreCookies adds unexpired cookies to the given store and deletes expired ones through
 * removeCookie. All three methods are synchronized on the instance, so their read-modify-write
 * cycles on one instance do not interleave.
 */
package cookies.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

class CookiePrefsStorage {

  /**
   * Domain suffixes whose cookies storeCookie will persist; PersistentCookieStore re-exports this
   * same array.
   */
  public static final String[] ALLOWED_DOMAINS = new String[]{
        "amazonaws.com",
        "mediavendor.example"
  };

  private final String TAG = getClass().getSimpleName();

  private final String PREFS_NAME                              = "__VXEXNXTXUXNXO_SHAREDPREFERENCES";
  private final String PREFS_COOKIES_KEY                       = PREFS_NAME + "_COOKIES";

  CookiePrefsStorage() {}

  /**
   * A missing or empty preference fails the brace check and restores nothing. Unparseable JSON is
   * swallowed, so it also restores nothing. Entries that are not JSON objects, at either level,
   * are skipped.
   */
  protected synchronized void restoreCookies(Context context, CookieStore store) {
    SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String str_cookies = storage.getString(PREFS_COOKIES_KEY, "");
    String url;

    if (str_cookies != null && str_cookies.startsWith("{") && str_cookies.endsWith("}")) {

      Logger.info(TAG, str_cookies);

      JSONObject js_cookies = null;

      try {
        js_cookies = new JSONObject(str_cookies);
      } catch (JSONException e) {
      }

      if (js_cookies != null) {

        Iterator<String> iter_url = js_cookies.keys();
        String key;
        JSONObject js_cookie = null;
        JSONObject js_nested_obj = null;
        HttpCookie cookie;
        long check_cookie_timeout;

        while (iter_url.hasNext()) {
          url = iter_url.next();

          js_nested_obj = js_cookies.optJSONObject(url);

          if (js_nested_obj != null) {
            Iterator<String> iter_cookie_names = js_nested_obj.keys();

            while (iter_cookie_names.hasNext()) {
              key = iter_cookie_names.next();

              if (key != null) {
                js_cookie = js_nested_obj.optJSONObject(key);

                if (js_cookie != null) {

                  cookie = new HttpCookie(key, js_cookie.optString("val"));
                  cookie.setDomain(js_cookie.optString("d", url));
                  cookie.setPath(js_cookie.optString("p"));
                  // "ma" holds the absolute expiry time in seconds; convert back to a remaining max-age.
                  check_cookie_timeout = js_cookie.optLong("ma", -1) - (System.currentTimeMillis() / 1000);

                  // Example: a cookie stored at second 1000 with max-age 3600 gets ma 4600, and
                  // restored at second 2000 it keeps 2600 seconds. A missing ma defaults to -1 and
                  // counts as expired. A session cookie (max-age -1) is saved with ma one second
                  // before its store time, so a later restore drops it.
                  if (check_cookie_timeout >= 0) {

                    cookie.setMaxAge(check_cookie_timeout);

                    try {
                      int version_no = js_cookie.optInt("ver", 0);

                      // HttpCookie.setVersion accepts only 0 or 1 and throws
                      // IllegalArgumentException otherwise, so any other stored value is reset to
                      // 0 first.
                      if (version_no != 0 && version_no != 1) {
                        version_no = 0;
                      }
                      cookie.setVersion(version_no);
                    } catch (IllegalArgumentException e) {}

                    // PersistentCookieStore passes its in-memory delegate here, so this add does
                    // not write back to preferences.
                    store.add(URI.create(url), cookie);

                    Logger.info(TAG, "stored cookie: " + url + ", name: " + key + ", obj: " + js_cookie + ", cookie: " + cookie.toString());
                  } else {

                    Logger.info(TAG, "exipred cookie: ma: " + check_cookie_timeout + ", name: " + key + ", obj: " + js_cookie + ", cookie: " + cookie.toString());

                    try {
                      // removeCookie re-reads the stored string, so the JSON object being iterated
                      // here is not changed. The lock is reentrant and already held by this
                      // thread. The catch covers URI.create rejecting the key.
                      removeCookie(context, URI.create(url), cookie);
                    } catch (IllegalArgumentException e) {}
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Replaces any cookie with the same name under currentUrl. Nothing is written for a domain
   * outside ALLOWED_DOMAINS or for a null name or value.
   */
  protected synchronized void storeCookie(Context context, URI currentUrl, HttpCookie cookie) {

    boolean valid_cookie_domain = false;

    String currentUrl_str = String.valueOf(currentUrl);
    // currentUrl is the cookie's domain (PersistentCookieStore keys by it), so it has no host.
    String currentDomain = currentUrl_str.toLowerCase();
    for (String domain_whitelist : ALLOWED_DOMAINS) {

      // Accepts an exact match or a dot-prefixed suffix: "cdn.amazonaws.com" and ".amazonaws.com"
      // pass, while "xamazonaws.com" does not.
      if (currentDomain.equals(domain_whitelist) || currentDomain.endsWith("." + domain_whitelist)) {
        valid_cookie_domain = true;
        break;
      }
    }

    if (!valid_cookie_domain) {

      Logger.info(TAG, "cookie domain skipped: " + currentUrl_str);
      return;
    }

    String name  = cookie.getName();
    String value = cookie.getValue();

    if (name != null && value != null) {
      value = value.trim();
    } else {return;}

    SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = storage.edit();

    String old_str_cookies = storage.getString(PREFS_COOKIES_KEY, null);

    String new_str_cookies = old_str_cookies;

    try {

      // A stored string without enclosing braces, or no string at all, starts a fresh document, so
      // the old content is dropped on this write.
      JSONObject js_cookies = (old_str_cookies != null && old_str_cookies.startsWith("{") && old_str_cookies.endsWith("}")) ? new JSONObject(old_str_cookies) : new JSONObject();
      JSONObject js_cookies_nested = js_cookies.optJSONObject(String.valueOf(currentUrl));

      if (js_cookies_nested == null) {

        js_cookies_nested = new JSONObject();
      }

      JSONObject js_cookie = new JSONObject();
      js_cookie.put("val",   value);
      js_cookie.put("d", cookie.getDomain());
      // Stores the absolute expiry in epoch seconds, which restoreCookies turns back into a
      // max-age; vtnma keeps the raw max-age.
      long mod_cookieTimeout = cookie.getMaxAge() + (System.currentTimeMillis() / 1000);
      js_cookie.put("ma", mod_cookieTimeout);
      js_cookie.put("vtnma",        cookie.getMaxAge());
      js_cookie.put("p",               cookie.getPath());
      js_cookie.put("ver",          cookie.getVersion());

      Logger.info(TAG, "check cookie: " + js_cookie);

      js_cookies_nested.put(name,             js_cookie);
      js_cookies       .put(String.valueOf(currentUrl), js_cookies_nested);

      new_str_cookies = String.valueOf(js_cookies);
    } catch (JSONException e) {
      // After a JSON error, new_str_cookies still holds the previous string, so the commit below
      // writes back what was already stored.
      Logger.error(TAG, e.getMessage());
    }

    Logger.info(TAG, "adding cookie: " + currentUrl + ", cookie str: " + new_str_cookies);

    editor.putString(PREFS_COOKIES_KEY, new_str_cookies);

    editor.commit();
  }

  /**
   * Commits only if a cookie with this name exists under uri's key, and drops the domain key once
   * it holds no cookies. Example: removing "a" from {"x":{"a":{}}} leaves {}. A null name returns
   * without touching storage.
   */
  protected synchronized void removeCookie(Context context, URI uri, HttpCookie cookie) {

    String name = cookie.getName();

    if (name != null) {} else {
      return;
    }

    SharedPreferences storage = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = storage.edit();

    String old_str_cookies = storage.getString(PREFS_COOKIES_KEY, null);

    try {

      JSONObject js_cookies = (old_str_cookies != null && old_str_cookies.startsWith("{") && old_str_cookies.endsWith("}")) ? new JSONObject(old_str_cookies) : new JSONObject();
      JSONObject js_cookies_nested = js_cookies.optJSONObject(String.valueOf(uri));

      if (js_cookies_nested == null) {
        js_cookies_nested = new JSONObject();
      }

      JSONObject cookie_to_remove = js_cookies_nested.optJSONObject(name);

      Logger.info(TAG, "remove cookie: " + cookie_to_remove);

      String uri_str = String.valueOf(uri);

      if (js_cookies_nested.has(name)) {
        js_cookies_nested.remove(name);

        if (js_cookies_nested.length() > 0) {
          js_cookies.put(uri_str, js_cookies_nested);
        } else if (js_cookies.has(uri_str)) {
          js_cookies.remove(uri_str);
        }

        String new_str_cookies = String.valueOf(js_cookies);

        Logger.info(TAG, "re-storing cookies: " + uri + ", cookie str: " + new_str_cookies);

        editor.putString(PREFS_COOKIES_KEY, new_str_cookies);
        editor.commit();
      }
    } catch (JSONException e) {
      Logger.error(TAG, e.getMessage());
    }
  }
}
