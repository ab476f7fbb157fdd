package com.jalnelin.dlna.lib.upnp.device.action;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpService;

import java.util.HashMap;

/**
 * One UPnP action for VtnActionExecutor: what to send (name, service, arguments) and what to do
 * with the reply.
 */
public abstract class ActionCallback {

    protected abstract String getActionName();

    protected abstract VtnAbstractUpnpService getService();

    protected abstract VtnUpnpDevice getDevice();

    protected abstract HashMap<String, String> getAruguments();

    protected boolean showDumpLogs() {
        return false;
    }

    protected void actionResponse(final String pResponse) {
    }

    protected void errorResponse(final String pResponse) {
    }

    protected void success() {
    }

    protected void failure() {
    }

    /**
     * Names of queued actions this one makes useless; the executor drops those still waiting.
     */
    public String[] getCancelableActions() {
        return null;
    }

    public boolean isCancelableInstance() {
        return false;
    }
}
