/*
 * Shows one hybrid card as a 16:9 carousel page: a poster image and a primary action button.
 * getViewPagerItemInstance wraps card JSON into a VtnBaseViewPagerItem whose fragment stores that
 * JSON as a string argument. onCreateView parses the argument back into a VtnHybridCardData and
 * fills the views. Touches on the page or the button are forwarded as navigation targets to a host
 * that implements VtnCardClickHandler.
 */
package com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.card.VtnBaseCardData;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnHybridCarouselCardL1r16x9Fragment extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private View mRootView;

    private TextView btn_action;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnHybridCardData mVtnHybridCardData;

    public VtnHybridCarouselCardL1r16x9Fragment(){}

    /**
     * Returns null unless the JSON parses to a VtnHybridCardData. The full JSON is passed as a
     * string so the fragment can rebuild the card after re-creation.
     */
    public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject obj) {
        Object obj_data =
                VtnCardData.getCardDataObj(obj);
        if(obj_data instanceof VtnHybridCardData) {
            VtnBaseCardData  card_data = (VtnHybridCardData)obj_data;
            VtnBaseViewPagerItem  vpItem = new VtnBaseViewPagerItem();
            vpItem.setTitle(card_data.getTitle());

            Fragment vtn_fragment = new VtnHybridCarouselCardL1r16x9Fragment();
            Bundle vtn_args = new Bundle();
            vtn_args.putString("vtn_object", String.valueOf(obj));
            vtn_fragment.setArguments(vtn_args);

            vpItem.setFragment(vtn_fragment);

            return vpItem;
        }
        return null;
    }


    @Override
    public void onAttach(Context ctx) {
        mContext = ctx;
        super.onAttach(ctx);

        if(ctx instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler)ctx;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must provide the image and btn_action views used below.
        mRootView = inflater.inflate(R.layout.vtn_carousel_video, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if(mRootView==null) {
            return;
        }

        if(getActivity()==null) {
            return;
        }

        Bundle args = getArguments();
        String vtn_obj = (args != null) ? args.getString("vtn_object", "{}") : "{}";
        JSONObject vtn_obj_json = null;
        try{
            // On a JSONException the error is logged and an empty object is used, so the card and
            // its listeners are still set up.
            vtn_obj_json = new JSONObject(vtn_obj);
        }catch(JSONException je) {
            VtnLog.e(TAG, je.getMessage());
        }

        if(vtn_obj_json==null) {
            vtn_obj_json = new JSONObject();
        }
        mVtnHybridCardData = new VtnHybridCardData(vtn_obj_json);

        ImageView image = mRootView.findViewById(R.id.image);
        btn_action = mRootView.findViewById(R.id.btn_action);
        // Visibility follows the button's meta canShow flag, but the label comes from
        // getActionButtonPrimary and is set even when the button is hidden.
        btn_action.setVisibility( (mVtnHybridCardData.metaActionButtonPrimary().canShow())?View.VISIBLE:View.GONE );
        btn_action.setText(VtnUtils.formatHTML(mVtnHybridCardData.getActionButtonPrimary().getLabel()));

        // The 16:9 poster is loaded through Glide, bound to this fragment's lifecycle.
        Glide.with(this)
                .load(mVtnHybridCardData.getPosterURL_r16x9())
                .into(image);

        setupVtnClickHandler();
    }

    private void setupVtnClickHandler() {
        if(mRootView==null) {
            return;
        }

        if(mVtnHybridCardData==null) {
            return;
        }

        if(getActivity()==null) {
            return;
        }

        mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mRootView.setOnTouchListener(VtnUtils.getTouchUpListener((view, motionEvent) -> {
            // A touch on the page sends the card's own nav URL and its parameters.
            fireOnVtnCardClicked(mRootView, mVtnHybridCardData.getNavURL(), mVtnHybridCardData.getNavURL().getUrlParams());
            return false;
        }));
        btn_action.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action.setOnTouchListener(VtnUtils.getTouchUpListener((view, motionEvent) -> {
            // A touch on the button sends the primary action button's nav URL instead, through the
            // same host handler.
            fireOnVtnCardClicked(mRootView, mVtnHybridCardData.getActionButtonPrimary().getNavURL(), mVtnHybridCardData.getActionButtonPrimary().getNavURL().getUrlParams());
            return false;
        }));
    }

    private void fireOnVtnCardClicked(View view, Object nav_url, Map<String, String> urlParams) {
        if(mVtnCardClickHandler!=null) {
            mVtnCardClickHandler.handleVtnCardClick(nav_url, urlParams);
        }
    }

}
