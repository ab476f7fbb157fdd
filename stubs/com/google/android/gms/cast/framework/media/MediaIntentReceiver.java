// Stand-in for the Cast framework's MediaIntentReceiver (see com.google.android.gms.cast.framework.CastContext):
// the names of the Cast notification's actions.
package com.google.android.gms.cast.framework.media;

public class MediaIntentReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "TOGGLE_PLAYBACK";
    public static final String ACTION_REWIND = "REWIND";
    public static final String ACTION_FORWARD = "FORWARD";
    public static final String ACTION_STOP_CASTING = "STOP_CASTING";
}
