/*
 * Holds the footer card's message TextView, cached as the view tag.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.footer;

import android.widget.TextView;

public class VtnStaticPageL2FooterTupleVH {
    public TextView message;
}
