package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.download;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Caches the download preference card's child views; stored as the card view's tag.
 */
class VtnProfileDownloadTupleVH {
    public TextView header_text;

    public View hld_download;
    public TextView download;
    public View hld_action_download;
    public TextView action_download;

    public View hld_form_download;
    public View hld_form_item_list_download;
    public View hld_form_action_download;
    public TextView form_action_download;

    public View hld_form_loader;

    public GridLayout mGridLayout;
}
