/*
 * Bound and started service that keeps a play queue of MediaItem2 entries and feeds it to a
 * CastSessionManager one item at a time. Items enter through the load and queue methods, which
 * drop duplicates and start playback when idle. playerStateChanged moves forward when the active
 * device stops playing: it first tries to continue within the current session, and otherwise
 * dequeues the next item. Each queue change is broadcast through CastUtil, and clients reach the
 * service through LocalBinder.
 */
package com.jalnelin.cast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.cast.api.ActiveDeviceProvider;
import app.castsession.CastSessionManager;
import app.belnolor.MediaItem2;
import com.jalnelin.cast.lib.BaseCastService;
import com.jalnelin.cast.lib.CastServiceApi;
import com.jalnelin.cast.lib.VtnCastPlayerState;
import com.jalnelin.player.R;
import com.jalnelin.utils.VtnMeta;
import logging.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class VtnCastService extends BaseCastService implements ActiveDeviceProvider {

    private CastSessionManager mPlayer;
    /**
     * True from the moment an item starts loading until the queue runs dry or an item without a
     * key is dequeued; it stops enqueueItem from starting a second playback.
     */
    private boolean mPlaying = false;
    private final IBinder mBinder = new LocalBinder();
    List<MediaItem2> mQueue = new ArrayList<>();

    private boolean isChildDirected(Context aContext) {
        if(aContext != null) {
            return aContext.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
        } else {
            // Without a context the service falls back to child-directed treatment.
            return true;
        }
    }

    private boolean enqueueItem(MediaItem2 item, boolean enqueueFirst) {
        if (item == null)
            return false;

        //Make sure the asset to be loaded is unique
        for(MediaItem2 queuedItem : mQueue) {
            // Duplicates are checked with MediaItem2.equals; a duplicate returns false and sends
            // no broadcast.
            if(queuedItem.equals(item)) return false; // do nothing
        }

        if (enqueueFirst) {
            mQueue.add(0, item);
        } else {
            mQueue.add(item);
        }

        CastUtil.sendCastBroadcastMessage(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");

        if (!mPlaying) {
            mPlaying = true;
            playNextItem();
        }
        return true;
    }

    private void playNextItem() {
        if (mQueue.size() > 0) {
            // The head item is removed before it loads, so getPlaylist shows only pending items. A
            // new CastSessionManager is created for each item.
            String key = mQueue.remove(0).getId();
            Logger.info("dequeue: " + key + ", Pending queue size: " + mQueue.size());
            if (key != null) {
                mPlayer = new CastSessionManager(getApplicationContext(), this, getAppKey(), isChildDirected(getApplicationContext()));
                mPlayer.loadPlaylist(key, new VtnMeta());
            } else {
                // A null id clears the playing flag without trying the next queued item.
                mPlaying = false;
            }
            CastUtil.sendCastBroadcastMessage(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        } else {
            Logger.info("No item in cast queue");
        }
    }

    /**
     * Returns the current device
     */
    @Override
    public CastDevice2 getActiveDevice() {
        return mActiveDevice;
    }

    protected String getAppKey() {
        return JALNELIN_APP_KEY;
    }

    @Override
    public HashMap<String, CastDevice2> getCastDevices() {
        return mDevices;
    }

    @Override
    public VtnCastPlayerState getCastPlayerState() {
        return mVtnCastPlayerState;
    }

    @Override
    public List<MediaItem2> getPlaylist() {
        // Returns the live list, so callers see later queue changes and can change it directly.
        return mQueue;
    }

    /**
     * Returns True if the video with the given key is already enqueued, false otherwise
     */
    @Override
    public boolean isEnqueued(String key) {
        // The probe holds only the key, with empty strings for its other two fields, and is
        // compared with equals.
        MediaItem2 probe = new MediaItem2(key, "", "");
        for(MediaItem2 queuedItem : mQueue) {
            if(queuedItem.equals(probe)) return true;
        }
        return false;
    }

    @Override
    public void loadVideoByKey(String key, Object asset) {
        if(asset instanceof MediaItem2) {
            // The key argument is ignored; the item's own id is used when it is played. Loading
            // puts the item at the front, the same as queueNextVideoByKey.
            enqueueItem((MediaItem2) asset, true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        notifyCastDevicesCount();
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, so the app key is only replaced when
        // one is present.
        if (intent != null) {
            String appKey = intent.getStringExtra("JALNELIN_APP_KEY");
            if (appKey != null) {
                Logger.log(TAG, appKey);
                setAppKey(appKey);
            }
        }
        notifyCastDevicesCount();
        return Service.START_STICKY;
    }

    public class LocalBinder extends Binder {
        protected CastServiceApi getService() {
            return VtnCastService.this;
        }
    }

    @Override
    public void playerStateChanged() {
        Logger.debug("playerStateChanged");
        if ( (mActiveDevice != null) && !mActiveDevice.isInPlayState() ) {
            Logger.debug("playerStateChanged: !isInPlayState");
            if(mPlayer != null) {
                // True means the session moved on within its own playlist, so the service queue is
                // left alone.
                if( mPlayer.advancePlayback() ) {
                    Logger.debug("playerStateChanged: moveToNextVideo");
                    return;
                } else {
                    Logger.debug("playerStateChanged: moveToNext item");
                }
            }
            mPlaying = false;
            playNextItem();
        }
    }

    @Override
    public void queueNextVideoByKey(String key, Object asset) {
        if(asset instanceof MediaItem2) {
            enqueueItem((MediaItem2) asset, true);
        }
    }

    @Override
    public void queueVideoByKey(String key, Object asset) {
        if(asset instanceof MediaItem2) {
            enqueueItem((MediaItem2) asset, false);
        }
    }

    @Override
    public void removeFromQueue(String key) {
        MediaItem2 itemToRemove = new MediaItem2(key, "", "");
        for(MediaItem2 queuedItem : mQueue) {
            if(queuedItem.equals(itemToRemove)) {
                // Swaps in the queued instance so the actual stored object is removed; if nothing
                // matches, remove falls back to equals with the probe.
                itemToRemove = queuedItem;
                break;
            }
        }
        try {
            mQueue.remove(itemToRemove);
            CastUtil.sendCastBroadcastMessage(getApplicationContext(), "MSG_PLAY_QUEUE_UPDATED");
        } catch (ConcurrentModificationException e) {
            Logger.error("Unable to remove video from queue: " + key);
        }
    }

    @Override
    public void sendCastBroadcastMessage(Context aContext, String msg) {
        CastUtil.sendCastBroadcastMessage(getApplicationContext(), msg);
    }

    protected void setAppKey(String key) {
        // Writes the inherited key field that playNextItem passes to each new CastSessionManager.
        JALNELIN_APP_KEY = key;
    }
}
