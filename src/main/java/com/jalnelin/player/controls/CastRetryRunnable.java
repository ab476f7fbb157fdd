/*
 * Delayed retry for a failed cast load, rerunning loadPlaylistWhenReady with the failed callback's
 * key and meta.
 */
package com.jalnelin.player.controls;

class CastRetryRunnable implements Runnable {
    final CastPlaylistCallback castCallback;

    CastRetryRunnable(CastPlaylistCallback castCallback) {
        this.castCallback = castCallback;
    }

    @Override
    public void run() {
        castCallback.controller.loadPlaylistWhenReady(castCallback.key, castCallback.meta);
    }
}
