/*
 * Lets listeners register for, and unregister from, search box UI updates.
 */
package com.jalnelin.theme.app.venus.model.search.callback.searchBoxUI;

public interface VtnSearchBoxUIProvider {
    void addVtnSearchBoxUIListener(VtnSearchBoxUIListener mListener);
    void removeVtnSearchBoxUIListener(VtnSearchBoxUIListener mListener);
}
