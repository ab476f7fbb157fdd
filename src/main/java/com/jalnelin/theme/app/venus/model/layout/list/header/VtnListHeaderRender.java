/*
 * Fills in a list widget's header from a VtnWidget and wires its touch handling. The header shows
 * only when the title is non-empty and the widget's meta title allows it, and the title text is
 * HTML-formatted. A finger lift on a header whose title is marked clickable passes the primary
 * action's nav URL to the subclass through fireOnVtnCardClicked.
 */
package com.jalnelin.theme.app.venus.model.layout.list.header;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.composite.VtnWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.Map;

public abstract class VtnListHeaderRender {
    private final Context mContext;

    public VtnListHeaderRender(Context context) {
        mContext = context;
    }

    public void renderWidgetHeaderView(VtnWidgetViewHolder itemViewHolder, VtnWidget item) {
        final View mHeaderHld = itemViewHolder.getHeaderHld();
        itemViewHolder.toggleWidgetHeaderVisibility((!VtnUtils.isEmptyStr(item.getTitle())) && item.metaTitle().canShow());
        itemViewHolder.getHeaderTitleTextView().setText(VtnUtils.formatHTML(item.getTitle()));
        // The empty click listener makes the header view clickable, so it receives the full touch
        // sequence through to ACTION_UP.
        mHeaderHld.setOnClickListener(getDummyOnClickListener());
        mHeaderHld.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(item.isWidgetTitleClickableYN()) {
                    fireOnVtnCardClicked(mHeaderHld, item.getPrimaryAction().getNavURL(), null);
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs after this one.
                return false;
            }
        }));
    }

    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift event is forwarded to the wrapped listener. Down, move and cancel
                // events, and a null event, return false without it.
                if((event != null) &&((event.getAction() == MotionEvent.ACTION_UP))) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    protected abstract void fireOnVtnCardClicked(View v, Object onVtnClickItemData, Map<String, String> initMapOptional);
}
