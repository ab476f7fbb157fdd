/*
 * Contract for a host that exposes page title text and visibility flags for the title, navigation
 * icon and search icon, and accepts listener registration and removal.
 */
package com.jalnelin.theme.app.venus.model.header.callback;

public interface VtnAppPageMetaDataProvider {
    void addVtnAppPageMetaDataListener(VtnAppPageMetaDataListener vtnAppPageMetaDataListener);
    void removeVtnAppPageMetaDataListener(VtnAppPageMetaDataListener vtnAppPageMetaDataListener);
    void setVtnAppPageTitle(String title);
    String getVtnAppPageTitle();
    boolean showVtnAppPageTitle();
    boolean showVtnAppNavIcon();
    boolean hideVtnAppSearchIcon();
}
