package com.jalnelin.utils;

/**
 * Implemented by the screen that hosts the player: hides and shows the screen's own UI around it.
 */
public interface VtnUiController {
    void hideVtnUiView();

    void showVtnUiView();
}
