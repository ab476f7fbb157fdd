/*
 * Implements VtnAdListener with empty methods, so ad events and ad errors are ignored.
 */
package com.jalnelin.player.controls;

import com.jalnelin.ad.VtnAdListener;

public class NoOpAdListener implements VtnAdListener {
    @Override public void onVtnAdEvent(String event) { }
    @Override public void onVtnAdError() { }
}
