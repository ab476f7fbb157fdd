/*
 * Fetches a JSON player configuration from a server and stores selected base URLs in preferences,
 * together with a validity window. Two gates limit network calls: an in-memory five-minute
 * throttle and the stored start and end times. The public getters return a stored URL at once when
 * it looks valid and trigger a non-forced refresh. When the URL is missing they force a fetch and
 * answer through the callback. Callers always receive a string, which is the stored value,
 * possibly empty, or the error URL after a failed fetch.
 */
package app.serverconfig;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnelin.player.R;

import java.util.Date;

import org.json.JSONObject;

import logging.Logger;
import network.RequestQueueHolder;
import com.jalnelin.lib.preferences.VtnPreferences;

public class ServerConfig {

	/**
	 * Used only as the starting value of configUrl, which each network fetch replaces with a
	 * string resource.
	 */
	private static String defaultConfigUrl = "https://web.example/api/publisher/getAppRequest.php";

	private static String configUrl = defaultConfigUrl;
	private static String playerConfigId = "ANDROID_PLAYER_SDK_V1";

	/**
	 * In-memory only, so it resets with the process; 0 makes the first call eligible to fetch.
	 */
	private static long nextFetchMillis = 0;
	private static String startMillisKey = "com.jalnelin.vtnconfig.VtnServerConfig.__CONF_EXP_START_MILLIS";
	private static String endMillisKey = "com.jalnelin.vtnconfig.VtnServerConfig.__CONF_EXP_END_MILLIS";

	/**
	 * Built once at class initialization from the default URL, giving the default plus
	 * "?config_id=ERROR&path="; later changes to configUrl do not alter it.
	 */
	private static String errorConfigUrl = configUrl + "?config_id=ERROR&path=";

	public interface UrlCallback {
		void onUrlReady(String url);
	}
	interface ConfigCallback {
		void onSuccess();
		void onFailure();
		}

	/**
	 * Outcome is ignored, so a failed background refresh leaves the stored values untouched and
	 * silent.
	 */
	private static void refreshConfig(Context context) {
		fetchConfig(context, new ConfigCallback() {
			@Override public void onSuccess() { }
			@Override public void onFailure() { }
		}, false); // force = false (only refresh if expired)
	}
	
