/*
 * Callback that receives cast media with a position and returns a boolean.
 */
package com.jalnelin.utils;

import com.google.android.gms.cast.MediaInfo;

public interface VtnCastMediaListener {
    public boolean onVtnCastMediaReady( MediaInfo mediaInfo, int position );
}
