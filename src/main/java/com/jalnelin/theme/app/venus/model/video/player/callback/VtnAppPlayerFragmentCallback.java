/*
 * Callbacks a player uses to ask its host about portrait display and to report back presses or
 * playback completion.
 */
package com.jalnelin.theme.app.venus.model.video.player.callback;

public abstract interface VtnAppPlayerFragmentCallback {

  public void onPlayerBackPressed();

  public boolean canShowPlayerViewInPortrait();

  public boolean canShowPlayerHeaderViewInPortrait();

  public boolean canShowPlayerHeaderTitleInPortrait();

  public void onVideoPlaybackCompleted();
}
