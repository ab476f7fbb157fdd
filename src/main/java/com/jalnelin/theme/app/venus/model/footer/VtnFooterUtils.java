/*
 * Keeps a process-wide static record of the last footer item clicked, its formatted title and icon
 * string resource, which the fragment writes before handing a nav URL to the host.
 */
package com.jalnelin.theme.app.venus.model.footer;

public class VtnFooterUtils {

    public static String mLastClickedMenuName = "";
    public static int mLastClickedMenuStringRes = 0;



    public static void setLastClickedMenuName (String menuName) {
        VtnFooterUtils.mLastClickedMenuName = menuName;
    }
    public static void setLastClickedMenuStringRes (int mLastClickedMenuStringRes) {
        VtnFooterUtils.mLastClickedMenuStringRes = mLastClickedMenuStringRes;
    }
}
