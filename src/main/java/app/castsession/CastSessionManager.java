/*
 * Drives playback of one loaded playlist on a cast device: a pre-roll ad, then the content, then a
 * post-roll ad, each started once. When loadPlaylist's request returns, the active device is
 * fetched and advancePlayback runs startNextMedia and restarts a two-second progress poll. Each
 * step stores a VideoPlayer in currentItem. The poll compares that item's selectedUrl with the
 * media URL the device reports, so tracking fires only for media this class sent. Ad steps pass
 * the VAST request to loadAd, whose callback sends the resolved ad media to the device.
 */
package app.castsession;

import android.content.Context;
import android.os.Handler;

import app.cast.api.ActiveDeviceProvider;

import app.vast.AdRequestListener;
import app.vast.AdRequester;
import app.vast.VastAd;

import ads.vast.VtnError;
import ads.vast.Utils;

import com.jalnelin.cast.CastDevice2;
import com.jalnelin.cast.lib.CastMediaStatus;
import com.jalnelin.player.R;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistListener;
import com.jalnelin.player.playlist.PlaylistLoader;
import com.jalnelin.player.controls.EventTracker;
import com.jalnelin.player.controls.VideoPlayer;
import com.jalnelin.utils.VtnMeta;

import logging.Logger;

import vast.VastError;
import vast.VastSettings;

import java.util.HashMap;

public class CastSessionManager {

	public EventTracker progressTracker = new EventTracker();
	private final Context context;
	private Playlist playlist;
	private VideoPlayer currentItem;
	private final ActiveDeviceProvider playerCallbacks;
	private final String appKey;
	/**
	 * These flags are set but never cleared here, so each step runs at most once for the life of
	 * this object.
	 */
	private boolean preRollStarted = false;
	private boolean postRollStarted = false;
	private boolean contentStarted = false;
	/**
	 * This is also set on a playlist error, so startNextMedia checks playlist for null as well.
	 */
	private boolean playlistReady = false;

	private boolean adsEnabled;
	private AdRequester adLoader;

	private HashMap<String, String> requestParams;

	private CastDevice2 castDevice;
	private int position;
	private int duration;
	private int progressPercent;
	/**
	 * Created on the constructing thread's Looper, so polling callbacks run on that thread.
	 */
	private Handler handler = new Handler();
	private CastMediaStatus castMediaStatus;

	public CastSessionManager(
			final Context context,
			final ActiveDeviceProvider callbacks,
			String appKey,
			boolean adsEnabled
	) {
		this.context = context;
		playerCallbacks = callbacks;
		this.appKey = appKey;
		this.adsEnabled = adsEnabled;
	}

	private void loadAd(String url) {
		// load an ad and send its media url to the cast device
		adLoader = new AdRequester(
				context,
				new AdRequestListener() {
					@Override
					public void onAdLoaded(VastAd ad) {

						// The bitrate choice is read only when currentItem exists. Otherwise
						// lowBitrate stays false. Replacing selectedUrl with the resolved ad URL
						// lets the poll match what the device now plays.
						boolean lowBitrate = false;
						if (currentItem != null) {
							if (context != null) {
								lowBitrate = context.getResources().getBoolean(R.bool.vtn_ad_select_low_bitrate_media);
							}
							currentItem.selectedUrl = ad.getMediaUrl(lowBitrate);
							currentItem.adStarted = true;
						}

						castDevice.playMedia(ad.getMediaUrl(lowBitrate), "Advertisement"); // set media url

					}

					@Override
					public void onAdError(VastError error) {
						// The ad step stays marked as started, so the next advancePlayback moves
						// on to content instead of retrying the ad.
						playerCallbacks.playerStateChanged();
					}
				},
				isAdsEnabled());

		VastSettings playSettings = new VastSettings();
		// loadAd is reached only from the ad steps, which run only after startNextMedia checked
		// that playlist is non-null.
		playSettings.maxRedirects = playlist.getOptions().getMaxRedirectCount();

		adLoader.requestAds(url, playSettings, requestParams);

	}

	private void resetProgressPolling(boolean isLoading) {
		// Clearing every callback stops the old poll. It restarts only when a new media step
		// began, so polling ends once nothing is left to play.
		handler.removeCallbacksAndMessages(null);

		if(isLoading) {
			pollCastProgress();
		}
	}

	private boolean startContent() {
		if (!contentStarted) {
			contentStarted = true;

			// The device and selectedUrl both get playlist.getMediaUrl(), so polling can match the
			// device's media URL against it.
			castDevice.playMedia(playlist.getMediaUrl(), playlist.getTitle());

			// Playlist is playing
			currentItem = new VideoPlayer();
			currentItem.type = VideoPlayer.ContentType.CONTENT;
			currentItem.playlist = playlist;
			currentItem.selectedUrl = playlist.getMediaUrl();
			return true;
		}
		return false;
	}