	private static void fetchConfig(Context context, ConfigCallback callback, boolean forceFetch) {
		
		// A fetch at time t blocks non-forced calls until t plus five minutes; forceFetch skips
		// only this throttle.
		if (nextFetchMillis < System.currentTimeMillis() || forceFetch) {
			
			// Set before any network work, so even a failed fetch holds back non-forced retries
			// for five minutes.
			nextFetchMillis = System.currentTimeMillis() + (5 * 60 * 1000);
			long startMillis = VtnPreferences.getLong(context, startMillisKey, 0L);
			long endMillis = VtnPreferences.getLong(context, endMillisKey, 0L);
			
			// Both stored times default to 0, so with nothing saved endMillis is never in the
			// future and the code fetches; while the window is open, even a forced call reports
			// success without a request.
			if (startMillis < System.currentTimeMillis() && endMillis > System.currentTimeMillis()) {
				Logger.info("VtnServerConfig", "REUSING CACHED EXAMPLE SERVER CONFIGURATION AT " + new Date() + ", EXPIRY AT " + new Date(endMillis));

				callback.onSuccess();
				return;
			}

			Logger.info("VtnServerConfig", "UPDATING EXAMPLE SERVER CONFIGURATION AT " + new Date());

			// An empty resource keeps the previous playerConfigId, so the built-in id is used
			// until a resource supplies one.
			String serverConfigId = context.getString(R.string.__vtn_playersdk_config_id);
			
			if (serverConfigId!=null && !serverConfigId.equals("")) {
				playerConfigId = serverConfigId;
				Logger.info("PLAYER SDK CONFIG ID: " + playerConfigId);
				}

			configUrl = context.getString(R.string.vtn_playersdk_config_url);
			String configUrlStr = configUrl + "?config_id=" + playerConfigId;
			Logger.info("VtnServerConfig", "PLAYER SDK CONFIG URL : " + configUrlStr);

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, configUrlStr, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Logger.info("VtnServerConfig", "EXAMPLE SERVER RESPONSE : " + response);
							// The configuration must sit under a key equal to playerConfigId;
							// without it the whole response counts as a failure and nothing is
							// stored.
							JSONObject config = response.optJSONObject(playerConfigId);

							if (config != null) {
								Logger.info("VtnServerConfig", "EXAMPLE SERVER CONFIGURATION : " + config);

								// PLAYLIST_BASE_URL
								String playlistBaseUrl = config.optString("PLAYLIST_BASE_URL", "");
								// Each URL is saved only when non-empty and starting with "http"
								// in any case; otherwise the previously stored value stays in
								// place.
								if (playlistBaseUrl != null && !"".equals(playlistBaseUrl) &&
										playlistBaseUrl.toLowerCase().startsWith("http")) {
									Logger.info("VtnServerConfig", "EXAMPLE SERVER CONFIGURATION PLAYLIST_BASE_URL : " + playlistBaseUrl);
									VtnPreferences.putString(context, "PLAYLIST_BASE_URL", playlistBaseUrl);
								}

								// AD_BASE_URL
								String adBaseUrl = config.optString("AD_BASE_URL", "");
								if (adBaseUrl != null && !"".equals(adBaseUrl) &&
										adBaseUrl.toLowerCase().startsWith("http")) {
									Logger.info("VtnServerConfig", "EXAMPLE SERVER CONFIGURATION AD_BASE_URL : " + adBaseUrl);
									VtnPreferences.putString(context, "AD_BASE_URL", adBaseUrl);
								}

								// PING_TXT_URL
								String pingTxtUrl = config.optString("PING_TXT_URL", "");
								if (pingTxtUrl != null && !"".equals(pingTxtUrl) &&
										pingTxtUrl.toLowerCase().startsWith("http")) {
									Logger.info("VtnServerConfig", "EXAMPLE SERVER CONFIGURATION PingTxtUrl : " + pingTxtUrl);
									VtnPreferences.putString(context, "PING_TXT_URL", pingTxtUrl);
								}

								// CAST_PLAYLIST_BASE_URL
								String castPlaylistBaseUrl = config.optString("CAST_PLAYLIST_BASE_URL", "");
								if (castPlaylistBaseUrl != null && !"".equals(castPlaylistBaseUrl) &&
										castPlaylistBaseUrl.toLowerCase().startsWith("http")) {
									Logger.info("VtnServerConfig", "EXAMPLE SERVER CONFIGURATION CAST_PLAYLIST_BASE_URL : " + castPlaylistBaseUrl);
									VtnPreferences.putString(context, "CAST_PLAYLIST_BASE_URL", castPlaylistBaseUrl);
								}


								// EXPIRY
								int expiryInSecs = config.optInt("EXPIRY_IN_SECS", 600);
								// The value is clamped to between 10 minutes and 6 hours: 60
								// becomes 600, 30000 becomes 21600, and a missing key gives 600.
								expiryInSecs = Math.min(6 * 60 * 60, expiryInSecs);
								expiryInSecs = Math.max(10 * 60, expiryInSecs);

								String msg = "";
								if (expiryInSecs >= (10 * 60) && expiryInSecs <= (6 * 60 * 60)) {
									long startMillis = System.currentTimeMillis();
									// At most 21600 times 1000, or 21,600,000 ms, which fits in an
									// int before being added to the long time.
									long endMillis = System.currentTimeMillis() + (expiryInSecs * 1000);
									VtnPreferences.putLong(context, startMillisKey, startMillis);
									VtnPreferences.putLong(context, endMillisKey, endMillis);
									msg = "EXPIRY AT: " + new Date(endMillis);
								} else {
									msg = "INVALID EXPIRY_IN_SECS: " + expiryInSecs;
								}
								Logger.info("VtnServerConfig", msg);

								callback.onSuccess();

							} else {
								Logger.info("VtnServerConfig", "INVALID EXAMPLE SERVER CONFIGURATION");
								callback.onFailure();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.info("VtnServerConfig", "UNABLE TO FETCH EXAMPLE SERVER CONFIGURATION");
							callback.onFailure();
						}

					}
			);
			
