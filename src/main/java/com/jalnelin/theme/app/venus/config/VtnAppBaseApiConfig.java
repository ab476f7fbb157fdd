package com.jalnelin.theme.app.venus.config;

import android.content.Context;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;

/**
 * The app's reads of the base API config beyond VtnBaseApiConfig's.
 */
abstract public class VtnAppBaseApiConfig extends VtnBaseApiConfig {

    protected VtnAppBaseApiConfig(Context context) {
        super(context);
    }

    /**
     * The nav drawer layout the pages use: 2 selects the l2 nav bar, anything else the l1 one.
     */
    public static int layoutDefaultNavigationBar(Context ctx) {
        return getConfigResponse(ctx).optInt("layoutDefaultNavigationBar", 1);
    }
}
