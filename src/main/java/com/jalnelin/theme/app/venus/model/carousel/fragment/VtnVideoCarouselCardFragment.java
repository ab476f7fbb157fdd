/*
 * Shows one carousel video card as a pager page: a poster image and an optional free-trial button.
 * getViewPagerItemInstance wraps card JSON into a VtnBaseViewPagerItem whose fragment carries that
 * JSON as a string argument. onCreateView rebuilds the card from that argument, fills the views
 * and wires touch listeners. Touches on the page or the button go to the host as navigation
 * targets, but only if the host implements VtnCardClickHandler, as checked in onAttach.
 */
package com.jalnelin.theme.app.venus.model.carousel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.card.VtnBaseCardData;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnVideoCarouselCardFragment extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private View mRootView;
    private TextView btn_action;
    private VtnCardClickHandler mVtnCardClickHandler;
    /**
     * Built in setupVtnLayout; the touch listeners read it at touch time.
     */
    private VtnCarouselVideoCard mVtnCarouselVideoCard;

    /**
     * The empty public constructor lets the framework re-create the fragment, which then gets its
     * data back from the arguments.
     */
    public VtnVideoCarouselCardFragment(){}

    /**
     * Returns null unless the JSON parses to a VtnCarouselVideoCard. The whole JSON is stored as a
     * string because a Bundle cannot hold a JSONObject.
     */
    public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject obj) {
        Object obj_data =
                VtnCardData.getCardDataObj(obj);
        if(obj_data instanceof VtnCarouselVideoCard) {
            VtnBaseCardData  card_data = (VtnCarouselVideoCard)obj_data;
            VtnBaseViewPagerItem  vpItem = new VtnBaseViewPagerItem();
            vpItem.setTitle(card_data.getTitle());

            Fragment vtn_fragment = new VtnVideoCarouselCardFragment();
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
        // setupVtnLayout must run after inflation because it looks up child views in mRootView.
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

        // Arguments are only set by getViewPagerItemInstance; a fragment created any other way
        // gets an empty card.
        Bundle args = getArguments();
        String vtn_obj = (args != null) ? args.getString("vtn_object", "{}") : "{}";
        JSONObject vtn_obj_json = null;
        // Bad JSON is logged and replaced by an empty object, so the card is never null and the
        // click wiring still runs.
        try{
            vtn_obj_json = new JSONObject(vtn_obj);
        }catch(JSONException je) {
            VtnLog.e(TAG, je.getMessage());
        }

        if(vtn_obj_json==null) {
            vtn_obj_json = new JSONObject();
        }

        mVtnCarouselVideoCard = new VtnCarouselVideoCard(vtn_obj_json);

        ImageView image = mRootView.findViewById(R.id.image);
        btn_action = mRootView.findViewById(R.id.btn_action);
        // With an empty or null label the layout's own button text is kept.
        btn_action.setVisibility( (mVtnCarouselVideoCard.showFreeTrailButtonYN())?View.VISIBLE:View.GONE );

        if(mVtnCarouselVideoCard.showFreeTrailButtonYN()) {
            String btn_label = mVtnCarouselVideoCard.showFreeTrailButton().getLabel();
            if(btn_label !=null && btn_label.length()>0) {
                btn_action.setText(VtnUtils.formatHTML(btn_label));
            }
        }

       // Glide.with(this) ties the image load to this fragment's lifecycle.
       Glide.with(this)
               .load(mVtnCarouselVideoCard.getCarouselPoster16x9())
               .into(image);

        setupVtnClickHandler();
    }

    private void setupVtnClickHandler() {
        if(mRootView==null) {
            return;
        }

        if(mVtnCarouselVideoCard==null) {
            return;
        }

        if(getActivity()==null) {
            return;
        }

        mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mRootView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(mRootView, mVtnCarouselVideoCard.getNavURL(), mVtnCarouselVideoCard.getNavURL().getUrlParams());
                return false;
            }
        }));
        btn_action.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action.setOnTouchListener(VtnUtils.getTouchUpListener((view, motionEvent) -> {
            // The button sends the free-trial button's action URL, not the card's nav URL, so both
            // views reach the same handler with different targets.
            fireOnVtnCardClicked(mRootView, mVtnCarouselVideoCard.showFreeTrailButton().getActionURL(), mVtnCarouselVideoCard.showFreeTrailButton().getActionURL().getUrlParams());
            return false;
        }));
    }

    /**
     * Only the target and its parameters reach the host; it does nothing when no handler was
     * captured.
     */
    private void fireOnVtnCardClicked(View view, Object nav_url, Map<String, String> urlParams) {
        if(mVtnCardClickHandler!=null) {
            mVtnCardClickHandler.handleVtnCardClick(nav_url, urlParams);
        }
    }

}
