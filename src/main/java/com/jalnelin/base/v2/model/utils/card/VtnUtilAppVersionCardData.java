package com.jalnelin.base.v2.model.utils.card;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

/**
 * The app version shown on the support page.
 */
public class VtnUtilAppVersionCardData extends VtnApiKey {

    private final Context mContext;

    public VtnUtilAppVersionCardData(Context context) {
        mContext = context;
    }

    /**
     * "versionName (versionCode)" of the installed app, "" when it can't be read.
     */
    public String getAppVersionString() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
