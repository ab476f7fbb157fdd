package com.jalnelin.theme.app.venus.model.navbar.callback;

/**
 * Implemented by the activity that holds the nav drawer: the drawer's fragments close it after a tap.
 */
public interface VtnNavDrawerController {
    void closeVtnDrawer();
}
