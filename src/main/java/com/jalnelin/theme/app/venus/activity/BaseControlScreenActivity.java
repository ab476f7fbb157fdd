/*
 * Produces the intent that opens the control screen, a composite-list activity named through the
 * vtn_control_screen_activity_name resource, and resets the shared pagination flags on each
 * resume.
 */
package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;

public class BaseControlScreenActivity
        extends BaseCompositeListActivityImpl {

    /**
     * The class name is the package name, a dot, and the vtn_control_screen_activity_name string. The activity is launched
     * without animation.
     */
    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        // Confining the intent to the app's own package keeps resolution inside this app, even
        // though the component name is assembled at runtime from a resource string.
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_control_screen_activity_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AbsCompositeListActivity.canShowPaginationLoader = false;
        AbsCompositeListActivity.canWaitForPagination = true;
    }
}
