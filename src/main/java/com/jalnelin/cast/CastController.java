/*
 * Control surface for casting: lists known cast devices, reports connection state, and loads or
 * queues a video by key.
 */
package com.jalnelin.cast;

import java.util.HashMap;

public interface CastController {
    HashMap<String,CastDevice2> getCastDevices();
    boolean isConnectedToCastDevice();
    void loadVideoByKey(String key, Object asset);
    void queueNextVideoByKey(String key, Object asset);
    void queueVideoByKey(String key, Object asset);

}
