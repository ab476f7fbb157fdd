/*
 * Wraps an Mp4ExoPlayer and forwards playback control, listener registration and state queries to
 * it. If building the player fails with NoClassDefFoundError or ClassCastException, the player
 * field stays null. In that case every forwarding method does nothing, and the getters return 0 or
 * false. isAvailable lets callers check which case they are in.
 */
package exoplayer;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.media3.ui.PlayerView;

import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.controls.AdEventListener;

import config.PlaylistItemSource;

import logging.Logger;

class ExoPlayerHolder {
    protected Mp4ExoPlayer player = null;

    public ExoPlayerHolder(
        Context context,
        String videoUrl,
        PlaylistItemSource source,
        PlayerView playerView) {

        try {
            player = new Mp4ExoPlayer(
                    context,
                    videoUrl,
                    source,
                    playerView);
        } catch (NoClassDefFoundError | ClassCastException exception) {
            Logger.info("EXOPLAYER UNAVAILABLE");
        }
    }

    public void release() {
        if (player != null) player.release();
    }

    public void seekTo(int pos) {
        if (player != null) {
            Logger.info("seekTo: " + pos);
            player.seekTo(pos);
        }
    }

    /**
     * Without a player, completion, prepared, player and ad listeners are dropped and never
     * called.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        if (player != null) {
            player.setCompletionListener(completionListener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        if (player != null) player.setErrorListener(errorListener);
        else if(errorListener != null) {
            errorListener.onError(null, 0, 0);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        if (player != null) player.setPreparedListener(preparedListener);
    }

    public void setPlayerListener(VtnPlayerListener playerListener) {
        if (player != null) player.setVtnListener(playerListener);
    }

    public void setAdListener(AdEventListener adListener) {
        if (player != null) player.setEventCallback(adListener);
    }

    public void setMuted(boolean muted) {
        if (player != null) player.setMuted(muted);
    }

    /**
     * Returns 0 without a player, which cannot be told apart from a real position at the start of
     * playback.
     */
    public int getCurrentPosition() {
        return (player != null) ? player.getCurrentPosition() : 0;
    }

    public void setResizeMode(String resizeMode) {
        if (player != null) player.setResizeMode(resizeMode);
    }

    public void setLooping(boolean looping) {
        if (player != null) player.setLooping(looping);
    }

    public int getDuration() {
        return (player != null) ? player.getDuration() : 0;
    }

    public int getBufferedPosition() {
        return (player != null) ? player.getBufferedPosition() : 0;
    }

    public boolean isPlaying() {
        return (player != null) ? player.isPlaying() : false;
    }

    public boolean isAvailable() {
        return (player != null);
    }

    public void openSettingsMenu() {
        if (player != null) player.openTrackSelection();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void closeSettingsMenu() {
        if (player != null) player.closeSelectionDialog();
    }

    public void notifyPipMode() {
        if (player != null) player.notifyPipMode();
    }

    public void resume() {
        // Resuming maps to the wrapped player's start call.
        if (player != null) player.start();
    }

    public void stop() {
        if (player != null) player.stop();
    }

}
