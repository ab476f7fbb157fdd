/*
 * Sends tracking GETs in the background. ping queues each call on a shared thread pool, and doPing
 * substitutes macro values into the URL before sending it. The request goes either through the
 * shared Volley queue or through a plain HttpURLConnection, depending on the host and path. In
 * both routes the response body is discarded, and callers get no result back.
 */
package ads.vast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cookies.store.PersistentCookieStore;
import logging.Logger;
import network.RequestQueueHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class Pinger {
  /**
   * Ten core threads. Because the LinkedBlockingQueue is unbounded, the pool does not grow toward
   * fifty and extra pings wait in the queue.
   */
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 50, 1L, TimeUnit.SECONDS,
          new LinkedBlockingQueue<>());

  /**
   * Returns at once; a null url is dropped before queueing. The params map is read later on a
   * worker thread, so callers should not change it after this call.
   */
  public static void ping(final String url, final HashMap<String, String> params) {
    if (url == null) return;

    executor.execute(
            new Runnable() {
              @Override
              public void run() {
                try {
                  doPing(url, params);
                }catch (Exception e){
                  // ping failures are ignored
                }

              }
            }
    );

  }

  private static void doPing(String url, HashMap<String, String> params) {
    if (url == null) {
      Logger.error("ACME_PING", "UNABLE TO PING: " + url + ": Url must not be null.");
      return;
    }
    if (params != null) {
      // Each key is replaced literally, not as a regex, e.g. key "X" with value "7" turns "a?x=X"
      // into "a?x=7". The caller's map is left as is: every URL of a pingAll gets the same macros.
      Iterator<HashMap.Entry<String, String>> iterator = params.entrySet().iterator();
      while (iterator.hasNext()) {
        HashMap.Entry<String, String> entry = iterator.next();
        Logger.error("ACME_PING", entry.getKey() + " = " + entry.getValue());
        url = url.replace(entry.getKey(), entry.getValue());
      }
    }

    Logger.error("ACME_PING", "url: " + url);

    // Only .php URLs on allowed domains go through the shared Volley queue; all others use a plain GET.
    boolean cacheVolly = false;

    try {
      // The host is lowercased and matched by suffix against ALLOWED_DOMAINS as stored, e.g. host
      // cdn.example.com matches an entry example.com. A URL that URI.create rejects throws
      // IllegalArgumentException out of doPing and is caught in ping.
      String tmpHost = String.valueOf(URI.create(url).getHost());
      for (String tmpAllowedDomain : PersistentCookieStore.ALLOWED_DOMAINS) {
        if (tmpHost.toLowerCase().endsWith(tmpAllowedDomain)) {
          cacheVolly = true;
          break;
        }
      }

      if (cacheVolly == true) {
        // Path suffix test, e.g. /track/view.php keeps the Volley route and /track/view.gif does
        // not; the query string is not part of getPath, so it has no effect here.
        String tmpPath = String.valueOf(URI.create(url).getPath());
        if (!tmpPath.toLowerCase().endsWith(".php")) {
          cacheVolly = false;
        }
      }
    } catch (NullPointerException e) {

    }

    RequestQueueHolder requestQueueHolder = RequestQueueHolder.getInstance();
    if (cacheVolly == true && requestQueueHolder != null && url != null) {

      try {

        // Effectively final copy for the anonymous listener, since url was reassigned above.
        final String tmpUrl = url;
        Request<String> request = new Request<String>(Request.Method.GET, url,
                new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                    Logger.error("ACME_PING", "UNABLE TO PING VIA VOLLEY: " + tmpUrl + ": " + error.getLocalizedMessage());

                  }
                }) {
          @Override
          protected void deliverResponse(String response) {
          }

          @Override
          public Priority getPriority() {
            return Priority.LOW;
          }

          @Override
          protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success("url pinged", null);
          }
        };

        // Caching is off so each ping reaches the network.
        request.setShouldCache(false);
        requestQueueHolder.getQueue().add(request);

      } catch (RuntimeException e) {
        Logger.error("ACME_PING", "UNABLE TO PING VIA VOLLEY: " + url);
      }

    } else {

      HttpURLConnection conn = null;
      try {

        URL connUrl = new URL(url);

        conn = (HttpURLConnection) connUrl.openConnection();
        conn.setRequestMethod("GET");

        // getResponseCode sends the request and waits for the status; only the code is logged.
        // When Utils.enableCookies has installed a default CookieHandler, this connection reads
        // and writes cookies through it.
        int responseCode = conn.getResponseCode();
        Logger.error("ACME_PING", "Response Code: " + responseCode + ", " + url);

      } catch (MalformedURLException | ProtocolException e) {
        Logger.error("ACME_PING", "UNABLE TO PING VIA HTTPGET: " + url + ": " + e.getMessage());
      } catch (IOException e) {
        Logger.error("ACME_PING", "UNABLE TO PING VIA HTTPGET: " + url + ": " + e.getMessage());
      } finally {
        if (conn != null) {
          // Releases the connection whether or not the request failed.
          conn.disconnect();
        }
      }

    }

  }
}
