/*
 * Detects whether the analytics library class can be loaded by instantiating it lazily inside
 * isAvailable and caching the object on success.
 */
package com.jalnelin.base.mobile.model.bridge.library.segmentAnalytics;

import android.content.Context;

import com.jalnelin.dyn.lib.analytics.segment.VtnSegmentAnalytics;
import com.jalnelin.lib.VtnLog;

public class VtnLibraryBridgeSegmentAnalytics {

    private Context mContext = null;
    private VtnSegmentAnalytics mVtnSegmentAnalytics = null;

    public VtnLibraryBridgeSegmentAnalytics(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnSegmentAnalytics == null) {
            try {
                mVtnSegmentAnalytics = new VtnSegmentAnalytics();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: 'SEGMENT ANALYTICS' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnSegmentAnalytics == null)?false:true;
    }
}
