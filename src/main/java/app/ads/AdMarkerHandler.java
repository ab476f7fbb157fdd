/*
 * Polls an ad-marker URL and turns each response into an AdMarker for the listener. start sets
 * running and fetches. Each successful response schedules the next poll after the refresh
 * interval, clamped to 10–60 seconds, and then parses the JSON. A marker with no ad break goes to
 * the listener at once. An ad break is held until the shared sequence number appears in its list,
 * rechecked every 2 seconds. A missing network or a fetch error retries after 4 seconds. Two
 * Handlers keep the poll timer apart from the break wait, so clearing one leaves the other, and
 * stop clears both.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;

import ads.vast.Utils;
import fetch.AdMarkerFetcher;
import logging.Logger;

import org.json.JSONObject;

public class AdMarkerHandler {
    //***************** Config **************************
    private int refreshIntervalSeconds = 10;
    private AdMarkerListener listener;
    private String adMarkerUrl;
    private Context context;


    //******************* Flow ***********************
    private Handler handler = new Handler();
    private Handler adBreakHandler = new Handler();
    private boolean running = false;
    private AdMarker currentAdMarker;

    public AdMarkerHandler(Context context) {
        this.context = context;
        // Resets the sequence number shared by all AdMarker instances before any marker is
        // fetched.
        AdMarker.setMediaSequenceNumber(-9999);
    }

    private void fetchAdMarker() {
        Logger.e("AdMarkerHandler", "fetchAdMarker: " + adMarkerUrl);

        if (!Utils.isNetworkAvailable(context)) {
            //no network: retry fetchAdMarker() after 4 seconds
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    fetchAdMarker();
                }
            }, 4000);
            return;
        }
        // Drops any pending retry or poll, so only this fetch schedules the next one.
        handler.removeCallbacksAndMessages(null);

        // The anonymous fetcher routes a received body to handleAdMarkerResponse, and an error to
        // a delayed retry.
        new AdMarkerFetcher(context) {

            @Override
            protected void onMarkerReceived(JSONObject json) {
                handleAdMarkerResponse(json);
            }

            @Override
            protected void onMarkerError() {
                //occurred error
                if (!running) {
                    return;
                }
                // The running check above means errors after stop end polling instead of retrying.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) {
                            return;
                        }
                        fetchAdMarker();
                    }
                }, 4000);
            }
        }.setUrl(adMarkerUrl).fetch();
    }

    private void handleAdMarkerResponse(JSONObject json) {
        Logger.e("AdMarkerHandler", "handleOnAdMarkerResponse");

        // The next poll is scheduled before the body is examined, so polling continues even when
        // json is null. The delay re-clamps the interval: a value of 5 gives 10 seconds and 90
        // gives 60 seconds.
        if (running) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    fetchAdMarker();
                }
            }, Math.max(10, Math.min(60, refreshIntervalSeconds)) * 1000);
        }

        if (json != null) {
            AdMarkerParser parser = new AdMarkerParser(context);
            currentAdMarker = parser.parseAdMarker(json);

            if (currentAdMarker != null) {
                if (listener != null) {
                    // Cancels any break wait left from the previous marker, so only the newest
                    // marker can fire.
                    adBreakHandler.removeCallbacksAndMessages(null);
                    if (currentAdMarker.isAdStatus()) {
                        Logger.e("AdMarkerHandler", "Ad Break: " + currentAdMarker);
                        waitAndFireAdBreak();
                    } else {
                        listener.onAdMarker(currentAdMarker);
                    }
                }
            }
        }
    }

    /**
     * Calls the listener once the shared sequence number is in the marker's list, and otherwise
     * reposts itself every 2 seconds. The task reads currentAdMarker when it runs, so a newer
     * response replacing it changes what is checked. For example, with list [100, 101] and number
     * 99 it keeps waiting, and the first check after the number becomes 100 fires.
     */
    private void waitAndFireAdBreak() {
        if (currentAdMarker == null) {
            return;
        }

        if (listener != null) {
            Logger.e("AdMarkerHandler", "waitAndFireAdBreakWithSeqMatching: " + currentAdMarker.isAdStatus() + " , cur seq: " + currentAdMarker.containsCurrentSequence());

            if (currentAdMarker.isAdStatus()) {
                if (currentAdMarker.containsCurrentSequence()) {
                    listener.onAdMarker(currentAdMarker);
                } else {
                    adBreakHandler.removeCallbacksAndMessages(null);
                    adBreakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentAdMarker != null) {
                                if (currentAdMarker.isAdStatus()) {
                                    waitAndFireAdBreak();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        }
    }


    //************************* PUBLIC API ****************************
    public AdMarkerHandler setRefreshInterval(int refreshIntervalSeconds) {
        // Clamps to 10–60 seconds, so 5 becomes 10 and 120 becomes 60.
        this.refreshIntervalSeconds = Math.max(10, Math.min(60, refreshIntervalSeconds));
        return this;
    }

    public AdMarkerHandler setAdMarkerUrl(String adMarkerUrl) {
        this.adMarkerUrl = adMarkerUrl;
        return this;
    }

    public AdMarkerHandler setListener(AdMarkerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The URL must be set before this call, because fetchAdMarker hands it to the fetcher
     * immediately. The listener is only read when a response arrives.
     */
    public AdMarkerHandler start() {
        running = true;
        fetchAdMarker();
        return this;
    }

    public AdMarkerHandler stop() {
        // Clearing running stops error retries and keeps responses from scheduling more polls.
        // Removing callbacks drops scheduled polls and break waits. A fetch already in flight can
        // still deliver a response, which is parsed and passed on if a listener is set.
        running = false;
        handler.removeCallbacksAndMessages(null);
        adBreakHandler.removeCallbacksAndMessages(null);
        return this;
    }
}