			// Volley grows the timeout by the multiplier on each retry, so attempts wait 20, 40
			// and then 80 seconds, three attempts in all.
			int socketTimeout = 20000; // in milliseconds
			DefaultRetryPolicy policy = new DefaultRetryPolicy(
			    socketTimeout,
			    2, // max retries
			    1f); // backoff multiplier

			request.setRetryPolicy(policy);
			RequestQueueHolder.getInstance(context).addToRequestQueue(request);
		} else {
			// The throttled path reports success without reading or writing anything, so callers
			// then read whatever is already stored.
			callback.onSuccess();
		}
	}

	// -------------------------
	// GetPingTxtUrl
	// -------------------------
	public static String getPingTxtUrl(Context context) {
		// Never triggers a fetch, and returns "" when nothing usable has been stored yet.
		String pingTxtUrl = VtnPreferences.getString(context, "PING_TXT_URL", "");
		if (pingTxtUrl == null || "".equals(pingTxtUrl) || !pingTxtUrl.toLowerCase().startsWith("http")) {
			pingTxtUrl = "";
		}
		return pingTxtUrl;
	}

	// ---------------------------------------------------
	// PUBLIC API - return URL, fetching the configuration first when it is missing
	// ---------------------------------------------------

	public static void getCastPlaylistUrl(Context context, UrlCallback callback) {
		// Validity here means non-empty and starting with "http", the same test used when the
		// value was stored.
		String urlStr = VtnPreferences.getString(context, "CAST_PLAYLIST_BASE_URL", "");
		if (urlStr != null && !"".equals(urlStr) && urlStr.toLowerCase().startsWith("http")) {

			// The refresh result only affects later calls; this callback receives the value read
			// above.
			refreshConfig(context);
			callback.onUrlReady(urlStr);

		} else {
			// Forced because nothing usable is stored, though an open validity window still skips
			// the request and reports success.
			fetchConfig(context, new ConfigCallback() {
				@Override
				public void onSuccess() {
					// Re-read from storage after fetch (fetchConfig stores parsed values into ConfigStorage)
					String castPlaylistUrl = VtnPreferences.getString(context, "CAST_PLAYLIST_BASE_URL", "");
					// Can be "" if the server omitted or rejected this URL while the fetch still
					// succeeded.
					callback.onUrlReady(castPlaylistUrl);
				}

				@Override
				public void onFailure() {
					// Any failure, whether a network error or a missing config object, yields the
					// error URL rather than an empty string.
					callback.onUrlReady(errorConfigUrl);
				}
			}, true); // force refresh since data is missing
		}
	}

	public static void getPlaylistUrl(Context context, UrlCallback callback) {
		// 1) If already available -> reuse
		String urlStr = VtnPreferences.getString(context, "PLAYLIST_BASE_URL", "");
		// Same flow as the cast playlist getter, applied to PLAYLIST_BASE_URL.
		if (urlStr != null && !"".equals(urlStr) && urlStr.toLowerCase().startsWith("http")) {

			// refresh in background (best effort)
			refreshConfig(context);

			callback.onUrlReady(urlStr);

		} else {
			// 2) Not available -> force fetch, THEN return URL
			fetchConfig(context, new ConfigCallback() {
				@Override
				public void onSuccess() {
					// Like the cast variant, this can hand back "" when the fetch succeeded but
					// did not store a usable URL.
					callback.onUrlReady(VtnPreferences.getString(context, "PLAYLIST_BASE_URL", ""));
				}

				@Override
				public void onFailure() {
					callback.onUrlReady(errorConfigUrl);
				}
			}, true); // IMPORTANT: force to bypass cache window
		}
	}
}
