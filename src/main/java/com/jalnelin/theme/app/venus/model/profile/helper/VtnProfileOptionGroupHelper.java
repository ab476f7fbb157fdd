package com.jalnelin.theme.app.venus.model.profile.helper;

import android.content.Context;

import com.jalnelin.theme.app.venus.model.filter.video.VtnFilterGroupHelper;

/**
 * Tracks the buttons of one profile option group (language, download preference); the same
 * helper as the video filter's.
 */
public class VtnProfileOptionGroupHelper extends VtnFilterGroupHelper {

    public VtnProfileOptionGroupHelper(Context aContext) {
        super(aContext);
    }
}
