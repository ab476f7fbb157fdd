/*
 * Static helpers for the VAST player: time formatting and parsing, HTML stripping, a connectivity
 * check, cookie setup and the pingAll fan-out to Pinger. pingAll hands each tracking URL, with the
 * same macro map, to Pinger.ping, which returns at once and sends in the background. enableCookies
 * installs a process-wide cookie handler that later HttpURLConnection requests use.
 */
package ads.vast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;

import cookies.store.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Utils {
  /**
   * Splits whole seconds into hours, minutes and seconds and pads each value below ten with a
   * zero. Hours appear only when nonzero, e.g. 3725 gives 01:02:05 and 65 gives 01:05. Hours above
   * 99 print in full, e.g. 360000 gives 100:00:00.
   */
  public static String formatTime(int input) {
    int seconds = input % 60;
    int minutes = (input % 3600) / 60;
    int hours = (input / 3600);

    StringBuilder sb = new StringBuilder();

    if (hours > 0) sb.append(((hours > 9) ? hours : ("0" + hours))).append(":");

    sb.append(((minutes > 9) ? minutes : ("0" + minutes))).append(":");

    sb.append(((seconds > 9) ? seconds : ("0" + seconds)));

    return sb.toString();
  }

  /**
   * Null gives an empty string. API 24 and later take the mode flag; older versions use the
   * one-argument form.
   */
  public static String stripHtml(String input) {
    String strippedText = "";
    if(input != null){
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        strippedText = Html.fromHtml(input, Html.FROM_HTML_MODE_COMPACT).toString();
      } else {
        strippedText = Html.fromHtml(input).toString();
      }
    }
    return strippedText;
  }

  /**
   * A null or empty set does nothing. Each URL is pinged once, since a set holds no duplicates, in
   * the set's iteration order.
   */
  public static void pingAll(HashSet<String> trackingUrl,HashMap<String, String> params) {
    if(trackingUrl != null
            && !trackingUrl.isEmpty()) {

      for (String tmpUrl : trackingUrl) {
        Pinger.ping(tmpUrl,params);
      }

    }

  }

  public static void pingAll(List<String> trackingUrl) {
    // Pings with no macro substitution.
    pingAll(trackingUrl,null);
  }

  /**
   * Unlike the set overload, a URL listed twice is pinged twice.
   */
  public static void pingAll(List<String> trackingUrl,HashMap<String, String> params) {
    if(trackingUrl != null
            && !trackingUrl.isEmpty()) {

      for (String tmpUrl : trackingUrl) {
        Pinger.ping(tmpUrl,params);
      }

    }

  }

    /**
     * False for a null context or on any exception. From API 29 the active network counts only if
     * it has one of the listed transports, and null capabilities give false. Before API 29,
     * NetworkInfo.isConnected decides.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;

        if (context != null) {
            try {
                final ConnectivityManager connectivityManager = ((ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final NetworkCapabilities connCapabilities = connectivityManager
                            .getNetworkCapabilities(connectivityManager.getActiveNetwork());

                    isNetworkAvailable = (connCapabilities != null && (
                            connCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    connCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    connCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                                    connCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    connCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                    connCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))) ?
                            true : false;
                } else {
                    final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    isNetworkAvailable = (networkInfo != null
                            && networkInfo.isConnected()) ? true : false;
                }
            } catch (Exception e) {
                isNetworkAvailable = false;
            }
        }

        return isNetworkAvailable;
    }

    /**
     * Builds a CookieManager over the app-wide PersistentCookieStore that accepts every cookie and
     * makes it the process default. Later HttpURLConnection requests, such as Pinger's plain GETs,
     * then read and write that store. A null context does nothing.
     */
    public static void enableCookies(Context ctx) {
        if(ctx !=null) {
            PersistentCookieStore cookieStore = PersistentCookieStore.getInstance(ctx.getApplicationContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
                CookieHandler.setDefault(cookieManager);
            }
        }
    }

  /**
   * The text "null" in any case, e.g. "NULL", also counts as empty; whitespace does not.
   */
  public static boolean isNullOrEmpty(String input) {
    return (input == null || "".equals(input) || "null".equalsIgnoreCase(input));
  }

  /**
   * Reads h:m:s, m:s or plain seconds, e.g. "01:02:03" gives 3723, "02:03" gives 123 and "45"
   * gives 45. A null time gives 0 through the caught NullPointerException; a non-numeric part
   * throws NumberFormatException, which is not caught here.
   */
  public static int parseTimeToSeconds(String time){
    int timeInSecond = 0;

    try{

      String hour = time.split(":").length == 3 ? time.split(":")[0] : "0";
      String min = time.split(":").length == 3 ? time.split(":")[1] : time.split(":").length == 2 ? time.split(":")[0] : "0";
      String sec = time.split(":").length == 3 ? time.split(":")[2] : time.split(":").length == 2 ? time.split(":")[1] : time;
      timeInSecond = ((Integer.parseInt(hour)) * 60 * 60)
              + ((Integer.parseInt(min)) * 60)
              + ((Integer.parseInt(sec)));

    }  catch (ArithmeticException | ArrayIndexOutOfBoundsException | NullPointerException e)  {

    }

    return timeInSecond;
  }

}
