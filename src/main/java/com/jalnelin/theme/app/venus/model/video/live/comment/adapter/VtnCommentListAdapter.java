/*
 * Feeds comment objects to a ListView. It inflates the given layout for new rows and binds each
 * row through a fresh VtnCommentCardRender, whose card clicks go to the subclass's
 * onVtnCardClicked.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalnelin.theme.app.venus.model.video.live.comment.card.VtnCommentCardRender;

import java.util.List;
import java.util.Map;

/**
 * Live chat list: each row is a comment card (VtnCommentCardRender) inflated from the given layout.
 */
public abstract class VtnCommentListAdapter extends ArrayAdapter<Object> {

    /**
     * getView inflates this layout id itself instead of relying on ArrayAdapter's default row
     * binding.
     */
    private final int mLayoutId;

    public VtnCommentListAdapter(Context context, int layoutId, List<Object> objectList) {
        super(context, layoutId, objectList);
        mLayoutId = layoutId;
    }

    /**
     * Replaces the rows with the given comments.
     */
    public void modifyCardList(List<Object> objectList) {
        // With notification off, clear and addAll do not each refresh the list; the one
        // notifyDataSetChanged below redraws once with the full new list.
        setNotifyOnChange(false);
        clear();
        addAll(objectList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled convertView is rebound in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        }
        // Each bind creates a new render object whose click hook is overridden to forward to
        // onVtnCardClicked, so the adapter's subclass decides what a tap on a comment does.
        new VtnCommentCardRender(getContext()) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object object, Map<String, String> additionalMap) {
                onVtnCardClicked(view, object, additionalMap);
            }
        }.renderCardView(convertView, getItem(position));
        return convertView;
    }

    protected abstract void onVtnCardClicked(View view, Object object, Map<String, String> additionalMap);
}
