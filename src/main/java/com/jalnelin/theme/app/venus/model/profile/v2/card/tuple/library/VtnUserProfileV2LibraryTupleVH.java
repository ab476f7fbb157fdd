/*
 * Holds the views of one library card: the section title, plus a holder, label, icon and
 * navigation icon for favourites and for download, cached in the card view's tag.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.library;

import android.view.View;
import android.widget.TextView;

class VtnUserProfileV2LibraryTupleVH {

    public View hld_section_title;
    public TextView label_section_title;

    public View hld_action_favourites;
    public TextView label_action_favourites;

    public View hld_action_download;
    public TextView label_action_download;

    public View icon_action_favourites;
    public View nav_icon_favourites;

    public View icon_action_download;
    public View nav_icon_download;
}
