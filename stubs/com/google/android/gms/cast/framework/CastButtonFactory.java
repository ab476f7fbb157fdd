// Stand-in for the Cast framework's CastButtonFactory (see CastContext): leaves the button as it is;
// with no Cast devices the app keeps it hidden.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
