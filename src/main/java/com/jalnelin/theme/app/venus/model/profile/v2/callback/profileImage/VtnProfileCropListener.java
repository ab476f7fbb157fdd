/*
 * Receives a forwarded activity result, with request code, result code and data, for cropping.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage;

import android.content.Intent;

public interface VtnProfileCropListener {
    public void profileCrop_onActivityResult(int request_code, int result_code, Intent data);
}
