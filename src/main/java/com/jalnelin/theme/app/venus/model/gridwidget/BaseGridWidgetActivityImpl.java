/*
 * Grid page activity that also acts as a hub for video filter events. Listeners register with it,
 * and each filter click or filter change the activity receives is forwarded to every registered
 * listener. The filter icon is shown if any listener asks for it. Before the base view setup runs,
 * the page's widget array is scanned.
 */
package com.jalnelin.theme.app.venus.model.gridwidget;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.filter.video.listener.VtnVideoFilterListener;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseGridWidgetActivityImpl extends AbsCompositeListActivity implements VtnVideoFilterListener {

    /**
     * A HashSet, so registering the same listener twice keeps one entry and forwarding order is
     * unspecified; this class never removes entries.
     */
    private HashSet<VtnVideoFilterListener> mVtnVideoFilterListenerList = new HashSet<VtnVideoFilterListener>();

    public BaseGridWidgetActivityImpl() {
        super();
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_grid_fragment_content, parent, false);
    }

    @Override
    public void registerFilterEvent(VtnVideoFilterListener videoFilterListener) {
        mVtnVideoFilterListenerList.add(videoFilterListener);
    }

    @Override
    public void notifyFilterClicked() {
        VtnLog.trace("filter notifyFilterClicked received in grid activity");
        // Each registered listener gets the click in turn; with none registered, only the trace is
        // logged.
        Iterator<VtnVideoFilterListener> listeners = mVtnVideoFilterListenerList.iterator();
        while (listeners.hasNext()) {
            VtnVideoFilterListener videoFilterListener = listeners.next();
            videoFilterListener.notifyFilterClicked();
        }
    }

    @Override
    public void notifyFilterChanges() {
        VtnLog.trace("filter notifyFilterChanges received in grid activity");
        Iterator<VtnVideoFilterListener> listeners = mVtnVideoFilterListenerList.iterator();
        while (listeners.hasNext()) {
            VtnVideoFilterListener videoFilterListener = listeners.next();
            videoFilterListener.notifyFilterChanges();
        }
    }

    @Override
    public boolean showFilterIcon() {
        // Starts false, so with no listeners the icon stays hidden.
        boolean showFilterIcon = false;
        Iterator<VtnVideoFilterListener> listeners = mVtnVideoFilterListenerList.iterator();
        while (listeners.hasNext()) {
            VtnVideoFilterListener videoFilterListener = listeners.next();
            // Short-circuits: after one listener returns true, later listeners' showFilterIcon is
            // not called. With listeners A false, B true and C, C is never asked and the result is
            // true.
            showFilterIcon = showFilterIcon || videoFilterListener.showFilterIcon();
        }
        return showFilterIcon;
    }

    @Override
    protected void setupVtnView() {
        // The widget scan runs before the base class setup.
        getGridViewWidget();
        super.setupVtnView();
    }

    private void getGridViewWidget() {
        JSONArray mWidgets = getWidgets();
        if (mWidgets == null) return;
        // Entries that are not JSON objects are skipped, and the loop stops at the first entry
        // that is one.
        for (int index = 0; index < mWidgets.length(); index++) {
            JSONObject widgetJson = mWidgets.optJSONObject(index);
            if (widgetJson == null) continue;
            VtnWidget baseWidget = new VtnWidget(widgetJson);
            break;
        }
    }

}
