/*
 * Provides one process-wide CookieStore that keeps cookies in a java.net.CookieManager's in-memory
 * store and mirrors each add and remove into CookiePrefsStorage. The first getInstance call builds
 * the singleton, which replays the persisted cookies into the delegate. Writes are keyed by the
 * cookie's own domain rather than the request URI. Reads come from the delegate alone.
 */
package cookies.store;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import logging.Logger;

public class PersistentCookieStore implements CookieStore {

  private static PersistentCookieStore sInstance = null;

  public static final String[] ALLOWED_DOMAINS = CookiePrefsStorage.ALLOWED_DOMAINS;
  private final String TAG = getClass().getSimpleName();
  private final Context      appContext;
  private final CookieStore  delegate;
  private final CookiePrefsStorage storage;

  private PersistentCookieStore(Context context) {
    appContext = context.getApplicationContext();
    delegate = new CookieManager().getCookieStore();
    storage = new CookiePrefsStorage();
    storage.restoreCookies(appContext, delegate);
  }

  /**
   * Later calls ignore their context argument. Synchronization stops two threads from both
   * constructing the store and restoring cookies.
   */
  public static synchronized PersistentCookieStore getInstance(Context context) {

    if (sInstance == null) {
      sInstance = new PersistentCookieStore(context.getApplicationContext());
    }
    return sInstance;
  }

  @Override
  public void add(URI uri, HttpCookie cookie) {
    // Cookies are keyed by their domain rather than by the request URI.
    URI domain_url = URI.create(cookie.getDomain());
    // Removes the old copy under the same domain first, so a re-sent cookie replaces it. A cookie
    // outside the allowed domains ends up only in the delegate, for this process.
    remove(domain_url, cookie);

    Logger.info(TAG, "add: " + uri + ", cookie: " + cookie);

    storage.storeCookie(appContext, domain_url, cookie);
    delegate.add(domain_url, cookie);
  }

  @Override
  public List<HttpCookie> get(URI uri) {

    List<HttpCookie> cookies = null;
    cookies = delegate.get(uri);

    if (cookies != null && cookies.size() > 0) {
      Logger.verbose(TAG,"cookie info: url: " + uri + ", cookie: " + delegate.get(uri));
    }
    return delegate.get(uri);
  }

  @Override
  public List<HttpCookie> getCookies() {
    Logger.info(TAG, "getCookies");
    return delegate.getCookies();
  }

  @Override
  public List<URI> getURIs() {
    Logger.info(TAG, "getURIs");
    return delegate.getURIs();
  }

  @Override
  public boolean remove(URI uri, HttpCookie cookie) {
    Logger.info(TAG, "remove: " + uri + ", cookie: " + cookie);
    URI domain_url = URI.create(cookie.getDomain());
    // Preferences are cleared under the cookie's domain, but the delegate removes under the uri
    // given.
    storage.removeCookie(appContext, domain_url, cookie);

    return delegate.remove(uri, cookie);
  }

  @Override
  public boolean removeAll() {
    Logger.info(TAG, "removeAll");
    // Persisted entries are cleared before the delegate is wiped, because the cookie list is read
    // from the delegate.
    for (HttpCookie cookie : delegate.getCookies()) {
      storage.removeCookie(appContext, URI.create(cookie.getDomain()), cookie);
    }
    return delegate.removeAll();
  }
}
