/*
 * Base ArrayAdapter for rows bound through holders. getView asks the subclass for a holder for the
 * item and the recycled view, lets the subclass bind the item into it, and returns the holder's
 * root view. reloadWidgetItems swaps the whole row list with a single change notification.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the widget list adapters: each row's holder comes from getVtnCardView and is bound by
 * renderVtnCardView; reloadWidgetItems replaces the rows.
 */
public abstract class VtnBaseWidgetAdapter extends ArrayAdapter<Object> {

    protected Context mContext;

    public VtnBaseWidgetAdapter(Context context, int resource, List<?> items) {
        // The items are copied into a new list so clear and addAll change the adapter's own list
        // and not the caller's. A null list throws here.
        super(context, resource, new ArrayList<Object>(items));
        mContext = context;
    }

    protected abstract VtnBaseWidgetViewHolder getVtnCardView(Object item, View convertView, ViewGroup parent);

    protected abstract void renderVtnCardView(Object item, VtnBaseWidgetViewHolder viewHolder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        VtnBaseWidgetViewHolder viewHolder = getVtnCardView(item, convertView, parent);
        renderVtnCardView(item, viewHolder);
        return viewHolder.getRootView();
    }

    public void reloadWidgetItems(List<?> items) {
        // Per-call notifying is paused so clear and addAll do not each refresh the list. The
        // explicit notifyDataSetChanged sends one refresh, and ArrayAdapter turns notify-on-change
        // back on there.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }
}
