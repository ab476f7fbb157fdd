/*
 * Loads a playlist in one pass started by the constructor: fetchHost asks ServerConfig for the
 * playlist URL, requestPlaylist assembles POST fields from caller meta, audio capabilities, device
 * parameters, user agents and a stored ad cookie, and sendRequest posts them through Volley. A
 * JSON reply with a media object is parsed into a Playlist for the listener, and any other outcome
 * becomes an EC_900 VtnError. cancel only raises a flag that the response callbacks check, so a
 * cancelled load still runs but reports nothing.
 */
package com.jalnelin.player.playlist;

import android.content.Context;
import android.media.AudioFormat;

import androidx.media3.exoplayer.audio.AudioCapabilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.player.R;
import com.jalnelin.utils.VtnMeta;

import ads.vast.ParamCollector;
import ads.vast.Utils;
import ads.vast.VastErrorCode;
import ads.vast.VtnError;
import app.config.HostConfig;
import app.config.UserAgents;
import app.playlist.parse.PlaylistParser;
import app.serverconfig.ServerConfig;
import norsalio.BandwidthEstimator;
import logging.Logger;
import com.jalnelin.lib.preferences.VtnPreferences;
import network.RequestQueueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistLoader {

  protected String tag = "PLAYLIST";
  /**
   * Set once by cancel and never cleared; both Volley callbacks return early while it is true.
   */
  private boolean cancelled = false;
  private final VtnMeta meta;
  private final String queryParams;
  private PlaylistListener listener;
  protected Context context;

  public PlaylistLoader(Context context, String queryParams, VtnMeta metas, PlaylistListener listener) {
    this.context = context;
    this.queryParams = queryParams;
    this.meta = metas;
    this.listener = listener;
    // Runs last so the fields above are set before the URL callback can call requestPlaylist. A
    // subclass that overrides fetchHost or requestPlaylist runs that code before its own fields
    // are initialized.
    fetchHost();
  }

  /**
   * Names an AudioFormat encoding constant. An unlisted value yields "UNKNOWN_ENC_" plus the
   * number, such as "UNKNOWN_ENC_999", so the result is never null.
   */
  public static String encodingName(final int pEncoding) {

    switch (pEncoding) {
      case AudioFormat.ENCODING_INVALID:
        return "ENCODING_INVALID";
      case AudioFormat.ENCODING_PCM_16BIT:
        return "ENCODING_PCM_16BIT";
      case AudioFormat.ENCODING_PCM_8BIT:
        return "ENCODING_PCM_8BIT";
      case AudioFormat.ENCODING_PCM_FLOAT:
        return "ENCODING_PCM_FLOAT";
      case AudioFormat.ENCODING_AC3:
        return "ENCODING_AC3";
      case AudioFormat.ENCODING_E_AC3:
        return "ENCODING_E_AC3";
      case AudioFormat.ENCODING_DTS:
        return "ENCODING_DTS";
      case AudioFormat.ENCODING_DTS_HD:
        return "ENCODING_DTS_HD";
      case AudioFormat.ENCODING_MP3:
        return "ENCODING_MP3";
      case AudioFormat.ENCODING_AAC_LC:
        return "ENCODING_AAC_LC";
      case AudioFormat.ENCODING_AAC_HE_V1:
        return "ENCODING_AAC_HE_V1";
      case AudioFormat.ENCODING_AAC_HE_V2:
        return "ENCODING_AAC_HE_V2";
      case AudioFormat.ENCODING_DOLBY_TRUEHD:
        return "ENCODING_DOLBY_TRUEHD";
      case AudioFormat.ENCODING_AAC_ELD:
        return "ENCODING_AAC_ELD";
      case AudioFormat.ENCODING_AAC_XHE:
        return "ENCODING_AAC_XHE";
      case AudioFormat.ENCODING_AC4:
        return "ENCODING_AC4";
      case AudioFormat.ENCODING_E_AC3_JOC:
        return "ENCODING_E_AC3_JOC";
      default:
        return "UNKNOWN_ENC_" + pEncoding;
    }
  }

  /**
   * Returns an empty map, never null, when AudioCapabilities is unavailable; otherwise it returns
   * the channel count and one true/false flag for each listed encoding.
   */
  private Map<String, String> buildAudioParams() {

    Map<String, String> vAudioInfo = new HashMap<>();

    AudioCapabilities vAudioCaps = AudioCapabilities.getCapabilities(context);
    if (vAudioCaps != null) {
      Logger.log("Audio Capabilities: " + vAudioCaps.toString());
      Logger.log("Max Audio Channel Count: " + vAudioCaps.getMaxChannelCount());

      vAudioInfo.put("vtn_max_audio_channel_count", String.valueOf(vAudioCaps.getMaxChannelCount()));

      List<Integer> vAudioFormatArray = new ArrayList<>();
      vAudioFormatArray.add(AudioFormat.ENCODING_AC3);
      vAudioFormatArray.add(AudioFormat.ENCODING_E_AC3);
      vAudioFormatArray.add(AudioFormat.ENCODING_DTS);
      vAudioFormatArray.add(AudioFormat.ENCODING_DTS_HD);
      vAudioFormatArray.add(AudioFormat.ENCODING_DOLBY_TRUEHD);
      vAudioFormatArray.add(AudioFormat.ENCODING_AC4);
      vAudioFormatArray.add(AudioFormat.ENCODING_E_AC3_JOC);

      for(Integer vAudioFormatObj: vAudioFormatArray) {
        if(vAudioFormatObj!=null) {
          String vEncName = PlaylistLoader.encodingName(vAudioFormatObj);
          if(vEncName!=null) {
            // The key is "vtn_exo_" plus the lowercased name, so ENCODING_AC3 becomes
            // "vtn_exo_encoding_ac3" with the value "true" or "false".
            vAudioInfo.put(
                    "vtn_exo_" + vEncName.toLowerCase(),
                    vAudioCaps.supportsEncoding(vAudioFormatObj) ? "true" : "false");
          }
        }
      }
    } else {
      Logger.log("Audio Capabilities: " + "UNAVAILABLE");
    }

    return vAudioInfo;
  }

  private void sendRequest(String url, final Map<String, String> params) {

    Logger.log(tag, "loadPlaylist >>> " + url);

    // Query-string form of the params; the result is not used.
    {
      StringBuilder s = new StringBuilder();
      String t = params.toString();
      t = t.replace("{", "");
      t = t.replace("}", "");
      t = t.replace(", ", "&");
      s.append(t);
    }

    Request<String> wrapper = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // A cancelled loader drops the reply without calling the listener.
        if (isCancelled()) {
          Logger.log(tag, "REQUESTED INVALIDATED BY NEXT OBJECT");
          return;
        }

        Logger.logResponse(tag, String.valueOf(response));

        JSONObject json = null;
        String errorMessage = null;
        try {
          json = new JSONObject(response);
        } catch (JSONException ex) {
          errorMessage = ex.getLocalizedMessage();
        }

        if (json != null) {
          Logger.log(tag, "loadPlaylist <<< Response received");
          JSONObject media = json.optJSONObject("media");
          if (media != null) {
            // The whole response, not just the media object, goes to PlaylistParser; the media
            // object only decides whether parsing happens.
            Playlist playlist = new PlaylistParser(json).parse();
            listener.onPlaylistLoaded(playlist);
          } else {
            // Without media the description is "No item found", replaced by error.type when an
            // error object exists. For {"error":{"type":"geo"}} it becomes "geo", and an error
            // object without a type gives an empty string.
            VtnError error = VtnError.fromErrorCode(VastErrorCode.EC_900).setDescription("No item found");
            JSONObject errorObject = json.optJSONObject("error");
            if (errorObject != null) {
              error.setDescription(errorObject.optString("type"));
            }
            listener.onPlaylistError(error);

          }
        } else {
          Logger.log(tag, "loadPlaylist <<< Error Response: Unable to parse playlist");
          // Unparseable text reports the JSONException message, or "Unable to parse playlist" when
          // that message is null.
          VtnError error = VtnError.fromErrorCode(VastErrorCode.EC_900).setDescription(errorMessage == null ? "Unable to parse playlist" : errorMessage);
          listener.onPlaylistError(error);
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (isCancelled()) {
          Logger.log(tag, "REQUESTED INVALIDATED BY NEXT OBJECT");
          return;
        }

        Logger.log(tag, "loadPlaylist <<< Error Response: " + (error != null ? error.getLocalizedMessage() : error));

        // Transport failures use the same EC_900 code as content errors and differ only by the
        // Volley message.
        listener.onPlaylistError(VtnError.fromErrorCode(VastErrorCode.EC_900).setDescription(error.getMessage()));

      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        // Volley encodes this map as the form body of the POST.
        return params == null ? new HashMap<>() : params;
      }

      @Override
      public Priority getPriority() {
        return Priority.HIGH;
      }
    };
    // A 10 s first timeout and 2 retries with the default backoff multiplier of 1, so the attempts
    // time out at 10 s, 20 s and 40 s before the error listener runs.
    wrapper.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    RequestQueueHolder.getInstance(context).addToRequestQueue(wrapper);
  }

  protected void requestPlaylist(String url) {
    Logger.log("VTN_PLAYER_HOST: " + HostConfig.getHost());
    if(HostConfig.getHost().equals("vtn_debug_host")){
      url = url.replace("web.videohost.example","www.videohost.example");
    }

    if (queryParams != null) {
      // Appended as it is, so the caller must supply any separator.
      url += queryParams;
    }
    Map<String, String> data = new HashMap<>();

    // Merge order matters: caller meta goes in first, then audio, then device parameters, and each
    // putAll overwrites same-named keys from earlier sources.
    if (meta != null && meta.hm!=null) {
      data.putAll(meta.hm);
    }

    {
      Map<String, String> audioParams = buildAudioParams();
      if( audioParams !=null) {
        data.putAll(audioParams);
      }
    }

    {
      HashMap<String, String> deviceParams = new ParamCollector(
              context,
              context.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app)
      ).getParams();
      if( deviceParams !=null) {
        data.putAll(deviceParams);
      }
    }

    Logger.logParams("POST_DATA: " + data);

    // These fixed keys are put after the merge and after the POST_DATA log, so they override any
    // same key from meta or device parameters; a meta entry vtn_playlist_version=4 is sent as 5.0.
    data.put("vtn_playlist_version", "5.0");
    data.put("vtn_bitrate_estimate", BandwidthEstimator.getBitrateEstimateString(context));

    data.put("custom_ua_system", UserAgents.getSystemUserAgent(context));
    data.put("custom_ua_web_settings", UserAgents.getWebSettingsUserAgent(context));
    data.put("custom_ua_web_view", UserAgents.getWebViewUserAgent(context));

    // Added only when a non-empty value was stored under ad_cookie_data; the empty-string default
    // leaves the key out.
    String vAdCookieData = VtnPreferences.getString(context, "ad_cookie_data","");
    if(!Utils.isNullOrEmpty(vAdCookieData) ) {
      data.put("ad_cookie_data", vAdCookieData);
    }

    Logger.log("POST_USER_DATA: " + data);

    sendRequest(url, data);
  }

  protected void fetchHost() {
    // The URL arrives asynchronously, so requestPlaylist, and with it the POST, runs only once
    // this callback fires.
    ServerConfig.getPlaylistUrl(context, new ServerConfig.UrlCallback() {
      @Override
      public void onUrlReady(String url) {
        requestPlaylist(url);
      }
    });
  }

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
