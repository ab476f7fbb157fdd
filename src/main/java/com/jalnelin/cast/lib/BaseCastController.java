package com.jalnelin.cast.lib;

import android.content.Context;

/**
 * Base of the Google Cast controller: the context it works in and the listener it reports to.
 */
public abstract class BaseCastController {
    protected final Context context;
    protected final CastListener listener;

    public BaseCastController(Context context, CastListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
