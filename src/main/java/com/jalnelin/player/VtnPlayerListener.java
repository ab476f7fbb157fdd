/*
 * Callbacks a host implements to hear from the player: readiness with a VtnVideoInfo, completion,
 * named events, error messages, picture-in-picture entry, progress updates, HLS multivariant
 * playlist changes and track changes.
 */
package com.jalnelin.player;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;

public interface VtnPlayerListener {

    void onVtnVideoReady(VtnVideoInfo pVideoInfo);

    void onVtnVideoPlaybackCompleted();

    void onVtnVideoEvent(String eventName);

    void onVtnVideo_PlayerError(String pErrorMsg);

    void onVtnVideo_PlayerOnPipMode();


    /**
     * Progress values arrive as ints, together with a flag for hiding in picture-in-picture mode.
     */
    void onVtnVideo_UpdateProgressView(String pTitle,
                                       boolean canHideInPipMode,
                                       int pCurrentPosition,
                                       int pDuration,
                                       int pUplaodedPacetage,
                                       int pTotalIndexMap);

    void onVtnVideo_onTimelineChanged(HlsMultivariantPlaylist pPlaylist);

    void onVtnVideo_onTracksChanged(Tracks pTracks);


}
