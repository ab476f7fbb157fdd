/*
 * Shows a single info page with a title, a message and one button that closes the hosting
 * activity. In onAttach the host context is checked against three callback interfaces, and each
 * one it implements is kept. onCreateView inflates the layout, and setupVtnLayout then asks the
 * widget provider for its widgets and takes the first one typed "InfoWidget". It binds the title
 * and message and wires the button. If no such widget is found, the whole root view is hidden. The
 * Handler's queue is cleared both when the layout is rebuilt and when the view is destroyed.
 */
package com.jalnelin.theme.app.venus.model.infoPage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.info.VtnInfoWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnInfoPageFragment extends Fragment {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; setupVtnLayout and renderVtnLayout return early
     * while it is null.
     */
    protected Context mContext;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnInfoWidget mVtnInfoWidget;

    private TextView mView_title;
    private TextView mView_message;
    private View mBtnPrimary;

    private View mRootView;
    /**
     * Created with the fragment; its pending callbacks and messages are removed in setupVtnLayout
     * and onDestroyView.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Each interface is picked up only if the host implements it, so any of these fields can
        // stay null; setupVtnLayout stops early when either provider is missing.
        if (mContext instanceof VtnWidgetProvider) {
            this.mVtnWidgetProvider = (VtnWidgetProvider) mContext;
        }

        if (mContext instanceof VtnPageDataProvider) {
            this.mVtnPageDataProvider = (VtnPageDataProvider) mContext;
        }

        if (mContext instanceof VtnNavUrlHandler) {
            this.mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the context is cleared here; the interface references taken from it keep their
        // values.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's array in order, skipping entries that are not JSON objects, and keeps
     * the first whose type equals "InfoWidget". If nothing matches, mVtnInfoWidget keeps its
     * earlier value, which is null on the first pass. This relies on setupVtnLayout having already
     * checked that mVtnWidgetProvider is non-null.
     */
    private void getInfoWidget() {
        JSONArray widgets = this.mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }
        for (int i = 0; i < widgets.length(); ++i) {
            JSONObject widget = widgets.optJSONObject(i);
            if (widget == null) {
                continue;
            }
            VtnWidget vtnMenuLayerWidget = new VtnWidget(widget);
            if ("InfoWidget".equals(vtnMenuLayerWidget.getType())) {
                mVtnInfoWidget = new VtnInfoWidget(widget);
                break;
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the returned view is attached by
        // the fragment machinery.
        mRootView = inflater.inflate(R.layout.vtn_info_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        // Each early return below leaves the inflated layout as it is, with no text bound and no
        // listeners set.
        if (mRootView == null) return;

        if (mContext == null) return;

        if (mVtnWidgetProvider == null) return;

        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) return;

        Object pageData = mVtnPageDataProvider.getPageData();
        // The page data is only tested for null here; its value is not otherwise used.
        if (pageData == null) return;

        getInfoWidget();
        // A page with no info widget is hidden entirely instead of showing empty text.
        if (mVtnInfoWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        // The views are looked up only once a widget exists, so renderVtnLayout and
        // setupVtnListeners always see them set.
        mView_title = mRootView.findViewById(R.id.title);
        mView_message = mRootView.findViewById(R.id.message);
        mBtnPrimary = mRootView.findViewById(R.id.btn_primary);

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (mRootView == null) return;

        if (mContext == null) return;

        if (mVtnInfoWidget == null) return;

        // Both strings pass through VtnUtils.formatHTMLRaw before they are displayed.
        mView_title.setText(VtnUtils.formatHTMLRaw(mVtnInfoWidget.getTitle()));
        mView_message.setText(VtnUtils.formatHTMLRaw(mVtnInfoWidget.getMessage()));
    }

    private void setupVtnListeners() {
        // Setting any click listener makes the button clickable, so it keeps receiving the touch
        // stream up to ACTION_UP; the actual action lives in the touch listener.
        mBtnPrimary.setOnClickListener(getDummyOnClickListener());
        mBtnPrimary.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The activity is finished only while the fragment is still attached to one.
                if(getActivity() != null){
                    getActivity().finish();
                }
                // Returning false lets the button run its own touch handling, such as pressed
                // state and click.
                return false;
            }
        }));
    }

    /**
     * Forwards only ACTION_UP events to the wrapped listener and returns false for everything
     * else. For example, a tap produces ACTION_DOWN, which returns false and does nothing, then
     * ACTION_UP, which calls the wrapped listener and returns whatever it returns.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        View.OnTouchListener mTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = false;
                if (event != null && event.getAction() == MotionEvent.ACTION_UP)
{
                    result = mOnTouchListener.onTouch(view, event);
                }
                return result;
            }
        };
        return mTouchListener;
    }

    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        return mClickListener;
    }

}
