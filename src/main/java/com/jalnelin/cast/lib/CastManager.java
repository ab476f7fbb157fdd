package com.jalnelin.cast.lib;

import com.jalnelin.cast.CastController;
import com.jalnelin.cast.CastDevice2;

import java.util.List;

import app.belnolor.MediaItem2;

/**
 * What a client of the cast service can do: list devices, connect to one and manage the queue.
 */
public interface CastManager extends CastController {
    boolean isEnqueued(String key);
    void removeFromQueue(String key);
    List<MediaItem2> getPlaylist();
    VtnCastPlayerState getCastPlayerState();
    void connectToDevice(CastDevice2 device);
}
