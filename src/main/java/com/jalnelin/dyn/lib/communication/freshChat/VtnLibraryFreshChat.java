/*
 * Its constructor writes one debug trace via VtnLog and does nothing else.
 */
package com.jalnelin.dyn.lib.communication.freshChat;

import com.jalnelin.lib.VtnLog;

public class VtnLibraryFreshChat {
    public VtnLibraryFreshChat() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB COMMUNICATION FRESHCHAT LOADED");
    }
}
