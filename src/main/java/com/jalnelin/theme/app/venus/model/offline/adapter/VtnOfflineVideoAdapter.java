/*
 * Lists stored offline videos in rows built in code. Each row is a horizontal LinearLayout whose
 * first child is the title and status text and whose second child is a delete label. getView
 * reuses a recycled row if it is a LinearLayout and rebinds both children. Row taps go to
 * onVtnCardClicked and delete taps go to onVtnVideoDeleted for the subclass.
 */
package com.jalnelin.theme.app.venus.model.offline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnUtils;

import java.util.List;

/**
 * Offline video list: one row per stored video (title, status and percent) with a delete button;
 * a tap on the row plays it.
 */
public abstract class VtnOfflineVideoAdapter extends ArrayAdapter<VtnNodeOfflineVideo> {

    public VtnOfflineVideoAdapter(Context context, List<VtnNodeOfflineVideo> videos) {
        // Resource id 0 works because getView builds its own rows and never inflates one.
        // ArrayAdapter keeps the given list as its backing list, so clear and addAll below change
        // the caller's list.
        super(context, 0, videos);
    }

    public void reloadWidgetItems(List<VtnNodeOfflineVideo> videos) {
        // Notifying is paused so clear and addAll cause only one refresh, made by
        // notifyDataSetChanged.
        setNotifyOnChange(false);
        clear();
        addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child order is fixed by newRow: index 0 is the title and index 1 is the delete label.
        // The two casts below depend on that order.
        LinearLayout row = (convertView instanceof LinearLayout) ? (LinearLayout) convertView : newRow();
        final VtnNodeOfflineVideo video = getItem(position);
        TextView title = (TextView) row.getChildAt(0);
        TextView delete = (TextView) row.getChildAt(1);
        // For example, a video at 45 percent shows its title, then a new line with its status and
        // "45%".
        title.setText(VtnUtils.formatHTML(video.getVtnVideoMetaWidget().getTitle())
                + "\n" + video.getStatus() + " " + video.getDownloadPercent() + "%");
        // Both listeners are set again on every bind, so a recycled row acts on its current video
        // and not on the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVtnCardClicked(v, video);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVtnVideoDeleted(v, video);
            }
        });
        return row;
    }

    private LinearLayout newRow() {
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px, and the cast drops any
        // fraction.
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getContext());
        // Width 0 with weight 1 lets the title fill the space left after the delete label.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView delete = new TextView(getContext());
        delete.setText("Delete");
        delete.setPadding(pad, 0, 0, 0);
        row.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    protected abstract void onVtnCardClicked(View view, VtnNodeOfflineVideo video);

    protected abstract void onVtnVideoDeleted(View view, VtnNodeOfflineVideo video);
}
