/*
 * Reports one video view to a stats service. loadVideo fetches the video's data and picks a
 * session id, reportProgress records the watched range, and sendActivity pings the service with
 * the credentials from setCredentials. reportProgress reads videoData, so it must follow a
 * loadVideo whose response has arrived; before that, the send throws and the exception is only
 * logged. When offline or after a failed request, each call retries itself four seconds later on
 * the shared Handler. reset clears the per-view state and drops every pending retry.
 */
package app.viewstats;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import ads.vast.Utils;

import com.jalnelin.player.R;

import api.RecordEventRequest;
import api.SendPingRequest;
import api.VideoDataRequest;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one video view. All retries share one Handler. Progress retries are tagged and cancel
 * only each other; other calls and retries cancel every pending retry.
 */
public class ViewStatsApi {

    private final String logTag = "VIEW_STATS_API";
    private final Context context;
    private final Handler handler = new Handler();
    /**
     * The Handler matches this token by identity, so only retries posted with this exact object
     * are removed with it.
     */
    private final Object progressToken = new Object();
    /**
     * A fresh value comes from each loadVideo that reaches the network. It is sent as the view id
     * with every progress record.
     */
    private Double sessionId;
    private Integer startDuration = null;
    /**
     * Both are captured from the first report after construction or reset. startTime is then sent
     * as the view start on every record.
     */
    private Integer startTime = null;
    private String videoId;
    private String event;
    private String clientId;
    private String apiToken;
    private Integer currentTime;
    private Integer duration;
    /**
     * Holds the second of the last record sent through the 30-second gate, so repeated reports
     * within that second send only once.
     */
    private Integer lastSecond = 0;
    private JSONObject videoData;


    public ViewStatsApi(Context context) {
        this.context = context;
    }

