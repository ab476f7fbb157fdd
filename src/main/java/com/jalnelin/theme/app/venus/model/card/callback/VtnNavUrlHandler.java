package com.jalnelin.theme.app.venus.model.card.callback;

import java.util.Map;

/**
 * Implemented by the page activities: opens a navigation URL node (routed locally or through the
 * routing API) with extra URL params.
 */
public interface VtnNavUrlHandler {
    void triggerNavUrl(Object navObj, Map<String, String> params);
}
