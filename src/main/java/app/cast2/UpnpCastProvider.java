/*
 * Discovers UPnP renderers and turns their appearance and disappearance into cast device events
 * for the shared listener. onCreate builds the control point that searchDevices relies on, so
 * searches before onCreate do nothing. Each discovered renderer is wrapped in a device that calls
 * back here to poll playback through one shared handler. onDestroy cancels any poll still pending
 * on that handler.
 */
package app.cast2;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.cast.lib.BaseCastProvider;
import com.jalnelin.cast.lib.CastStateListener;
import com.jalnelin.cast.lib.DeviceDiscovery;
import com.jalnelin.dlna.lib.upnp.ControlPoint;
import com.jalnelin.dlna.lib.upnp.ControlPointListener;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

public class UpnpCastProvider extends BaseCastProvider implements DeviceDiscovery {
    protected ControlPoint controlPoint;

    /**
     * Created with the constructing thread's looper, so delayed polls run on that thread.
     */
    Handler handler = new Handler();

    public UpnpCastProvider(Context context, CastStateListener listener) {
        super(context, listener);
    }

    // Polls the device every 2 seconds until its playback has finished
    public void pollUntilPlaybackFinished(UpnpCastDevice device) {
        // One check per call; the listener hears about the end exactly once, when the latch is
        // first seen as true.
        if (device.isPlaybackFinished()) {
            listener.playerStateChanged();
        } else {
            // Clearing every pending message keeps a single poll chain alive, so starting playback
            // on another device cancels the earlier device's polling.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollUntilPlaybackFinished(device);
                }
            }, 2000);
        }

    }

    public void notifyPlayerStateChanged() {
        listener.playerStateChanged();
    }

    @Override
    public void onCreate() {
        controlPoint = new ControlPoint(context);
        controlPoint.registerListener(new ControlPointListener() {
            @Override
            public void onDeviceAdd(VtnUpnpDevice device) {
                // Non-renderer devices are ignored in both directions, so only media renderers
                // reach the listener.
                if (!device.isRenderer()) {
                    return;
                }
                listener.onCastDeviceAdded(new UpnpCastDevice(device, UpnpCastProvider.this));
            }

            @Override
            public void onDeviceRemove(VtnUpnpDevice device) {
                if (!device.isRenderer()) {
                    return;
                }
                // Removal is keyed by UDN, the same value the wrapper returns as its device id.
                listener.onCastDeviceRemoved(device.getUDN());
            }
        });
        controlPoint.setup();
    }

    @Override
    public void onDestroy() {
        // Stops any scheduled poll so no callback reaches the listener after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void searchDevices() {
        // Stays null until onCreate runs, so a search issued earlier is dropped silently.
        if (controlPoint != null) {
            controlPoint.search();
        }

    }
}
