/*
 * Takes the result of a cast playlist fetch. On success it logs the playlist's fields and hands
 * the playlist to the controller's loadCastMedia at its saved position. On failure it clears all
 * pending work on the controller's uiHandler and schedules a CastRetryRunnable, which calls
 * loadPlaylistWhenReady again with the same key and meta.
 */
package com.jalnelin.player.controls;

import ads.vast.VtnError;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistListener;
import com.jalnelin.utils.VtnMeta;
import logging.Logger;

class CastPlaylistCallback implements PlaylistListener {
    final PlayerController controller;
    final String key;
    final VtnMeta meta;

    CastPlaylistCallback(PlayerController controller, String key, VtnMeta meta) {
        this.controller = controller;
        this.key = key;
        this.meta = meta;
    }

    @Override
    public void onPlaylistLoaded(Playlist playlist) {
        // A null playlist is dropped here, with no log, no cast and no retry.
        if (playlist == null) {
            return;
        }

        String tempPlaylistLog = "";
        tempPlaylistLog += "";
        tempPlaylistLog += " | len: " + playlist.getDuration();
        tempPlaylistLog += " | mt: " + playlist.getMimeType();
        tempPlaylistLog += " | dt: " + playlist.getDeliveryType();
        tempPlaylistLog += " | st: " + playlist.getStreamType();
        tempPlaylistLog += " | cw: " + playlist.getPositionDuration();
        tempPlaylistLog += " | p: " + playlist.getPosterUrl();
        tempPlaylistLog += " | t: " + playlist.getTitle();
        Logger.info("CAST_PLAYLIST_LOG", tempPlaylistLog);

        controller.loadCastMedia(playlist, playlist.getPositionDuration());
    }

    @Override
    public void onPlaylistError(VtnError vtnError) {
        controller.uiHandler.removeCallbacksAndMessages(null);
        // 1000 * 4 is 4000 ms. Removing pending callbacks first means repeated errors leave at
        // most one retry queued.
        controller.uiHandler.postDelayed(new CastRetryRunnable(this), 1000 * 4);
    }
}
