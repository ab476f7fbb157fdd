package com.jalnelin.theme.app.venus.model.layout.grid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the grid adapters: the cards of one grid widget, appended page by page. Each cell's
 * view comes from getVtnCardView and is bound by renderVtnCardView.
 */
public abstract class VtnBaseGridWidgetAdapter extends BaseAdapter {

    protected Context mContext;
    private final List<Object> mCards = new ArrayList<>();
    private VtnWidget mVtnWidget;

    public VtnBaseGridWidgetAdapter(Context context, int resId, List<?> cards) {
        mContext = context;
        if (cards != null) {
            mCards.addAll(cards);
        }
    }

    protected abstract View getVtnCardView(Object card, View convertView, ViewGroup parent);

    protected abstract void renderVtnCardView(Object card, View cardView);

    public Context getContext() {
        return mContext;
    }

    public void setWidget(VtnWidget widget) {
        mVtnWidget = widget;
    }

    public VtnWidget getVtnWidget() {
        return mVtnWidget;
    }

    /** Appends the next page's cards. */
    public void addNewCards(List<?> cards) {
        mCards.addAll(cards);
        notifyDataSetChanged();
    }

    public void clearCards() {
        mCards.clear();
        notifyDataSetChanged();
    }

    /** Replaces every card (after a watch-list change or a filter). */
    public void refreshAllCardSets(List<?> cards) {
        mCards.clear();
        mCards.addAll(cards);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object card = getItem(position);
        View cardView = getVtnCardView(card, convertView, parent);
        renderVtnCardView(card, cardView);
        return cardView;
    }
}
