/*
 * Wraps one discovered route and its CastDevice as a CastDevice2 for the listener, and forwards
 * playback and status calls to the shared CastController. Playing first selects this route, so the
 * controller connects to it and loads the video once its player is attached. Every wrapper created
 * for the same controller reports that controller's single playing flag and stats.
 */
package app.cast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.jalnelin.cast.CastDevice2;
import com.jalnelin.cast.lib.CastMediaStatus;

public class CastDeviceRoute
    implements CastDevice2 {

    /**
     * Changed only through setActive; nothing in the route or controller updates it.
     */
    private boolean connected;
    private String tag = getClass().getSimpleName();
    private final MediaRouter.RouteInfo routeInfo;
    private final CastDevice castDevice;
    private final CastController controller;

    public CastDeviceRoute(MediaRouter.RouteInfo routeInfo, CastDevice castDevice, CastController controller) {

        this.connected = false;
        this.routeInfo = routeInfo;
        this.castDevice = castDevice;
        this.controller = controller;
    }

    @Override
    public CastMediaStatus getMediaStatus() {
        return controller.getStats();
    }

    @Override
    public String getIconUrl(int width, int height) {
        try {
            // If the device has no icon, the NullPointerException is caught and null is returned.
            return String.valueOf(castDevice.getIcon(width, height).getUrl());
        } catch(NullPointerException e) { }
        return null;
    }

    @Override
    public void playMedia(String videoUrl, String videoTitle) {
        // The route is selected first; if no player is attached yet, the load waits for the new
        // session, and otherwise it runs at once.
        controller.selectRoute(routeInfo);
        controller.playMedia(videoUrl, videoTitle);
    }

    @Override
    public void setActive(boolean isConnected) {
        connected = isConnected;
    }

    @Override
    public boolean isConnected()
    {
        return connected;
    }

    @Override
    public String getDeviceName() {
        try {
            return castDevice.getFriendlyName();
        } catch(NullPointerException e) { }
        // Falls back to a fixed name when castDevice is null.
        return "Chrome Cast";
    }

    @Override
    public String getDeviceId() {
        return castDevice.getDeviceId();
    }

    @Override
    public boolean isInPlayState() {
        return controller.isPlaying();
    }
}
