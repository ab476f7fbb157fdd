package com.jalnelin.theme.app.venus.model.filter.video.listener;

/**
 * Filter events between the grid page, its header (filter icon) and its grid fragment.
 */
public interface VtnVideoFilterListener {
    void registerFilterEvent(VtnVideoFilterListener videoFilterListener);

    void notifyFilterClicked();

    void notifyFilterChanges();

    boolean showFilterIcon();
}
