package com.jalnelin.theme.app.venus.model.page.callback;

import com.jalnelin.base.v2.model.page.VtnPageData;

/**
 * Implemented by the page activities: the page data the server sent for this page.
 */
public interface VtnPageDataProvider {
    VtnPageData getPageData();
}