	private boolean startNextMedia() {
		// Cleared first, so when no step starts the poll finds no item and tracks nothing.
		// Successive calls go: pre-roll if any, then content, then post-roll if any, then false.
		currentItem = null;
		if (playlistReady && playlist != null) {
			if (startPreRollAd()) {
				return true;
			}
			if (startContent()) {
				return true;
			}
			if (startPostRollAd()) {
				return true;
			}
		}
		return false;
	}

	private void checkActiveDevice(){
		// The provider may return null. In that case nothing starts until advancePlayback is
		// called later.
		castDevice = playerCallbacks.getActiveDevice();
		if(null != castDevice){
			// play on the active device
			advancePlayback();
		}
	}

	private boolean startPostRollAd() {
		if (!postRollStarted && playlist.hasPostroll()) {
			postRollStarted = true;
			loadAd(playlist.getPostrollTrigger().getUrl());
			currentItem = new VideoPlayer();
			currentItem.type = VideoPlayer.ContentType.AD;
			currentItem.playlist = playlist;
			currentItem.adStarted = false;
			currentItem.selectedUrl = playlist.getPostrollTrigger().getUrl();
			return true;
		}
		return false;
	}

	private boolean startPreRollAd() {
		if (!preRollStarted && playlist.hasPreroll()) {
			preRollStarted = true;
			loadAd(playlist.getPrerollTrigger().getUrl());
			currentItem = new VideoPlayer();
			currentItem.type = VideoPlayer.ContentType.AD;
			currentItem.playlist = playlist;
			currentItem.adStarted = false;
			currentItem.selectedUrl = playlist.getPrerollTrigger().getUrl();
			return true;
		}
		return false;
	}

	private boolean isAdsEnabled() {
		return adsEnabled;
	}

	private void pollCastProgress() {
		// The next run is scheduled before any check, so the early returns below still keep the
		// two-second cadence.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pollCastProgress();
			}
		}, 2000);

		if(null != castDevice) {
			castMediaStatus = castDevice.getMediaStatus();
			if(null != castMediaStatus) {
				Logger.trace("CAST_MEDIA_HEAD", castMediaStatus.getDuration() + ", "+castMediaStatus.getPosition());
				Logger.print(String.valueOf(currentItem));
				if(null != currentItem) {
					// Tracking needs positive duration and position and a case-insensitive URL
					// match. This keeps a stale status from the previous media from counting.
					if(castMediaStatus.getDuration() > 0 && castMediaStatus.getPosition() > 0 &&
							null != currentItem.selectedUrl && currentItem.selectedUrl.equalsIgnoreCase(castMediaStatus.getMediaUrl())) {

						// Start Event
						Logger.print("Valid cast media: " + currentItem.startTracked);
						if (!currentItem.startTracked) {
							currentItem.errorReporter.trackStart(currentItem);
							currentItem.startTracked = true;
						}

						duration = (int) Math.max(0, castMediaStatus.getDuration());
						position = (int) Math.max(0, castMediaStatus.getPosition());
						if(duration <= 0 || position <= 0 || position > duration){
							return;
						}

						try {
							// For example, position 45 of duration 60 gives 75. The guard above
							// ensures position never exceeds duration, so the result stays at or
							// below 100.
							progressPercent = (position * 100) / duration;

							if(progressPercent <= 100) {
								currentItem.progressPercent = progressPercent;
								currentItem.errorReporter.trackQuartiles(progressPercent, currentItem, null);
								Logger.print("sendProgressTriggers: " + progressPercent + ", " + currentItem.midpointFired + ", " + currentItem.thirdQuartileFired + ", " + currentItem.completeFired);
							}

							// Complete Event
							if(progressPercent > 90 && currentItem.thirdQuartileFired && !currentItem.completeFired && (duration - position) < 15) {
								currentItem.errorReporter.trackComplete(currentItem);
								return;
							}
						}catch (ArithmeticException exp){
							//Do nothing
						}
						return;
					}
					Logger.print("Not valid cast media");
				}
			}
		}
	}

	public void loadPlaylist(final String url, VtnMeta vtnMeta) {

		// A null meta is replaced so the tagging below always has an object to write to.
		if(null == vtnMeta){
			vtnMeta = new VtnMeta();
		}

		final VtnMeta m = vtnMeta;

		// When offline, this returns without calling either listener method and without retrying.
		if (!Utils.isNetworkAvailable(context)) {
			return;
		}
		//Cast app
		m.meta("app_player_type", "CAST");
		m.meta("cast_session_reuse", "0");
		// app id
		m.meta("appKey", appKey);

		new PlaylistLoader(context, url, m, new PlaylistListener() {

			@Override
			public void onPlaylistLoaded(Playlist playlist) {
				playlistReady = true;
				CastSessionManager.this.playlist = playlist;
				checkActiveDevice();
			}

			@Override
			public void onPlaylistError(VtnError error) {
				playlistReady = true;
				playerCallbacks.playerStateChanged();
			}
		});
	}

	/**
	 * The return value tells whether a new step started. Polling is touched only when a device is
	 * known.
	 */
	public boolean advancePlayback() {
		boolean isLoading = startNextMedia();
		if(null != castDevice) {
			resetProgressPolling(isLoading);
		}
		return isLoading;
	}
}
