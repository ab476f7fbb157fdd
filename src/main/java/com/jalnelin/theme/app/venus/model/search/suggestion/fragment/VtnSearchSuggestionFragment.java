/*
 * Shows search suggestion strings that the hosting activity pushes in, and sends a tapped
 * suggestion back as the new query. In onAttach the activity is picked up as query listener and/or
 * suggestion provider, and the fragment registers with the provider so that
 * onVtnSearchSuggestionUpdated delivers each new widget; onDetach unregisters it. onCreateView
 * builds the list once with an empty adapter that every update refills. The provider is asked to
 * hide the suggestion view on a touch of the root view, on a null widget and on an empty list.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.adapter.VtnSearchSuggestionWidgetAdapter;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VtnSearchSuggestionFragment extends Fragment implements VtnSearchSuggestionListener {

    /**
     * Set in onAttach and cleared in onDetach; the setup methods return early while it is null.
     */
    protected Context mContext;

    private String TAG = this.getClass().getSimpleName();

    private View mRootView;

    private VtnSearchSuggestionFragmentVH mVH;

    private VtnSearchSuggestionWidget mVtnSearchSuggestionWidget;

    private VtnSearchSuggestionWidgetAdapter mAdapter;

    private VtnSearchQueryListener mVtnSearchQueryListener;

    private VtnSearchSuggestionProvider mVtnSearchSuggestionProvider;

    /**
     * Any runnables still queued on this handler are removed in onDestroyView.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;

        // Each callback interface is optional for the host: it may implement either, both or
        // neither, and every later use is null-checked.
        if(activity instanceof VtnSearchQueryListener) {
            mVtnSearchQueryListener = (VtnSearchQueryListener) activity;
        }

        if(activity instanceof VtnSearchSuggestionProvider) {
            mVtnSearchSuggestionProvider = (VtnSearchSuggestionProvider) activity;
            // Registering makes the provider call onVtnSearchSuggestionUpdated here; onDetach
            // undoes it so a detached fragment stops getting updates.
            mVtnSearchSuggestionProvider.addVtnSearchSuggestionListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;

        if(mVtnSearchSuggestionProvider != null) {
            mVtnSearchSuggestionProvider.removeVtnSearchSuggestionListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRootView = inflater.inflate(R.layout.vtn_search_suggestion_content_page_l1, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        // The holder must exist before setupVtnListAdapter and setupVtnListeners run, since both
        // return early when it is null.
        mVH = new VtnSearchSuggestionFragmentVH();
        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);

        setupVtnListAdapter();

        renderVtnLayout();
        setupVtnListeners();
    }

    private void setupVtnListeners() {
        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        // Setting a click listener makes the root view clickable in Android, so it takes touches
        // that land outside the list rows.
        mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The inner callback asks the provider to hide the suggestion view and returns false, so
        // this listener itself does not mark the event consumed.
        mRootView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnSearchSuggestionProvider != null) {
                    mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
                }
                return false;
            }
        }));
    }

    private void setupVtnListAdapter() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVH.listview == null) {
            return;
        }

        // The adapter starts empty; suggestions arrive later through reloadWidgetItems in
        // updateSearchSuggestionUI.
        List<String> items = new ArrayList<String>();
        mAdapter = new VtnSearchSuggestionWidgetAdapter(getActivity(), items) {

            @Override
            protected void onVtnCardClicked(View v, Object dataItem, Map<String, String> item) {
                // Only a non-null String item counts as a suggestion; any other tap is ignored.
                if(dataItem == null) {
                    return;
                }

                if(!(dataItem instanceof String)) {
                    return;
                }

                fireSearchSuggestionClicked(String.valueOf(dataItem));
            }
        };

        mVH.listview.setAdapter(mAdapter);
    }

    private void fireSearchSuggestionClicked(String searchQuery) {
        VtnLog.trace(TAG, "search suggestion: " + searchQuery);

        if(mVtnSearchQueryListener != null) {
            mVtnSearchQueryListener.onVtnSearchQueryChanged(searchQuery);
        }

        if(mVtnSearchSuggestionProvider != null) {
            mVtnSearchSuggestionProvider.onVtnSearchSuggestionQuerySelected(searchQuery);
            mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
        }
    }

    private void renderVtnLayout() {

    }

    @Override
    public void onVtnSearchQueryTextChanged(String query) {

    }

    @Override
    public void onVtnSearchSuggestionUpdated(VtnSearchSuggestionWidget widget) {
        // Stored before the refresh so updateSearchSuggestionUI reads the newest widget.
        mVtnSearchSuggestionWidget = widget;
        updateSearchSuggestionUI();
    }

    private void updateSearchSuggestionUI() {
        VtnLog.trace("updateSearchSuggestionUI");

        // An update that arrives before onCreateView has built the adapter is only stored here,
        // not rendered.
        if(mAdapter == null) {
            return;
        }

        // A null widget means there is nothing to show, so the view is hidden instead.
        if(mVtnSearchSuggestionWidget == null) {
            if(mVtnSearchSuggestionProvider != null) {
                mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
            }
            return;
        }

        List<String> suggestion_list = mVtnSearchSuggestionWidget.getSuggestionList();
        // For example a list of three strings replaces the adapter rows; a null or zero-size list
        // clears the rows to empty and hides the view, so suggestions for an earlier query do not
        // stay on screen.
        if(suggestion_list != null && suggestion_list.size() > 0) {
            mAdapter.reloadWidgetItems(suggestion_list);
        } else {
            mAdapter.reloadWidgetItems(new ArrayList<String>());
            if(mVtnSearchSuggestionProvider != null) {
                mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
            }
        }
    }

}
