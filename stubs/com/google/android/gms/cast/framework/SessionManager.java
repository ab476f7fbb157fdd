// Stand-in for the Cast framework's SessionManager (see CastContext): no session ever starts, so
// listeners are never called.
package com.google.android.gms.cast.framework;

public class SessionManager {

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
    }
}
