package com.jalnelin.cast.lib;

/**
 * A cast controller that the service creates, starts discovering with and destroys.
 */
public interface CastLifecycle {
    void onCreate();
    void onDestroy();
    void startDiscovery();
}
