/*
 * Wraps one VtnExoPlayer that is built in the constructor. Every call is forwarded to it only when
 * it exists, and getters return 0 or false otherwise. If the player classes cannot be loaded, the
 * wrapper still works as an inert object. Callers can detect that through isInitialized, or
 * because setOnErrorListener fires at once. Listeners and settings only reach the player through
 * these setters after construction.
 */
package player;

import config.PlaylistItemSource;

import android.media.MediaPlayer;
import android.widget.VideoView;

import androidx.media3.ui.PlayerView;

import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.controls.AdEventListener;

import logging.Logger;

public class VideoPlayer {


    /**
     * Null when construction failed. Every method checks it before use.
     */
    protected VtnExoPlayer player;
    public VideoPlayer(VideoView videoView,
                       String pUrl,
                       PlaylistItemSource playlistItemSource,
                       PlayerView mPlayerView, int startPosition) {
        // A missing or mismatched ExoPlayer class at runtime is caught and logged, leaving player
        // null instead of crashing the caller.
        try {
            if (player != null) {
                player.destroy();
            }
            player = new VtnExoPlayer(videoView,
                    pUrl,
                    playlistItemSource,
                    mPlayerView, startPosition);

        } catch(NoClassDefFoundError | ClassCastException ex) {
            Logger.g("EXOPLAYER UNAVAILABLE");
        }
    }

    /**
     * Destroys the player but keeps the reference, so isInitialized still returns true and later
     * calls still forward to it.
     */
    public void release() {
        if(player!=null) {
            player.destroy();
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onComplete) {
        if(player!=null) {
            player.setCompletionListener(onComplete);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener mListener) {
        if(player!=null) {
            player.setErrorListener(mListener);
        }
        // With no player, the listener is called immediately with a null player and codes 0 and 0,
        // so the caller learns that creation failed.
        if(player==null && mListener!=null) {
            mListener.onError(null, 0, 0);
        }

    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener mListener) {
        if(player!=null) {
            player.setPreparedListener(mListener);
        }
    }

    public void setPlayerListener(VtnPlayerListener playerListener) {
        if(player!=null) {
            player.setVtnListener(playerListener);
        }
    }

    public void setEventListener(AdEventListener captionSink) {
        if (player != null) {
            player.setCaptionSink(captionSink);
        }
    }

    public void setMuted(boolean isMuted) {
        if(player!=null) {
            player.setMuted(isMuted);
        }
    }

    /**
     * Reports the value from getCurrentSeconds, or 0 without a player.
     */
    public int getCurrentPosition() {
        return player!=null? player.getCurrentSeconds() : 0;
    }

    public void seekTo(int mSeekTo) {
        if(player!=null) {
            Logger.g("seekTo: " + mSeekTo);
            player.seekTo(mSeekTo);
        }
    }

    public void setLooping(boolean isLoop) {
        if(player!=null) {
            player.setLooping(isLoop);
        }
    }

    public void setResizeMode(String resizeMode) {
        if(player!=null) {
            player.setResizeMode(resizeMode);
        }
    }

    public int getDuration() {
        return player!=null? player.getDurationSeconds() : 0;
    }
    public int getBufferedPosition() {
        return player!=null? player.getBufferedPosition() : 0;
    }

    public boolean isPlaying() {
        return player!=null? player.isPlaying() : false;
    }

    /**
     * Paused means not actively playing. Without a player this returns false, as isPlaying does.
     */
    public boolean isPaused() {
        return player!=null? !player.isActivelyPlaying() : false;
    }

    /**
     * True only when construction produced a player.
     */
    public boolean isInitialized() {
        return player!=null;
    }

    public void pause() {
        if(player!=null) {
            player.pausePlayback();
        }
    }

    public void openSettingsMenu() {
        if(player!=null) {
            player.openTrackSelection();
        }
    }

    public void closeSettingsMenu() {
        if(player!=null) {
            player.closeSelectionDialog();
        }
    }

    public void notifyPipMode() {
        if(player!=null) {
            player.notifyPipMode();
        }
    }

    /**
     * Resumes by calling start on the wrapped player.
     */
    public void resume() {
        if(player!=null) {
            player.start();
        }
    }

    public void stop() {
        if(player!=null) {
            player.stop();
        }
    }
}
