/*
 * Shows a second-level auth call-out built from the first HybridForm widget in the host activity's
 * widget list. It loads the page's portrait background, sets the labels and visibility of the
 * login, register and explore controls from that widget's action data, and sends each control's
 * nav URL to the host when a finger lifts. Tapping explore also hides the panel and finishes the
 * host activity 2000 ms later, which the other two controls do not do. The host supplies data and
 * navigation through the interfaces checked in onAttach, and setupVtnLayout runs once from
 * onCreateView.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.launch.fragment.l2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.app.view.VtnTextView;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAuthCalloutL2Fragment extends Fragment {

    private Context mContext;
    private View mRootView;
    private VtnHybridFormWidget mVtnHybridFormWidget;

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
     * Removing queued work here cancels the delayed finish posted by the explore touch if the view
     * is destroyed within those 2000 ms.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }


    private NetworkImageView mView_vtn_page_image_bg;

    /**
     * Looks for type HybridForm. The first match wins and null entries are skipped; with no match,
     * the field keeps its earlier value, which on first use is null.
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
            if( "HybridForm".equals(mVtnWidget.getType()) ){
                mVtnHybridFormWidget = new VtnHybridFormWidget(widget_meta);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_page_callout_l2, container, false);
        setupVtnLayout();
        return mRootView;
    }


    /**
     * Each early return leaves the inflated layout visible but without the background, labels or
     * listeners; only a missing widget hides the root view.
     */
    private void setupVtnLayout(){
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVtnWidgetProvider == null) return;
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) return;
        if(mVtnPageDataProvider.getPageData() == null) return;

        getAuthCallOutWidget();
        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg = (NetworkImageView) mRootView.findViewById(R.id.vtn_page_image_bg);
        ImageLoader imageLoader = VtnVolley.getInstance(getActivity()).getImageLoader();
        mView_vtn_page_image_bg.setDefaultImageResId(R.drawable.ic_color_drawable_black);
        mView_vtn_page_image_bg.setImageUrl(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL(), imageLoader);

        // Visibility is set on each holder, while text and listeners go to the control inside it,
        // so a hidden holder hides its control too.
        View holderLogin = mRootView.findViewById(R.id.hld_btn_login);
        Button buttonLogin = mRootView.findViewById(R.id.btn_login);

        View holderRegister = mRootView.findViewById(R.id.hld_btn_register);
        Button buttonRegister = mRootView.findViewById(R.id.btn_register);

        View holderExplore = mRootView.findViewById(R.id.explore_hld);
        VtnTextView labelExplore = mRootView.findViewById(R.id.label_form_explore);

        // The meta objects decide whether a control shows, and the action objects supply its label
        // and, in setupVtnListeners, its nav URL.
        holderLogin.setVisibility(mVtnHybridFormWidget.metaPrimaryActionButton().canShow() ? View.VISIBLE : View.GONE);
        buttonLogin.setText(mVtnHybridFormWidget.getPrimaryActionButton().getLabel());

        holderRegister.setVisibility(mVtnHybridFormWidget.metaSecondaryActionButton().canShow() ? View.VISIBLE : View.GONE);
        buttonRegister.setText(mVtnHybridFormWidget.getSecondaryActionButton().getLabel());

        holderExplore.setVisibility(mVtnHybridFormWidget.getMetaActionExplore().canShow()?View.VISIBLE:View.GONE);
        labelExplore.setText(mVtnHybridFormWidget.getActionExplore().getLabel());

        setupVtnListeners();
    }

    private void setupVtnListeners(){
        if(mVtnHybridFormWidget == null) return;
        // The empty click listener makes the button clickable. A view that is not clickable
        // refuses ACTION_DOWN, so the ACTION_UP that the touch wrapper waits for would never
        // arrive.
        mRootView.findViewById(R.id.btn_login).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_login).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null){
                    mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.getPrimaryActionButton().getNavURL(), null);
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
                    mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.getSecondaryActionButton().getNavURL(), null);
                }
                return false;
            }
        }));

        // The explore listener sits on the holder, not on the label, so the whole row takes the
        // touch.
        mRootView.findViewById(R.id.explore_hld).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.explore_hld).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null){
                    mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.getActionExplore().getNavURL(), null);
                    // Clearing the queue before posting means each lift restarts the 2000 ms
                    // timer, with only one finish pending at a time.
                    mRootView.setVisibility(View.GONE);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only if the view is not destroyed first, since onDestroyView
                            // clears this callback.
                            getActivity().finish();
                        }
                    }, 2000);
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
