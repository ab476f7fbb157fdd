/*
 * Shows a landing message page with a title, a message, an optional logo and two action buttons,
 * built from the first widget typed "MessageWidget" that the host's widget provider returns. In
 * onAttach the host context is checked against four callback interfaces, and each one it
 * implements is kept. onCreateView inflates the layout, and setupVtnLayout finds the widget and
 * fills a VtnLandingMessagePageVH holder. renderVtnLayout then binds text and visibility, and
 * setupVtnListeners wires the buttons. The primary button passes its nav URL to the nav handler
 * and then finishes the activity. The secondary button hands its nav URL to the card click handler
 * and leaves the page open.
 */
package com.jalnelin.theme.app.venus.model.landingMessage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLandingMessagePageFragment extends Fragment {
    private String TAG = this.getClass().getSimpleName();

    protected Context mContext;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Used only by the secondary button, through fireOnVtnCardClicked.
     */
    private VtnCardClickHandler mVtnCardClickHandler;

    private VtnMessageWidget mVtnMessageWidget;

    /**
     * Rebuilt on every successful setupVtnLayout pass; renderVtnLayout and setupVtnListeners do
     * nothing while it is null.
     */
    private VtnLandingMessagePageVH mVH;

    private View mRootView;
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if (mContext instanceof VtnWidgetProvider) {
            this.mVtnWidgetProvider = (VtnWidgetProvider) mContext;
        }

        if (mContext instanceof VtnPageDataProvider) {
            this.mVtnPageDataProvider = (VtnPageDataProvider) mContext;
        }

        if (mContext instanceof VtnNavUrlHandler) {
            this.mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
        }

        // Every interface is optional, and a missing one leaves its field null. The two providers
        // stop setupVtnLayout, while a missing nav or card handler only makes the matching button
        // do nothing.
        if (mContext instanceof VtnCardClickHandler) {
            this.mVtnCardClickHandler = (VtnCardClickHandler) mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the context is cleared; the interface fields keep the references taken in onAttach.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first entry, in array order, whose type equals "MessageWidget", skipping
     * non-object entries. If none matches, mVtnMessageWidget keeps its earlier value, which is
     * null on the first pass.
     */
    private void getMessageWidget() {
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
            if ("MessageWidget".equals(vtnMenuLayerWidget.getType())) {
                mVtnMessageWidget = new VtnMessageWidget(widget);
                break;
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_landing_message_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) return;

        if (mContext == null) return;

        // Checked before getMessageWidget, which calls the provider without a null test of its
        // own.
        if (mVtnWidgetProvider == null) return;

        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) return;

        Object pageData = mVtnPageDataProvider.getPageData();
        // The page data is only required to be non-null; nothing else reads it here.
        if (pageData == null) return;

        getMessageWidget();
        // Without a message widget the whole page is hidden and no holder is created.
        if (mVtnMessageWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnLandingMessagePageVH();

        mRootView.setVisibility(View.VISIBLE);

        // These ids must exist in vtn_landing_message_page, since the render step calls setters on
        // every field without null checks.
        mVH.title    = mRootView.findViewById(R.id.title);
        mVH.message  = mRootView.findViewById(R.id.message);
        mVH.btn_primary  = mRootView.findViewById(R.id.btn_primary);
        mVH.btn_secondary= mRootView.findViewById(R.id.btn_secondary);
        mVH.logo         = mRootView.findViewById(R.id.logo);

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (mRootView == null) return;

        if (mContext == null) return;

        if (mVtnMessageWidget == null) return;

        if(mVH == null) return;

        mVH.title.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getTitle()));
        mVH.message.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getMessage()));
        // The primary label comes from the button's nav URL and the secondary label from its data
        // URL.
        mVH.btn_primary.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getPrimaryActionButton().getNavURL().getLabel()));
        mVH.btn_secondary.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getSecondaryActionButton().getDataURL().getLabel()));
        // Title and message are hidden when VtnUtils.isEmptyStr reports their source string empty,
        // and shown otherwise.
        mVH.title.setVisibility(VtnUtils.isEmptyStr(mVtnMessageWidget.getTitle()) ? View.GONE : View.VISIBLE);
        mVH.message.setVisibility(VtnUtils.isEmptyStr(mVtnMessageWidget.getMessage()) ? View.GONE : View.VISIBLE);
        // The logo's visibility depends only on the widget's logo metadata, not on any view
        // content.
        mVH.logo.setVisibility(mVtnMessageWidget.metaLogo().canShow() ? View.VISIBLE : View.GONE);
    }

    private void setupVtnListeners() {
        if (mRootView == null) return;

        if (mContext == null) return;

        if (mVtnMessageWidget == null) return;

        if(mVH == null) return;

        // Button visibility is set here during listener setup, not in renderVtnLayout, so both
        // steps must run for the buttons to appear correctly.
        mVH.btn_primary.setVisibility(mVtnMessageWidget.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        // The no-op click listener and the VtnUtils touch wrapper follow the same pattern as the
        // info page: the press is handled in the inner touch listener.
        mVH.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The widget is checked again because this runs at touch time, after the layout
                // step.
                if(mVtnMessageWidget == null) return false;

                if(mVtnNavUrlHandler != null){
                    VtnNodeUrl mNavURL = mVtnMessageWidget.getPrimaryActionButton().getNavURL();
                    // Navigation happens only when a nav handler exists and the URL has a route.
                    // The activity is finished only after triggering it, so a routeless press
                    // leaves the page open.
                    if(mNavURL.hasRoute()){
                        mVtnNavUrlHandler.triggerNavUrl(mNavURL, mNavURL.getUrlParams());

                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                }
                // Returning false lets the button's own touch handling continue.
                return false;
            }
        }));

        mVH.btn_secondary.setVisibility(mVtnMessageWidget.metaActionButtonSecondary().canShow() ? View.VISIBLE : View.GONE);
        mVH.btn_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnMessageWidget == null) return false;

                // Unlike the primary button, this path never finishes the activity.
                if(mVtnMessageWidget.getSecondaryActionButton().getNavURL().hasRoute()){
                    fireOnVtnCardClicked(mVtnMessageWidget.getSecondaryActionButton().getNavURL(), mVtnMessageWidget.getSecondaryActionButton().getNavURL().getUrlParams());
                }
                return false;
            }
        }));
    }

    /**
     * Does nothing when the host does not implement VtnCardClickHandler; the target is passed
     * through as a plain Object.
     */
    private void fireOnVtnCardClicked(Object target, Map<String, String> targetParams) {
        if(mVtnCardClickHandler != null) {
            mVtnCardClickHandler.handleVtnCardClick(target, targetParams);
        }
    }
}
