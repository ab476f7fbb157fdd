/*
 * Holds the views of one RSS card. The renderer fills it on a card's first bind and keeps it on
 * the card view's tag for reuse; the fields are package-private so the renderer assigns them
 * directly.
 */
package com.jalnelin.render.lib.hybrid.rssCard.l1;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VtnHybridRssCardL1BaseVH {
    View hld_content;

    View hld_image;
    ImageView image;

    View hld_over_line;
    TextView over_line;

    View hld_title;
    TextView title;

    View hld_more;
    TextView more_label;

    View play_icon;

    public VtnHybridRssCardL1BaseVH() {
    }
}
