/*
 * Builds a view-pager page for one hybrid carousel card in 3x4 form, showing a poster and one
 * primary action button. getViewPagerItemInstance stores the card's JSON in the fragment
 * arguments. onCreateView inflates the layout and calls setupVtnLayout, which rebuilds
 * VtnHybridCardData from that JSON, binds the views, loads the poster and then wires touch
 * listeners. Card and button taps are passed, with a URL and its parameters, to the host if it
 * implements VtnCardClickHandler.
 */
package com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment.r3x4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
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

public class VtnHybridCarouselCardL1r3x4Fragment extends Fragment {
  private String TAG = getClass().getSimpleName();

  private VtnHybridCardData mVtnHybridCardData = null;

  private Context mContext = null;
  private View mRootView = null;

  private VtnCardClickHandler mVtnCardClickHandler = null;

  private TextView btn_action = null;

  /**
   * Returns null unless VtnCardData yields a hybrid card. Only the title is taken from the parsed
   * card; the fragment gets the whole JSON as a string under "vtn_object" and parses it again
   * itself.
   */
  public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject data) {
    Object cardData = VtnCardData.getCardDataObj(data);
    if (cardData instanceof VtnHybridCardData) {
      VtnHybridCardData hybirdCarouselCard = (VtnHybridCardData) cardData;
      VtnBaseViewPagerItem item = new VtnBaseViewPagerItem();
      item.setTitle(hybirdCarouselCard.getTitle());
      Fragment fragment = new VtnHybridCarouselCardL1r3x4Fragment();
      Bundle bundle = new Bundle();
      bundle.putString("vtn_object", String.valueOf(data));
      fragment.setArguments(bundle);
      item.setFragment(fragment);
      return item;
    }
    return null;
  }

  /**
   * Runs before onCreateView, so mContext is set when the layout is built. A host that isn't a
   * VtnCardClickHandler leaves the handler null, and taps are then dropped.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
    if (context instanceof VtnCardClickHandler) {
      mVtnCardClickHandler = (VtnCardClickHandler) context;
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.vtn_carousel_video_3x4, container, false);
    setupVtnLayout();
    return mRootView;
  }

  /**
   * Missing arguments or unparseable JSON (the error is logged) fall back to an empty object, so
   * mVtnHybridCardData is always built once the root view and activity exist.
   */
  private void setupVtnLayout() {

    if (mRootView == null) {
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    Bundle args = getArguments();
    String json = (args != null) ? args.getString("vtn_object", "{}") : "{}";
    JSONObject data = null;
    try {
      data = new JSONObject(json);
    } catch (JSONException e) {
      VtnLog.e(TAG, e.getMessage());
    }

    if (data == null) {
      data = new JSONObject();
    }

    mVtnHybridCardData = new VtnHybridCardData(data);

    ImageView img_poster = (ImageView) mRootView.findViewById(R.id.image);
    btn_action = (TextView) mRootView.findViewById(R.id.btn_action);
    // Hidden with GONE when the primary button's metadata says it cannot show; its label is set
    // either way.
    btn_action.setVisibility(
        mVtnHybridCardData.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
    btn_action.setText(
        VtnUtils.formatHTML(mVtnHybridCardData.getActionButtonPrimary().getLabel()));

    Glide.with(this).load(mVtnHybridCardData.getPosterURL_r3x4()).into(img_poster);

    // Must stay last: the handler setup returns early while mVtnHybridCardData is null, and it
    // uses btn_action, which is found above.
    setupVtnClickHandler();
  }

  private void setupVtnClickHandler() {

    if (mRootView == null) {
      return;
    }

    if (mVtnHybridCardData == null) {
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());

    // A card tap reports the card's own navigation URL; the button's listener below reports the
    // primary action button's URL instead.
    mRootView.setOnTouchListener(
        VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(
                    mRootView,
                    mVtnHybridCardData.getNavURL(),
                    mVtnHybridCardData.getNavURL().getUrlParams());
                return false;
              }
            }));

    btn_action.setOnClickListener(VtnUtils.getDummyOnClickListener());

    btn_action.setOnTouchListener(
        VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(
                    mRootView,
                    mVtnHybridCardData.getActionButtonPrimary().getNavURL(),
                    mVtnHybridCardData.getActionButtonPrimary().getNavURL().getUrlParams());
                return false;
              }
            }));
  }

  /**
   * Forwards navURL and urlParams to the handler found in onAttach, or does nothing when there is
   * none.
   */
  private void fireOnVtnCardClicked(View view, Object navURL, Map<String, String> urlParams) {
    if (mVtnCardClickHandler != null) {
      mVtnCardClickHandler.handleVtnCardClick(navURL, urlParams);
    }
  }
}
