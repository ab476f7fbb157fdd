package com.jalnelin.theme.app.venus.model.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import java.util.Map;

/**
 * Base of the tuple renders: one row of a list (a widget, a header, a footer, a menu entry).
 * A tap inside the row goes to fireOnVtnTupleCardClicked.
 */
public abstract class VtnBaseTupleRender {

    protected Context mContext;

    public VtnBaseTupleRender(Context context) {
        mContext = context;
    }

    /**
     * Inflates the row's view; tuples placed in a list override it.
     */
    protected View getCardView(ViewGroup parent) {
        return null;
    }

    public abstract void renderCardView(View cardView, Object dataModel);

    protected abstract void fireOnVtnTupleCardClicked(View view, Object dataModel, Map<String, String> params);
}
