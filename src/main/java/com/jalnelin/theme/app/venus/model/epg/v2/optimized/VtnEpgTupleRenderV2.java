/*
 * Renders a program guide card: date tabs, a time-slot header, a channel logo column, a row of
 * program cells per channel and a live-time marker line. renderCardView binds the views once and
 * draws the tabs; the active tab starts a page fetch, and handleOnEpgDataResponse turns its answer
 * into the header, the channel column with empty rows, and then row fills one channel at a time:
 * the active channel first, then its neighbours, then the rest. Static VtnEpgUtils fields carry
 * the in-flight flag, last response, last chosen card and restore position across renderer
 * instances. A Timer moves the live marker and reloads once the shown day ends.
 */
package com.jalnelin.theme.app.venus.model.epg.v2.optimized;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgDateTab;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgProgram;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeOption;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.epg.v2.VtnEpgV2Widget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.epg.v2.l2.VtnEpgTupleRenderV2VH;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses implement reqToScrollListviewForEPG, fireOnVtnEpgChannelChange and
 * updateHybridDetailCardOnEpgChange. The rest of the guide's state lives in the fields below and
 * is changed from touch listeners, handler posts, GetPageData callbacks and the TimerTask.
 */
public abstract class VtnEpgTupleRenderV2 extends VtnBaseCardRender {

    //HashMaps
    private HashMap<String, ArrayList<String>> mCurrentEpgProgramList;
    /**
     * Keyed by the program key videoKey<@>start<@>end, built from the raw start and end values of
     * the response, and holding the drawn cell. mCurrentEpgProgramList above maps a channel's
     * video key to its list of such keys, and onVtnFocusCurrentRunningEpg walks the one to find
     * views in the other.
     */
    private HashMap<String, View> mCurrentEpgProgramViewList;
    /**
     * Maps channel title concatenated with video key to the empty row inflated by
     * renderEpgChannel. getEpgRowLineItemView fills a row only when it finds it here and the row
     * has no children yet. Two channels with equal title and key share one entry.
     */
    private HashMap<String, View> mChannelRowMap;

    /**
     * Holder for the bound views. It is null until the first renderCardView with a widget, and
     * most methods return early while it is null.
     */
    private VtnEpgTupleRenderV2VH mVH;
    private VtnEpgV2Widget mVtnEpgV2Widget;

    /**
     * Recreated through getTimerObject after each cancel, because a cancelled java.util.Timer
     * rejects new tasks. It is set to null whenever the live line is stopped.
     */
    private Timer mTimer;
    /**
     * Runs the 4 s network and error retries. Each retry first clears every pending message on it,
     * so at most one retry is queued at a time.
     */
    private final Handler mHandler = new Handler();

    /**
     * Carries the posted row renders once the active channel has been drawn. Stale posts are not
     * removed from it; the request-time check drops them when they run.
     */
    private Handler mEpgRenderHandler = new Handler();
    /**
     * -1 means no tab has been tapped yet, so the server's isActive flag picks the highlighted tab
     * and tab 0's action is fetched. Otherwise it holds the tapped tab's index.
     */
    private int mSelectedDatePosition = -1;
    /**
     * Subline of the highlighted tab. It is compared with mActiveDate to decide whether the live
     * line and its timer apply.
     */
    private String mSelectedDate;
    /**
     * True while a live-line TimerTask is scheduled on mTimer. It guards against scheduling a
     * second one.
     */
    private boolean isRefreshLiveLineScheduled = false;
    /**
     * Index of the choice last picked in the filter dialog, or -1 for none. The dialog takes it as
     * its checked item, and -1 leaves nothing checked.
     */
    private int mSelectedFilterCategoryPosition = -1;
    private String mSelectedFilterCategory;
    /**
     * Action URL of the tab being fetched. Its "date" parameter becomes mEPGDate.
     */
    private VtnNodeUrl mActiveVtnNodeUrl;
    /**
     * Subline of the tab the server marks active, set again on every renderDateTab pass.
     */
    private String mActiveDate;
    /**
     * Video key of the channel treated as current. It is picked once from the response in
     * renderEpgChannel and replaced when a channel logo is tapped, and it decides focus and cell
     * backgrounds.
     */
    private String mActiveChannelVideoKey;
    /**
     * Date string taken from the fetched URL. It is joined with " 00:00" or " 24:00" to get the
     * day's start and end in milliseconds through VtnEpgUtils.
     */
    private String mEPGDate;
    /**
     * Minutes per header slot, copied from the widget by getTimeSlotList.
     */
    private int mEPGInterval;
    private final int mEPGExpandValue = 8; // 8 dp per minute of EPG time

    /**
     * Set once the live cell of the active channel has been focused, so later rows don't take
     * focus. Each live-line tick clears it.
     */
    private boolean isCurrentEPGCardFocused = false;
    /**
     * Program list of the row most recently filled. updateLiveLineIndicator scans it to decide
     * whether to scroll.
     */
    private List<VtnNodeEpgProgram> mEPGProgramList;
    /**
     * Cell currently focused and highlighted. onVtnFocusCurrentRunningEpg resets it before
     * focusing another.
     */
    private View mFocusedEPGView;
    /**
     * Set after a response is drawn, so a later onResult skips drawing again. It is reset when a
     * tab is tapped or the widget reloads.
     */
    private boolean isEpgResponseHandled = false;
    /**
     * Opens tab taps only after an answer arrives, so a tap cannot start a second switch while one
     * is loading.
     */
    private boolean canAllowDateChange = false;
    /**
     * Once true, the date-change focus branch in getEpgRowDataLineItemView applies instead of the
     * initial one. A tab tap sets it, and so does each live-line tick.
     */
    private boolean isEpgDateChanged = false;
    /**
     * Lets the date-change branch focus the live cell only once per tab tap.
     */
    private boolean isReturnEpgFocused = false;
    /**
     * Program detail dialog last shown; its close button dismisses it.
     */
    private AlertDialog mEpgDetailAlertDialog;

    // Progressive EPG render state
    private boolean mIsActiveEPGChannelRenderCompleted = false;
    /**
     * Cards parsed from the current response, in response order; row renders index it by channel
     * position. mIsActiveEPGChannelRenderCompleted above starts false and is set by the first
     * active row drawn. While it is false, rows are rendered synchronously instead of posted.
     */
    private ArrayList<VtnNodeEpgCard> mVtnNodeEpgCardArray = new ArrayList<>();
    /**
     * Position the render chain is working on. Only the chain itself advances or resets it.
     */
    private int mLastRenderChannelCount = 0;
    /**
     * Bounds of the first fill window around the active channel: three rows above it and three
     * below, cut at the list's ends, with the upper bound exclusive.
     */
    private int minPageChannelCount = 0;
    private int maxPageChannelCount = 0;
    /**
     * Position of the most recently filled row. updateLiveLineIndicator scrolls the outer list
     * toward it.
     */
    private int mActiveChannelPosition = 0;
    /**
     * Timestamp taken when a response starts the row renders. Every render carries it and is
     * dropped when it no longer matches, so posts from an older response stop.
     */
    private long mLKTimeForEPGRenderRequest = 0;
    /**
     * True when the drawn answer is the shared VtnEpgUtils.__LK_EPG_DATA_RESPONSE, obtained
     * without this instance's own fetch. In that case the shared watchlist set is not rebuilt.
     */
    private boolean isEpgCachedResponseServed = false;
    /**
     * Set when a response holds exactly one channel, and passed on to
     * updateHybridDetailCardOnEpgChange.
     */
    private boolean canRestrictActiveChannelName = false;
    /**
     * Parsed page of the latest response; renderEpgChannel reads its EpgCardV2 array.
     */
    private VtnPageData mLastKnowEpgPageData;

    /**
     * The three maps start empty; all other state starts from its field values.
     */
    public VtnEpgTupleRenderV2(Context context) {
        super(context);
        mCurrentEpgProgramList = new HashMap<>();
        mCurrentEpgProgramViewList = new HashMap<>();
        mChannelRowMap = new HashMap<>();
    }

