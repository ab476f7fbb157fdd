package com.jalnelin.theme.app.venus.model.header.callback;

/**
 * Told by a VtnAppPageMetaDataProvider when the page's meta data (title, filter icon) changes.
 */
public interface VtnAppPageMetaDataListener {
    void onVtnAppPageMetaDataChanged(VtnAppPageMetaDataProvider provider);
}
