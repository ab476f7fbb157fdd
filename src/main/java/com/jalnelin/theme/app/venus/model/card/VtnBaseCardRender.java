package com.jalnelin.theme.app.venus.model.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * Base of the card renders: inflates one card view, binds one card's data to it, and lays a
 * widget's cards out in a container. A tap on a card goes to fireOnVtnCardClicked.
 */
public abstract class VtnBaseCardRender {

    protected Context mContext;

    public VtnBaseCardRender(Context context) {
        mContext = context;
    }

    /**
     * Inflates one card view. Renders override this or the widget-aware form below.
     */
    protected View getCardView(ViewGroup parent) {
        return null;
    }

    /**
     * Inflates one card view for a card of the widget (ratio and size come from the widget).
     */
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        return getCardView(parent);
    }

    public abstract void renderCardView(View cardView, Object dataModel);

    protected abstract void fireOnVtnCardClicked(View view, Object dataModel, Map<String, String> params);

    /**
     * Replaces the container's views with one rendered card for each card of the widget that
     * VtnCardData knows.
     */
    public void renderWidgetCards(ViewGroup container, VtnBaseWidget widget) {
        container.removeAllViews();
        JSONArray cards = widget == null ? null : widget.getCards();
        if (cards == null) {
            return;
        }
        for (int i = 0; i < cards.length(); i++) {
            Object dataModel = VtnCardData.getCardDataObj(cards.optJSONObject(i));
            if (dataModel != null) {
                addCardView(container, widget, dataModel);
            }
        }
    }

    /**
     * Replaces the container's views with one rendered card for each data model.
     */
    public void renderWidgetCards(ViewGroup container, List<Object> dataModels) {
        container.removeAllViews();
        for (Object dataModel : dataModels) {
            addCardView(container, null, dataModel);
        }
    }

    private void addCardView(ViewGroup container, VtnBaseWidget widget, Object dataModel) {
        View cardView = getCardView(container, widget);
        if (cardView != null) {
            renderCardView(cardView, dataModel);
            container.addView(cardView);
        }
    }
}
