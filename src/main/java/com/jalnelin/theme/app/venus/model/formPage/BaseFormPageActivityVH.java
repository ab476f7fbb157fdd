/*
 * Holds the four views that setupVtnView finds in the form layout, for later visibility changes.
 */
package com.jalnelin.theme.app.venus.model.formPage;

import android.view.View;

public class BaseFormPageActivityVH {
    public View vtn_page_loader;
    public View gift_card_claim_fragment_hld;
    public View gift_card_purchase_fragment_hld;
    public View gift_card_confirm_fragment_hld;
}
