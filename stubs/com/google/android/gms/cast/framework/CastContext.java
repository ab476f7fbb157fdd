// Stand-in for the Cast framework's CastContext (play-services-cast-framework needs the Google Play
// services Cast module at run time; without it getSharedInstance throws, so it can't be used here):
// there are never any Cast devices and never a session.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static final CastContext INSTANCE = new CastContext();

    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }
}
