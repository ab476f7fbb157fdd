/*
 * Plain holder of one ImageView field, with no logic of its own.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.appLogo;

import android.widget.ImageView;

class VtnNavBarAppLogoTupleVH {
    public ImageView image;
}