    /**
     * Inflated without attaching, so the caller adds it to parent.
     */
    @Override
    public View getCardView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_tuple_l2, parent, false);
    }

    @SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
    @Override
    public void renderCardView(View view, Object item) {

        // Only a VtnEpgV2Widget is rendered. The widget is stored on every call, but the views are
        // bound and the listeners set only the first time, while mVH is still null.
        if (item instanceof VtnEpgV2Widget) {
            mVtnEpgV2Widget = (VtnEpgV2Widget) item;
            if (mVH == null) {

                // Creates the Timer up front. The attach listener and renderEpgChannel build a new
                // one after a cancel.
                mTimer = getTimerObject();

                mVH = new VtnEpgTupleRenderV2VH();

                mVH.hld_date_tab = view.findViewById(R.id.hld_date_tab);
                mVH.btn_filter = view.findViewById(R.id.btn_filter);
                mVH.hld_date_grid_layout = view.findViewById(R.id.hld_date_grid_layout);
                mVH.date_grid_layout = view.findViewById(R.id.date_grid_layout);

                mVH.hld_epg = view.findViewById(R.id.hld_epg);
                // The grid starts visible; toggleEpgLoaderVisibility later swaps it with the
                // loader.
                mVH.hld_epg.setVisibility(View.VISIBLE);
                mVH.hld_loader = view.findViewById(R.id.hld_loader);
                mVH.hld_channel = view.findViewById(R.id.hld_channel);
                mVH.hld_epg_channel_grid_layout = view.findViewById(R.id.hld_epg_channel_grid_layout);
                mVH.epg_channel_grid_layout = view.findViewById(R.id.epg_channel_grid_layout);

                mVH.hld_horizontal_scrollview = view.findViewById(R.id.hld_horizontal_scrollview);
                mVH.hld_programs = view.findViewById(R.id.hld_programs);
                mVH.hld_time_slot = view.findViewById(R.id.hld_time_slot);
                mVH.time_slot_grid_layout = view.findViewById(R.id.time_slot_grid_layout);
                mVH.hld_epg_row = view.findViewById(R.id.hld_epg_row);
                mVH.epg_row_grid_layout = view.findViewById(R.id.epg_row_grid_layout);

                mVH.hld_no_epg_card = view.findViewById(R.id.hld_no_epg_card);
                mVH.no_epg_title = view.findViewById(R.id.no_epg_title);

                mVH.hld_epg_live_indicator = view.findViewById(R.id.hld_epg_live_indicator);
                mVH.epg_live_indicator_grid_layout = view.findViewById(R.id.epg_live_indicator_grid_layout);

                // Set the visibility of filter button based on api response.
                mVH.btn_filter.setVisibility(mVtnEpgV2Widget.metaCategorySelectionObj().canShow() ? View.VISIBLE : View.GONE);
                // Like every tappable view here, the button gets a no-op click listener and does
                // its work in the touch listener wrapped by VtnUtils.getTouchUpListener.
                mVH.btn_filter.setOnClickListener(VtnUtils.getDummyOnClickListener());
                mVH.btn_filter.setOnTouchListener(
                        VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                renderFilterChooseDialogue();
                                return false;
                            }
                        }));

                // Clamp horizontal scroll to the end of the time slot area plus an additional 300 px margin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setOnScrollChangeListener exists only from API 23, so older devices get no
                    // scroll clamp.
                    mVH.hld_horizontal_scrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Recomputed on every scroll: 11280 dp converted to px, plus 300 px.
                            // On a density of 2 that is 22560 + 300 = 22860 px, and any scrollX
                            // beyond it is pushed back to it.
                            int MAX_SCROLL_VALUE = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11280, mContext.getResources().getDisplayMetrics()) + 300);
                            if (scrollX > MAX_SCROLL_VALUE) {
                                mVH.hld_horizontal_scrollview.scrollTo(MAX_SCROLL_VALUE, 0);
                            }
                        }
                    });
                }

                // The live line's timer runs only while the guide is in a window: a guide taken
                // off the screen (page closed, row rebuilt by a new renderer) cancels it, and one
                // shown again on today's tab starts it again.
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Restarts only when the highlighted tab is the server's active date and
                        // no task is scheduled. getTimerObject gives a fresh Timer after the
                        // detach handler has cancelled the old one.
                        if (mActiveDate != null && mActiveDate.equals(mSelectedDate) && !isRefreshLiveLineScheduled) {
                            mTimer = getTimerObject();
                            isRefreshLiveLineScheduled = true;
                            scheduleLiveLineIndicator();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Clearing the flag lets the next attach schedule again. Nulling mTimer
                        // makes getTimerObject build a new Timer, since the cancelled one cannot
                        // take tasks.
                        isRefreshLiveLineScheduled = false;
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                });

                // Draws the tabs. Through the active tab this either starts the first fetch or
                // serves the response another renderer already holds.
                renderDateTab();

                // The runnable is static, so it always belongs to the renderer bound last. A fetch
                // that finishes in a renderer whose tabs are no longer shown runs it. This
                // renderer then pushes the last chosen card to the detail card and redraws its
                // tabs, and because isGetEpgApiInitiated is still true at that moment,
                // renderDateTab serves the stored response instead of fetching.
                VtnEpgUtils.mEpgRefreshRunnableForLiveComments = new Runnable() {
                    @Override
                    public void run() {
                        if (VtnEpgUtils.__lk_VtnNodeEpgCard != null) {
                            updateHybridDetailCardOnEpgChange(VtnEpgUtils.__lk_VtnNodeEpgCard, canRestrictActiveChannelName);
                        }
                        renderDateTab();
                    }
                };
            }
        }
    }

    /**
     * Returns mTimer, creating and storing a new Timer when it is null.
     */
    private Timer getTimerObject() {
        Timer ret = mTimer;
        if (ret == null) {
            ret = new Timer();
            mTimer = ret;
        }
        return ret;
    }

    /**
     * Shows a single-choice dialog of the widget's options. Picking one records its value in
     * mSelectedFilterCategory and its index, then closes the dialog. It returns quietly when there
     * are no views, no widget or no options.
     */
    private void renderFilterChooseDialogue() {
        if (mVH == null) return;

        if (mVtnEpgV2Widget == null) return;

        if (mVtnEpgV2Widget.getOptions() == null) return;

        if (mVtnEpgV2Widget.getOptions().size() <= 0) return;

        List<VtnNodeOption> options = mVtnEpgV2Widget.getOptions();
        if (options.size() > 0) {
            // Labels are shown and values stored index for index, so the dialog's which selects
            // both.
            String[] __arr_select_option = new String[options.size()];
            final String[] _select_option_name = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                _select_option_name[i] = options.get(i).getLabel();
                __arr_select_option[i] = options.get(i).getValue();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(VtnUtils.formatHTML(mVtnEpgV2Widget.getPlaceHolder()));
            // Passing the stored position re-marks the last choice when the dialog is reopened.
            builder.setSingleChoiceItems(_select_option_name, mSelectedFilterCategoryPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSelectedFilterCategory = Arrays.asList(__arr_select_option).get(which);
                    mSelectedFilterCategoryPosition = which;
                    dialog.dismiss(); // dismiss the alertbox after chose option
                }
            });
            AlertDialog alert = builder.create();
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    }

    // DATE TAB
    private void renderDateTab() {
        // Rebuilds the tab strip from the widget. For each tab the server marks active, it records
        // mActiveDate and shows the loader, and unless the comment input has focus it either
        // fetches (no request in flight) or marks the shared response for reuse. After the loop a
        // reusable response is drawn directly. It needs a non-empty tab list.
        if (mVH == null) return;

        if (mVtnEpgV2Widget == null) return;

        if (mVtnEpgV2Widget.getEpgDateTab() == null) return;

        if (mVtnEpgV2Widget.getEpgDateTab().size() <= 0) return;

        // Old tab views are removed first, so repeated calls after taps and reloads don't stack
        // tabs.
        mVH.date_grid_layout.removeAllViews();

        List<VtnNodeEpgDateTab> mVtnNodeEpgDateTabList = mVtnEpgV2Widget.getEpgDateTab();
        if (mVtnNodeEpgDateTabList != null) {
            for (int index = 0; index < mVtnNodeEpgDateTabList.size(); index++) {
                // fetch default active date epg program for live epg time
                if (mVtnNodeEpgDateTabList.get(index).isActive()) {
                    mActiveDate = mVtnNodeEpgDateTabList.get(index).getSubLine();
                    toggleEpgLoaderVisibility(true);

                    VtnLog.debug("EPG_SWITCH: isCommentBoxVisible: " + VtnEpgUtils.mIsCommentBoxVisible);
                    VtnLog.debug("ERROR_DEBUG: mIsCommentBoxInputFieldFocused: " + VtnEpgUtils.mIsCommentBoxInputFieldFocused);
                    // While the comment input is focused, neither a fetch nor the stored answer is
                    // used, and the loader stays shown.
                    if (!VtnEpgUtils.mIsCommentBoxInputFieldFocused) {
                        VtnLog.debug("ERROR_DEBUG: isGetEpgApiInitiated: " + VtnEpgUtils.isGetEpgApiInitiated);
                        if (!VtnEpgUtils.isGetEpgApiInitiated) {
                            // Before a new fetch, the detail card is reset to the card chosen last
                            // across renderers, if any.
                            if (VtnEpgUtils.__lk_VtnNodeEpgCard != null) {
                                updateHybridDetailCardOnEpgChange(VtnEpgUtils.__lk_VtnNodeEpgCard, canRestrictActiveChannelName);
                            }

                            // Cleared so this instance's own answer rebuilds the shared watchlist
                            // set. With a request in flight, the else branch reuses a response
                            // only if one is stored. That holds only inside onResult's refresh
                            // call, since fetchEpgData clears the stored answer when it starts and
                            // onResult clears the in-flight flag after that call.
                            isEpgCachedResponseServed = false;
                            fetchEpgData();
                        } else isEpgCachedResponseServed = VtnEpgUtils.__LK_EPG_DATA_RESPONSE != null;
                    }
                }

                // Every tab is added, active or not.
                View mView = getDateLineItemView(mVtnNodeEpgDateTabList.get(index), index);
                if (mView != null) {
                    mVH.date_grid_layout.addView(mView);
                }
            }
        }
        // A row bound while another row's request was in flight is handed that answer by its onResult.
        if (isEpgCachedResponseServed && !VtnEpgUtils.mIsCommentBoxInputFieldFocused) {
            // As in fetchEpgData, tab 0's action stands in until a tab is tapped. Its date
            // parameter sets mEPGDate, from which the day's start and end are taken.
            if (mSelectedDatePosition < 0) mActiveVtnNodeUrl = mVtnEpgV2Widget.getEpgDateTab().get(0).getAction();
            mEPGDate = mActiveVtnNodeUrl.getUrlParams().get("date");
            // Opens tab taps and draws the stored answer just as onResult would for its own
            // request.
            toggleEpgLoaderVisibility(false);
            canAllowDateChange = true;
            handleOnEpgDataResponse(VtnEpgUtils.__LK_EPG_DATA_RESPONSE);
        }
    }

    /**
     * Inflates one tab. It is highlighted by the server's isActive flag until a tab has been
     * tapped, then by index, and the highlighted tab's subline becomes mSelectedDate. Example:
     * after tapping index 2, only the tab at 2 is highlighted, even if another carries isActive.
     */
    private View getDateLineItemView(final VtnNodeEpgDateTab mVtnNodeEpgDateTab, final int mPosition) {
        if (mVH == null) return null;

        if (mVtnNodeEpgDateTab == null) return null;

        View mView = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_tab_date_line_item, mVH.date_grid_layout, false);

        View _hld_title = mView.findViewById(R.id.hld_title);
        TextView title = mView.findViewById(R.id.title);
        View mViewActiveLine = mView.findViewById(R.id.hld_active_line);

        title.setText(VtnUtils.formatHTML(mVtnNodeEpgDateTab.getSubLine()));

        // Check for date tab is active in request url or the intent for selected date is through tab and highlight that selected date
        boolean isActive;
        if (mSelectedDatePosition < 0) isActive = mVtnNodeEpgDateTab.isActive();
        else isActive = mSelectedDatePosition == mPosition;

        if (isActive) mSelectedDate = mVtnNodeEpgDateTab.getSubLine();

        title.setTextColor(isActive ? mContext.getResources().getColor(R.color.vtss_brand_primary) : mContext.getResources().getColor(R.color.vtss_on_brand_emphasis_high));
        mViewActiveLine.setVisibility(isActive ? View.VISIBLE : View.GONE);

        _hld_title.setOnClickListener(VtnUtils.getDummyOnClickListener());
        _hld_title.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // A tap is accepted only while canAllowDateChange is true, and it clears the flag
                // until the next answer reopens it. Example: two fast taps before the answer
                // produce a single switch.
                if (canAllowDateChange) {
                    canAllowDateChange = false;
                    mActiveVtnNodeUrl = mVtnNodeEpgDateTab.getAction();
                    if (mActiveVtnNodeUrl != null) {
                        isEpgDateChanged = true;
                        isReturnEpgFocused = false;
                        mSelectedDatePosition = mPosition;
                        toggleEpgLoaderVisibility(true);
                        // Clearing the handled flag and the shared answer lets the coming response
                        // draw and keeps renderDateTab from serving the old day's data.
                        isEpgResponseHandled = false;
                        VtnEpgUtils.__LK_EPG_DATA_RESPONSE = null;
                        isEpgCachedResponseServed = false;

                        int scrollValue = -mVH.hld_horizontal_scrollview.getScrollX();
                        mVH.hld_horizontal_scrollview.smoothScrollBy(scrollValue, 0); // when date is changed scroll to left most position

                        // renderDateTab usually starts the fetch itself through the active tab,
                        // with mActiveVtnNodeUrl already set to this tab, so the check below sees
                        // the request in flight and skips. The fetch starts here only when that
                        // pass started none, as when no tab carries isActive.
                        renderDateTab();
                        if (!VtnEpgUtils.isGetEpgApiInitiated) fetchEpgData();
                    }
                }
                return false;
            }
        }));
        return mView;
    }

    /**
     * true shows the loader and hides the grid; false does the reverse. Both hide the no-data
     * card.
     */
    private void toggleEpgLoaderVisibility(boolean mDisplayDate) {
        if(mVH == null) return;

        mVH.hld_loader.setVisibility(mDisplayDate ? View.VISIBLE : View.GONE);
        mVH.hld_epg.setVisibility(mDisplayDate ? View.GONE : View.VISIBLE);
        mVH.hld_no_epg_card.setVisibility(View.GONE);
    }

    /**
     * Marks a request in flight across all renderers, clears the shared answer, then loads the
     * tab's URL with its parameters through GetPageData. Without network, or on error, it retries
     * after 4 s with the same state, and the retry is dropped if mContext has become null.
     */
    private void fetchEpgData() {
        VtnEpgUtils.isGetEpgApiInitiated = true;
        VtnEpgUtils.__LK_EPG_DATA_RESPONSE = null; // rows bound until the answer wait for it
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    fetchEpgData();
                }
            }, 4000L);
            return;
        }

        // Tab 0's action is used until a tab is tapped; the URL's date parameter becomes mEPGDate.
        if (mSelectedDatePosition < 0) mActiveVtnNodeUrl = mVtnEpgV2Widget.getEpgDateTab().get(0).getAction();
        mEPGDate = mActiveVtnNodeUrl.getUrlParams().get("date"); // stores selected date for epg fetch

        // Drops any pending retry so that only this request is outstanding from this instance's
        // handler.
        mHandler.removeCallbacksAndMessages(null);
        new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                // Order matters here. The answer is stored before the refresh runnable runs, so
                // the renderer it belongs to can serve it. The in-flight flag is cleared only
                // after that, so that renderer's renderDateTab reuses the answer instead of
                // fetching again.
                VtnEpgUtils.__LK_EPG_DATA_RESPONSE = result;
                toggleEpgLoaderVisibility(false);
                canAllowDateChange = true;
                // A row rebuilt while this request was in flight is on screen instead: it is served this answer.
                if (!mVH.hld_date_tab.isShown()) VtnEpgUtils.mEpgRefreshRunnableForLiveComments.run();
                VtnEpgUtils.isGetEpgApiInitiated = false;

                // A response already drawn since the last tab tap or reload is not drawn twice.
                if (isEpgResponseHandled) return;
                handleOnEpgDataResponse(result);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        fetchEpgData();
                    }
                }, 4000L);
            }
        }.setUrlParams(mActiveVtnNodeUrl.getUrlParams()).fetch(mActiveVtnNodeUrl.getDataURL());
    }

    /**
     * Parses the result's response object. With an EpgCardV2 entry it clears the row, card and
     * program maps, draws the header and channel column, parses every card into
     * mVtnNodeEpgCardArray and starts the row chain at position 0 with a fresh request time.
     * Without that entry it shows the server message in the no-data card and hides grid, loader
     * and live line. A null result or missing response object changes nothing.
     */
    private void handleOnEpgDataResponse(JSONObject result) {
        VtnLog.trace("RENDER_PROFILE: handleOnEpgDataResponse");
        VtnLog.trace("RENDER_PROFILE_P1");
        if (result == null) return;

        JSONObject responseObject = result.optJSONObject("response");
        if (responseObject == null) return;

        mLastKnowEpgPageData = new VtnPageData(responseObject);
        VtnPageData _vtn_epg_page_data = mLastKnowEpgPageData;

        if (_vtn_epg_page_data.getData().has("EpgCardV2")) {

            // Clearing earlier response maps for current use
            if(mChannelRowMap != null && mChannelRowMap.size() > 0) mChannelRowMap.clear();
            if(mVtnNodeEpgCardArray != null && mVtnNodeEpgCardArray.size() > 0) mVtnNodeEpgCardArray.clear();
            if(mCurrentEpgProgramList != null && mCurrentEpgProgramList.size() > 0) mCurrentEpgProgramList.clear();
            if(mCurrentEpgProgramViewList != null && mCurrentEpgProgramViewList.size() > 0) mCurrentEpgProgramViewList.clear();

            mVH.hld_no_epg_card.setVisibility(View.GONE);

            // The chain counter restarts, and the search for the active row begins from position
            // 0.
            mLastRenderChannelCount = 0;
            VtnLog.trace("RENDER_PROFILE_P2");
            renderEpgTimeSlot();
            renderEpgChannel();
            JSONArray dataArray = _vtn_epg_page_data.getData().optJSONArray("EpgCardV2");
            if (dataArray != null) {
                if (dataArray.length() > 0) {
                    if(dataArray.length() == 1){
                        canRestrictActiveChannelName = true;
                    }

                    for (int index = 0; index < dataArray.length(); index++) {
                        VtnNodeEpgCard mVtnNodeEpgCard = new VtnNodeEpgCard(dataArray.optJSONObject(index));
                        mVtnNodeEpgCardArray.add(mVtnNodeEpgCard);
                    }
                    // With the new token, every render still posted for an earlier response
                    // returns at its first check.
                    mLKTimeForEPGRenderRequest = System.currentTimeMillis();
                    renderEpgProgram(0, _vtn_epg_page_data, mLKTimeForEPGRenderRequest);
                }
            }
            // Set even for an empty array, in which case no rows are filled.
            isEpgResponseHandled = true;
        } else {
            mVH.hld_no_epg_card.setVisibility(View.VISIBLE);
            mVH.no_epg_title.setText(VtnUtils.formatHTML(_vtn_epg_page_data.getMessage()));
            mVH.hld_loader.setVisibility(View.GONE);
            mVH.hld_epg.setVisibility(View.GONE);
            mVH.hld_epg_live_indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Builds header labels: a leading "12:00", then one "HH:mm" string per interval from midnight
     * (LocalTime prints seconds only when they are non-zero), then "24:00". With an interval of
     * 30, 1440 / 30 = 48 slots, so the list holds 1 + 48 + 1 = 50 entries, with "00:00" to "23:30"
     * in the middle. The interval must be positive, as 0 makes the division throw.
     */
    private List<String> getTimeSlotList() {
        if (mVtnEpgV2Widget == null) return null;

        mEPGInterval = mVtnEpgV2Widget.getInterval();
        int TOTAL_TIME_SLOT = (int) Duration.ofHours(24).toMinutes() / mEPGInterval;

        List<String> list = new ArrayList<String>(TOTAL_TIME_SLOT);
        list.add("12:00"); //to assign initial slot of date

        LocalTime midnight = LocalTime.MIN; /* 00:00 */
        for (int i = 1; i <= TOTAL_TIME_SLOT; i++) {
            list.add(midnight.toString());
            midnight = midnight.plusMinutes(mEPGInterval);
        }

        //to assign end slot of date
        list.add("24:00");

        return list;
    }

    /**
     * Rebuilds the header from getTimeSlotList without its leading "12:00". With a 30-minute
     * interval that adds 49 cells, from "00:00" to "24:00".
     */
    private void renderEpgTimeSlot() {
        VtnLog.trace("RENDER_PROFILE: renderEpgTimeSlot");
        if (mVH == null) return;

        if (mVtnEpgV2Widget == null) return;

        if (mContext == null) return;

        mVH.time_slot_grid_layout.removeAllViews();
        List<String> _lst_time_slot = getTimeSlotList();
        _lst_time_slot.remove(0);

        if (_lst_time_slot.size() > 0) {
            for (int index = 0; index < _lst_time_slot.size(); index++) {
                View mView = getTimeSlotLineItemView(_lst_time_slot.get(index).toString());
                if (mView != null) {
                    mVH.time_slot_grid_layout.addView(mView);
                }
            }
        }
    }

    /**
     * Inflates one header cell whose width is the interval times 8 dp, so 240 dp for 30 minutes.
     * Its label turns "HH:mm" into 12-hour text with an AM/PM marker in the default locale.
     * SimpleDateFormat is lenient by default, so "24:00" reads as the next midnight and shows as
     * 12:00 AM.
     */
    private View getTimeSlotLineItemView(String mTimeSlot) {

        if (mContext == null) return null;

        if (mVtnEpgV2Widget == null) return null;

        View mView = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_row_timeslot_line_item, mVH.time_slot_grid_layout, false);
        LinearLayout _hld_time_slot = mView.findViewById(R.id.hld_time_slot);
        TextView title = mView.findViewById(R.id.time_slot);

        // Width of a time slot cell: 8 dp per minute of the slot interval
        int programExpandingValueInDP = mEPGInterval * mEPGExpandValue;
        int programExpandingValueInPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, programExpandingValueInDP, mContext.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(programExpandingValueInPX, FrameLayout.LayoutParams.MATCH_PARENT);
        _hld_time_slot.setLayoutParams(params);

        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        Date mDate = null;
        try {
            mDate = df.parse(mTimeSlot);
        } catch (ParseException e) {
            // unparseable slot is shown as empty text
        }
        mTimeSlot = (mDate == null) ? "" : dateFormat.format(mDate);
        title.setText(VtnUtils.formatHTML(mTimeSlot));
        return mView;
    }

    // CHANNEL AND EPG PROGRAM COLUMN
    private void renderEpgProgram(final int mChannelPosition, final VtnPageData mVtnPageData, final long mEpgRenderRequestTime) {
        // Overload for the non-immediate chain, which continues to the end of the channel list.
        renderEpgProgram(mChannelPosition, mVtnPageData, false, mEpgRenderRequestTime);
    }

    /**
     * Requests the fill of the row at mChannelPosition for one response, and drops the render when
     * its token differs from mLKTimeForEPGRenderRequest. Until the active row has been drawn, the
     * fill runs synchronously; afterwards it is posted to mEpgRenderHandler, so each later row is
     * drawn in its own main-loop turn. A position past the last card ends the chain.
     */
    private void renderEpgProgram(final int mChannelPosition, final VtnPageData mVtnPageData, final boolean isImmediate, final long mEpgRenderRequestTime) {
        VtnLog.trace("RENDER_PROFILE: renderEpgProgram: mChannelPosition: "+mChannelPosition+" isImmediate: "+isImmediate);
        if (mVtnPageData == null) return;

        if (mVH == null) return;

        if (mVtnEpgV2Widget == null) return;

        if (mContext == null) return;

        VtnLog.debug("mEpgRenderRequestTime: "+mEpgRenderRequestTime);
        VtnLog.debug("mLKTimeForEPGRenderRequest: "+mLKTimeForEPGRenderRequest);
        if(mEpgRenderRequestTime != mLKTimeForEPGRenderRequest){
            VtnLog.debug("INVALID EPG RENDER CALL");
            return;
        }

        // Post delay in ms: 0 when the chain restarts at position 0, 2 for every other row.
        int PRELOAD_ALL_CHANNEL = 2;
        if(mChannelPosition == 0){
            PRELOAD_ALL_CHANNEL = 0;
        }

        if(mChannelPosition < mVtnNodeEpgCardArray.size()){
            VtnLog.trace("RENDER_PROFILE: run renderEpgProgramInSafeMode: "+mChannelPosition+" isImmediate: "+isImmediate);
            if(!mIsActiveEPGChannelRenderCompleted){
                renderEpgProgramInSafeMode(mChannelPosition, mVtnNodeEpgCardArray.get(mChannelPosition), mVtnPageData, isImmediate, mEpgRenderRequestTime);
            }else{

                mEpgRenderHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VtnLog.trace("RENDER_PROFILE: handler run renderEpgProgramInSafeMode: "+mChannelPosition+" isImmediate: "+isImmediate);
                        // The card is read from the array when the post runs, not when it was
                        // queued. The token is checked again by the chain's next renderEpgProgram
                        // call.
                        VtnNodeEpgCard mVtnNodeEpgCard = mVtnNodeEpgCardArray.get(mChannelPosition);
                        renderEpgProgramInSafeMode(mChannelPosition, mVtnNodeEpgCard, mVtnPageData, isImmediate, mEpgRenderRequestTime);
                    }
                }, PRELOAD_ALL_CHANNEL);
            }
        }
    }

    /**
     * Stores the card's programs in mEPGProgramList and fills its row. On a null or empty program
     * list nothing further is called, so the chain stops at that channel.
     */
    private void renderEpgProgramInSafeMode(int mChannelPosition, VtnNodeEpgCard mVtnNodeEpgCard, VtnPageData mVtnPageData, boolean isImmediate, long mEpgRenderRequestTime) {
        VtnLog.trace("RENDER_PROFILE: renderEpgProgramInSafeMode: mChannelPosition: "+mChannelPosition);
        if(mVtnNodeEpgCard == null) return;

        if (mVH == null) return;

        if (mVtnEpgV2Widget == null) return;

        if (mContext == null) return;

        mEPGProgramList = mVtnNodeEpgCard.getProgramList();
        if (mEPGProgramList != null) {
            if (mEPGProgramList.size() > 0) {
                getEpgRowLineItemView(mChannelPosition, mEPGProgramList, mVtnNodeEpgCard, mVtnPageData, isImmediate, mEpgRenderRequestTime);
            }
        }
    }

    /**
     * Fills one channel row and moves the chain on. The row comes from mChannelRowMap, and a row
     * already holding cells is skipped. Before the active row is found, the only row filled is the
     * one at the restored position (when __LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE is above 0)
     * or else the card marked isActiveChannel; the chain steps past all others. A card with no map
     * entry ends the chain. Returns the filled row, or null otherwise.
     */
    private View getEpgRowLineItemView(final int mChannelPosition,
                                       final List<VtnNodeEpgProgram> mVtnNodeEpgProgramList,
                                       final VtnNodeEpgCard mVtnNodeEpgCard,
                                       final VtnPageData mVtnPageData,
                                       final boolean isImmediate,
                                       final long mEpgRenderRequestTime) {

        VtnLog.trace("RENDER_PROFILE: getEpgRowLineItemView: mChannelPosition: "+mChannelPosition);
        if (mVH == null) return null;

        if (mVtnNodeEpgProgramList == null) return null;

        if (mVtnNodeEpgProgramList.size() <= 0) return null;

        String KEY = mVtnNodeEpgCard.getTitle()+mVtnNodeEpgCard.getVideoKey();
        View mView = null;
        if(mChannelRowMap.containsKey(KEY)){
            mView = mChannelRowMap.get(KEY);

            VtnEpgChannelRowVH vtnEpgChannelRowVH = new VtnEpgChannelRowVH();
            vtnEpgChannelRowVH.epg_grid_layout = mView.findViewById(R.id.epg_grid_layout);
            if(vtnEpgChannelRowVH.epg_grid_layout.getChildCount() > 0){
                // Inside the immediate window, skipping the window's last row restarts the chain
                // at 0 in non-immediate mode; otherwise the next position is tried in the current
                // mode. Example: with window 7 to 14, at count 13 the test 13 + 1 >= 14 restarts
                // at 0.
                if(isImmediate && mLastRenderChannelCount + 1 >= maxPageChannelCount){
                    mLastRenderChannelCount = 0;
                    renderEpgProgram(mLastRenderChannelCount, mVtnPageData, mEpgRenderRequestTime);
                }else renderEpgProgram(++mLastRenderChannelCount, mVtnPageData, isImmediate, mEpgRenderRequestTime);
                return null;
            }

            if (!mIsActiveEPGChannelRenderCompleted) {
                // When restoring after full screen, the stored position takes precedence over the
                // isActiveChannel flag.
                if (VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE > 0) {
                    if (mChannelPosition != VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE) {
                        renderEpgProgram(++mLastRenderChannelCount, mVtnPageData, mEpgRenderRequestTime);
                        return null;
                    }
                } else {
                    if (!mVtnNodeEpgCard.isActiveChannel()) {
                        renderEpgProgram(++mLastRenderChannelCount, mVtnPageData, mEpgRenderRequestTime);
                        return null;
                    }
                }
            }

            // True only for the first row filled while the flag was false. At the end of its loop
            // that row opens the window of neighbours.
            boolean isActiveRefreshNeeded = !mIsActiveEPGChannelRenderCompleted;
            mIsActiveEPGChannelRenderCompleted = true;
            mActiveChannelPosition = mChannelPosition;

            long mProgramEndTime;
            long mProgramStartTime;
            long endTime = 0;
            long startTime = 0;
            // Start of the shown day in ms. Below, it is replaced by the first program's start, so
            // the first cell never gets a leading gap.
            long dateStartTime = VtnEpgUtils.getFormatted_milliseconds_from_date(mEPGDate + " 00:00");
            int expandedValueInDp;
            long programRunningTime;
            boolean isValidProgram;
            boolean isDuplicate;
            ArrayList<String> currentView = new ArrayList<>();

            if (mVtnNodeEpgProgramList.size() > 0) {
                // Start and end values are multiplied by 1000 to compare with millisecond times.
                long mLKTime = Long.parseLong(mVtnNodeEpgProgramList.get(0).getStartValue()) * 1000;
                if(dateStartTime != mLKTime){
                    dateStartTime = mLKTime;
                }
            } else {
                dateStartTime = 0;
            }

            // dateStartTime walks along the row: after each cell it becomes the end of what was
            // drawn, and the next program's start is compared against it to find a gap.
            for (int lineItemPosition = 0; lineItemPosition < mVtnNodeEpgProgramList.size(); lineItemPosition++) {
                VtnNodeEpgProgram mVtnNodeEpgProgram = mVtnNodeEpgProgramList.get(lineItemPosition);

                mProgramStartTime = Long.parseLong(mVtnNodeEpgProgram.getStartValue()) * 1000;
                mProgramEndTime = Long.parseLong(mVtnNodeEpgProgram.getEndValue()) * 1000;

                isDuplicate = false;
                // A program with the same start and end as the one before is skipped, and the else
                // branch below leaves dateStartTime as it is.
                if(startTime == mProgramStartTime && endTime == mProgramEndTime){
                    isDuplicate = true;
                }else{
                    startTime = mProgramStartTime;
                    endTime = mProgramEndTime;
                }

                if (!isDuplicate) {
                    if (dateStartTime == mProgramStartTime) {
                        programRunningTime = VtnEpgUtils.getProgramRunningTime(mProgramEndTime, mProgramStartTime);
                        expandedValueInDp = VtnEpgUtils.getProgramDpInPixelForSecondsOnly(mProgramEndTime, mProgramStartTime);
                        isValidProgram = true;
                    } else {
                        // A difference above 60 from getProgramRunningTime counts as a gap.
                        // Smaller differences are ignored, and the program is drawn at its own
                        // length.
                        if (VtnEpgUtils.getProgramRunningTime(dateStartTime, mProgramStartTime) > 60) {
                            // Gap before this program: the cell covers the gap and is not clickable
                            programRunningTime = VtnEpgUtils.getProgramRunningTime(dateStartTime, mProgramStartTime);
                            expandedValueInDp = VtnEpgUtils.getProgramDpInPixelForSecondsOnly(dateStartTime, mProgramStartTime);
                            // Ending the gap cell at this program's start moves dateStartTime onto
                            // that start after the cell.
                            mProgramEndTime = mProgramStartTime;
                            isValidProgram = false;
                        } else {
                            programRunningTime = VtnEpgUtils.getProgramRunningTime(mProgramEndTime, mProgramStartTime);
                            expandedValueInDp = VtnEpgUtils.getProgramDpInPixelForSecondsOnly(mProgramEndTime, mProgramStartTime);
                            isValidProgram = true;
                        }
                    }

                    View mLineItemView = getEpgRowDataLineItemView(mChannelPosition, lineItemPosition, mVtnNodeEpgCard, mVtnNodeEpgProgram, programRunningTime, isValidProgram, expandedValueInDp);
                    if (mLineItemView != null) {
                        // onVtnFocusCurrentRunningEpg splits this key on <@> and reads parts 1 and
                        // 2 as start and end.
                        String key = mVtnNodeEpgCard.getVideoKey() + "<@>" + mVtnNodeEpgProgram.getStartValue() + "<@>" + mVtnNodeEpgProgram.getEndValue();
                        currentView.add(key);
                        if (mCurrentEpgProgramViewList != null) {
                            mCurrentEpgProgramViewList.put(key, mLineItemView);
                        }
                        vtnEpgChannelRowVH.epg_grid_layout.addView(mLineItemView);
                    }
                }else{
                    mProgramEndTime = dateStartTime;
                }

                // After the last program the chain advances. The first active row sets the window:
                // position 10 of 20 cards gives 7 to 14 (exclusive), and the chain restarts at 7
                // in immediate mode. In immediate mode each next position is tried until the
                // window's end, then the chain restarts at 0 non-immediately. Outside the window
                // each fill moves to the next position.
                if(lineItemPosition == mVtnNodeEpgProgramList.size() - 1) {
                    VtnLog.debug("RENDER_PROFILE: mChannelPosition: "+mChannelPosition+" isImmediate: "+isImmediate);
                    if(isActiveRefreshNeeded){
                        VtnLog.debug("RENDER_PROFILE: Active channel rendered at position: "+mChannelPosition);
                        minPageChannelCount = Math.max(0, mChannelPosition - 3);
                        maxPageChannelCount = Math.min(mVtnNodeEpgCardArray.size(), (mChannelPosition + 4));
                        VtnLog.debug("RENDER_PROFILE: quick rendered requested from position: "+minPageChannelCount+" to: "+maxPageChannelCount);
                        mLastRenderChannelCount = minPageChannelCount;
                        renderEpgProgram(mLastRenderChannelCount, mVtnPageData, true, mEpgRenderRequestTime);
                    }else{
                        if(!isImmediate) {
                            renderEpgProgram(++mLastRenderChannelCount, mVtnPageData, mEpgRenderRequestTime);
                        }else{
                            mLastRenderChannelCount = mLastRenderChannelCount + 1;
                            VtnLog.debug("RENDER_PROFILE: mLastRenderChannelCount: "+mLastRenderChannelCount);
                            VtnLog.debug("RENDER_PROFILE: maxPageChannelCount: "+maxPageChannelCount);
                            if(mLastRenderChannelCount < maxPageChannelCount) {
                                renderEpgProgram(mLastRenderChannelCount, mVtnPageData, true, mEpgRenderRequestTime);
                            }else{
                                mLastRenderChannelCount = 0;
                                renderEpgProgram(mLastRenderChannelCount, mVtnPageData, mEpgRenderRequestTime);
                            }
                        }
                    }
                }

                dateStartTime = mProgramEndTime; // next program start time is for current program end time
            }

            // This channel's program keys, in drawing order, kept for focus lookups.
            mCurrentEpgProgramList.put(mVtnNodeEpgCard.getVideoKey(), currentView);
        }else{
            VtnLog.trace("No pre render for channel row available");
        }
        return mView;
    }

    /**
     * Builds one program cell: a padded horizontal LinearLayout 88 dp high that holds the time and
     * the title. Its width is the running time times 8 dp plus expandedValueInDp, so a running
     * time of 30 with 20 extra gives 260 dp. The live cell of the channel to focus gets focus and
     * the active background. A tap opens the detail dialog unless the cell marks a gap.
     */
    private View getEpgRowDataLineItemView(final int mChannelPosition,
                                           int position,
                                           final VtnNodeEpgCard mVtnNodeEpgCard,
                                           final VtnNodeEpgProgram mVtnNodeEpgProgram,
                                           long mProgramRunningTime,
                                           final boolean isValidProgram,
                                           int expandedValueInDp) {
        VtnLog.trace("RENDER_PROFILE: getEpgRowDataLineItemView: mChannelPosition: "+mChannelPosition);
        if (mContext == null) return null;

        if (mVH == null) return null;

        if (mVtnNodeEpgProgram == null) return null;

        final LinearLayout hld_epg_program;
        TextView mProgramTime;
        TextView mProgramTitle;

        hld_epg_program = new LinearLayout(mContext);

        hld_epg_program.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // setPadding and setMargins take raw pixels, not dp.
        hld_epg_program.setPadding(16, 16, 16, 16);
        hld_epg_program.setOrientation(LinearLayout.HORIZONTAL);
        hld_epg_program.setFocusable(false);
        hld_epg_program.setFocusableInTouchMode(false);
        hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_primary_rounded));

        // Convert DP to Pixel;
        int programExpandingValue = Integer.parseInt(String.valueOf(mProgramRunningTime)) * mEPGExpandValue + expandedValueInDp;
        int programExpandingValueInPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, programExpandingValue, mContext.getResources().getDisplayMetrics());
        int programHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, mContext.getResources().getDisplayMetrics());

        final TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.width = programExpandingValueInPX;
        params.height = programHeight;
        hld_epg_program.setLayoutParams(params);

        LinearLayout mContentHolder = new LinearLayout(mContext);
        mContentHolder.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mContentHolder.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams detailParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        detailParam.setMargins(16, 0, 0, 0);
        mContentHolder.setLayoutParams(detailParam);

        mProgramTitle = new TextView(mContext);
        mProgramTitle.setGravity(Gravity.START);
        mProgramTitle.setText(VtnUtils.formatHTML(mVtnNodeEpgProgram.getTitle()));
        mProgramTitle.setTextColor(mContext.getResources().getColor(R.color.vtss_on_surface_emphasis_high));
        mProgramTitle.setTextSize(15);
        mProgramTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mProgramTitle.setSingleLine(true);

        mProgramTime = new TextView(mContext);
        mProgramTime.setPadding(0, 8, 0, 4);
        mProgramTime.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mProgramTime.setText(VtnUtils.formatHTML(mVtnNodeEpgProgram.getFormattedText()));
        mProgramTime.setTextColor(mContext.getResources().getColor(R.color.vtss_on_surface_emphasis_medium));
        mProgramTime.setTextSize(12);
        mProgramTime.setCompoundDrawablePadding(8);
        mProgramTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vtn_epg_timer, 0, 0, 0);
        mProgramTime.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mProgramTime.setSingleLine(true);

        // The time is added above the title in the vertical holder.
        mContentHolder.addView(mProgramTime);
        mContentHolder.addView(mProgramTitle);

        hld_epg_program.addView(mContentHolder);

        // Epg selection related code
        long mProgramStartTime = Long.parseLong(mVtnNodeEpgProgram.getStartValue()) * 1000;
        long mProgramEndTime = Long.parseLong(mVtnNodeEpgProgram.getEndValue()) * 1000;

        // Initial focus applies only while no tab tap or tick has set isEpgDateChanged, and only
        // to the first live cell found: in the restored row when a position is stored, otherwise
        // in the channel marked isActiveChannel. A cell is live when now falls within its start
        // and end, both inclusive.
        if (VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE > 0) {
            // Restoring last focused event on returning to epg from full screen
            if (mChannelPosition == VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE) {
                if (!isEpgDateChanged) {
                    if (System.currentTimeMillis() >= mProgramStartTime && System.currentTimeMillis() <= mProgramEndTime) {
                        if (!isCurrentEPGCardFocused) {
                            hld_epg_program.setFocusable(true);
                            hld_epg_program.setFocusableInTouchMode(true);
                            hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_actions_active));
                            hld_epg_program.requestFocus();
                            mFocusedEPGView = hld_epg_program;
                            isCurrentEPGCardFocused = true;
                            // Scrolls the grid to now using mEPGProgramList, which holds this
                            // row's programs at this point.
                            updateLiveLineIndicator();
                        }
                    }
                }
            }
        } else {
            if(mVtnNodeEpgCard.isActiveChannel()) {
                if (!isEpgDateChanged) {
                    if (System.currentTimeMillis() >= mProgramStartTime && System.currentTimeMillis() <= mProgramEndTime) {
                        if (!isCurrentEPGCardFocused) {
                            hld_epg_program.setFocusable(true);
                            hld_epg_program.setFocusableInTouchMode(true);
                            hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_actions_active));
                            hld_epg_program.requestFocus();
                            mFocusedEPGView = hld_epg_program;
                            isCurrentEPGCardFocused = true;
                            updateLiveLineIndicator();
                        }
                    }
                }
            }
        }

        // After a tab tap or a tick, focus returns to the live cell of mActiveChannelVideoKey,
        // once per tap, and only while the highlighted tab is the server's active date.
        if (isEpgDateChanged) {
            if (mActiveDate.equals(mSelectedDate)) {
                if (mActiveChannelVideoKey.equalsIgnoreCase(mVtnNodeEpgCard.getVideoKey())) {
                    if (System.currentTimeMillis() >= mProgramStartTime && System.currentTimeMillis() <= mProgramEndTime) {
                        if (!isReturnEpgFocused) {
                            isReturnEpgFocused = true;
                            hld_epg_program.setFocusable(true);
                            hld_epg_program.setFocusableInTouchMode(true);
                            hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_actions_active));
                            hld_epg_program.requestFocus();
                            updateLiveLineIndicator();
                            mFocusedEPGView = hld_epg_program;
                        }
                    }
                }
            }
        }

        // EPG cell click code
        hld_epg_program.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_epg_program.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Gap cells open nothing.
                if (!isValidProgram) return false;

                mEpgDetailAlertDialog = null;
                showEpgDetailAlertDialog(mVtnNodeEpgProgram);

                // Background after the tap: the active look only for the live program of the
                // current channel, plain for everything else.
                if (mActiveChannelVideoKey.equals(mVtnNodeEpgCard.getVideoKey())) {
                    if (System.currentTimeMillis() >= mProgramStartTime && System.currentTimeMillis() <= mProgramEndTime) {
                        hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_actions_active));
                    } else {
                        hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_primary_rounded));
                    }
                } else {
                    hld_epg_program.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_primary_rounded));
                }

                return false;
            }
        }));
        return hld_epg_program;
    }

    /**
     * Builds and shows a dialog with the program's image, time text and title. The custom 1x1
     * thumbnail replaces the regular one when it is not empty. The close button dismisses the
     * dialog held in mEpgDetailAlertDialog.
     */
    private void showEpgDetailAlertDialog(VtnNodeEpgProgram mVtnNodeEpgProgram) {

        if (mVtnNodeEpgProgram == null) return;

        if(mContext == null) return;

        AlertDialog.Builder mEpgDetailDialogBuilder = new AlertDialog.Builder(mContext);

        View mEpgDetailDialogView = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_row_program_detail, null);
        mEpgDetailDialogBuilder.setView(mEpgDetailDialogView);

        ImageView mImageView = mEpgDetailDialogView.findViewById(R.id.image);
        TextView mDate = mEpgDetailDialogView.findViewById(R.id.time_slot);
        TextView mTitle = mEpgDetailDialogView.findViewById(R.id.title);
        View mBtnClose = mEpgDetailDialogView.findViewById(R.id.hld_btn_close);

        String _logo = mVtnNodeEpgProgram.getThumb1x1_w150();
        if(!VtnUtils.isEmptyStr(mVtnNodeEpgProgram.getCustomThumb1x1_w150())){
            _logo = mVtnNodeEpgProgram.getCustomThumb1x1_w150();
        }
        Glide.with(mContext).load(_logo).apply(getImageRequestOptions()).into(mImageView);

        mDate.setText(VtnUtils.formatHTML(mVtnNodeEpgProgram.getFormattedText()));
        mTitle.setText(VtnUtils.formatHTML(mVtnNodeEpgProgram.getTitle()));

        mEpgDetailAlertDialog = mEpgDetailDialogBuilder.create();
        mEpgDetailAlertDialog.setCancelable(true);
        mEpgDetailAlertDialog.setCanceledOnTouchOutside(true);
        mEpgDetailAlertDialog.show();

        mBtnClose.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mBtnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                mEpgDetailAlertDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Asked to scroll the enclosing list. It is called with direction 1 and a pixel offset of the
     * current row position times 88 dp.
     */
    public abstract void reqToScrollListviewForEPG(int scrollDirection, int yCoordnateOfListItem);

    /**
     * Called when a channel logo is tapped, and on first load for the chosen channel when its card
     * cannot play video.
     */
    public abstract void fireOnVtnEpgChannelChange(String video_key, String title, String description, VtnNodeEpgCard mVtnNodeEpgCard);

    /**
     * Called whenever the current channel is chosen or changed, and before a new fetch with the
     * last chosen card. The flag is true once a response has held a single channel.
     */
    public abstract void updateHybridDetailCardOnEpgChange(VtnNodeEpgCard mVtnNodeEpgCard1, boolean canRestrictActiveChannelName);

    /**
     * Rebuilds the channel column and one empty row per card from mLastKnowEpgPageData. Unless the
     * data was reused from another fetch, the shared watchlist set is emptied and refilled with
     * the video ids of cards flagged in the watchlist. The current channel is chosen only while
     * mActiveChannelVideoKey is empty, so a later response keeps the tapped channel. At the end it
     * shows or hides the live line and starts or stops its timer.
     */
    private void renderEpgChannel() {
        if (mLastKnowEpgPageData == null) return;

        if (mContext == null) return;

        if (mVH == null) return;

        // Both columns are cleared together so that channel logos and rows stay index-aligned.
        mVH.epg_channel_grid_layout.removeAllViews();
        mVH.epg_row_grid_layout.removeAllViews();

        VtnLog.debug("WATCHLIST: isEpgCachedResponseServed: "+isEpgCachedResponseServed);
        VtnLog.debug("WATCHLIST: SIZE BF: "+VtnEpgUtils.mWatchlistAddedChannel);
        if(!isEpgCachedResponseServed){
            if(VtnEpgUtils.mWatchlistAddedChannel != null){
                if(VtnEpgUtils.mWatchlistAddedChannel.size() > 0) {
                    VtnEpgUtils.mWatchlistAddedChannel.clear();
                }
            }
        }
        VtnLog.debug("WATCHLIST: SIZE AF: "+VtnEpgUtils.mWatchlistAddedChannel);

        JSONArray _vtn_epg_data_array = mLastKnowEpgPageData.getData().optJSONArray("EpgCardV2");
        JSONObject _vtn_epg_data_object;

        if (_vtn_epg_data_array == null) return;

        if (_vtn_epg_data_array.length() <= 0) return;

        if(_vtn_epg_data_array.length() == 1){
            canRestrictActiveChannelName = true;
        }

        for (int index = 0; index < _vtn_epg_data_array.length(); index++) {
            _vtn_epg_data_object = _vtn_epg_data_array.optJSONObject(index);

            VtnNodeEpgCard mVtnNodeEpgCard = new VtnNodeEpgCard(_vtn_epg_data_object);

            if(!isEpgCachedResponseServed) {
                if (mVtnNodeEpgCard.isInWatchlistYN()) {
                    if (VtnEpgUtils.mWatchlistAddedChannel != null) {
                        VtnLog.debug("WATCHLIST: TITLE: " + mVtnNodeEpgCard.getTitle());
                        VtnLog.debug("WATCHLIST: ID: " + mVtnNodeEpgCard.getVideoId());
                        VtnEpgUtils.mWatchlistAddedChannel.add(Long.valueOf(mVtnNodeEpgCard.getVideoId()));
                    }
                }
            }

            // A stored position above 0 picks the current channel by index; otherwise the card
            // flagged isActiveChannel is picked.
            if (VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE > 0) {
                if (index == VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE) {
                    if (VtnUtils.isEmptyStr(mActiveChannelVideoKey)) {
                        mActiveChannelVideoKey = mVtnNodeEpgCard.getVideoKey();
                        if (!mVtnNodeEpgCard.canPlayVideoYN()) {
                            fireOnVtnEpgChannelChange(mVtnNodeEpgCard.getVideoKey(), mVtnNodeEpgCard.getTitle(), mVtnNodeEpgCard.getDescription(), mVtnNodeEpgCard);
                        }
                        updateHybridDetailCardOnEpgChange(mVtnNodeEpgCard, canRestrictActiveChannelName);
                    }
                }
            } else {
                if (mVtnNodeEpgCard.isActiveChannel()) {
                    if (VtnUtils.isEmptyStr(mActiveChannelVideoKey)) {
                        mActiveChannelVideoKey = mVtnNodeEpgCard.getVideoKey();
                        if (!mVtnNodeEpgCard.canPlayVideoYN()) {
                            fireOnVtnEpgChannelChange(mVtnNodeEpgCard.getVideoKey(), mVtnNodeEpgCard.getTitle(), mVtnNodeEpgCard.getDescription(), mVtnNodeEpgCard);
                        }
                        updateHybridDetailCardOnEpgChange(mVtnNodeEpgCard, canRestrictActiveChannelName);
                    }
                }
            }

            // These sections below create channel item (in Epg channel placeholder)
            View mChannelLineItemView = getEpgChannelLineItemView(
                    mVtnNodeEpgCard,
                    index);
            if (mChannelLineItemView != null) {
                mVH.epg_channel_grid_layout.addView(mChannelLineItemView);
            }

            // Each row is left empty here; getEpgRowLineItemView fills it later through
            // mChannelRowMap.
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_row_program_line_item, mVH.epg_row_grid_layout, false);
            mVH.epg_row_grid_layout.addView(rowView);
            String KEY = mVtnNodeEpgCard.getTitle()+mVtnNodeEpgCard.getVideoKey();
            mChannelRowMap.put(KEY, rowView);
        }

        // The live line and its timer exist only while the selected tab is the server's active
        // date. A guide not in a window starts its timer when it is attached.
        if (mActiveDate.equals(mSelectedDate)) {
            mVH.hld_epg_live_indicator.setVisibility(View.VISIBLE);
            // Any leftover Timer is cancelled and replaced so that only one live-line task runs.
            // isRefreshLiveLineScheduled blocks a second scheduling while one is active.
            if (!isRefreshLiveLineScheduled && mVH.hld_epg_live_indicator.isAttachedToWindow()) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = getTimerObject();
                isRefreshLiveLineScheduled = true;
                scheduleLiveLineIndicator();
            }
        } else {
            isRefreshLiveLineScheduled = false;
            mVH.hld_epg_live_indicator.setVisibility(View.INVISIBLE);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * Schedules the repeating live-line task on mTimer. It does nothing without a context or a
     * Timer, or when the highlighted tab is not the server's active date.
     */
    private void scheduleLiveLineIndicator() {

        if (mContext == null) return;

        if (mTimer == null) return;

        if (!mActiveDate.equals(mSelectedDate)) {
            return;
        }

        // The first tick runs 4 s after scheduling and then every 30 s on the Timer's own thread.
        // Each tick clears the focused flag and sets isEpgDateChanged, which keeps later row
        // renders from moving focus. It then redraws the live line and checks whether the day has
        // ended. isRefreshLiveLineScheduled is set by the caller when the task is scheduled.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VtnLog.trace("scheduleLiveLineIndicator");
                isCurrentEPGCardFocused = false;
                isEpgDateChanged = true;
                updateLiveLinePointerIndicator();
                checkAndRefreshEPGWidget();
                isRefreshLiveLineScheduled = true;
            }
        }, 4000L, 30000L);
    }

    /**
     * Redraws the marker row from scratch. It adds cells of 30 × 8 = 240 dp, as many as
     * getProgramHours' value divided by 30. Then it adds a marker cell as wide as
     * getProgramMinutes' value, a cell of 60 minus that value, and further transparent 240 dp
     * cells. The work is posted to the view because the caller runs on the Timer thread, and views
     * may change only on the main thread.
     */
    private void updateLiveLinePointerIndicator() {
        if (mVH == null) return;

        if (mContext == null) return;

        if (mVH.epg_live_indicator_grid_layout == null) return;

        mVH.epg_live_indicator_grid_layout.post(new Runnable() {
            @Override
            public void run() {
                mVH.epg_live_indicator_grid_layout.removeAllViews();
                long mFormattedStartTime = VtnEpgUtils.getFormatted_milliseconds_from_date(mEPGDate + " 00:00");
                long mCurrentLiveTimeInMilliSec = System.currentTimeMillis();
                long mTotalProgramHours = VtnEpgUtils.getProgramHours(mCurrentLiveTimeInMilliSec, mFormattedStartTime);
                long mConstantForHourReduction = 30;
                // This is integer division: a value of 95 gives 3 cells, and anything below 30
                // gives none. With no cells the loop adds nothing, the marker included.
                long programSize = mTotalProgramHours / mConstantForHourReduction;
                int mExpandedColumnSize = Integer.parseInt(String.valueOf(programSize));

                for (int index = 0; index < mExpandedColumnSize; index++) {
                    View mView = getLivePointerLineItemView((int) mConstantForHourReduction, false);
                    if (mView != null) {
                        mVH.epg_live_indicator_grid_layout.addView(mView);
                    }
                    if (index == (mExpandedColumnSize - 1)) {
                        int mTEmpExpandedColumnSize = 0;

                        mTEmpExpandedColumnSize = Integer.parseInt(String.valueOf(VtnEpgUtils.getProgramMinutes(mCurrentLiveTimeInMilliSec, mFormattedStartTime)));

                        mView = getLivePointerLineItemView(mTEmpExpandedColumnSize, true); // gives the exact active position for live line indicator
                        if (mView != null) {
                            mVH.epg_live_indicator_grid_layout.addView(mView);
                        }

                        int mRemainingExpandedColumnSize = 60 - mTEmpExpandedColumnSize;
                        mView = getLivePointerLineItemView(mRemainingExpandedColumnSize, false);
                        if (mView != null) {
                            mVH.epg_live_indicator_grid_layout.addView(mView);
                        }

                        int mRemainingEmptyColumn = (24 * 60) - mExpandedColumnSize;
                        for (int tsIndex = 0; tsIndex < mRemainingEmptyColumn; tsIndex++) {
                            mView = getLivePointerLineItemView((int) mConstantForHourReduction, false);
                            if (mView != null) {
                                mVH.epg_live_indicator_grid_layout.addView(mView);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates one marker-row cell linePosition × 8 dp wide, so 30 gives 240 dp. The line inside
     * takes the error colour when isIndicate is true and is transparent otherwise.
     */
    private View getLivePointerLineItemView(int linePosition, boolean isIndicate) {

        View mView;

        if (mContext == null) return null;

        if (mVH == null) return null;

        mView = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_live_pointer_line_item, mVH.epg_live_indicator_grid_layout, false);

        //! This line is position value for pointer line icon
        LinearLayout _hld_live_indicator_line = mView.findViewById(R.id.hld_epg_live_indicator_line);
        View _live_indicator_line = mView.findViewById(R.id.epg_live_indicator_line);

        int expandedValueInDp = linePosition * mEPGExpandValue;
        int expandedValueInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, expandedValueInDp, mContext.getResources().getDisplayMetrics());

        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(expandedValueInPx, FrameLayout.LayoutParams.MATCH_PARENT);
            _hld_live_indicator_line.setLayoutParams(params);
            _live_indicator_line.setVisibility(View.VISIBLE);
            _live_indicator_line.setBackgroundColor(isIndicate ? mContext.getResources().getColor(R.color.vtss_error) : mContext.getResources().getColor(android.R.color.transparent));
        }
        return mView;
    }

    // To give focus to current running EPG for time,
    private void updateLiveLineIndicator() {
        // Scrolls horizontally to now when any program in mEPGProgramList is live. The offset is
        // the value getProgramRunningTime gives from the day's start to now, times 8 dp, minus 240
        // dp: 600 gives 4800 − 240 = 4560 dp. Then, for a current row past position 3, it asks the
        // outer list to scroll by position × 88 dp, the row height, so 440 dp for position 5.
        if (mVH == null) return;

        if (mVH.hld_horizontal_scrollview == null) return;

        if (mContext == null) return;

        if (mEPGProgramList == null) return;

        if (mEPGProgramList.size() <= 0) return;

        VtnLog.trace("updateLiveLineIndicator");

        boolean _canAutoScroll = false;

        long mProgramEndTime = 0;
        long mProgramStartTime = 0;

        long mDateStartTime = VtnEpgUtils.getFormatted_milliseconds_from_date(mEPGDate + " 00:00");

        long mCurrentLiveTimeInMilliSec = System.currentTimeMillis();
        int mProgramExpandingValue = Integer.parseInt(String.valueOf(VtnEpgUtils.getProgramRunningTime(mCurrentLiveTimeInMilliSec, mDateStartTime))); // Automatic scrolling of horizontal scroll to current live program.

        for (int index = 0; index < mEPGProgramList.size(); index++) {

            mProgramStartTime = Long.parseLong(mEPGProgramList.get(index).getStartValue()) * 1000;
            mProgramEndTime = Long.parseLong(mEPGProgramList.get(index).getEndValue()) * 1000;

            // Only whether some program is live matters, so the loop stops at the first one.
            if (System.currentTimeMillis() >= mProgramStartTime && System.currentTimeMillis() <= mProgramEndTime) {
                VtnEpgUtils.getProgramDpInPixelForSecondsOnly(mProgramEndTime, mProgramStartTime);
                _canAutoScroll = true;
                break;
            }
        }
        if (_canAutoScroll) {
            int mSubtractionValue = -240;
            mProgramExpandingValue = mProgramExpandingValue * mEPGExpandValue + mSubtractionValue;
            int mScrollValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mProgramExpandingValue, mContext.getResources().getDisplayMetrics());
            mVH.hld_horizontal_scrollview.scrollTo(mScrollValue, 0);
        }
        if(mActiveChannelPosition > 3) {
            reqToScrollListviewForEPG(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (mActiveChannelPosition * 88), mContext.getResources().getDisplayMetrics()));
        }
    }

    /**
     * Runs on the Timer thread on each tick. Once now reaches 24:00 of mEPGDate, the widget is
     * reloaded from its refresh URL.
     */
    private void checkAndRefreshEPGWidget() {
        if (mContext == null) return;

        if (mVtnEpgV2Widget == null) return;

        VtnLog.trace("CheckAndRefreshEPGWidget");

        long mLiveEPGTime = System.currentTimeMillis();
        long m24HoursEPGTime = VtnEpgUtils.getFormatted_milliseconds_from_date(mEPGDate + " 24:00");

        if (mLiveEPGTime >= m24HoursEPGTime) {
            VtnLog.trace("Proceed to RefreshEPG");
            fetchRefreshEpgData();
        }
    }

    /**
     * Loads the widget's refresh URL and, on no network or on error, retries every 4 s like
     * fetchEpgData. It does not touch the shared in-flight flag or the stored answer.
     */
    private void fetchRefreshEpgData() {
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    fetchRefreshEpgData();
                }
            }, 4000L);
            return;
        }

        VtnNodeUrl mVtnNodeUrl = mVtnEpgV2Widget.getRefreshEpgUrl();
        mHandler.removeCallbacksAndMessages(null);
        new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                VtnLog.trace("result: " + result);
                handleOnRefreshEpgDataResponse(result);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        fetchRefreshEpgData();
                    }
                }, 4000L);
            }
        }.setUrlParams(mVtnNodeUrl.getUrlParams()).fetch(mVtnNodeUrl.getDataURL());
    }

    /**
     * Takes the first widget of type EpgWidgetV2 in the response's widget list and swaps it in. It
     * then resets the tab choice to the server default, scrolls the grid to the left edge, clears
     * the handled and cached flags and the shared answer, and redraws the tabs, which fetches the
     * new day. Without such a widget nothing changes.
     */
    private void handleOnRefreshEpgDataResponse(JSONObject result) {
        if (result == null) return;

        JSONObject responseObject = result.optJSONObject("response");
        if (responseObject == null) return;

        VtnPageData mtVtnPageData = new VtnPageData(responseObject);
        JSONArray _vtn_card_widget_array = mtVtnPageData.getWidgets();

        if (_vtn_card_widget_array == null) return;

        for (int index = 0; index < _vtn_card_widget_array.length(); index++) {
            JSONObject jmWidget = _vtn_card_widget_array.optJSONObject(index);
            if (jmWidget == null) continue;

            VtnWidget mVtnWidget = new VtnWidget(jmWidget);
            if ("EpgWidgetV2".equals(mVtnWidget.getType())) {
                mVtnEpgV2Widget = mVtnWidget.getVtnEpgV2Widget();
                isRefreshLiveLineScheduled = false;

                mSelectedDatePosition = -1;

                int scrollValue = -mVH.hld_horizontal_scrollview.getScrollX();
                mVH.hld_horizontal_scrollview.smoothScrollBy(scrollValue, 0); // when date is changed scroll to left most position

                isEpgCachedResponseServed = false;
                isEpgResponseHandled = false;
                VtnEpgUtils.__LK_EPG_DATA_RESPONSE = null;
                renderDateTab();
                return;
            }
        }
    }

    /**
     * Inflates one channel logo cell. Tapping a channel other than the current one makes it
     * current, updates the detail card, stores its card as the shared last chosen card and fires
     * the channel change. 500 ms later it stores the position for restoring and focuses that
     * channel's live program cell. Tapping the current channel does nothing.
     */
    private View getEpgChannelLineItemView(final VtnNodeEpgCard mVtnNodeEpgCard, final int mChannelPosition) {

        if (mContext == null) return null;

        if (mVH == null) return null;

        if (mVtnNodeEpgCard == null) return null;

        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_v2_row_channel_line_item, mVH.epg_channel_grid_layout, false);
        View _hld_epg_channel = view.findViewById(R.id.hld_epg_channel);
        ImageView mImageView = view.findViewById(R.id.image);

        String _logo = mVtnNodeEpgCard.getThumb1x1_w150();
        try {
            Glide.with(mContext).load(_logo).apply(getImageRequestOptions()).into(mImageView);
        } catch (IllegalArgumentException iae) {
            // image load is skipped for an invalid context
        }

        _hld_epg_channel.setOnClickListener(VtnUtils.getDummyOnClickListener());
        _hld_epg_channel.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                VtnLog.trace("EPG DEBUG: Channel Switch CLICK");
                if (!mActiveChannelVideoKey.equals(mVtnNodeEpgCard.getVideoKey())) {
                    mActiveChannelVideoKey = mVtnNodeEpgCard.getVideoKey();
                    updateHybridDetailCardOnEpgChange(mVtnNodeEpgCard, canRestrictActiveChannelName);
                    VtnEpgUtils.__lk_VtnNodeEpgCard = mVtnNodeEpgCard;
                    fireOnVtnEpgChannelChange(VtnEpgUtils.__lk_VtnNodeEpgCard.getVideoKey(), mVtnNodeEpgCard.getTitle(), mVtnNodeEpgCard.getDescription(), mVtnNodeEpgCard);

                    // A new Handler on the current thread; the position is stored only when this
                    // post runs.
                    final Handler mTimerHandler = new Handler();
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE = mChannelPosition;
                            onVtnFocusCurrentRunningEpg(mActiveChannelVideoKey); // focus the running program cell of the selected channel
                        }
                    }, 500);
                }
                return false;
            }
        }));
        return view;
    }

    /**
     * Uses center crop or fit center, chosen by the vtn_grid_card_center_crop boolean resource,
     * followed in both cases by rounded corners of 16 px.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {

        if (mContext == null) return null;

        RequestOptions requestOptions = new RequestOptions();
        BaseRequestOptions<?> baseRequestOptions;
        if (mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
            baseRequestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(16));
        } else {
            baseRequestOptions = requestOptions.transform(new FitCenter(), new RoundedCorners(16));
        }
        return baseRequestOptions;
    }

    /**
     * Moves focus to the live cell of the given channel. It walks the channel's program keys in
     * drawing order and takes the first whose start and end enclose now. If that key's view is
     * known, it resets the previously focused cell to the plain background, then focuses the new
     * one. It does nothing for an empty key, empty maps, or a channel whose row has not been
     * filled.
     */
    public void onVtnFocusCurrentRunningEpg(String mVideoKey) {

        if (VtnUtils.isEmptyStr(mVideoKey)) return;

        if (mCurrentEpgProgramList == null) return;

        if (mCurrentEpgProgramViewList == null) return;

        if (mCurrentEpgProgramViewList.size() == 0) return;

        if (mCurrentEpgProgramList.size() == 0) return;

        VtnLog.trace("DEBUG: onVtnFocusCurrentRunningEpg");
        VtnLog.trace("DEBUG: mVideoKey: " + mVideoKey);
        if (mCurrentEpgProgramList.containsKey(mVideoKey)) {

            ArrayList<String> currentViewList = mCurrentEpgProgramList.get(mVideoKey);

            if (currentViewList != null) {
                if (currentViewList.size() > 0) {
                    for (int index = 0; index < currentViewList.size(); index++) {
                        String key = currentViewList.get(index);
                        if (VtnUtils.isEmptyStr(key)) continue;

                        // Parts 1 and 2 hold the start and end values as written by
                        // getEpgRowLineItemView, and are scaled to milliseconds below.
                        String[] mDataArray = key.split("<@>");
                        long mProgramStartTime = Long.parseLong(mDataArray[1]) * 1000;
                        long mProgramEndTime = Long.parseLong(mDataArray[2]) * 1000;

                        if (System.currentTimeMillis() >= mProgramStartTime && System.currentTimeMillis() <= mProgramEndTime) {
                            VtnLog.trace("DEBUG: mProgramStartTime: " + mProgramStartTime);
                            VtnLog.trace("DEBUG: mProgramEndTime: " + mProgramEndTime);
                            if (mCurrentEpgProgramViewList.containsKey(key)) {
                                View mEpgView = mCurrentEpgProgramViewList.get(key);
                                VtnLog.trace("DEBUG: mEpgView: " + mEpgView);
                                if (mEpgView != null) {
                                    if (mFocusedEPGView != null) {
                                        mFocusedEPGView.setFocusable(false);
                                        mFocusedEPGView.setFocusableInTouchMode(false);
                                        mFocusedEPGView.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_primary_rounded));
                                    }

                                    mEpgView.setFocusable(true);
                                    mEpgView.setFocusableInTouchMode(true);
                                    mEpgView.setBackground(mContext.getResources().getDrawable(R.drawable.vtn_epg_actions_active));
                                    mEpgView.requestFocus();
                                    mFocusedEPGView = mEpgView;

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
