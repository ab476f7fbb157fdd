/*
 * Extends the cast state listener contract with a getter for the active cast device.
 */
package app.cast.api;

import com.jalnelin.cast.CastDevice2;
import com.jalnelin.cast.lib.CastStateListener;

public interface ActiveDeviceProvider extends CastStateListener {
    CastDevice2 getActiveDevice();
}
