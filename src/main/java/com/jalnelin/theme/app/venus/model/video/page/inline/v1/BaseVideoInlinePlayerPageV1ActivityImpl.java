/*
 * The activity hosts an inline video player page built from a widget list. During setup it scans
 * the page widgets for a supported details widget; if none is found, it hides the player wrapper
 * and forces portrait. Fullscreen state changes through explicit toggles and through orientation
 * changes. Either way, the system bars are flipped and the header, footer, navigation, ad
 * container, drawer lock and player aspect ratio are reapplied. Comment box state is kept in
 * booleans that updateVtnCommentBoxUI copies into three held views. Start-over listeners are kept
 * in a set and each one is told when playback seeks to start.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base.listener.VtnCommentBoxListener;
import com.jalnelin.theme.app.venus.model.video.live.comment.callback.VtnCommentBoxCallback;
import com.jalnelin.theme.app.venus.model.video.live.comment.fragment.VtnLiveCommentBoxFragment;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.fragment.VtnVideoInlinePlayerV1WrapperFragment;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnPlayerStartOverCallBack;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackListener;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseVideoInlinePlayerPageV1ActivityImpl
  extends BaseCompositeListActivityImpl
  implements VtnFullscreenListener, VtnUiController, VtnAppPlayerFragmentCallback,
  VtnCommentBoxCallback, VtnCommentBoxListener, VtnPlayerStartOverCallBack, VtnStartOverPlayBackProvider {

  /**
   * Prefetched page payload. fetchPageData uses it once and then clears it, so any later fetch
   * goes back to the normal path.
   */
  public static JSONObject __PREFETCH_VIDEO_DATA = null;
  protected boolean mIsVtnVideoInFullscreen = false;
  private boolean mCanPlayVideoYN = false;

  private VtnVideoData mVtnVideoData;
  private VtnHybridDetailWidget mVtnHybridDetailsWidget;

  private View mVideoPageContentHld;
  private View mContentView;
  private View mConstraintLayoutChild;
  private ConstraintLayout mConstraintLayoutMain;
  private VtnVideoInlinePageVH mPageContentVH;

  protected void fetchPageData(){

    if( __PREFETCH_VIDEO_DATA != null ){
      handlePageDataResponse(__PREFETCH_VIDEO_DATA);
      // Cleared after handling, so the same payload is never replayed on a later fetch.
      __PREFETCH_VIDEO_DATA = null;
    } else {
      super.fetchPageData();
    }

  }

  protected View getVtnTopMenuView(ViewGroup container){
    // Returns null, so this page supplies no top menu view.
    return null;
  }

  protected View getVtnContentView(ViewGroup container){
    return getLayoutInflater().inflate(R.layout.vtn_video_inline_page_v1,
        container,
        false);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig){
    super.onConfigurationChanged(newConfig);
    handleConfigChanges(newConfig);
  }

  /**
   * Landscape always means fullscreen and portrait always means not fullscreen. Any other
   * orientation value leaves the state and the bars untouched.
   */
  private void handleConfigChanges(Configuration newConfig) {
    if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){

      mIsVtnVideoInFullscreen = true;
      VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
      hideVtnSystemUI();

    } else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ){

      mIsVtnVideoInFullscreen = false;
      VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
      showVtnSystemUI();

    }
  }

  protected void hideVtnSystemUI(){

    // Before setupVtnView has found the player wrapper, nothing changes, including the layout
    // update at the end.
    if(mContentView == null){ return; }

    // Set the content to appear under the system bars so that the content
    // doesn't resize when the system bars hide and show.
    int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

    // Set the IMMERSIVE flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // With IMMERSIVE, touching the content does not bring the hidden navigation bar back. Only
      // an edge swipe reveals the bars.
      flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE;
    }

    this.getWindow().getDecorView().setSystemUiVisibility(flag);

    // Re-applies chrome visibility and the player ratio for the current mIsVtnVideoInFullscreen
    // value.
    updateVtnVideoPageContentUI();


  }

  private void showVtnSystemUI(){

    if(mContentView == null){ return; }

    // Shows the system bars by clearing all the flags.
    this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    updateVtnVideoPageContentUI();

  }

  private View mFooterAdContainer;

  private boolean mIsCommentBoxEnable;
  private boolean mIsCommentBoxVisible;
  private boolean mShowMinimalUI;
  private boolean canShowCommentFabIcon;

  @Override
  protected void setupVtnView(){
    super.setupVtnView();

    // Both constraint views must be found here, because updateVtnVideoPageContentUI edits the
    // child's ratio inside the main layout.
    mConstraintLayoutMain = (ConstraintLayout)findViewById(R.id.vtn_constraint_layout_player);
    mConstraintLayoutChild = findViewById(R.id.vtn_ratio_vtn_constraint_layout_child);

    mContentView = findViewById(R.id.vtn_player_fragment_wrapper);
    mVideoPageContentHld = findViewById(R.id.vtn_video_page_content_hld);

    // The check has side effects: on a match it stores the video data or the hybrid widget and
    // sets canShowCommentFabIcon. It must therefore run before updateVtnCommentBoxUI below.
    if( !hasValidVideoPlayerWidget() ){
      mContentView.setVisibility(View.GONE);
      handleValidPlayerWidgetNotFound();
    }

    // The holder must be filled before updateVtnCommentBoxUI and setupListeners, because both
    // return early while it is null.
    mPageContentVH = new VtnVideoInlinePageVH();
    mPageContentVH.vtn_page_comment_hld = findViewById(R.id.vtn_page_comment_hld);
    mPageContentVH.vtn_comment_fab = findViewById(R.id.vtn_comment_fab);
    mPageContentVH.vtn_comment_box_hld = findViewById(R.id.vtn_comment_box_hld);

    mFooterAdContainer = findViewById(R.id.vtn_container_foot_ad);

    updateVtnCommentBoxUI();
    setupListeners();
  }

  private void setupListeners(){

    if(mPageContentVH == null){ return; }

    // The click listener is a placeholder. Opening the box happens in the touch callback, which
    // shows the box, refreshes the views and returns false so the touch is not reported as
    // consumed.
    mPageContentVH.vtn_comment_fab.setOnClickListener(VtnUtils.getDummyOnClickListener());
    mPageContentVH.vtn_comment_fab.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        toggleVtnCommentBoxVisibility(true);
        updateVtnCommentBoxUI();
        return false;
      }
    }));

  }

  /**
   * Used when the page has no playable widget. Fullscreen makes no sense there, so orientation is
   * pinned to portrait and the bars are shown.
   */
  private void handleValidPlayerWidgetNotFound(){
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    showVtnSystemUI();
  }

  /**
   * Returns true on the first supported widget, so only that widget is set up and later ones are
   * never inspected. A null or empty list gives false.
   */
  private boolean hasValidVideoPlayerWidget(){

    JSONArray wList = getWidgets();

    if(wList == null){
      return false;
    }

    for(int i = 0; i < wList.length(); i++){

      JSONObject m = wList.optJSONObject(i);
      VtnWidget widget = new VtnWidget(m);

      if(isSupportedPlayerWidget(widget)){
        return true;
      }

    }

    return false;
  }

  /**
   * Returns true only for the listed type strings, and it configures the matching widget as it
   * goes. Every other type, and a null widget, returns false with no state changed.
   */
  private boolean isSupportedPlayerWidget(VtnWidget widget){

    if(widget == null){ return false; }

    switch(widget.getType()){

      case "HybridDetailWidget":
        setupHybridDetailsWidget(widget);
        break;

      case "RadioDetails":
      case "MovieDetails":
      case "VideoDetails":
      case "LiveVideoDetails":
        setupVideoDetailsWidget(widget);
        break;

      default:
        return false;
    }

    return true;
  }

  private void setupVideoDetailsWidget(VtnWidget widget){

    if(widget == null){ return; }

    VtnVideoDetailsWidget v = widget.getVtnVideoDetailsWidget();

    // The FAB's visibility comes from the widget, so a page whose widget disallows comments never
    // shows the FAB.
    canShowCommentFabIcon = v.canShowCommentBoxYN();
    mVtnVideoData = v.getVtnVideoDataObj();

  }

  private void setupHybridDetailsWidget(VtnWidget widget){

    if(widget == null){ return; }

    mVtnHybridDetailsWidget = widget.getVtnHybridCardDetailWidget();

    canShowCommentFabIcon = mVtnHybridDetailsWidget.canShowCommentBoxYN();

  }

  /**
   * Every piece of page chrome is GONE in fullscreen and VISIBLE otherwise, and the drawer is
   * locked closed in fullscreen. The ratio is then swapped. "H,16:9" derives height from width, so
   * a 1080 px wide child gets 1080*9/16 = 607.5 px of height. "W,16:9" derives width from height
   * instead.
   */
  private void updateVtnVideoPageContentUI(){

    if(mConstraintLayoutChild == null){ return; }

    View vtn_container_fluid_top_menu = getVtnPageHeaderContainer();
    if( vtn_container_fluid_top_menu != null ) {
      vtn_container_fluid_top_menu.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
    }

    View vtn_container_foot_menu = getVtnPageFooterContainer();
    if(vtn_container_foot_menu != null ) {
      vtn_container_foot_menu.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
    }

    View bottomNavigationView = getVtnPageNavigationView();
    if(bottomNavigationView != null ) {
      bottomNavigationView.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
    }

    View vtn_top_menu_container = getVtnPageTopMenuContainer();
    if(vtn_top_menu_container != null ) {
      vtn_top_menu_container.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
    }

    if(mFooterAdContainer != null){
      mFooterAdContainer.setVisibility((mIsVtnVideoInFullscreen) ? View.GONE : View.VISIBLE);
    }

    DrawerLayout drawerLayout = getVtnDrawerLayout();

    if(drawerLayout != null) {
      drawerLayout.setDrawerLockMode((mIsVtnVideoInFullscreen) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    ConstraintSet constraintSet = new ConstraintSet();
    // Cloning the current constraints first means only the ratio of the child changes when
    // applied.
    constraintSet.clone(mConstraintLayoutMain);
    String aspectRatio = ((mIsVtnVideoInFullscreen) ? "W,16:9" : "H,16:9");
    constraintSet.setDimensionRatio(mConstraintLayoutChild.getId(), aspectRatio);
    constraintSet.applyTo(mConstraintLayoutMain);

  }

  @Override
  public Boolean isVtnVideoInFullscreen() {
    return mIsVtnVideoInFullscreen;
  }

  @Override
  public void toggleVtnFullscreen(boolean args) {

    VtnLog.logger("Toggle Fullscreen: "+args);

    // The state is set before the orientation request, so hideVtnSystemUI or showVtnSystemUI and
    // the layout update read the new value.
    mIsVtnVideoInFullscreen = args;

    if(mIsVtnVideoInFullscreen){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      hideVtnSystemUI();
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      showVtnSystemUI();
    }

    updateVtnVideoPageContentUI();

    // When the resource flag is on, orientation goes back to SENSOR after 1000*4 = 4000 ms, so
    // rotating the device can change fullscreen again. The removal call clears every pending
    // callback and message on mHandler, not only an earlier restore.
    if( getResources().getBoolean(R.bool.vtn_player_restore_sensor_orientation_on_toggle) ) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
      }, 1000 * 4);
    }
  }

  @Override
  public boolean canShowPlayerViewInPortrait() {
    return true;
  }

  @Override
  public boolean canShowPlayerHeaderViewInPortrait(){
    return false;
  }

  /**
   * Re-hides the bars only while in fullscreen. showVtnUiView does nothing, so bars revealed by a
   * swipe stay until this is called again.
   */
  @Override
  public void hideVtnUiView() {
    if(mIsVtnVideoInFullscreen) {
      hideVtnSystemUI();
    }
  }

  @Override
  public void showVtnUiView() {

  }

  @Override
  public boolean canShowPlayerHeaderTitleInPortrait() {
    return mContext.getResources().getBoolean(R.bool.vtn_player_can_show_header_title_in_portrait);
  }

  @Override
  public void onVideoPlaybackCompleted() {
    // not used as of now
  }

  @Override
  public void onPlayerBackPressed() {
    // not used as of now
  }

  @Override
  public void updateVtnCommentBoxUI(){
    // Each of the three views is driven by its own flag. The holder is VISIBLE only when enabled,
    // the box only when marked visible, and the FAB only when the widget allows it.
    if( mPageContentVH == null ){ return; }
    mPageContentVH.vtn_page_comment_hld.setVisibility((mIsCommentBoxEnable)? View.VISIBLE: View.GONE);
    mPageContentVH.vtn_comment_box_hld.setVisibility((mIsCommentBoxVisible)? View.VISIBLE: View.GONE);

    mPageContentVH.vtn_comment_fab.setVisibility((!canShowCommentFabIcon)? View.GONE: View.VISIBLE);
  }

  @Override
  public void setEnabledVtnCommentBox(boolean args){
    mIsCommentBoxEnable = args;
  }

  @Override
  public void toggleVtnCommentBoxVisibility(boolean args){
    // Also mirrored into a static flag in VtnEpgUtils, which is shared outside this activity.
    mIsCommentBoxVisible = args;
    VtnEpgUtils.mIsCommentBoxVisible = args;
    // On close, if the input field was marked focused, the flag is cleared and the EPG refresh
    // runnable runs once.
    if(!args){
      if(VtnEpgUtils.mIsCommentBoxInputFieldFocused) {
        VtnEpgUtils.mIsCommentBoxInputFieldFocused = false;
        VtnEpgUtils.mEpgRefreshRunnableForLiveComments.run();
      }
    }
  }

  @Override
  public void toggleVtnMinimalUIForCommentBox(boolean args){

    // The flag is stored even when the layout is not ready yet.
    mShowMinimalUI = args;

    if(mConstraintLayoutChild == null){ return; }

    // Only acts outside fullscreen, where the header and footer would otherwise be shown.
    // Navigation, the ad container and the drawer are not touched here.
    if(!mIsVtnVideoInFullscreen) {

      View vtn_container_fluid_top_menu = getVtnPageHeaderContainer();
      if( vtn_container_fluid_top_menu != null ) {
        vtn_container_fluid_top_menu.setVisibility((mShowMinimalUI) ? View.GONE : View.VISIBLE);
      }

      View vtn_container_foot_menu = getVtnPageFooterContainer();
      if(vtn_container_foot_menu != null ) {
        vtn_container_foot_menu.setVisibility((mShowMinimalUI) ? View.GONE : View.VISIBLE);
      }

    }

  }

  /**
   * Shows the holder and the box directly without setting mIsCommentBoxEnable. A later
   * updateVtnCommentBoxUI call therefore hides the holder again if enable is false.
   */
  @Override
  public void renderCommentBoxUI(){

    if( mPageContentVH == null ){ return; }

    mPageContentVH.vtn_page_comment_hld.setVisibility(View.VISIBLE);
    mPageContentVH.vtn_comment_fab.setVisibility(View.GONE);

    mPageContentVH.vtn_comment_box_hld.setVisibility(View.VISIBLE);
    toggleVtnCommentBoxVisibility(true);
  }

  @Override
  public void refreshCommentBoxUI(){

    FragmentManager fragmentManager = getSupportFragmentManager();
    if( fragmentManager == null ){ return; }

    // The cast assumes the fragment in that container is a VtnLiveCommentBoxFragment. An empty
    // container is skipped.
    VtnLiveCommentBoxFragment liveCommentBoxFragment =
        (VtnLiveCommentBoxFragment) fragmentManager.findFragmentById(R.id.main_comment_box_content);
    if( liveCommentBoxFragment != null ) {
      liveCommentBoxFragment.setUpLiveChatBasedOnEPGChannel();
    }

  }

  @Override
  public void onVideoPlaybackSeekToStart() {

    // Each registered listener is notified. Because the set is a HashSet, the order of
    // notification is unspecified.
    if(mVtnStartOverPlayBackListenerMap == null){ return; }

    for( VtnStartOverPlayBackListener mVtnStartOverPlayBackListener: mVtnStartOverPlayBackListenerMap){
      mVtnStartOverPlayBackListener.vtnVideoPlaybackSeekToStart();
    }

  }

  /**
   * Null and duplicate listeners are rejected on add. Removing an unregistered or null listener
   * does nothing.
   */
  private final HashSet<VtnStartOverPlayBackListener> mVtnStartOverPlayBackListenerMap
      = new HashSet<>();

  @Override
  public void addVtnStartOverPlayBackListener(VtnStartOverPlayBackListener listener) {
    if(
        (listener == null) ||
            (mVtnStartOverPlayBackListenerMap.contains(listener))
    ){ return; }

    mVtnStartOverPlayBackListenerMap.add(listener);
  }

  @Override
  public void removeVtnStartOverPlayBackListener(VtnStartOverPlayBackListener listener) {
    if(
        (listener == null) ||
            (!mVtnStartOverPlayBackListenerMap.contains(listener))
    ){ return; }

    mVtnStartOverPlayBackListenerMap.remove(listener);
  }

  /**
   * Forwards an EPG channel switch to the player wrapper fragment. The call is ignored when that
   * fragment is absent or channelName is empty.
   */
  public void updateInlinePlayerForEpg(String channelName, String channelId, String channelTitle, VtnNodeEpgCard vtnNodeEpgCard){
    VtnVideoInlinePlayerV1WrapperFragment videoPlayerWrapperFragment =
        (VtnVideoInlinePlayerV1WrapperFragment) getSupportFragmentManager()
            .findFragmentById(R.id.main_video_player_content);
    if((videoPlayerWrapperFragment != null)&&(!VtnUtils.isEmptyStr(channelName))){
      videoPlayerWrapperFragment.triggerPlayerUpdateForEpg(channelName, channelId, channelTitle ,vtnNodeEpgCard);
    }
  }

}
