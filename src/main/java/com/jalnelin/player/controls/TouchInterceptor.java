/*
 * Touch hook for overlay error views, plus a blocking query.
 */
package com.jalnelin.player.controls;

import android.view.MotionEvent;
import android.view.View;

interface TouchInterceptor {
    boolean isBlocking();
    boolean onTouch(View view, MotionEvent event);
}
