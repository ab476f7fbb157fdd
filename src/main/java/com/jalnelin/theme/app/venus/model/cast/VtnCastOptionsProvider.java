/*
 * getCastOptions builds the media options first, pointing both the cast notification and the
 * expanded controller at the one activity name the subclass returns, then wraps them in the
 * top-level options with the default media receiver id.
 */
package com.jalnelin.theme.app.venus.model.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

/**
 * The Cast framework's options: the default media receiver, the cast notification of VtnCastPlayer
 * and the app's expanded controls activity, named by the subclass.
 */
public abstract class VtnCastOptionsProvider implements OptionsProvider {

    /**
     * Called twice per getCastOptions, once for the notification and once for the expanded
     * controller, so it should return the same class name both times.
     */
    protected abstract String getVtnCastExpandableActivityName();

    @Override
    public CastOptions getCastOptions(Context context) {
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(VtnCastPlayer.getNotificationOptions(context, getVtnCastExpandableActivityName()))
                .setExpandedControllerActivityClassName(getVtnCastExpandableActivityName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null means no session providers beyond the framework's own Cast one.
        return null;
    }
}
