package com.jalnelin.theme.app.venus.model.cast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;
import com.jalnelin.utils.VtnCastMediaListener;

import java.lang.ref.WeakReference;

/**
 *
 * The Cast handler class responsible for managing cast sessions and handling media playback casting.
 * <p>
 * This is an abstract class and must be extended by subclasses to customize specific
 * cast functionality and media requests.
 * It communicates with the cast session and ensures that media playback is synchronized with the
 * main video player, handles media load requests, and manages cast session lifecycle events.
 * </p>
 *
 */

public abstract class VtnCastHandler implements VtnCastMediaListener {
    /**
     * getClass() gives the runtime class, so each subclass logs under its own name.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Reference to the video player that will be cast to the remote media device.
     */
    @Nullable
    private WeakReference<VtnVideoPlayer> mPlayer;

    /**
     * Current cast session, used to interact with the cast device.
     */
    @Nullable
    private CastSession mCastSession;

    /**
     * Session manager responsible for managing cast sessions.
     */
    @Nullable
    private SessionManager mSessionManager;

    /**
     * The media information for the media being cast. Used to load media on the cast device.
     */
    @Nullable
    private MediaInfo mLastMediaInfo;

    /**
     * Starting position for media playback on the cast device, in seconds.
     */
    private long mStartPositionInSecs;

    /**
     * Listener for session lifecycle events (e.g., start, end).
     */
    @NonNull
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();

    /**
     * Last known playback position of the player in milliseconds.
     */
    private long mLastKnownPlayerPlaybackPosMs;

    /**
     * Remote media client that currently holds the progress listener, if any.
     */
    @Nullable
    private RemoteMediaClient mProgressClient;

