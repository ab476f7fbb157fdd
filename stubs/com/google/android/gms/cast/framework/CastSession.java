// Stand-in for the Cast framework's CastSession (see CastContext); the stand-in SessionManager
// never hands one out.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class CastSession extends Session {
    public abstract boolean isConnected();

    public abstract RemoteMediaClient getRemoteMediaClient();
}
