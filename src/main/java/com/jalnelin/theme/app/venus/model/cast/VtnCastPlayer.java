package com.jalnelin.theme.app.venus.model.cast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The cast player class responsible for managing the notification
 * settings for cast controls on media players. This class configures notifications that
 * allow users to interact with the media playback from within the Google Cast session.
 *
 * <p>
 * This class builds the notification options for the cast controls,
 * such as play, pause, and rewind actions, and associates these with the appropriate activity.
 * </p>
 *
 */

public class VtnCastPlayer {
    /**
     * Context used for creating and managing notification and cast components.
     */
    private final Context mContext;

    /**
     * Constructor for VtnCastPlayer.
     *
     * @param context The application context used for cast-related operations.
     */
    public VtnCastPlayer(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Creates notification options for media playback with the cast controls.
     * This static method instantiates the VtnCastPlayer and uses it to build
     * the notification settings for cast media playback.
     *
     * @param context The application context used to handle notifications.
     * @param targetActivityClassName The name of the activity that should handle the notification click event.
     * @return A NotificationOptions object containing the configuration for cast notifications.
     */
    @NonNull
    public static NotificationOptions getNotificationOptions(@NonNull Context context,
                                                             @NonNull String targetActivityClassName) {
        return new VtnCastPlayer(context).buildNotification(targetActivityClassName);
    }

    /**
     * Builds the notification options for the cast controls.
     * This method sets which actions (play, pause, rewind) will be available in the notification
     * and associates the notification with a specific activity.
     *
     * @param targetActivityClassName The name of the activity associated with the notification.
     * @return A NotificationOptions object with the configured cast controls.
     */
    @NonNull
    public NotificationOptions buildNotification(@NonNull String targetActivityClassName) {
        List<String> buttonActions = new ArrayList<>();

        // The order matters, because the compact indices below point at positions in this list.
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Index 1 is toggle playback and index 3 is stop casting. These two show in the compact
        // notification. Reordering the list above means updating these indices.
        int[] compatButtonActionsIndicies = new int[] {
                1, // Play/Pause
                3, // Stop casting
        };

        // 30000 ms is how far the rewind and forward actions jump.
        return new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndicies)
                .setSkipStepMs(30000) // 30 seconds
                .setTargetActivityClassName(targetActivityClassName)
                .build();
    }
}
