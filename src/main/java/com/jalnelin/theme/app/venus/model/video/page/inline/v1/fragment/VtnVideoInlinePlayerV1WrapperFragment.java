/*
 * Shows the top area of an inline video page in one of two states: a banner image, possibly with a
 * countdown and action buttons, or a VtnVideoPlayerFragment in a child container. During
 * onCreateView it wraps the inflated layout in a FrameLayout, binds the views into the VH holder,
 * reads the widget JSON array from the host activity and dispatches each widget by type to pick
 * player or banner. Later, triggerPlayerUpdateForEpg switches the same area for each EPG card. The
 * widget fields, the player reference, the countdown timer and the handler are shared across these
 * paths, and onDestroy stops the timer and pending posts.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeTimer;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePipPlayerPageV1Activity;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.BaseVideoInlinePlayerPageV1ActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.fragment.VtnVideoPlayerFragment;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects to be attached to a context that implements VtnWidgetProvider. If it is not,
 * setupVtnLayout stops before binding views, mVH stays null and the inflated layout is shown with
 * nothing loaded into it.
 */
public class VtnVideoInlinePlayerV1WrapperFragment  extends Fragment {

    private String TAG = getClass().getSimpleName();
    private View mRootView;
    private Context mContext;
    /**
     * Null until setupVtnLayout passes its guards; loadVideoPlayer and renderVideoContent return
     * early while it is null.
     */
    private VtnVideoInlinePlayerV1WrapperFragmentVH mVH;
    private VtnWidgetProvider mVtnWidgetProvider;
    /**
     * Set to a fresh instance by each loadVideoPlayer call and cleared when an EPG card cannot
     * play; triggerPlayerUpdateForEpg checks it to decide whether the player can be updated in
     * place.
     */
    private VtnVideoPlayerFragment mVtnVideoPlayerFragment;
    /**
     * Filled during widget parsing; renderVideoContent uses these thumbnails over the hybrid
     * widget's when both are set, because it assigns them second.
     */
    private VtnVideoData mVtnVideoData;
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    /**
     * Also read by renderTimer and by the countdown's finish callback for the timer node and its
     * primary action.
     */
    private VtnHybridDetailWidget mVtnHybridDetailWidget;
    /**
     * Created at most once per fragment instance by renderTimer and cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries the delayed
     * reload posted when the countdown finishes, so onDestroy can clear it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the provider is already known when setupVtnLayout
        // checks it.
        mContext = context;
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so the reload runnable from
        // onFinish cannot reach views or the activity after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if(mCountDownTimer!=null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup viewGroup;
        // The layout is inflated against the real container with attachToRoot false, so it gets
        // that container's layout params, and is then placed inside a new FrameLayout that becomes
        // the fragment's root.
        mRootView = new FrameLayout(getActivity());
        viewGroup = (FrameLayout) mRootView;
        viewGroup.addView(inflater.inflate(R.layout.vtn_video_inline_page_v1_banner_page, container, false));
        // Widgets are parsed during onCreateView, so the player or banner state is decided before
        // the view is returned.
        setupVtnLayout();
    }

    private void setupVtnLayout() {

        // Any missing piece leaves mVH null and skips widget parsing entirely.
        if(mRootView==null) {return;}
        if(getActivity()==null) {return;}
        if(mVtnWidgetProvider==null) {return;}

        mVH = new VtnVideoInlinePlayerV1WrapperFragmentVH();

        mVH.vtn_banner_frame = mRootView.findViewById(R.id.vtn_banner_frame);
        mVH.vtn_player_frame = mRootView.findViewById(R.id.vtn_player_frame);
        mVH.vtn_target_fragment = mRootView.findViewById(R.id.vtn_target_fragment);

        // Card Banner
        mVH.image = (ImageView) mVH.vtn_banner_frame.findViewById(R.id.image);

        // Countdown views; renderTimer writes only the days, hours, minutes and seconds values,
        // while the labels and dividers are just bound.
        mVH.hld_timer = mRootView.findViewById(R.id.hld_timer);
        mVH.hld_days = mRootView.findViewById(R.id.hld_days);
        mVH.days = (TextView) mRootView.findViewById(R.id.days);
        mVH.days_label = (TextView) mRootView.findViewById(R.id.days_label);
        mVH.days_divider = mRootView.findViewById(R.id.days_divider);

        mVH.hld_hours = mRootView.findViewById(R.id.hld_hours);
        mVH.hours = (TextView) mRootView.findViewById(R.id.hours);
        mVH.hours_label = (TextView) mRootView.findViewById(R.id.hours_label);
        mVH.hours_divider = mRootView.findViewById(R.id.hours_divider);

        mVH.hld_minutes = mRootView.findViewById(R.id.hld_minutes);
        mVH.minutes = (TextView) mRootView.findViewById(R.id.minutes);
        mVH.minutes_label = (TextView) mRootView.findViewById(R.id.minutes_label);
        mVH.minutes_divider = mRootView.findViewById(R.id.minutes_divider);

        mVH.hld_seconds = mRootView.findViewById(R.id.hld_seconds);
        mVH.seconds = (TextView) mRootView.findViewById(R.id.seconds);

        // Action Buttons
        mVH.hld_action_buttons = mRootView.findViewById(R.id.hld_action_buttons);
        // Action button views, written only by the non-playable branch of
        // triggerPlayerUpdateForEpg.
        mVH.hld_btn_action_primary = mRootView.findViewById(R.id.hld_btn_action_primary);
        mVH.btn_action_primary = (TextView) mRootView.findViewById(R.id.btn_action_primary);
        mVH.hld_btn_action_divider = mRootView.findViewById(R.id.hld_btn_action_divider);
        mVH.hld_btn_action_secondary = mRootView.findViewById(R.id.hld_btn_action_secondary);
        mVH.btn_action_secondary = (TextView) mRootView.findViewById(R.id.btn_action_secondary);

        updateWidgets();
    }

    private void updateWidgets() {
        parseWidgets(getWidgets());
    }

    /**
     * Protected so a subclass can supply the array another way; by default it asks the host
     * activity.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    private void parseWidgets(JSONArray widgets) {

        if (widgets != null) {
            // Widgets are handled in array order, so when several match, the last one sets the
            // stored widget fields and the final player or banner state. optJSONObject gives null
            // for entries that are not objects, and parseWidget skips those.
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject widget = widgets.optJSONObject(i);
                parseWidget(widget);
            }
        }
    }

    private void parseWidget(JSONObject json_widget) {
        if (json_widget == null) {
            return;
        }
        parseWidget(new VtnWidget(json_widget));
    }

    private void parseWidget(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return;
        }

        // Four detail types share one path; any other type is only logged.
        switch (vtnWidget.getType()) {
            case "HybridDetailWidget":
                setupHybridDetailsWidget(vtnWidget);
                break;
            case "RadioDetails":
            case "MovieDetails":
            case "VideoDetails":
            case "LiveVideoDetails":
                setupVideoDetailsWidget(vtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
        }
    }

    private void setupHybridDetailsWidget(VtnWidget vtnWidget) {
        mVtnHybridDetailWidget = vtnWidget.getVtnHybridCardDetailWidget();

        if(mVtnHybridDetailWidget==null) {
            return;
        }

        // A playable hybrid widget gets the player and no timer; otherwise the banner is drawn and
        // the countdown started.
        if(mVtnHybridDetailWidget.canPlayVideoYN()) {
            loadVideoPlayer();
        } else {
            renderVideoContent();
            renderTimer();
        }
    }

    private void setupVideoDetailsWidget(VtnWidget vtnWidget) {

        if (vtnWidget != null) {
            mVtnVideoDetailsWidget = vtnWidget.getVtnVideoDetailsWidget();
        }

        if(mVtnVideoDetailsWidget==null) {
            return;
        }

        // Playability here is decided by the video data object, not by the details widget itself.
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();

        if(mVtnVideoData==null) {
            return;
        }

        if(mVtnVideoData.canPlayVideoYN()) {
            loadVideoPlayer();
        } else {
            // Unlike the hybrid path, no countdown is started here.
            renderVideoContent();
        }
    }

    private void loadVideoPlayer() {
        if(mRootView==null) {return;}
        if(getActivity()==null) {return;}
        if(mVH==null) {return;}

        // Banner and player share the area, so one frame is hidden as the other is shown.
        mVH.vtn_banner_frame.setVisibility(View.GONE);
        mVH.vtn_player_frame.setVisibility(View.VISIBLE);

        // A new player is created on every call, and replace drops whatever fragment was in the
        // container.
        mVtnVideoPlayerFragment = new VtnVideoPlayerFragment();

        // commit() only schedules the transaction, so the player is not attached yet when this
        // method returns. An IllegalStateException, such as a commit after the state was saved, is
        // logged, and the player frame stays visible without a player.
        try {
            FragmentManager fmgr = getChildFragmentManager();
            if(fmgr!=null) {
                FragmentTransaction transaction = fmgr.beginTransaction();
                transaction.replace(mVH.vtn_target_fragment.getId(), mVtnVideoPlayerFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            VtnLog.e(e.getLocalizedMessage());
        }
    }

    private void renderVideoContent() {
        if(mRootView==null) {return;}
        if(getActivity()==null) {return;}
        if(mVH==null) {return;}

        // Showing the banner locks the activity to portrait, either way up, following the sensor.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        String banner_16x9_w640 = null;
        String banner_16x9_w150 = null;

        // Both sources are checked in turn, so video data thumbnails override the hybrid widget's
        // when both fields are set.
        if(mVtnHybridDetailWidget!=null) {
            banner_16x9_w640 = mVtnHybridDetailWidget.getPosterURL_r16x9();
            banner_16x9_w150 = mVtnHybridDetailWidget.getThumb_r16x9_w150();
        }

        if(mVtnVideoData!=null) {
            banner_16x9_w640 = mVtnVideoData.getThumb16x9_w640();
            banner_16x9_w150 = mVtnVideoData.getThumb16x9_w150();
        }

        // Glide shows the placeholder until the w640 image arrives and runs the w150 request
        // alongside it as a thumbnail.
        Glide.with(mContext).load(banner_16x9_w640)
                .placeholder(R.drawable.vtn_card_default_16x9)
                .thumbnail(Glide.with(mContext).load(banner_16x9_w150))
                .into(mVH.image);
    }

    private void renderTimer() {
        if(mVtnHybridDetailWidget==null) {return;}
        // Nothing is shown or started when the timer meta says it cannot be shown.
        if(!mVtnHybridDetailWidget.metaTimer().canShow()) {return;}
        mVH.hld_timer.setVisibility(mVtnHybridDetailWidget.metaTimer().canShow() ? View.VISIBLE : View.GONE);
        VtnNodeTimer mVtnNodeTimer = mVtnHybridDetailWidget.getTimer();
        long millisUntilFinished = System
                .currentTimeMillis();
        // The start value is read as seconds since the epoch and turned into milliseconds, so
        // subtracting the current time gives the time left. A non-numeric value throws
        // NumberFormatException, and a start at or before now gives a duration of zero or less.
        long MilliSecondstringtime = (Long
                .parseLong(mVtnNodeTimer.getStartValue()) * 1000);
        MilliSecondstringtime = (MilliSecondstringtime - millisUntilFinished);

        // Only the first call creates a timer; with one already running, the display keeps
        // counting to the earlier deadline.
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(
                    MilliSecondstringtime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Called about every 1000 ms with the time remaining; each field is
                    // zero-padded to two digits.
                    NumberFormat f = new DecimalFormat("00");

                    // Example: 90,061,000 ms left gives 90,061,000/86,400,000 = 1 day, 25 % 24 = 1
                    // hour, 1501 % 60 = 1 minute, 90,061 % 60 = 1 second, shown as 01 01 01 01.
                    // Days wrap at 365.
                    long day = (millisUntilFinished / 86400000) % 365;
                    long hour = (millisUntilFinished / 3600000) % 24;
                    long min = (millisUntilFinished / 60000) % 60;
                    long sec = (millisUntilFinished / 1000) % 60;

                    mVH.days.setText(f.format(day));
                    mVH.hours.setText(f.format(hour));
                    mVH.minutes.setText(f.format(min));
                    mVH.seconds.setText(f.format(sec));
                }

                @Override
                public void onFinish() {
                    VtnLog.trace("ContDown timer finish");
                    // The digits are set to 00 explicitly at the end, not left at whatever the
                    // last tick showed.
                    mVH.days.setText(String.valueOf("00"));
                    mVH.hours.setText(String.valueOf("00"));
                    mVH.minutes.setText(String.valueOf("00"));
                    mVH.seconds.setText(String.valueOf("00"));
                    // After 500 ms the timer row is hidden and the page reloads: the activity
                    // finishes and restarts with its own intent. Only when there is no intent is
                    // the timer's primary action routed and the activity stack invalidated
                    // instead.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVH.hld_timer.setVisibility(View.GONE);
                            Intent intent = requireActivity().getIntent();
                            if (intent != null) {
                                requireActivity().finish();
                                startActivity(intent);
                            } else {
                                VtnNodeUrl vtnNodeUrl = mVtnHybridDetailWidget.getTimer().getPrimaryAction();
                                if(vtnNodeUrl!=null) {
                                    fetchRoutingData(vtnNodeUrl);
                                    if(getActivity()!=null) {
                                        VtnActivityManager.reqInvalidateActivityStack();
                                    }
                                }
                            }
                        }
                    }, 500);
                }
            }.start();
        }

    }

    private void fetchRoutingData(VtnNodeUrl vtnNodeUrl) {

        if(getActivity()==null) {return;}
        if(vtnNodeUrl==null) {return;}

        // Only URLs with a route are navigated; the empty map adds no extra parameters.
        if(vtnNodeUrl.hasRoute()) {

            Map<String, String> optional_params = new HashMap<String, String>();

            VtnRouter.routeNavUrl(
                mContext,
                vtnNodeUrl,
                optional_params);
        }
    }

    /**
     * Switches the area for one EPG card. A playable card shows the player, and a non-playable one
     * shows its banner and action buttons. mVH is used without a null check, so setupVtnLayout
     * must have bound it first.
     */
    public void triggerPlayerUpdateForEpg(final String mVideoKey, final String mTitle, final String mDescription, final VtnNodeEpgCard mVtnNodeEpgCard) {

        VtnLog.trace("EPG DEBUG: triggerPlayerUpdateForEpg");

        if(mVtnNodeEpgCard==null) {
            return;
        }

        VtnLog.debug("EPG DEBUG: canPlayVideoYN: " + mVtnNodeEpgCard.canPlayVideoYN());

        if(mVtnNodeEpgCard.canPlayVideoYN()) {

            mVH.vtn_banner_frame.setVisibility(View.GONE);
            mVH.hld_action_buttons.setVisibility(View.GONE);
            mVH.vtn_player_frame.setVisibility(View.VISIBLE);

            VtnLog.trace("EPG DEBUG: mVtnVideoPlayerFragment: " + mVtnVideoPlayerFragment);

            // An empty key skips the in-place update and goes to loadVideoPlayer, which replaces
            // any existing player. The delayed update then skips too, because the key is still
            // empty.
            if(mVtnVideoPlayerFragment!=null && (!VtnUtils.isEmptyStr(mVideoKey))) {
                mVtnVideoPlayerFragment.updateVideoPlayerContentForEpg(mVideoKey, mTitle, mDescription);
            } else {
                loadVideoPlayer();
                VtnLog.trace("EPG DEBUG: mVtnVideoPlayerFragment 22: " + mVtnVideoPlayerFragment);
                // Because commit() only schedules the transaction, the new player gets 2000 ms
                // before the content update. The checks are repeated because the player field may
                // change in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVtnVideoPlayerFragment != null && (!VtnUtils.isEmptyStr(mVideoKey))) {
                            mVtnVideoPlayerFragment.updateVideoPlayerContentForEpg(mVideoKey, mTitle, mDescription);
                        }
                    }
                }, 2000);
            }

        } else {
            mVH.vtn_banner_frame.setVisibility(View.VISIBLE);
            mVH.vtn_player_frame.setVisibility(View.GONE);

            // A playing player is stopped by removing it from the child fragment manager, and the reference is
            // dropped in every case. The next playable card then goes through loadVideoPlayer
            // again.
            if(mVtnVideoPlayerFragment != null) {

                if(mVtnVideoPlayerFragment.isVideoPlaying()) {
                    getChildFragmentManager().beginTransaction().remove(mVtnVideoPlayerFragment).commitAllowingStateLoss();
                }

                mVtnVideoPlayerFragment = null;
            }

            // UPDATE BANNER
            String banner_16x9_w640 = "";

            // Fallback order is 16x9 w640, 16x9 w150, 1x1 w640, 1x1 w150. Example: a card with
            // only the 1x1 w640 thumbnail finds both 16x9 values empty and uses that one.
            if(!VtnUtils.isEmptyStr(mVtnNodeEpgCard.getThumb16x9_w640())) {
                banner_16x9_w640 = mVtnNodeEpgCard.getThumb16x9_w640();
            } else {
                banner_16x9_w640 = mVtnNodeEpgCard.getThumb16x9_w150();
            }

            if(VtnUtils.isEmptyStr(banner_16x9_w640)) {
                if(!VtnUtils.isEmptyStr(mVtnNodeEpgCard.getThumb1x1_w640())) {
                    banner_16x9_w640 = mVtnNodeEpgCard.getThumb1x1_w640();
                } else {
                    banner_16x9_w640 = mVtnNodeEpgCard.getThumb1x1_w150();
                }
            }

            // Both the main and the thumbnail request load the same chosen URL.
            Glide.with(mContext).load(banner_16x9_w640)
                    .placeholder(R.drawable.vtn_card_default_16x9)
                    .thumbnail(Glide.with(mContext).load(banner_16x9_w640))
                    .into(mVH.image);
            // END BANNER

            if (!mVtnNodeEpgCard.hasActions()) {
                // A card with no actions hides the whole row; the buttons keep their earlier text
                // and listeners but stay invisible.
                mVH.hld_action_buttons.setVisibility(View.GONE);
            } else {

                // UPDATE ACTIONS
                VtnNodeUrl vtnNodeUrlPrimary = mVtnNodeEpgCard.getActionPrimary();
                VtnNodeUrl vtnNodeUrlSecondary = mVtnNodeEpgCard.getActionSecondary();

                // A button is shown whenever its action node exists, and the divider only when
                // both exist. Example: primary only leaves the row and primary visible, with
                // divider and secondary gone.
                boolean canShowPrimaryButton = vtnNodeUrlPrimary != null ? true : false;
                boolean canShowSecondaryButton = vtnNodeUrlSecondary != null ? true : false;


                VtnLog.debug("EPG DEBUG: canShowPrimaryButton: " + canShowPrimaryButton);
                VtnLog.debug("EPG DEBUG: canShowSecondaryButton: " + canShowSecondaryButton);

                if (canShowPrimaryButton && canShowSecondaryButton) {
                    mVH.hld_btn_action_divider.setVisibility(View.VISIBLE);
                } else {
                    mVH.hld_btn_action_divider.setVisibility(View.GONE);
                }

                if (canShowPrimaryButton) {
                    mVH.hld_action_buttons.setVisibility(View.VISIBLE);
                    mVH.hld_btn_action_primary.setVisibility(View.VISIBLE);
                    mVH.btn_action_primary.setText(
                            VtnUtils.formatHTML(mVtnNodeEpgCard.getActionPrimary().getLabel())
                    );
                    // Navigation runs in the inner touch listener passed to
                    // VtnUtils.getTouchUpListener, not in this click listener.
                    mVH.btn_action_primary.setOnClickListener(
                            VtnUtils.getDummyOnClickListener()
                    );
                    mVH.btn_action_primary.setOnTouchListener(
                            VtnUtils.getTouchUpListener(
                                    new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // The type check is on the attached context, while the
                                            // call goes to getActivity(). The host's triggerNavUrl
                                            // receives the action node and that node's own URL
                                            // params, and the inner listener returns false.
                                            if (mContext != null) {
                                                if (mContext instanceof BaseVideoInlinePlayerPageV1ActivityImpl) {
                                                    ((BaseVideoInlinePlayerPageV1ActivityImpl) getActivity()).triggerNavUrl(
                                                            mVtnNodeEpgCard.getActionPrimary(),
                                                            mVtnNodeEpgCard.getActionPrimary().getUrlParams()
                                                    );
                                                }

                                                if (mContext instanceof BaseVideoInlinePipPlayerPageV1Activity) {
                                                    ((BaseVideoInlinePipPlayerPageV1Activity) getActivity()).triggerNavUrl(
                                                            mVtnNodeEpgCard.getActionPrimary(),
                                                            mVtnNodeEpgCard.getActionPrimary().getUrlParams()
                                                    );
                                                }
                                            }
                                            return false;
                                        }
                                    }
                            )
                    );
                } else {
                    mVH.hld_btn_action_primary.setVisibility(View.GONE);
                }

                if (canShowSecondaryButton) {
                    mVH.hld_action_buttons.setVisibility(View.VISIBLE);
                    mVH.hld_btn_action_secondary.setVisibility(View.VISIBLE);

                    mVH.btn_action_secondary.setText(
                            VtnUtils.formatHTML(mVtnNodeEpgCard.getActionSecondary().getLabel())
                    );
                    mVH.btn_action_secondary.setOnClickListener(
                            VtnUtils.getDummyOnClickListener()
                    );
                    mVH.btn_action_secondary.setOnTouchListener(
                            VtnUtils.getTouchUpListener(
                                    new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // Same dispatch as the primary button, using the
                                            // secondary action node.
                                            if (mContext != null) {
                                                if (mContext instanceof BaseVideoInlinePlayerPageV1ActivityImpl) {
                                                    ((BaseVideoInlinePlayerPageV1ActivityImpl) getActivity()).triggerNavUrl(
                                                            mVtnNodeEpgCard.getActionSecondary(),
                                                            mVtnNodeEpgCard.getActionSecondary().getUrlParams()
                                                    );
                                                }

                                                if (mContext instanceof BaseVideoInlinePipPlayerPageV1Activity) {
                                                    ((BaseVideoInlinePipPlayerPageV1Activity) getActivity()).triggerNavUrl(
                                                            mVtnNodeEpgCard.getActionSecondary(),
                                                            mVtnNodeEpgCard.getActionSecondary().getUrlParams()
                                                    );
                                                }
                                            }
                                            return false;
                                        }
                                    }
                            )
                    );
                } else {
                    mVH.hld_btn_action_secondary.setVisibility(View.GONE);
                }
            }
            // END ACTIONS
        }
    }
}
