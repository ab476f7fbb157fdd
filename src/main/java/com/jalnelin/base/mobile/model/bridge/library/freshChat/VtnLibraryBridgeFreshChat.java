/*
 * Checks whether the chat library class is present at runtime by creating it on the first
 * isAvailable call and holding the instance in a field.
 */
package com.jalnelin.base.mobile.model.bridge.library.freshChat;

import android.content.Context;

import com.jalnelin.dyn.lib.communication.freshChat.VtnLibraryFreshChat;
import com.jalnelin.lib.VtnLog;

public class VtnLibraryBridgeFreshChat {

    private Context mContext = null;
    private VtnLibraryFreshChat mVtnLibraryFreshChat = null;

    public VtnLibraryBridgeFreshChat(Context context){
      this.mContext = context;
    }

    public boolean isAvailable(){
        // Only a null field triggers construction, so once an instance exists, later calls return
        // true without touching the class again.
        if (mVtnLibraryFreshChat == null) {
            try {
                mVtnLibraryFreshChat = new VtnLibraryFreshChat();
            } catch (NoClassDefFoundError e) {
                for(int i = 0; i < 5; i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: 'FreshChat' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnLibraryFreshChat == null)?false:true;
    }
}
