package com.jalnelin.theme.app.venus.model.manager.callback;

import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;

/**
 * Implemented by the app's activities: the manager that restarts a stale page.
 */
public interface VtnActivityManagerProvider {
    VtnActivityManager getVtnActivityManager();
}
