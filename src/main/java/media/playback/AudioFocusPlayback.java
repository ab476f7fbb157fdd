/*
 * Base class that ties playback to Android audio focus and to the becoming-noisy broadcast.
 * Callers use the final play, pause and stop methods. These request or abandon focus and register
 * or unregister the noisy receiver, then call the subclass hooks onPlay, onPause and onStop. The
 * inner FocusListener reacts to focus changes by calling back into stop, pause, play and
 * setVolume. It uses pausedByFocus to remember that a transient loss caused the pause, so that
 * regaining focus resumes playback.
 */
package media.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;

public abstract class AudioFocusPlayback {

    private final Context appContext;
    private final AudioManager audioManager;
    private final FocusListener focusListener;
    private boolean receiverRegistered = false;
    /**
     * True only between a transient focus loss that paused playback and the next full gain or
     * loss; pause keeps focus while it is set.
     */
    private boolean pausedByFocus = false;

    private static final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses when audio output is about to switch away from headphones, but only if
            // canPlay() is true at that moment.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (canPlay()) {
                    pause();
                }
            }
        }
    };

    private final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
        private FocusListener() {
        }

        private void abandonFocus() {
            audioManager.abandonAudioFocus(this);
        }

        private boolean requestFocus() {
            return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Permanent loss: focus is given up and the pause flag cleared, so a later
                    // gain will not resume playback.
                    audioManager.abandonAudioFocus(this);
                    pausedByFocus = false;
                    stop();
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducks to 20% volume while another app briefly plays.
                    setVolume(0.2f);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (canPlay()) {
                        pausedByFocus = true;
                        pause();
                        return;
                    }
                    return;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only a pause this listener caused; if playback is already running,
                    // restores full volume after ducking.
                    if (pausedByFocus && !canPlay()) {
                        play();
                    } else if (canPlay()) {
                        setVolume(1.0f);
                    }
                    pausedByFocus = false;
                    return;
                default:
                    return;
            }
        }
    }

    public AudioFocusPlayback(Context context) {
        this.appContext = context.getApplicationContext();
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        this.focusListener = new FocusListener();
    }

    public abstract boolean canPlay();

    protected abstract void onPause();

    protected abstract void onPlay();

    protected abstract void onStop();

    public abstract void playItem(MediaMetadataCompat metadata);

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);

    private void registerNoisyReceiver() {
        // Guards against registering twice; the matching flag check in unregisterNoisyReceiver
        // avoids unregistering a receiver that is not registered, which Android rejects with an
        // exception.
        if (!this.receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later take an export flag; the receiver is marked not exported.
                this.appContext.registerReceiver(this.noisyReceiver, this.noisyFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.appContext.registerReceiver(this.noisyReceiver, this.noisyFilter);
            }

            this.receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (this.receiverRegistered) {
            this.appContext.unregisterReceiver(this.noisyReceiver);
            this.receiverRegistered = false;
        }
    }

    public abstract MediaMetadataCompat getCurrentMetadata();

    public final void pause() {
        // During a transient loss focus is kept, so the listener still gets AUDIOFOCUS_GAIN and
        // can resume.
        if (!pausedByFocus) {
            focusListener.abandonFocus();
        }
        unregisterNoisyReceiver();

        onPause();
    }

    public final void play() {
        // If focus is refused, nothing happens and onPlay is not called.
        if (focusListener.requestFocus()) {
            registerNoisyReceiver();
            onPlay();
        }
    }

    public final void stop() {
        focusListener.abandonFocus();
        unregisterNoisyReceiver();
        onStop();
    }
}
