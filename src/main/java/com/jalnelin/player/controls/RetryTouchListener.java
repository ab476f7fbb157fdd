/*
 * Touch handler for the playlist error bar: on finger lift with the network available, it reloads
 * the player with the failed load's key and meta.
 */
package com.jalnelin.player.controls;

import android.view.MotionEvent;
import android.view.View;

import ads.vast.Utils;

class RetryTouchListener implements TouchInterceptor {
    final PlaylistLoadCallback loadCallback;

    RetryTouchListener(PlaylistLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public boolean isBlocking() {
        // Never reports blocking.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && Utils.isNetworkAvailable(loadCallback.controller.context)) {
            loadCallback.controller.loadPlayer(loadCallback.key, loadCallback.meta);
        }
        // Returns false, so the touch is never consumed.
        return false;
    }
}
