/*
 * Keeps one static gift card confirmation flag that is shared by every caller in the process and
 * is false until set.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard;

public class VtnGiftCardUtils {
    private static boolean isGiftCardConfirmed = false;

    public static void setGiftCardConfirmed(boolean giftCardConfirmed) {
        isGiftCardConfirmed = giftCardConfirmed;
    }

    public static boolean isGiftCardConfirmed() {
        return isGiftCardConfirmed;
    }
}
