/*
 * Builds quality-of-experience ping URLs for playback start and startup time from shared static
 * state: base URL, video id and two millisecond timestamps. trackPlaybackStart stamps the start
 * time, builds a media_play URL, then calls sendPlaybackSummary, which turns the gap between the
 * requested and start times into minutes and seconds. sendPlaybackSummary then zeroes both
 * timestamps. Every URL ends in sendPing, which here only writes a debug line.
 */
package qoe;

import android.content.Context;

import ads.vast.Utils;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QoETracker extends BaseTracker {

  /**
   * Millisecond timestamp, zeroed after each summary; trackPlaybackStart fills mPlaybackStartTime
   * from System.currentTimeMillis.
   */
  public static long mPlaybackRequestedTime = 0;
  public static String mVideoId = "";
  public static String mBaseUrl = "";
  public static long mPlaybackStartTime = 0;
  public static boolean debugEnabled = false;

  public QoETracker() {}

  public static void setVideoId(long videoId) {
    // Zero or negative ids are ignored, so the previous id stays in use.
    if (videoId > 0) {
      mVideoId = String.valueOf(videoId);
      QoETracker.debugLog("DEBUG: Video ID: " + mVideoId);
    }
  }

  public static void debugLog(String message) {
    if (!debugEnabled) {
      return;
    }

    Logger.debug(message);
  }

  public static void sendPlaybackSummary(Context context, String qoeType) {
    debugLog("DEBUG: QoE Type: " + qoeType);
    // Integer division drops the sub-second remainder: requested 1000 and start 126500 give 125500
    // ms, so 125 s, which becomes 2 minutes and 5 seconds.
    long PlayerStartupTime = (mPlaybackStartTime - mPlaybackRequestedTime) / 1000;
    long PlayerStartupTime_Min = PlayerStartupTime / 60;
    long PlayerStartupTime_Secs = PlayerStartupTime % 60;

    String pingDuration =
        PlayerStartupTime_Min + " minutes and " + PlayerStartupTime_Secs + " seconds.";
    try {
      // Spaces and the trailing period are form-encoded, so "2 minutes and 5 seconds." becomes
      // "2+minutes+and+5+seconds.".
      pingDuration = URLEncoder.encode(pingDuration, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support, so this branch is not reached in
      // practice.
      throw new RuntimeException(e);
    }

    String pingURL =
        mBaseUrl +
        "?type=" +
        qoeType +
        "" +
        "&video_id=" +
        mVideoId +
        "" +
        "&endpoint=android_app" +
        "&success=media_starts_playing" +
        "&playback_requested_time=" +
        mPlaybackRequestedTime +
        "&playback_start_time=" +
        mPlaybackStartTime +
        "&duration=" +
        pingDuration;

    debugLog("DEBUG: QoE mPingURL: " + pingURL);

    QoETracker.sendPing(context, pingURL);
    // Both timestamps are zeroed after the ping, so the next summary needs fresh times from the
    // caller.
    mPlaybackRequestedTime = 0;
    mPlaybackStartTime = 0;
  }

  public static void trackPlaybackStart(Context context, String qoeType) {
    debugLog("DEBUG: QoE Type: " + qoeType);

    mPlaybackStartTime = System.currentTimeMillis();

    String pingURL =
        mBaseUrl +
        "?type=" +
        qoeType +
        "" +
        "&success=media_play" +
        "&video_id=" +
        mVideoId +
        "" +
        "&endpoint=android_app";
    debugLog("DEBUG: QoE mPingURL: " + pingURL);

    QoETracker.sendPing(context, pingURL);
    // Runs after mPlaybackStartTime is set above, so the summary measures up to this moment.
    QoETracker.sendPlaybackSummary(context, "startup_time");
  }

  // Sending is on hold; the ping is only logged
  public static void sendPing(Context context, String pingURL) {
    debugLog("DEBUG: VtnQoEApiSendPing >> HOLD");
  }

  public static void setBaseUrl(String pURL) {
    // A null or empty URL leaves the earlier base URL in place.
    if (pURL == null) return;
    if (Utils.isNullOrEmpty(pURL)) return;
    mBaseUrl = pURL;
    debugLog("DEBUG: QoEBeacon BaseURL: " + mBaseUrl);
  }
}
