/*
 * Drives a Cast session from finding a media route to playing one video URL. onCreate registers a
 * RouteCallback with the MediaRouter. Selecting a route stores its CastDevice and builds a
 * GoogleApiClient, whose onConnected launches the receiver application and then attaches a
 * RemoteMediaPlayer. playMedia stores the requested media and loadMedia sends it; both playMedia
 * and attachMediaPlayer call loadMedia, so either order of connecting and requesting play ends in
 * a single load. Connection failures, receiver disconnects and route unselection all go through
 * teardown, which resets the shared session fields and tells the listener when playback stops.
 */
package app.cast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalnelin.cast.lib.BaseCastController;
import com.jalnelin.cast.lib.CastLifecycle;
import com.jalnelin.cast.lib.CastListener;
import com.jalnelin.cast.lib.CastMediaStatus;

import java.io.IOException;

import logging.Logger;

public class CastController
        extends BaseCastController
        implements CastLifecycle {

    private String tag = getClass().getSimpleName();
    /**
     * Used twice: onCreate builds the Cast control category for the route selector from it, and
     * onConnected launches this receiver application.
     */
    private String appId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    private MediaRouter router;
    private MediaRouteSelector routeSelector;
    private MediaRouter.Callback routeCallback;
    private CastDevice castDevice;
    private GoogleApiClient apiClient;
    private String mediaUrl;
    private String mediaTitle;
    /**
     * Set by onConnectionSuspended and cleared by the next onConnected or by teardown. While it is
     * set, a reconnect takes the resume path instead of launching the application again.
     */
    private boolean pendingResume;
    private RemoteMediaPlayer mediaPlayer;
    /**
     * Set from a successful launch result; teardown passes it to stopApplication and then clears
     * it.
     */
    private String sessionId;
    /**
     * True only between a successful launch and teardown, and guards the stopApplication call
     * there.
     */
    private boolean sessionActive = false;
    /**
     * Passed to load, so the receiver starts playback as soon as the media is loaded.
     */
    private boolean autoPlay = true;
    /**
     * Paused and buffering also count as playing. Both the status listener and teardown notify the
     * listener only when this goes from true to false.
     */
    private boolean playing = false;
    /**
     * Reused by getStats, which creates it if needed; playMedia replaces it for each new video.
     */
    private CastMediaStatus stats;

    /**
     * A failed client connection goes through teardown, which drops the client so that a later
     * route selection builds a new one.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.error(tag, "onConnectionFailed: " + result);
            teardown();
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {
            // The flag is cleared before resuming, so only the first reconnect after a suspension
            // skips the launch.
            if (pendingResume) {
                pendingResume = false;
                resumeSession();
            } else {
                try {
                    // The third argument, false, is relaunchIfRunning, so a receiver application
                    // that is already running is joined rather than restarted.
                    Cast.CastApi.launchApplication(apiClient, appId, false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                                                sessionId  = result.getSessionId();
                                                String applicationStatus = result.getApplicationStatus();
                                                boolean wasLaunched = result.getWasLaunched();
                                                // The session is marked active before the player is
                                                // attached so that teardown will stop the
                                                // application. attachMediaPlayer then loads any
                                                // media already requested.
                                                sessionActive = true;
                                                attachMediaPlayer();
                                            } else {
                                                Logger.error(tag, "launchApplication failed: " + status);
                                                teardown();
                                            }
                                        }
                                    });

                } catch (Exception e) {
                    // An exception thrown while issuing the launch is only logged, and the client
                    // stays connected with no session.
                    Logger.error(tag, "Failed to launch application : " + e);
                }
            }
        }
        @Override
        public void onConnectionSuspended(int cause) {
            // GoogleApiClient tries to reconnect on its own; this flag makes the onConnected that
            // follows take the resume branch.
            pendingResume = true;
        }
    }

    /**
     * Passed into the Cast options in connectClient, so these callbacks belong to the client built
     * there.
     */
    private Cast.Listener castListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.error(tag, "onApplicationDisconnected: " + statusCode);
            // A disconnect on the receiver side resets the whole session, the same as a local
            // failure.
            teardown();
        }

        @Override
        public void onApplicationStatusChanged() {
            // Status is read only from a connected client, because this callback can arrive after
            // teardown has cleared apiClient.
            if (null == apiClient || !apiClient.isConnected()) {
                return;
            }
            Logger.debug(tag, "onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(apiClient));
        }

        @Override
        public void onVolumeChanged() {
            if (null == apiClient) {
                return;
            }
            // getVolume can throw IllegalStateException when the client can no longer be used; in
            // that case the volume is simply not logged.
            try {
                if (apiClient.isConnected()) {
                    Logger.debug(tag, "onVolumeChanged: " + Cast.CastApi.getVolume(apiClient));
                }
            } catch (IllegalStateException e) { }
        }
    };

    public CastController(Context context, CastListener listener) {
        super(context, listener);
    }

    /**
     * Needs castDevice, which onRouteSelected sets; without it no client is built. The callbacks
     * are attached before connect(), so onConnected or onConnectionFailed carries the flow on
     * asynchronously.
     */
    private void connectClient() {
        if (null == castDevice) {
            return;
        }
        Cast.CastOptions.Builder builder = Cast.CastOptions.builder(castDevice, castListener);

        ConnectionCallbacks connectionCallbacks= new ConnectionCallbacks();
        ConnectionFailedListener connectionFailedListener = new ConnectionFailedListener();

        // Each call builds a new client and replaces the field; teardown disconnects the old
        // client and sets the field to null.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, builder.build())
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        apiClient.connect();
    }

    /**
     * Runs from both playMedia() and attachMediaPlayer(); it returns early until the URL, client
     * and player all exist. Whichever of the two runs last does the actual load.
     */
    private void loadMedia() {
        if (null == mediaUrl) {
            return;
        }
        if (null == apiClient || null == mediaPlayer) {
            return;
        }
        // Content type and stream type are fixed, so every URL is sent as buffered MP4 movie
        // media, with the stored title, which may be null.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediaTitle);
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();
        try {
            // Only a successful load result is logged; a failed result does not reach the
            // listener.
            mediaPlayer.load(apiClient, mediaInfo, autoPlay)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                            if (mediaChannelResult.getStatus().isSuccess()) {
                                Logger.info(tag,"Media loaded successfully");
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            Logger.error(tag, "Problem occurred with media during loading: " + e);
        } catch (Exception e) {
            Logger.error(tag, "Problem opening media during loading: " + e);
        }
    }

    private void resumeSession() { }

    /**
     * Runs after each successful launch. It builds a new player, wires its listeners, registers it
     * on the media channel, asks the receiver for its status and finally tries loadMedia.
     */
    private void attachMediaPlayer() {
        mediaPlayer = new RemoteMediaPlayer();
        mediaPlayer.setOnStatusUpdatedListener(
                new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override public void onStatusUpdated() {
                        MediaStatus mediaStatus = mediaPlayer.getMediaStatus();
                        if (mediaStatus != null) {
                            switch (mediaStatus.getPlayerState()) {
                                case MediaStatus.PLAYER_STATE_IDLE:
                                    break;

                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    break;

                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    break;

                                case MediaStatus.PLAYER_STATE_BUFFERING:
                                    break;
                            }
                            int status_play_state = mediaStatus.getPlayerState();
                            Logger.info(tag, "onStatusUpdated: " + mediaStatus.getPlayerState());
                            boolean oldPlaying = playing;
                            // For example, PLAYING to IDLE turns true into false and fires
                            // playerStateChanged once. IDLE to PLAYING, or PAUSED to BUFFERING,
                            // fires nothing, since only a drop to not playing is reported.
                            playing = status_play_state == MediaStatus.PLAYER_STATE_PAUSED ||
                                            status_play_state == MediaStatus.PLAYER_STATE_PLAYING ||
                                            status_play_state == MediaStatus.PLAYER_STATE_BUFFERING;
                            if(!playing && (oldPlaying != playing)) {
                                listener.playerStateChanged();
                            }
                        }
                    }
                });

        mediaPlayer.setOnMetadataUpdatedListener(
                new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                    @Override
                    public void onMetadataUpdated() {
                        MediaInfo mediaInfo = mediaPlayer.getMediaInfo();
                        if (null != mediaInfo) {
                            MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                            if (null != mediaMetadata) {
                                int mediaMetadataType = mediaMetadata.getMediaType();
                                Logger.info(tag, "onMetadataUpdated: " + mediaMetadataType);
                            }
                        }
                    }
                });

        try {
            // Routes messages in the player's namespace to the player, which is how it gets status
            // and load replies from the receiver.
            Cast.CastApi.setMessageReceivedCallbacks(
                    apiClient, mediaPlayer.getNamespace(), mediaPlayer);
        } catch (IOException e) {
            Logger.error(tag, "Exception while creating media channel: " + e);
            // The player is cleared before returning, so loadMedia and getStats treat the session
            // as having no player.
            mediaPlayer = null;
            return;
        }

        // The reply arrives through onStatusUpdated above; a failed request is only logged.
        mediaPlayer.requestStatus(apiClient).setResultCallback(
                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        if (!mediaChannelResult.getStatus().isSuccess()) {
                            Logger.error(tag, "Failed to request status.");
                        }
                    }
                });

        // Covers the case where playMedia() set the source before the session existed.
        loadMedia();
    }

    /**
     * stopApplication runs only for an active session on a live or connecting client. The local
     * state, including mediaPlayer and playing, is cleared in every case.
     */
    private void teardown() {
        Logger.debug(tag, "teardown");
        if (apiClient != null) {
            if (sessionActive) {
                if (apiClient.isConnected() ||
                        apiClient.isConnecting()) {
                    Cast.CastApi.stopApplication(apiClient, sessionId);
                }
                sessionActive = false;
            }
            // The client is disconnected whether or not a session ran, and dropped so that
            // connectClient builds a fresh one.
            apiClient.disconnect();
            apiClient = null;
        }
        mediaPlayer = null;
        // The listener hears about a stop only when playback was seen as on, the same rule the
        // status listener follows.
        if (playing) {
            playing = false;
            listener.playerStateChanged();
        }
        // Clearing the device means a new connection needs another onRouteSelected.
        castDevice = null;
        pendingResume = false;
        sessionId = null;
    }

    @Override
    public void startDiscovery() {
        // Adds the callback only after onCreate has set all three fields, with the same
        // active-scan and discovery flags as registerRouteCallback.
        if(null != router &&
           null != routeSelector &&
           null != routeCallback) {
            try {
                router.addCallback(
                        routeSelector,
                        routeCallback,
                        MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN | MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            } catch(NullPointerException e) { }
        }
    }

    /**
     * router is set in onCreate, so that must run first. When the route becomes selected,
     * RouteCallback.onRouteSelected starts the connection.
     */
    public void selectRoute(MediaRouter.RouteInfo routeInfo) {
        router.selectRoute(routeInfo);
    }

    /**
     * Stores the source and tries to load it at once; if no player is attached yet,
     * attachMediaPlayer does the load later. A new stats object gives each video its own stats
     * from the start.
     */
    public void playMedia(String videoUrl, String videoTitle) {

        stats = new CastMediaStatus();
        setMediaSource(videoUrl, videoTitle);
        loadMedia();
    }

    /**
     * Only stores the values; nothing is sent until loadMedia runs.
     */
    public void setMediaSource(String videoUrl, String videoTittle) {
        this.mediaUrl = videoUrl;
        this.mediaTitle = videoTittle;
    }

    /**
     * Needs router, routeSelector and routeCallback from onCreate. updateSelectedRoute switches to
     * the default route when the selected route does not match the selector.
     */
    public void registerRouteCallback() {
        router.addCallback(
                routeSelector,
                routeCallback,
                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN | MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        router.updateSelectedRoute(routeSelector);
    }

    public CastMediaStatus getStats() {
        // The raw values, in milliseconds and comma-separated, are written to the verbose log
        // before being stored.
        String stats = "";
        if(null != mediaPlayer) {
            stats = stats + mediaPlayer.getStreamDuration();
            stats = stats + ", " + mediaPlayer.getApproximateStreamPosition();
            if(null != mediaPlayer.getMediaInfo()) {
                stats = stats + ", " + mediaPlayer.getMediaInfo().getContentId();
            }
        }
        Logger.verbose("CAST_STATS", stats);

        // With no player, the last stored values are returned, or an empty object if none were
        // ever stored.
        if(null == this.stats) {
            this.stats = new CastMediaStatus();
        }

        if(null != mediaPlayer) {
            // The player reports milliseconds and integer division gives whole seconds, so 95500
            // ms is stored as 95.
            this.stats.setDuration(mediaPlayer.getStreamDuration() / 1000);
            this.stats.setPosition(mediaPlayer.getApproximateStreamPosition() / 1000);
            if(null != mediaPlayer.getMediaInfo()) {
                this.stats.setContentId(mediaPlayer.getMediaInfo().getContentId());
            }
        }
        return this.stats;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Ends any session before removing the route callback; router comes from onCreate.
     */
    @Override
    public void onDestroy() {
        teardown();
        router.removeCallback(routeCallback);
    }

    @Override
    public void onCreate() {
        router = MediaRouter.getInstance(context);
        // Routes match the selector if they offer this Cast receiver category, live audio or
        // remote playback.
        routeSelector = new MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
            .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .build();
        routeCallback = new RouteCallback();
        registerRouteCallback();
        Logger.info(tag, "onCreate");
    }

    /*
    * Handles media route discovery, removal and selection.
    * */
    private final class RouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteAdded(router, info);
            // Only routes whose extras carry a CastDevice are reported, each wrapped in a
            // CastDeviceRoute that is tied to this controller.
            if (null != info) {
                CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                Logger.info(tag, "CastDevice: " + castDevice);
                if(null != castDevice) {
                    listener.onCastDeviceAdded(
                            new CastDeviceRoute(info, castDevice, CastController.this));
                }
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteChanged(router, info);
        }

        /**
         * Removal is reported by device id, matching getDeviceId() in CastDeviceRoute.
         */
        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteRemoved(router, info);
            if (null != info) {
                CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                Logger.info(tag, "CastDevice: " + castDevice);
                if(null != castDevice) {
                    listener.onCastDeviceRemoved(castDevice.getDeviceId());
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            // If the route's extras hold no CastDevice, castDevice is null and connectClient
            // returns without building a client.
            castDevice = CastDevice.getFromBundle(
                    info.getExtras());
            Logger.info(tag, "onRouteSelected: " + castDevice);
            info.getId();
            connectClient();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            // Unselecting a route ends the current session and client through teardown.
            teardown();
            Logger.info(tag, "onRouteUnselected");
            castDevice = null;
        }
    }
}
