/*
 * Fragment that reads the host activity's widget JSON and then either embeds a video player child
 * fragment or shows a poster in a banner. onAttach keeps the context as a widget provider when it
 * is one. onCreateView wraps the banner-page layout in a FrameLayout, fills the view holder and
 * parses each widget in order. The four video-details types and the hybrid type choose a path with
 * canPlayVideoYN. The widget and video-data fields set during parsing are read later when the
 * poster is rendered.
 */
package com.jalnelin.theme.app.venus.model.video.page.videoOnly.v1.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.video.player.fragment.VtnVideoPlayerFragment;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoOnlyPlayerV1WrapperFragment extends Fragment {

  private final String TAG = this.getClass().getSimpleName();

  private VtnWidgetProvider mVtnWidgetProvider;
  private VtnHybridDetailWidget mVtnHybridDetailWidget;
  private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
  private VtnVideoData mVtnVideoData;

  private VtnVideoOnlyPlayerWrapperV1FragmentVH mVH;
  private Handler mHandler;
  private View mRootView;
  private Context mContext;

  public VtnVideoOnlyPlayerV1WrapperFragment() {
    // Handler() binds to the looper of the thread that creates the fragment.
    mHandler = new Handler();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
    // Without a provider, setupVtnLayout stops before building the holder, so no widgets are
    // parsed and the banner layout stays as inflated.
    if (context instanceof VtnWidgetProvider) {
      mVtnWidgetProvider = (VtnWidgetProvider) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops any callbacks or messages still queued on the handler so none run after destroy.
    mHandler.removeCallbacksAndMessages(null);
  }

  @Nullable
  @Override
  public View onCreateView(
    @NonNull LayoutInflater inflater,
    @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState
  ) {
    createVtnFragmentView(inflater, container);
    return mRootView;
  }

  private void createVtnFragmentView(
    LayoutInflater inflater,
    ViewGroup container
  ) {
    // A new FrameLayout becomes the root; the inflated layout uses container only for layout
    // params because attach is false.
    mRootView = new FrameLayout(getActivity());
    FrameLayout rootLayout = (FrameLayout) mRootView;
    rootLayout.addView(
      inflater.inflate(
        R.layout.vtn_video_only_player_page_v1_banner_page,
        container,
        false
      )
    );
    setupVtnLayout();
  }

  private void setupVtnLayout() {
    // The three guards leave mVH null, and the later load and render methods check for that before
    // touching any view.
    if (mRootView == null) {
      return;
    }

    if (getActivity() == null) {
      return;
    }

    if (mVtnWidgetProvider == null) {
      return;
    }

    mVH = new VtnVideoOnlyPlayerWrapperV1FragmentVH();
    mVH.vtn_banner_frame = mRootView.findViewById(R.id.vtn_banner_frame);
    mVH.vtn_player_frame = mRootView.findViewById(R.id.vtn_player_frame);
    mVH.vtn_target_fragment = mRootView.findViewById(R.id.vtn_target_fragment);
    // The poster ImageView is looked up inside the banner frame, not the whole root.
    mVH.image = mVH.vtn_banner_frame.findViewById(R.id.image);

    updateWidgets();
  }

  private void updateWidgets() {
    // A null array parses nothing, and null entries are skipped by parseWidget.
    JSONArray widgets = getWidgets();
    if (widgets != null) {
      for (int i = 0; i < widgets.length(); i++) {
        parseWidget(widgets.optJSONObject(i));
      }
    }
  }

  protected JSONArray getWidgets() {
    return mVtnWidgetProvider.getWidgets();
  }

  private void parseWidget(JSONObject jsonObj) {
    if (jsonObj == null) {
      return;
    }
    VtnWidget vtnWidget = new VtnWidget(jsonObj);
    parseWidget(vtnWidget);
  }

  private void parseWidget(VtnWidget vtnWidget) {
    if (vtnWidget == null) {
      return;
    }
    // Widgets run in array order; unknown types are logged and skipped. If several playable
    // widgets appear, each later one replaces the player fragment added before it.
    switch (vtnWidget.getType()) {
      case "RadioDetails":
      case "MovieDetails":
      case "VideoDetails":
      case "LiveVideoDetails":
        setupVideoDetailsWidget(vtnWidget);
        break;
      case "HybridDetailWidget":
        setupHybridDetailsWidget(vtnWidget);
        break;
      default:
        VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
        break;
    }
  }

  private void setupVideoDetailsWidget(VtnWidget vtnWidget) {
    mVtnVideoDetailsWidget = vtnWidget.getVtnVideoDetailsWidget();
    mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();

    mVtnVideoData.getVideoKey();
    // Playable data gets the embedded player; anything else gets the poster banner.
    if (mVtnVideoData.canPlayVideoYN()) {
      loadVideoPlayer();
    } else {
      renderVideoContent();
    }
  }

  private void setupHybridDetailsWidget(VtnWidget vtnWidget) {
    mVtnHybridDetailWidget = vtnWidget.getVtnHybridCardDetailWidget();
    // A hybrid widget with no detail object is ignored, and the banner stays as inflated.
    if (mVtnHybridDetailWidget == null) {
      return;
    }
    if (mVtnHybridDetailWidget.canPlayVideoYN()) {
      loadVideoPlayer();
    } else {
      renderVideoContent();
    }
  }

  private void loadVideoPlayer() {
    if (mRootView == null) {
      return;
    }

    if (getActivity() == null) {
      return;
    }

    if (mVH == null) {
      return;
    }

    // Banner and player frames swap visibility before the transaction, so the player frame shows
    // even if the commit fails.
    mVH.vtn_banner_frame.setVisibility(View.GONE);
    mVH.vtn_player_frame.setVisibility(View.VISIBLE);

    VtnVideoPlayerFragment mVideoPlayerFragment = new VtnVideoPlayerFragment();
    try {
      FragmentManager mFragmentManager = getChildFragmentManager();
      if (mFragmentManager != null) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // replace swaps out any fragment already in the target container instead of stacking a
        // second player.
        fragmentTransaction.replace(
          mVH.vtn_target_fragment.getId(),
          mVideoPlayerFragment
        );
        fragmentTransaction.setTransition(
          FragmentTransaction.TRANSIT_FRAGMENT_OPEN
        );
        // commit throws IllegalStateException once state is saved; it is caught and logged,
        // leaving the player frame visible but empty.
        fragmentTransaction.commit();
      }
    } catch (IllegalStateException e) {
      VtnLog.e(e.getLocalizedMessage());
    }
  }

  private void renderVideoContent() {
    if (mRootView == null) {
      return;
    }

    if (getActivity() == null) {
      return;
    }

    if (mVH == null) {
      return;
    }

    // The banner-only view is held in sensor portrait.
    getActivity()
      .setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
      );

    // Empty strings stay as the URLs when neither source is set.
    String mCardThumb_r16x9_w150 = "";
    String mCardThumb_r16x9_w640 = "";

    if (mVtnHybridDetailWidget != null) {
      mCardThumb_r16x9_w640 = mVtnHybridDetailWidget.getPosterURL_r16x9();
      mCardThumb_r16x9_w150 =
        mVtnHybridDetailWidget.getThumb_r16x9_w150();
    }
    // This runs after the hybrid branch, so video data wins when both are present.
    if (mVtnVideoData != null) {
      mCardThumb_r16x9_w640 = mVtnVideoData.getThumb16x9_w640();
      mCardThumb_r16x9_w150 = mVtnVideoData.getThumb16x9_w150();
    }
    // Glide shows the default 16:9 drawable while loading and uses the 150-wide image as a quick
    // preview before the 640-wide poster.
    Glide
      .with(mContext)
      .load(mCardThumb_r16x9_w640)
      .placeholder(R.drawable.vtn_card_default_16x9)
      .thumbnail(Glide.with(mContext).load(mCardThumb_r16x9_w150))
      .into(mVH.image);
  }

}
