/*
 * Receives the URI of an image picked for the profile.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage;

import android.net.Uri;

public interface VtnProfilePickListener {
    public void profilePick_onActivityResult(Uri image_uri);
}
