/*
 * Static helpers that show the cast prompt dialog, start the cast service with an app key, and
 * broadcast cast event messages.
 */
package com.jalnelin.cast;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import app.cast3.CastPromptDialog;
import logging.Logger;

public class CastUtil {

    public static void showCastPrompt(FragmentManager fm,String videoKey, String videoTitle, String thumbnailUrl) {
        CastPromptDialog vtnCastPompDialog = CastPromptDialog.newInstance(videoKey,videoTitle,thumbnailUrl);
        vtnCastPompDialog.show(fm, "VtnCastPromptFragment");
    }

    /**
     * The "JALNELIN_APP_KEY" extra name must match the one read in VtnCastService.onStartCommand.
     */
    public static void startCastService(Context mContext, String appKey) {
        // The application context is used so the service start does not depend on the lifetime of
        // the calling component.
        Intent intent = new Intent(mContext.getApplicationContext(), VtnCastService.class);
        intent.putExtra("JALNELIN_APP_KEY", appKey);
        mContext.getApplicationContext().startService(intent);
        Logger.log("VtnCastUtil", "connect");
    }

    protected static void sendCastBroadcastMessage(Context context, String message) {
        // The message extra carries an event name such as "MSG_PLAY_QUEUE_UPDATED", which
        // VtnCastService sends after each queue change.
        Intent intent = new Intent("VTN_INTENT_FILTER_CAST_EVENTS");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
        Logger.log("VtnCastUtil", "sendCastBroadcastMessage");
    }
}
