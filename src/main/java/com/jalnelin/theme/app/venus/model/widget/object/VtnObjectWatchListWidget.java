package com.jalnelin.theme.app.venus.model.widget.object;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONObject;

/**
 * The user's watch-list widget on a composite page. A watch-list change anywhere
 * (refreshWatchListWidget) marks every such widget stale; the next bind of a stale widget asks its
 * list to redraw once, so added and removed videos show.
 */
public class VtnObjectWatchListWidget extends VtnWidget {

    private static int sWatchListVersion = 0;
    private int mShownVersion = sWatchListVersion;

    public VtnObjectWatchListWidget(JSONObject object) {
        super(object);
    }

    public static void refreshWatchListWidget(long videoId) {
        sWatchListVersion++;
    }

    public void checkForWidgetRefresh(Context context, Runnable refreshCallback) {
        if (mShownVersion == sWatchListVersion) {
            return;
        }
        mShownVersion = sWatchListVersion;
        new Handler(Looper.getMainLooper()).post(refreshCallback);
    }
}
