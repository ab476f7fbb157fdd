/*
 * Lets a fragment ask its host to launch the image picker.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.callback;

public interface VtnProfilePickPageCallback {
    public void startVtnProfilePickActivityForResultFromFragment();
}
