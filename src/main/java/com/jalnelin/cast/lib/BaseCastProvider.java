package com.jalnelin.cast.lib;

import android.content.Context;

/**
 * Base of a cast device provider: the context it works in and the listener it reports to.
 */
public abstract class BaseCastProvider {
    protected final Context context;
    protected final CastStateListener listener;

    public BaseCastProvider(Context context, CastStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract void onCreate();

    public abstract void onDestroy();
}
