/*
 * Lets a fragment ask its host to start the crop activity for a result.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.callback;

import android.content.Intent;

public interface VtnProfileCropPageCallback {
    public void startVtnProfileCropActivityForResultFromFragment(Intent intent, int request_code);
}
