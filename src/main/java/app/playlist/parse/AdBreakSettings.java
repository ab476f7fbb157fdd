/*
 * Holds ad-break configuration values: notification URI, request, duration and error limits, video
 * id and stream status.
 */
package app.playlist.parse;

import org.json.JSONObject;

public abstract class AdBreakSettings {

    protected String adBreakNotificationUri;
    protected String adBreakRequest;
    protected int maxAdBreakDuration;
    protected int maxContinuousAdError;
    protected int videoId;
    protected JSONObject streamStatus;

}
