/*
 * Probes at runtime whether the consent library class can be loaded by constructing it inside
 * isAvailable and keeping the instance. A NoClassDefFoundError leaves the field null, so the
 * method reports false.
 */
package com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo;

import android.content.Context;

import com.jalnelin.dyn.lib.mobile.cmp.sibbo.VtnLibraryCMPSibbo;
import com.jalnelin.lib.VtnLog;

public class VtnLibraryBridgeCMPSibbo {

    private Context mContext = null;
    private VtnLibraryCMPSibbo mVtnLibraryCMPSibbo = null;

    public VtnLibraryBridgeCMPSibbo(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        if (mVtnLibraryCMPSibbo == null) {
            try {
                mVtnLibraryCMPSibbo = new VtnLibraryCMPSibbo();
            } catch (NoClassDefFoundError e) {
                // The failure is not remembered, so each later call tries the constructor again
                // and traces these five lines again.
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: 'CMP Sibbo' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnLibraryCMPSibbo == null)?false:true;
    }
}
