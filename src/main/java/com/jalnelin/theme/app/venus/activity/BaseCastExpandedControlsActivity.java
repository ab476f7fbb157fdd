package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The Cast expanded controls screen; the app declares its subclass CastExpandedControlsActivity
 * in its own package.
 */
public class BaseCastExpandedControlsActivity extends ExpandedControllerActivity {

    public static Intent getVtnIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".CastExpandedControlsActivity");
        return intent;
    }
}
