/*
 * Declares the controls an offline video player must offer, shaped like MediaPlayer. They cover a
 * source URI, the stored video node, MediaPlayer's completion, error and prepared listener types,
 * play, pause and seeking, a subtitle toggle request, and teardown.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;

/**
 * A player of downloaded videos, driven MediaPlayer-style (VtnOfflineMp4ExoplayerV2 runs it on
 * ExoPlayer).
 */
public abstract class VtnAbsOfflineMediaPlayer {

    public abstract void setVideoURI(Uri uri);

    public abstract void setupVideoOfflineNodeObject(VtnNodeOfflineVideo video);

    /**
     * Takes MediaPlayer's own listener types, so callers written for MediaPlayer can hook into any
     * subclass.
     */
    public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    public abstract void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    public abstract void start();

    public abstract void pause();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void seekTo(int time);

    public abstract boolean isPlaying();

    public abstract void reqSubtitleToggle();

    public abstract void onDestroy();
}
