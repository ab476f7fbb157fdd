/*
 * Holds the user-facing retry messages and the retry budget as shared static state.
 * getErrorMessage picks a message from a player error-code name, unless the exhausted flag is set,
 * in which case the retry-exceeded text wins. parseIssueMessages can replace any message from a
 * JSON config, and setMaximumRetryCount and resetRetries refill retriesLeft, which
 * decrementRetries lowers by one per call.
 */
package retry;

import ads.vast.Utils;
import logging.Logger;

import org.json.JSONObject;

public class PlayerRetryPolicy {

  public static String loadIssueMessage = "Stream unavailable. Retrying.";
  public static String playbackIssueMessage = "Stream playback issue. Retrying.";
  public static String stalledIssueMessage = "Stream has issue. Retrying.";
  public static String networkIssueMessage =
      "Network connection lost. Please check your connection";
  public static String retryExceededMessage = "Stream unavailable. Please try again later.";
  /**
   * Starting budget copied into retriesLeft by resetRetries and setMaximumRetryCount.
   */
  public static int maxRetryCount = 120; // Number of attempts
  public static boolean retriesExhausted = false;
  public static int retriesLeft = 0;

  public PlayerRetryPolicy() {}

  /**
   * Order of checks: the exhausted flag first, then the code name. A null or empty code falls to
   * the playback message, and any unlisted non-empty code gets the load message, so
   * "ERROR_CODE_TIMEOUT" yields "Stream unavailable. Retrying.".
   */
  public static String getErrorMessage(String errorCode) {
    if (retriesExhausted) {
      Logger.log("DEBUG: PlayerRetryCount Exceeded");
      return retryExceededMessage;
    } else if (!Utils.isNullOrEmpty(errorCode)) {
      switch (errorCode) {
        case "ERROR_CODE_IO_BAD_HTTP_STATUS":
        case "ERROR_CODE_DECODING_FAILED":
        case "ERROR_CODE_PARSING_MANIFEST_MALFORMED":
        case "ERROR_CODE_PARSING_CONTAINER_MALFORMED":
        case "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED":
        case "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED":
          return playbackIssueMessage;
        case "ERROR_CODE_BEHIND_LIVE_WINDOW":
        case "ERROR_CODE_IO_UNSPECIFIED":
          return stalledIssueMessage;
        case "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED":
        case "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT":
          return networkIssueMessage;
        default:
          return loadIssueMessage;
      }
    } else {
      return playbackIssueMessage;
    }
  }

  public static void decrementRetries() {
    // No lower bound is applied here, and the exhausted flag is not changed.
    retriesLeft -= 1;
  }

  public static void resetRetries() {
    // Refills the budget and clears the exhausted flag together, so getErrorMessage returns
    // code-based messages again.
    retriesLeft = maxRetryCount;
    retriesExhausted = false;
  }

  // maximum Retries
  public static void setMaximumRetryCount(int maximumRetryCount) {
    Logger.log("DEBUG: setMaximumPlayerRetryCount");
    // Zero or negative values are ignored, so both the maximum and the remaining count stay as
    // they were.
    if (maximumRetryCount > 0) {
      maxRetryCount = maximumRetryCount;
      retriesLeft = maximumRetryCount;
      Logger.log("DEBUG: mMaximumPlayerRetryCount: " + maxRetryCount);
    }
  }

  /**
   * Only keys present in the object overwrite a message; absent keys keep the defaults or earlier
   * values, and a null object changes nothing.
   */
  public static void parseIssueMessages(JSONObject mTrackingEventMessage) {
    Logger.log("DEBUG: parseTrackEventMessage");
    if (mTrackingEventMessage == null) return;
    Logger.log("DEBUG: mTrackingEventMessage: " + mTrackingEventMessage.toString());

    if (mTrackingEventMessage.has("msg_load_issue")) {
      loadIssueMessage = mTrackingEventMessage.optString("msg_load_issue");
    }

    if (mTrackingEventMessage.has("msg_media_playback_issue")) {
      playbackIssueMessage = mTrackingEventMessage.optString("msg_media_playback_issue");
    }

    if (mTrackingEventMessage.has("msg_media_stalled_issue")) {
      stalledIssueMessage = mTrackingEventMessage.optString("msg_media_stalled_issue");
    }

    if (mTrackingEventMessage.has("msg_network_issue")) {
      networkIssueMessage = mTrackingEventMessage.optString("msg_network_issue");
    }

    if (mTrackingEventMessage.has("msg_network_issue")) {
      networkIssueMessage = mTrackingEventMessage.optString("msg_network_issue");
    }

    if (mTrackingEventMessage.has("msg_retry_exceeded")) {
      retryExceededMessage = mTrackingEventMessage.optString("msg_retry_exceeded");
    }
  }
}
