/*
 * Registers and unregisters crop listeners; implementers decide how results reach the registered
 * listeners.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage;

public interface VtnProfileCropProvider {
    public void addVtnProfileCropListener(VtnProfileCropListener profileCropListener);

    public void removeVtnProfileCropListener(VtnProfileCropListener profileCropListener);
}
