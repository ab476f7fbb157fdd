/*
 * Holds the confirm page's views, filled by the confirm fragment's setupVtnLayout from its
 * inflated layout.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.confirm;

import android.view.View;
import android.widget.TextView;

public class VtnGiftCardConfirmFragmentVH {
    public View hld_title;
    public TextView title;
    public View hld_message;
    public TextView message;
    public View hld_loader;
    public View hld_btn_continue;
    public View btn_continue;
}
