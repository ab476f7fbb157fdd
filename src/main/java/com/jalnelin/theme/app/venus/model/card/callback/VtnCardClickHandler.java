package com.jalnelin.theme.app.venus.model.card.callback;

import java.util.Map;

/**
 * Implemented by the page activities: a tapped card's data (node or card data) goes to the page,
 * which opens what it links to. Returns true when the page handled it.
 */
public interface VtnCardClickHandler {
    boolean handleVtnCardClick(Object obj, Map<String, String> extraUrlParams);
}
