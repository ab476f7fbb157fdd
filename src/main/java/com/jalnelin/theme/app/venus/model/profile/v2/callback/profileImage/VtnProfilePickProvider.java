/*
 * Registers and unregisters listeners that receive picked image URIs; implementers decide how they
 * are notified.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage;

public interface VtnProfilePickProvider {
    public void addVtnProfilePickListener(VtnProfilePickListener profilePickListener);

    public void removeVtnProfilePickListener(VtnProfilePickListener profilePickListener);
}