    public void reset() {
        Logger.debug(logTag, "CLEAR DATA");
        lastSecond = 0;
        startTime = null;
        startDuration = null;
        videoData = null;
        sessionId = null;
        // A null token matches every message, so pending progress, video and activity retries are
        // all dropped. The next report then counts as the first, because startTime is null.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the arguments before the network check so a delayed retry resends the latest values.
     * A newer call replaces any pending progress retry.
     */
    public void reportProgress(Integer currentTime, Integer duration, String event) {

        this.currentTime = currentTime;
        this.duration = duration;
        this.event = event;

        Logger.debug(logTag, "current_time : " + this.currentTime + ", duration : " + this.duration + ", event : " + this.event);

        if(!Utils.isNetworkAvailable(context)) {
            handler.removeCallbacksAndMessages(progressToken);
            // postAtTime is used because it takes a token. postDelayed has no token, so a retry it
            // posts could not be removed without removing the others too.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if(ViewStatsApi.this.context == null) {
                        return;
                    }
                    reportProgress(ViewStatsApi.this.currentTime, ViewStatsApi.this.duration, ViewStatsApi.this.event);
                }
            }, progressToken, SystemClock.uptimeMillis() + 4000);
            return;
        }

        handler.removeCallbacksAndMessages(progressToken);
        try {

            // Integer division truncates before rounding, so 59999 gives 59. A null currentTime
            // throws here and is caught below.
            Integer seconds = Math.round(currentTime / 1000);

            // A record is sent on the first report, on each new multiple of 30 seconds, or for any
            // event other than "progress". For example, 29500 is skipped; 30200 sends and sets
            // lastSecond to 30; 30900 is skipped.
            if(startTime == null || (seconds % 30 == 0 && lastSecond.intValue() != seconds.intValue()) || !"progress".equals(event)) {

                if(startTime == null) {
                    startTime = currentTime;
                }

                if(startDuration == null) {
                    startDuration = duration;
                }
                new RecordEventRequest(context) {

                    @Override
                    protected void onResponseReceived(JSONObject jsonResponse) {
                        Logger.debug(logTag, jsonResponse.toString());
                    }

                    @Override
                    protected void onRequestFailed() {
                        // The retry resends whatever values are stored when it runs, not the
                        // values of the failed request.
                        handler.removeCallbacksAndMessages(progressToken);
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewStatsApi.this.context == null) {
                                    return;
                                }
                                reportProgress(ViewStatsApi.this.currentTime, ViewStatsApi.this.duration, ViewStatsApi.this.event);
                            }
                        }, progressToken, SystemClock.uptimeMillis() + 4000);
                    }

                }
                        .withToken(apiToken)
                        .withCompanyId(clientId)
                        .withId(sessionId)
                        .withVideoId(videoData.optString("id", ""))
                        .withTitle(videoData.optString("title", ""))
                        .withDuration(this.duration)
                        .withViewStart(startTime)
                        .withViewEnd(this.currentTime)
                        .withAuthorization(apiToken)
                        .send(context.getString(R.string.vtn_viewstats_api_url) + "/views/v1/video");

                // This is updated as soon as the request is issued, before any response.
                lastSecond = seconds;
            }

        }catch (Exception exp) {
            Logger.debug(logTag, exp.getMessage());
        }
    }

    public void loadVideo(String vid) {

        // The id is stored first so an offline retry reloads the latest requested video.
        videoId = vid;

        if(!Utils.isNetworkAvailable(context)) {
            // Unlike the progress path, this cancels every pending retry, including a queued
            // progress retry.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ViewStatsApi.this.context == null) {
                        return;
                    }
                    loadVideo(videoId);
                }
            }, 4000);
            return;
        }

        handler.removeCallbacksAndMessages(null);
        VideoDataRequest validateTokenRequest = new VideoDataRequest(context) {
            @Override
            protected void onDataReceived(JSONObject jsonResponse) {
                try {
                    Logger.debug(logTag, jsonResponse.toString());
                    // If parsing fails, videoData keeps its previous value, which may still be
                    // null.
                    videoData = jsonResponse.getJSONObject("data");
                }catch (JSONException exp) {
                    Logger.debug(logTag, exp.getMessage());
                }
            }

            @Override
            protected void onRequestFailed() {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(ViewStatsApi.this.context == null) {
                            return;
                        }
                        loadVideo(videoId);
                    }
                }, 4000);
            }
        };

        // apiToken is read at call time, so setCredentials must run first or the text "null" is
        // sent.
        String REQUEST_URL = context.getString(R.string.vtn_viewstats_content_url) + "/api/video?token="+ apiToken +"&video_id="+vid;

        validateTokenRequest.fetch(REQUEST_URL);

        // Random nine-digit view session id

        long temp = (long)(Math.floor(Math.random() * 900000000) + 100000000);

        sessionId = Double.valueOf(temp);

    }

    public void setCredentials(String client, String token) {
        apiToken = token;
        clientId = client;
    }

    public void sendActivity() {

        Logger.debug(logTag, "apiToken set : " + (apiToken != null) + ", clientId : " + clientId);

        if(!Utils.isNetworkAvailable(context)) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ViewStatsApi.this.context == null) {
                        return;
                    }
                    sendActivity();
                }
            }, 4000);
            return;
        }


        // Like loadVideo, a ping cancels every pending retry, including a queued progress retry,
        // before sending.
        handler.removeCallbacksAndMessages(null);

        SendPingRequest sendPingRequest = new SendPingRequest(context) {
            @Override
            protected void onResponseReceived(JSONObject jsonResponse) {
                Logger.debug(logTag, jsonResponse.toString());
            }

            @Override
            protected void onRequestFailed() {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(ViewStatsApi.this.context == null) {
                            return;
                        }
                        sendActivity();
                    }
                }, 4000);
            }
        };

        String REQUEST_URL = context.getString(R.string.vtn_viewstats_content_url) + "/api/api-activity?token=" + apiToken + "&company_id=" + clientId + "&device=android";

        sendPingRequest.send(REQUEST_URL);

    }

}
