/*
 * Keeps one process-wide flag in a static field, false until setCanSkipRegister is called; every
 * caller reads the same value.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.skipLoginUtils;

public class VtnSkipLoginUtils {

    private static boolean mCanSkipRegister = false;
    public static void setCanSkipRegister(boolean canSkipRegister) {
        mCanSkipRegister = canSkipRegister;
    }
    public static boolean canSkipRegister() {
        return mCanSkipRegister;
    }
}
