/*
 * Contract for a player that loads one item at a time from a URL and an item description. It
 * reports MediaPlayer-style completion, error and prepared callbacks along with player and ad
 * events. It exposes position, duration, buffering, live and HLS state, plus playback controls,
 * mute, resize mode and settings-menu hooks.
 */
package config;

import android.media.MediaPlayer;

import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.controls.AdEventListener;

public interface VideoPlayer {
  void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
  
  void setOnErrorListener(MediaPlayer.OnErrorListener listener);
  
  void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);
  
  void setPlayerListener(VtnPlayerListener listener);
  
  void setAdEventListener(AdEventListener listener);
  
  void setResizeMode(String resizeMode);
  
  void load(String url, PlaylistItemSource item, int startPosition);
  
  void setMuted(boolean muted);
  
  boolean isHlsActive();
  
  void openSettingsMenu();
  
  boolean isReady();
  
  boolean isLive();
  
  void notifyPipMode();
  
  void destroy();
  
  int getBufferPercentage();
  
  int getCurrentPosition();
  
  int getDuration();
  
  boolean isPlaying();

  boolean isPaused();
  
  void pause();
  
  void requestForCloseSettingsMenu();
  
  void seekTo(int position);
  
  void start();
  
  void stop();
}