    /**
     * Saves the receiver's position as whole seconds so a later reload resumes near there.
     */
    @NonNull
    private final RemoteMediaClient.ProgressListener mProgressListener =
            new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long progressInMills, long totalDuration) {

            mStartPositionInSecs = Math.max(0, progressInMills) / 1000;

            VtnLog.logger(TAG, "onProgressUpdated: " +
                    totalDuration + ", " + progressInMills);
        }
    };

    /**
     * Application context used to initialize cast components.
     */
    @NonNull
    private final Context mContext;

    /**
     * Constructor for the cast handler.
     *
     * @param context Application context used for cast session and media handling.
     */
    public VtnCastHandler(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Called when the activity is created. Used to initialize cast components such as
     * the session manager.
     */
    public void onCreate() {
        // onResume, onPause and loadMedia depend on this manager, so onCreate must run first.
        mSessionManager = CastContext.getSharedInstance(mContext).getSessionManager();
    }

    /**
     * Called when the activity resumes. Used to add the session listener and get the current session.
     */
    public void onResume() {
        if (mSessionManager != null) {
            // Picks up a session that connected while the activity was not in the foreground.
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
    }

    /**
     * Called when the activity pauses. Used to remove the session listener.
     */
    public void onPause() {
        // No null check here, so onCreate must have run before onPause.
        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        // Clearing the session stops a stale one being used while paused. isConnected fetches it
        // again.
        mCastSession = null;
    }

    /**
     * Checks if the cast session is currently connected.
     *
     * @return True if a cast session is connected, false otherwise.
     */
    public boolean isConnected() {
        // Fetches the manager and session again on every call. This also refreshes mCastSession,
        // which loadMedia uses right after.
        mSessionManager = CastContext.getSharedInstance(mContext.getApplicationContext()).getSessionManager();
        if(mSessionManager != null) {
            mCastSession = mSessionManager.getCurrentCastSession();
            if(mCastSession != null) {
                return mCastSession.isConnected();
            }
        }
        return false;
    }

    /**
     * Attaches the video player to the cast handler. The player will be used for retrieving
     * the current playback position and other details when casting media.
     *
     * @param videoPlayer The video player instance to be cast to the device.
     */
    public void setVideoPlayerForCast(@NonNull VtnVideoPlayer videoPlayer) {
        mPlayer = new WeakReference<VtnVideoPlayer>(videoPlayer);
    }

    /**
     * Loads the specified media onto the connected cast device.
     *
     * @param mediaInfo Media information to be loaded on the cast device.
     * @return True if the media load was requested, false otherwise.
     */
    public boolean loadMedia(@Nullable MediaInfo mediaInfo) {

        // isConnected must run first because it sets mCastSession. The null check on mCastSession
        // follows from that.
        if (!isConnected() || (mediaInfo == null)
            || (mCastSession == null)) {
            return false;
        }

        VtnLog.trace("CAST LOAD MEDIA");

        // Stored seconds become milliseconds, e.g. 75 s gives 75000 ms. A negative value clamps to
        // 0.
        long playPositionInMillis = Math.max(0, mStartPositionInSecs * 1000);
        playPositionInMillis = Math.max(0, playPositionInMillis);

        if (mPlayer != null) {
            long position_ms = 0;
            if(mPlayer.get() != null) {
                // The player value is multiplied by 1000, so it is treated as seconds, e.g. 42
                // gives 42000 ms.
                position_ms = Math.max(0, (mPlayer.get().getCurrentPosition() * 1000));
            }
            // The player position wins only when it is above 10 ms and differs from the last one
            // used. A repeat load with the same player position falls back to
            // mStartPositionInSecs, which the progress listener keeps current.
            if(position_ms > 10) {
                if (
                        (position_ms != mLastKnownPlayerPlaybackPosMs)
                ) {
                    playPositionInMillis = position_ms;
                    mLastKnownPlayerPlaybackPosMs = position_ms;
                }
            }
        }

        String trace = "";
        trace += " | type: " + mediaInfo.getContentType();
        trace += " | ent: " + mediaInfo.getEntity();
        trace += " | len: " + mediaInfo.getStreamDuration();
        trace += " | st: " + mediaInfo.getStreamType();
        trace += " | pos: " + playPositionInMillis;
        VtnLog.trace("CAST_INFO: " + trace);

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        // cast vtt with custom settings
        TextTrackStyle textTrackStyle =
                TextTrackStyle.fromSystemSettings(mContext);

        // The app's subtitle colour overrides the system caption colour. The background is ARGB
        // black with alpha 0x80, about 50% opaque.
        textTrackStyle.setForegroundColor(
                mContext.getResources().getColor(R.color.vtn_subtitle_text_color)
        );
        textTrackStyle.setBackgroundColor(Color.parseColor("#80000000"));
        // The style travels inside mediaInfo, so it must be set before load.
        mediaInfo.setTextTrackStyle(textTrackStyle);

        remoteMediaClient.load(mediaInfo,
                new MediaLoadOptions.Builder()
                        .setAutoplay(true)
                        .setPlayPosition(playPositionInMillis)
                        .build());

        int progressInterval = 500;

        // Every 500 ms the receiver's position is saved as whole seconds, e.g. 83500 ms gives 83
        // s. A later reload then resumes near there.
        if (mProgressClient != null) {
            mProgressClient.removeProgressListener(mProgressListener);
        }
        remoteMediaClient.addProgressListener(mProgressListener, progressInterval);
        mProgressClient = remoteMediaClient;

        Intent intent = BaseCastExpandedControlsActivity.getVtnIntent(mContext);
        mContext.startActivity(intent);


        return true;
    }

    /**
     * Called when the cast-ready media information is received, including
     * the start position for playback.
     */
    @Override
    public boolean onVtnCastMediaReady(@NonNull MediaInfo mediaInfo, int startPositionInSecs) {
        // Cached so a later session start can reload this media without asking for it again.
        mLastMediaInfo = mediaInfo;
        mStartPositionInSecs = startPositionInSecs;
        return loadMedia(mediaInfo);
    }

    /**
     * Abstract method to request VTN Cast media for playback.
     * Subclasses must implement this method to fetch and send cast media details.
     */
    protected abstract void requestVtnCastMediaForPlayback();

    /**
     * Callback method triggered when the cast session starts.
     * Loads the last known media info or requests new media if no media info is available.
     */
    protected void onVtnCastSessionStarted() {
        // Reuses cached media when there is any. Otherwise the subclass is asked to fetch it, and
        // it is expected to call onVtnCastMediaReady.
        if (mLastMediaInfo != null) {
            loadMedia(mLastMediaInfo);
        } else {
            requestVtnCastMediaForPlayback();
        }
    }

    /**
     * Callback method triggered when the cast session ends.
     * Does nothing by default; subclasses may override it.
     */
    protected void onVtnCastSessionEnded() {
    }

    /**
     * Inner class implementing the SessionManagerListener interface.
     * Manages various cast session lifecycle events.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        /**
         * Called when the cast session starts successfully.
         * Triggers the appropriate method to handle cast session start events.
         */
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // Only start and end are forwarded. A resumed session does not reload media.
            onVtnCastSessionStarted();
        }

        /**
         * Called when the cast session ends.
         * Triggers the appropriate method to handle cast session end events.
         */
        @Override
        public void onSessionEnded(Session session, int error) {
            onVtnCastSessionEnded();
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    }
}
