/*
 * onCreate starts two discovery sources, and each reports back into this service through the
 * CastListener callbacks. Those callbacks keep mDevices keyed by device id and broadcast the
 * change, then a message saying whether any device is left. connectToDevice makes one device the
 * active one with a new player state, and removing that same device clears both. Subclasses decide
 * how the string messages reach clients by implementing sendCastBroadcastMessage.
 */
package com.jalnelin.cast.lib;

import android.app.Service;
import android.content.Context;

import com.jalnelin.cast.CastDevice2;

import java.util.HashMap;

import app.cast.CastController;
import app.cast2.UpnpCastProvider;
import logging.Logger;

/**
 * The cast service's device side: creates the UPnP/DLNA provider and the Google Cast controller,
 * keeps the devices they find by id, and holds the device the user connected to. Device changes are
 * told to clients as cast broadcasts.
 */
public abstract class BaseCastService extends Service implements CastServiceApi, CastListener {

    /**
     * The runtime class name, so log lines show the concrete subclass.
     */
    protected final String TAG = getClass().getSimpleName();
    protected String JALNELIN_APP_KEY;
    protected CastDevice2 mActiveDevice;
    protected HashMap<String, CastDevice2> mDevices = new HashMap<>();
    protected VtnCastPlayerState mVtnCastPlayerState;
    private UpnpCastProvider mUpnpCastProvider;
    private CastController mCastController;

    public abstract void sendCastBroadcastMessage(Context aContext, String msg);

    @Override
    public void onCreate() {
        super.onCreate();
        // Each source is created, then started with onCreate, and only then asked to search.
        mUpnpCastProvider = new UpnpCastProvider(this, this);
        mUpnpCastProvider.onCreate();
        mUpnpCastProvider.searchDevices();
        mCastController = new CastController(this, this);
        mCastController.onCreate();
        mCastController.startDiscovery();
    }

    @Override
    public void onDestroy() {
        // Both discovery sources are released before the platform Service teardown runs.
        mUpnpCastProvider.onDestroy();
        mCastController.onDestroy();
        super.onDestroy();
    }

    /**
     * Tells clients whether any cast device is on the network.
     */
    protected void notifyCastDevicesCount() {
        Logger.debug(TAG, "cast devices: " + mDevices.size());
        sendCastBroadcastMessage(this, mDevices.isEmpty() ? "MSG_NO_CAST_DEVICE_ON_NETOWRK" : "MSG_CAST_DEVICE_AVAILABLE");
    }

    @Override
    public void onCastDeviceAdded(CastDevice2 device) {
        // A repeated id replaces the stored object, so the count stays at one per id.
        mDevices.put(device.getDeviceId(), device);
        sendCastBroadcastMessage(this, "MSG_DEVICE_ADDED");
        notifyCastDevicesCount();
    }

    @Override
    public void onCastDeviceRemoved(String deviceId) {
        CastDevice2 device = mDevices.remove(deviceId);
        // This is an identity check: the active device and its player state are cleared only when
        // the removed object is the active one, and the state-change broadcast goes out before the
        // removal message.
        if (device != null && device == mActiveDevice) {
            mActiveDevice = null;
            mVtnCastPlayerState = null;
            sendCastBroadcastMessage(this, "MSG_PLAYER_STATE_CHANGED");
        }
        sendCastBroadcastMessage(this, "MSG_DEVICE_REMOVED");
        notifyCastDevicesCount();
    }

    @Override
    public boolean isConnectedToCastDevice() {
        // Having an active device is not enough; it must also report itself connected.
        return mActiveDevice != null && mActiveDevice.isConnected();
    }

    @Override
    public void connectToDevice(CastDevice2 device) {
        // Reconnecting to the device that is already active skips deactivation; any other earlier
        // device is marked inactive first.
        if (mActiveDevice != null && mActiveDevice != device) {
            mActiveDevice.setActive(false);
        }
        device.setActive(true);
        mActiveDevice = device;
        // A new player state replaces the earlier one, so nothing from the previous device carries
        // over.
        mVtnCastPlayerState = new VtnCastPlayerState(device.getDeviceName());
        sendCastBroadcastMessage(this, "MSG_PLAYER_STATE_CHANGED");
    }
}
