/*
 * Gives a media-player-style interface over an ImaExoPlayer that may fail to load at runtime. The
 * constructor tries to build the player and leaves the field null if the class is missing or
 * incompatible. Every later call checks that field. Without a player, calls do nothing or return 0
 * or false, and isAvailable lets callers test for this up front.
 */
package app.ima;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.media3.ui.PlayerView;

import com.jalnelin.player.controls.AdEventListener;

import config.PlaylistItemSource;

import logging.Logger;

/**
 This is just to have fallback in case exoplayer is not available.
 */
public class VideoPlayerWrapper{

    /**
     * Stays null when construction failed. That null is the single signal that all methods below
     * test before delegating.
     */
    protected ImaExoPlayer player = null;
    public VideoPlayerWrapper(Context context, String url, PlaylistItemSource source, PlayerView playerView) {
        try {
            // NoClassDefFoundError is an Error, not an Exception, so it has to be named in the
            // catch for the fallback to work.
            player = new ImaExoPlayer(context, url, source, playerView);
        } catch (NoClassDefFoundError | ClassCastException e){
            Logger.log("EXOPLAYER UNAVAILABLE");
        }
    }

    public void release() {
        if (player != null){ player.stopAndClearHandlers(); }
    }

    public void seekTo(int time) {}
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (player != null){ player.setOnCompletionListener(listener); }
    }
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (player != null) { player.setOnErrorListener(listener); }
        // Without a player, a non-null listener is called at once with a null MediaPlayer and what
        // and extra both 0. Code that only registers an error listener therefore still learns that
        // playback cannot happen.
        if (player == null && listener != null) {
            listener.onError(null, 0,0);
        }
    }
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (player != null) { player.setOnPreparedListener(listener); }
    }

    public void setAdListener(AdEventListener listener) {
        if (player != null) {
            player.setAdListener(listener);
        }
    }

    public void setResizeMode(String resizeMode) {
        if (player != null) {
            player.setResizeModeByName(resizeMode);
        }
    }

    public void setMuted(boolean muted) {
        if (player != null) {
            player.setMuted(muted);
        }
    }

    public int getPosition() {
        // Position is in whole seconds, and 0 when there is no player.
        return player != null ? player.getCurrentPositionSec() : 0;
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }
    public int getDuration() {
        return player != null ? player.getDurationSec() : 0;
    }

    public int getBufferedPercent() {
        if (player == null) { return 0; }
        int duration = player.getDurationSec();
        // The result uses integer math. For example, 30 s buffered of 120 s gives 30*100/120 = 25.
        // A duration of 0 or less returns 0, which avoids dividing by zero.
        return duration > 0 ? player.getBufferedPositionSec() * 100 / duration : 0;
    }

    public boolean isPlaying() { return player != null && player.isPlaying(); }

    public boolean isAvailable(){
        return player != null;
    }

    public void play() {
        if(player != null) {
            player.start();
        }
    }
    public void pause() {
        if(player != null) {
            player.pause();
        }
    }
    public void stop() {
        if(player != null) {
            player.stop();
        }
    }

}
