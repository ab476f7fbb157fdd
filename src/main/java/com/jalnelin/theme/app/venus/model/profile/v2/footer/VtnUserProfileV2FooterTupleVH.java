/*
 * Holds the footer card's message text view, cached in the view tag by the footer renderer.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.footer;

import android.widget.TextView;

class VtnUserProfileV2FooterTupleVH {
    public TextView message;
}
