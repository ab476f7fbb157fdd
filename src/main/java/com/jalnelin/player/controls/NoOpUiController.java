/*
 * VtnUiController whose hide and show requests do nothing.
 */
package com.jalnelin.player.controls;

import com.jalnelin.utils.VtnUiController;

class NoOpUiController implements VtnUiController {
    @Override public void hideVtnUiView() { }
    @Override public void showVtnUiView() { }
}
