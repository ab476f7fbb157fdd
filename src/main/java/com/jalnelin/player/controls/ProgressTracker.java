/*
 * Mutable holder for a content scene's duration, playhead and whole-number percent played.
 */
package com.jalnelin.player.controls;

class ProgressTracker {
    public int    duration;
    public int    head;
    public int    percent;
}
