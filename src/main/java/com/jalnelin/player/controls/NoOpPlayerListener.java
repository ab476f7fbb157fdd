/*
 * Implements every VtnPlayerListener callback with an empty body, so readiness, error,
 * picture-in-picture, progress, track, completion and timeline notifications are dropped with no
 * side effects.
 */
package com.jalnelin.player.controls;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;

import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;

class NoOpPlayerListener implements VtnPlayerListener {
    @Override public void onVtnVideoReady(VtnVideoInfo videoInfo) { }
    @Override public void onVtnVideo_PlayerError(String error) { }
    @Override public void onVtnVideo_PlayerOnPipMode() { }
    /**
     * All six progress values are received and discarded; nothing is stored between calls.
     */
    @Override public void onVtnVideo_UpdateProgressView(String adTag, boolean isBack, int pos, int end, int duration, int totalDuration) { }
    @Override public void onVtnVideoEvent(String event) { }
    @Override public void onVtnVideo_onTracksChanged(Tracks tracks) { }
    @Override public void onVtnVideoPlaybackCompleted() { }
    @Override public void onVtnVideo_onTimelineChanged(HlsMultivariantPlaylist manifest) { }
}
