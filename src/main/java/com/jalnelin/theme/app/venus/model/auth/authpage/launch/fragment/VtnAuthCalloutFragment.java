/*
 * Shows the call-out panel of an auth page. It picks the first AuthCallOut widget from the host
 * activity's widget list, loads the page's portrait background image and wires three touch targets
 * to the widget's login, register and explore URLs. The host activity supplies all data and
 * navigation through the interfaces checked in onAttach, and setupVtnLayout runs once from
 * onCreateView, after onAttach. If no such widget exists, the whole root view is hidden.
 * Navigation fires when a finger lifts inside a target, not on a click.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.launch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnAuthCallOutWidget;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAuthCalloutFragment extends Fragment {

    private Context mContext;
    private View mRootView;
    private VtnAuthCallOutWidget mVtnAuthCallOutWidget;

    protected final Handler mHandler = new Handler();
    protected String TAG = this.getClass().getSimpleName();

    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Each interface is optional: a host that does not implement one leaves its field null, and
     * the later null checks then skip the layout setup or the navigation.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Drops anything still queued on mHandler so no posted work runs against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first match and stops, skipping null entries. For example, entries [null, Banner,
     * AuthCallOut, AuthCallOut] use index 2. With no match, the field keeps its earlier value,
     * which on first use is null.
     */
    private void getAuthCallOutWidget(){
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets == null){
            return;
        }
        for(int i=0; i < widgets.length(); i++){
            JSONObject widget_meta = widgets.optJSONObject(i);
            if(widget_meta == null){
                continue;
            }
            VtnWidget mVtnWidget = new VtnWidget(widget_meta);
            if( "AuthCallOut".equals(mVtnWidget.getType()) ){
                mVtnAuthCallOutWidget = new VtnAuthCallOutWidget(widget_meta);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_page_callout, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private NetworkImageView mView_vtn_page_image_bg;
    /**
     * Each early return leaves the inflated layout visible but without the background image or any
     * listeners; only a missing widget hides the view.
     */
    private void setupVtnLayout(){
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVtnWidgetProvider == null) return;
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) return;
        if(mVtnPageDataProvider.getPageData() == null) return;

        getAuthCallOutWidget();
        if(mVtnAuthCallOutWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg = (NetworkImageView) mRootView.findViewById(R.id.vtn_page_image_bg);
        ImageLoader imageLoader = VtnVolley.getInstance(getActivity()).getImageLoader();
        // The default drawable shows while the image loads and when the URL is null.
        mView_vtn_page_image_bg.setDefaultImageResId(R.drawable.ic_color_drawable_black);
        mView_vtn_page_image_bg.setImageUrl(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL(), imageLoader);

        setupVtnListeners();
    }

    private void setupVtnListeners(){
        if(mVtnAuthCallOutWidget == null) return;
        // The empty click listener makes the button clickable. A view that is not clickable
        // refuses ACTION_DOWN, so the ACTION_UP that the touch wrapper waits for would never
        // arrive.
        mRootView.findViewById(R.id.btn_login).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_login).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null){
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getLoginURL(), null);
                }
                // Returning false lets the view's own touch handling run as well, which keeps its
                // pressed state and click handling.
                return false;
            }
        }));

        mRootView.findViewById(R.id.btn_register).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_register).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null){
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getRegisterURL(), null);
                }
                return false;
            }
        }));

        // When the widget turns the link off, the explore holder is hidden, but its listeners are
        // still attached below.
        mRootView.findViewById(R.id.explore_hld).setVisibility(mVtnAuthCallOutWidget.showExploreLinkYN()?View.VISIBLE:View.GONE);
        mRootView.findViewById(R.id.explore_hld).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.explore_hld).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null){
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getExploreURL(), null);
                }
                return false;
            }
        }));

    }

    /**
     * Wraps a listener so that it runs only for an ACTION_UP inside the view's bounds. Every other
     * action, an ACTION_UP outside the bounds, and a null event, returns false.
     */
    private View.OnTouchListener getTouchUpListener( final View.OnTouchListener mOnTouchListener){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event == null) return false;
                if(event.getAction()  == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() < v.getWidth()
                        && event.getY() >= 0 && event.getY() < v.getHeight()){
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No-op; the action is handled by the touch listener.
            }
        };
    }

}
