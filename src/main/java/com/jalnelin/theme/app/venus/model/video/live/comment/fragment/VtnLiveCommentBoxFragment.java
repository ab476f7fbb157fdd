/*
 * Shows a live comment panel for a video, radio, EPG channel or hybrid detail page: it lists
 * comments read from a Firestore collection and posts new ones through VtnApiAddComment. The
 * attached activity supplies widget JSON and optional UI callbacks. When a widget that allows
 * comments is parsed, or setUpLiveChatBasedOnEPGChannel is called, the old Firestore listeners are
 * dropped and a one-time read plus a live listener both fill one map keyed by document id. Changes
 * to that map reach the list adapter through a one-second debounced refresh. Sending copies the
 * input into fields, clears the box and retries every two seconds while offline before calling the
 * API.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jalnelin.base.v2.api.comment.VtnApiAddComment;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.comment.VtnNodeCommentBox;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.video.live.comment.adapter.VtnCommentListAdapter;
import com.jalnelin.theme.app.venus.model.video.live.comment.callback.VtnCommentBoxCallback;
import com.jalnelin.theme.app.venus.model.video.live.comment.object.VtnCommentData;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound only when the host context implements VtnWidgetProvider. The
 * VtnCommentBoxCallback is optional, and each use of it is checked for null.
 */
public class VtnLiveCommentBoxFragment extends Fragment {

    private String TAG = getClass().getSimpleName();

    private VtnUserData mVtnUserData;

    private VtnHybridDetailWidget mVtnHybridDetailWidget;
    private VtnVideoData mVtnVideoData;
    private boolean mCanSendComment;

    /**
     * Holds only the offline retry of sendComment; it is cleared before each new retry or send and
     * in onDestroy, so at most one retry is pending.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the delayed list refresh posted by updateCommentListUI; the refresh empties this
     * handler when it runs.
     */
    private Handler mCommentUIHandler = new Handler();

    private String mDebugStr = "";

    /**
     * When true, the next list refresh scrolls to the bottom whatever the current position; it is
     * set back to true each time a new comment source is set up.
     */
    private boolean mCanListScrollToChatBottom = true;

    private VtnCommentBoxCallback mVtnCommentBoxCallback;

    private View mRootView;
    private VtnLiveCommentBoxVH mContentVH;
    private VtnCommentListAdapter mAdapter;

    private VtnNodeEpgCard mVtnNodeEpgCard;
    private VtnNodeCommentBox mVtnNodeCommentBox;

    /**
     * Keys are Firestore document ids in natural String order, so the list follows ids rather than
     * arrival time: for example "a10" sorts before "a9". Because the one-time read and the live
     * listener deliver the same documents, putting by id keeps each comment only once.
     */
    private Map<String, VtnCommentData> mItemMap = new TreeMap<String, VtnCommentData>(new Comparator<String>() {
        @Override
        public int compare(String key1, String key2) {
            return key1.compareTo(key2);
        }
    });

    /**
     * The pending one-time read. Besides holding the task, it is used as an identity token: a
     * completion is handled only while this field still refers to that task.
     */
    private Task<QuerySnapshot> mFireStoreGetListenerRegistration;
    /**
     * The live snapshot listener; it must be removed before a new one is added, or comments from
     * the previous collection would keep arriving into the map.
     */
    private ListenerRegistration mFireStoreListenerRegistration;

    private VtnWidgetProvider mVtnWidgetProvider;

    private Context mContext;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for Glide, the keyboard service, toasts, the network check and the API call, all of
        // which run after attachment.
        mContext = context;

        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if(context instanceof VtnCommentBoxCallback) {
            mVtnCommentBoxCallback = (VtnCommentBoxCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending offline retry and a pending debounced refresh so neither runs against a
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        mCommentUIHandler.removeCallbacksAndMessages(null);
        if(mFireStoreListenerRegistration != null) {
            mFireStoreListenerRegistration.remove();
            mFireStoreListenerRegistration = null;
        }
        // With the field null, the identity check in the read's completion ignores a result that
        // arrives later.
        mFireStoreGetListenerRegistration = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container) {
        // The inflated layout is wrapped in a FrameLayout root, and that root later gets the touch
        // listener that collapses the input.
        mRootView = new FrameLayout(getActivity());

        FrameLayout mFrameLayout = (FrameLayout) mRootView;
        LayoutInflater mLayoutInflater = inflater;
        View mItemView = mLayoutInflater.inflate(R.layout.vtn_comment_page, container, false);
        mFrameLayout.addView(mItemView);

        // Binding and widget parsing happen during view creation, so setupVtnLayout finds its
        // views only in the layout just added.
        setupVtnLayout();
    }

    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        // Without a widget provider mContentVH stays null, and every method guarded by it then
        // returns at once.
        if(mVtnWidgetProvider == null) {
            return;
        }

        mContentVH = new VtnLiveCommentBoxVH();

        mContentVH.mListView = (ListView) mRootView.findViewById(R.id.listview);

        mContentVH.comment_view_container = mRootView.findViewById(R.id.comment_view_container);

        mContentVH.send_comment_section = mRootView.findViewById(R.id.send_comment_section);
        mContentVH.hide_comment_box = mRootView.findViewById(R.id.hide_comment_box);

        mContentVH.image = (ImageView) mRootView.findViewById(R.id.image);
        mContentVH.user_name = (TextView) mRootView.findViewById(R.id.user_name);
        mContentVH.message_input_text = (EditText) mRootView.findViewById(R.id.message_input_text);
        mContentVH.send_message = mRootView.findViewById(R.id.send_message);
        mContentVH.char_limit = (TextView) mRootView.findViewById(R.id.char_limit);

        // Widgets are parsed after the views are bound because setupCommentBox writes into
        // mContentVH; it returns early if the holder is null.
        updateWidgets();

        setupListeners();

        // setupCommentBox enables the button while parsing widgets; this call disables it again so
        // it stays off until the user types non-blank text.
        mContentVH.send_message.setEnabled(false);
    }

    private void setupListeners() {

        if(mContentVH == null) {
            return;
        }

        // Setting a click listener makes the view clickable, so it receives the whole touch
        // gesture through ACTION_UP; the real action lives in the touch-up wrapper.
        mContentVH.send_message.setOnClickListener(getDummyOnClickListener());
        mContentVH.send_message.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerSendComment();
                // Returning false leaves the touch unconsumed, so normal click handling on the
                // view still runs.
                return false;
            }
        }));

        mContentVH.hide_comment_box.setOnClickListener(getDummyOnClickListener());
        mContentVH.hide_comment_box.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Nothing happens unless the callback exists; the box is collapsed and hidden,
                // then the shared EPG focus flag is cleared and the EPG refresh runnable is run
                // directly.
                if(mVtnCommentBoxCallback != null) {
                    resetCommentLayout();
                    mVtnCommentBoxCallback.toggleVtnMinimalUIForCommentBox( false);
                    mVtnCommentBoxCallback.toggleVtnCommentBoxVisibility( false);
                    mVtnCommentBoxCallback.updateVtnCommentBoxUI();

                    //set focused field to false
                    VtnEpgUtils.mIsCommentBoxInputFieldFocused = false;
                    //call epg run method here
                    VtnEpgUtils.mEpgRefreshRunnableForLiveComments.run();
                }
                return false;
            }
        }));

        mContentVH.message_input_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean mHandledYN = false;
                // Only the keyboard's Send action is handled and consumed; other actions return
                // false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    triggerSendComment();
                    mHandledYN = true;
                }

                return mHandledYN;
            }
        });

        mContentVH.message_input_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters the minimal UI and sets the shared EPG focus flag. Losing
                // focus only leaves the minimal UI; the flag is cleared by the hide button.
                toggleTextInputVisibility(hasFocus);
                if(hasFocus) {
                    VtnEpgUtils.mIsCommentBoxInputFieldFocused = true;
                }
            }
        });

        mContentVH.message_input_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also runs when code clears the text, as triggerSendComment and
                // prepareForNextComment do, so clearing disables the send button.
                checkAndEnableSendButton();
                updateCharLimitLabel();
            }
        });

        mRootView.setOnClickListener(getDummyOnClickListener());
        mRootView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the panel outside the child views collapses the input: it hides the
                // keyboard and leaves minimal UI.
                resetCommentLayout();
                return false;
            }
        }));
    }


    private void updateCharLimitLabel() {

        if(mContentVH == null) {
            return;
        }

        if(mVtnNodeCommentBox == null) {
            return;
        }

        // Builds the counter from the raw text length. With a limit of 5, "hello" shows "(5/5)" in
        // the secondary colour and "hello!" shows "(6/5)" in red.
        int mCurrLength = String.valueOf(mContentVH.message_input_text.getText()).length();
        int mCharLimit = mVtnNodeCommentBox.getCommentCharLimit();
        String mDisplayStr = "("+mCurrLength+"/"+mCharLimit+")";
        mContentVH.char_limit.setText(VtnUtils.formatHTML(mDisplayStr));

        boolean mExceedsYN = mCurrLength > mCharLimit;
        mContentVH.char_limit.setTextColor(mExceedsYN ? Color.RED : getResources().getColor(R.color.textColorSecondary));
    }

    /**
     * Same comparison as updateCharLimitLabel without touching the UI; with no comment config the
     * limit counts as not exceeded.
     */
    private boolean isCharLimitExceeds() {

        if(mContentVH == null) {
            return false;
        }

        if(mVtnNodeCommentBox == null) {
            return false;
        }

        int mCurrLength = String.valueOf(mContentVH.message_input_text.getText()).length();
        int mCharLimit = mVtnNodeCommentBox.getCommentCharLimit();
        boolean mExceedsYN = mCurrLength > mCharLimit;

        return mExceedsYN;
    }

    private void checkAndEnableSendButton() {

        if(mContentVH == null) {
            return;
        }

        // The double negation yields "send allowed only when trimmed text is non-empty": "  "
        // trims to "", so mEnableSend is true and the button is disabled; "hi" enables it.
        boolean mEnableSend = !(mContentVH.message_input_text.getText() != null && String.valueOf(mContentVH.message_input_text.getText()).trim().length() > 0);
        toggleCommentSendAction(!mEnableSend);
    }

    private void toggleTextInputVisibility(boolean mIsVisible) {

        if(mContentVH == null) {
            return;
        }

        if(mVtnCommentBoxCallback != null) {
            // The host decides what minimal UI means; this fragment only reports whether the input
            // is active.
            mVtnCommentBoxCallback.toggleVtnMinimalUIForCommentBox( mIsVisible);
        }
    }

    private void updateWidgets() {
        // The provider's JSON array is read in order; later widgets can overwrite state set by
        // earlier ones, such as the user data and the comment config.
        JSONArray mWidgets = getWidgets();

        if(mWidgets != null) {
            for (int i = 0; i < mWidgets.length(); i++) {
                JSONObject mWidgetObj = mWidgets.optJSONObject(i);
                parseWidget(mWidgetObj);
            }
        }
    }

    /**
     * Protected so a subclass can supply widgets from another source; it is called only after
     * onAttach has checked the provider exists.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    private void parseWidget( JSONObject mWidgetObj) {

        if(mWidgetObj == null) {
            return;
        }

        VtnWidget mVtnWidget = new VtnWidget(mWidgetObj);
        parseWidget(mVtnWidget);
    }

    private void parseWidget( VtnWidget mVtnWidget) {

        if(mVtnWidget == null) {
            return;
        }

        String mWidgetType = mVtnWidget.getType();
        // The type string selects the setup path. Video, live video and radio details share one
        // path; any other type is only logged.
        switch (mWidgetType) {
            case "HybridDetailWidget":
                setupHybridDetailsWidget(mVtnWidget);
                break;

            case "VideoDetails":
            case "LiveVideoDetails":
            case "RadioDetails":
                setupVideoDetailsWidget(mVtnWidget);
                break;

            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mVtnWidget.getType());
                break;
        }
    }


    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    /**
     * The comment box is set up when the widget has one and either its own flag or its live chat
     * meta allows showing it; otherwise only the user data changes.
     */
    private void setupHybridDetailsWidget(VtnWidget mVtnWidget) {
        mVtnHybridDetailWidget = mVtnWidget.getVtnHybridCardDetailWidget();
        mVtnUserData = mVtnHybridDetailWidget.getUserDetails();
        if(mVtnHybridDetailWidget.hasCommentBox() && ((mVtnHybridDetailWidget.canShowCommentBoxYN() || mVtnHybridDetailWidget.metaLiveChat().canShow()))) {
            mVtnNodeCommentBox = mVtnHybridDetailWidget.getCommentBox();

            // Tearing down before setupCommentBox keeps two collections from feeding the same map
            // after a switch.
            if(mFireStoreListenerRegistration != null) {
                mFireStoreListenerRegistration.remove();
                mFireStoreListenerRegistration = null;
            }

            if(mFireStoreGetListenerRegistration != null) {
                mFireStoreGetListenerRegistration.addOnCompleteListener(null);
                // Clearing the field makes the old read's completion fail the identity check in
                // setupCommentBox, so its documents are dropped.
                mFireStoreGetListenerRegistration = null;
            }

            // Old comments are dropped so the list shows only the new collection; the first
            // refresh is forced to scroll.
            if(mItemMap != null && mItemMap.size() > 0) {
                mItemMap.clear();
            }

            mCanListScrollToChatBottom = true;
            setupCommentBox();
            updateCharLimitLabel();

            if(mVtnCommentBoxCallback != null) {
                mVtnCommentBoxCallback.setEnabledVtnCommentBox( true);
                mVtnCommentBoxCallback.updateVtnCommentBoxUI();
            }
        }
    }

    private void setupVideoDetailsWidget(VtnWidget mVtnWidget) {
        mVtnVideoDetailsWidget = mVtnWidget.getVtnVideoDetailsWidget();
        // Keeping the video data makes triggerSendComment use this video id ahead of any EPG card
        // or hybrid widget.
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        mVtnUserData = mVtnVideoDetailsWidget.getUserDetails();
        if(mVtnVideoDetailsWidget.hasCommentBox() && (mVtnVideoDetailsWidget.canShowCommentBoxYN())) {
            mVtnNodeCommentBox = mVtnVideoDetailsWidget.getCommentBox();

            if(mFireStoreListenerRegistration != null) {
                mFireStoreListenerRegistration.remove();
                mFireStoreListenerRegistration = null;
            }

            if(mFireStoreGetListenerRegistration != null) {
                mFireStoreGetListenerRegistration.addOnCompleteListener(null);
                mFireStoreGetListenerRegistration = null;
            }

            if(mItemMap != null && mItemMap.size() > 0) {
                mItemMap.clear();
            }

            mCanListScrollToChatBottom = true;
            setupCommentBox();
            updateCharLimitLabel();

            if(mVtnCommentBoxCallback != null) {
                mVtnCommentBoxCallback.setEnabledVtnCommentBox( true);
                mVtnCommentBoxCallback.updateVtnCommentBoxUI();
            }
        }
    }

    /**
     *
     * For EPG set up
     */
    public void setUpLiveChatBasedOnEPGChannel() {

        VtnLog.debug("EPG_SWITCH: setUpLiveChatBasedOnEPGChannel");
        // Reads the card that VtnEpgUtils holds statically; when none is set, nothing changes.
        // User details come from mVtnHybridDetailWidget, so a HybridDetailWidget must already have
        // been parsed.
        if(VtnEpgUtils.__lk_VtnNodeEpgCard != null) {
            //set focused field to true
            VtnEpgUtils.mIsCommentBoxInputFieldFocused = true;
            // Storing the card gives its video id priority over the hybrid widget's when sending,
            // though video details data still comes first.
            mVtnNodeEpgCard = VtnEpgUtils.__lk_VtnNodeEpgCard;
            VtnLog.debug("EPG_SWITCH: mVtnNodeEpgCard: "+ mVtnNodeEpgCard.getTitle());
            VtnLog.debug("EPG_SWITCH: mVtnHybridDetailWidget: "+ mVtnHybridDetailWidget);
            mVtnUserData = mVtnHybridDetailWidget.getUserDetails();
            if(mVtnNodeEpgCard.hasCommentBox() && (mVtnNodeEpgCard.canShowCommentBoxYN() || mVtnNodeEpgCard.canShowCommentBoxYN())) {
                mVtnNodeCommentBox = mVtnNodeEpgCard.getCommentBox();

                // Same teardown and reset as the widget setup paths, so switching channels swaps
                // the collection cleanly.
                if(mFireStoreListenerRegistration != null) {
                    mFireStoreListenerRegistration.remove();
                    mFireStoreListenerRegistration = null;
                }

                if(mFireStoreGetListenerRegistration != null) {
                    mFireStoreGetListenerRegistration.addOnCompleteListener(null);
                    mFireStoreGetListenerRegistration = null;
                }

                if(mItemMap != null && mItemMap.size() > 0) {
                    mItemMap.clear();
                }

                mCanListScrollToChatBottom = true;
                setupCommentBox();
                updateCharLimitLabel();

                if(mVtnCommentBoxCallback != null) {
                    mVtnCommentBoxCallback.setEnabledVtnCommentBox( true);
                    mVtnCommentBoxCallback.updateVtnCommentBoxUI();
                }
            }
        }
    }


    /**
     * Needs the comment config, the bound views and the user data, and returns without starting
     * Firestore if any is missing.
     */
    private void setupCommentBox() {
        VtnLog.debug("EPG_SWITCH: setupCommentBox");

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mContentVH == null) {
            return;
        }

        if(mVtnUserData == null) {
            return;
        }

        VtnLog.debug("EPG_SWITCH: mVtnUserData: "+ mVtnUserData.getUserName());

        // Shows the nickname when it is non-empty, otherwise the user name.
        mContentVH.user_name.setText(VtnUtils.formatHTML(!VtnUtils.isEmptyStr(mVtnUserData.getUserNickname()) ? mVtnUserData.getUserNickname() : mVtnUserData.getUserName()));
        // The avatar is visible only if the user has an image, may show it, and the URL is
        // non-empty.
        boolean mCanShowUserImageYN = mVtnUserData.hasUserProfileImage() && mVtnUserData.canShowProfilePictureYN() && (!VtnUtils.isEmptyStr(mVtnUserData.getUserProfileImage()));
        mContentVH.image.setVisibility(mCanShowUserImageYN ? View.VISIBLE : View.GONE);
        // Loading checks only that an image exists and the URL is non-empty, so an image may load
        // into a view set to GONE above.
        if(mVtnUserData.hasUserProfileImage() && ((!VtnUtils.isEmptyStr(mVtnUserData.getUserProfileImage())))) {
            Glide.with(mContext)
                    .load(mVtnUserData.getUserProfileImage())
                    .apply(getImageRequestOptions())
                    .into(mContentVH.image);
        }

        // A fresh adapter starts empty; the map is filled by the Firestore callbacks and copied in
        // on the next refresh.
        setupCommentGridAdapter();
        toggleCommentSendAction(true);

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        VtnLog.debug("EPG_SWITCH: Collection Name: " + mVtnNodeCommentBox.getCloudStoreCollection());
        // Play services' addOnCompleteListener returns the same task, so the field holds the task
        // that the completion compares against.
        mFireStoreGetListenerRegistration = db.collection(mVtnNodeCommentBox.getCloudStoreCollection())

                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        VtnLog.debug("EPG_SWITCH: DB onComplete");
                        // A completion from a read that was replaced or cleared is ignored, so a
                        // late result cannot mix an old collection into the map.
                        if (task != mFireStoreGetListenerRegistration) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            VtnLog.debug("EPG_SWITCH: task.isSuccessful()");
                            VtnLog.debug("EPG_SWITCH: getDocuments() size: " + task.getResult().getDocuments().size());
                            List<VtnCommentData> mAllData = new ArrayList<VtnCommentData>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                VtnCommentData mVtnCommentData = new VtnCommentData(document.getId(), document.getData());
                                mAllData.add(mVtnCommentData);
                                // Entries are keyed by document id, so documents the live listener
                                // already added are overwritten rather than duplicated.
                                mItemMap.put(document.getId(), mVtnCommentData);

                                VtnLog.debug("EPG_SWITCH: mItemMap: "+ mItemMap.toString());
                            }

                            // The map copy into the adapter happens one second later, while this
                            // scroll acts on whatever the adapter holds now.
                            updateCommentListUI();
                            scrollToChatListBottom(true);

                        } else {
                            VtnLog.debug("Error getting documents: "+ task.getException());
                            VtnLog.trace("Error getting documents: " + task.getException());
                        }
                    }
                });


        // The live listener on the same collection keeps the map growing after the initial read.
        mFireStoreListenerRegistration = db.collection(mVtnNodeCommentBox.getCloudStoreCollection())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value,
                                        @Nullable FirebaseFirestoreException error) {
                        if (error != null) {
                            VtnLog.trace("listen:error: " + error.getLocalizedMessage());
                            return;
                        }

                        // Only ADDED changes are applied; modified and removed documents leave the
                        // map unchanged. The first snapshot reports every existing document as
                        // added.
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                    VtnCommentData mVtnCommentData = new VtnCommentData(dc.getDocument().getId(), dc.getDocument().getData());
                                    mItemMap.put(dc.getDocument().getId(), mVtnCommentData);
                                    break;

                            }
                        }

                        // Each snapshot requests a refresh; bursts are collapsed by the debounce
                        // in updateCommentListUI.
                        updateCommentListUI();
                    }
                });
    }


    private void setupCommentGridAdapter() {

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mContentVH == null) {
            return;
        }

        // Tapping any comment card collapses the input in the same way as tapping the panel.
        mAdapter = new VtnCommentListAdapter(getActivity(), R.layout.vtn_card_comment, new ArrayList<Object>()) {
            @Override
            protected void onVtnCardClicked(View view, Object object, Map<String, String> additionalMap) {
                resetCommentLayout();
            }
        };

        mContentVH.mListView.setAdapter(mAdapter);
    }

    private void updateCommentListUI() {
        VtnLog.debug("EPG_SWITCH: updateCommentListUI");
        // Debounce: each call posts a refresh for one second later, and the first to run removes
        // all others. Calls at 0 s, 0.3 s and 0.6 s give one refresh at about 1 s.
        mCommentUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentUIHandler.removeCallbacksAndMessages(null);
                updateCommentListUIInSafeMode();
            }
        }, 1000);
    }

    /**
     * Rebuilds the adapter's whole list from the map and then scrolls if allowed.
     */
    private void updateCommentListUIInSafeMode() {

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mContentVH == null) {
            return;
        }

        VtnLog.debug("EPG_SWITCH: updateCommentListUIInSafeMode");

        try {
            Map<String, VtnCommentData> mVtnCommentDataMap = mItemMap;
            List<Object> mList = new ArrayList<Object>();
            // Values come out in key order, so the list is sorted by document id.
            for (VtnCommentData mVal : mVtnCommentDataMap.values()) {
                mList.add(mVal);
            }

            mAdapter.modifyCardList(mList);
            VtnLog.debug("EPG_SWITCH: modifyCardList");
        } catch (ConcurrentModificationException e) {
            // the map may change while the snapshot listener is adding comments; skip this refresh
        }

        // The pending flag forces the first refresh after setup to scroll; after that the flag is
        // false and only the near-bottom rule in scrollToChatListBottom applies.
        scrollToChatListBottom(mCanListScrollToChatBottom);
        mCanListScrollToChatBottom = false;
    }

    /**
     * A forced scroll always goes to the last row. Otherwise it scrolls only when the first
     * visible row is within 20 of the count: with 100 items, position 70 gives 30 and no scroll,
     * 85 gives 15 and a scroll.
     */
    private void scrollToChatListBottom(boolean mIsForceScroll) {

        if (mContentVH == null) {
            return;
        }

        if(mAdapter == null) {
            return;
        }

        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (!mIsForceScroll) {

                VtnLog.trace("chat window: " + mContentVH.mListView.getFirstVisiblePosition() + " / " + mAdapter.getCount());
                if (Math.abs(mContentVH.mListView.getFirstVisiblePosition() - mAdapter.getCount()) > 20) {
                    return;
                }
            }
            // Storing the argument means a forced scroll keeps the next refresh forced too, while
            // an unforced one turns it off.
            mCanListScrollToChatBottom = mIsForceScroll;
            mContentVH.mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        }
    }


    /**
     * Validates, copies the send data into fields, resets the input and hands off to sendComment;
     * the fields let the offline retry reuse the same values.
     */
    private void triggerSendComment() {

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mContentVH == null) {
            return;
        }

        // Over the limit, the label turns red and the method returns with the text left in place
        // for editing.
        updateCharLimitLabel();
        boolean mExceeds = isCharLimitExceeds();
        if(mExceeds) {
            return;
        }

        // Picks the video id in a fixed order: video details data first, then the EPG card, then
        // the hybrid widget. With none of these it returns without sending.
        if(mVtnVideoData != null) {
            mVideoIdString = String.valueOf(mVtnVideoData.getVideoId());
        } else if(mVtnNodeEpgCard != null) {
            mVideoIdString = String.valueOf(mVtnNodeEpgCard.getVideoId());
        } else if(mVtnHybridDetailWidget != null) {
            mVideoIdString = String.valueOf(mVtnHybridDetailWidget.getVideoId());
        } else {
            return;
        }

        mUserNameString = VtnUtils.formatHTML(!VtnUtils.isEmptyStr(mVtnUserData.getUserNickname()) ? mVtnUserData.getUserNickname() : mVtnUserData.getUserName());
        // The text is copied and trimmed before the field is cleared, because clearing the field
        // fires afterTextChanged and disables the button.
        mCommentString = String.valueOf(mContentVH.message_input_text.getText());
        mCommentString = mCommentString.trim();
        mContentVH.message_input_text.setText("");
        mContentVH.message_input_text.setHint(R.string.vstr_sending_dots);
        updateCharLimitLabel();
        // Disabling also leaves the "sending" hint in place, since toggleCommentSendAction changes
        // the hint only when enabling.
        toggleCommentSendAction(false);

        mUserProfileImageString = VtnUtils.formatHTML(mVtnUserData.getUserProfileImage());
        // Hides the keyboard and leaves minimal UI before the network call starts.
        resetCommentLayout();
        sendComment();
    }

    /**
     * Requires bound views and user data; it returns before hiding the keyboard if either is
     * missing.
     */
    private void resetCommentLayout() {

        if(mContentVH == null) {
            return;
        }

        if(mVtnUserData == null) {
            return;
        }

        // Hiding the keyboard with the input's window token and then clearing focus triggers the
        // focus listener, which also leaves minimal UI.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentVH.message_input_text.getWindowToken(), 0);
        mContentVH.message_input_text.clearFocus();

        // This check matches setupCommentBox, so after a reset the avatar is visible only when it
        // may be shown and an image URL exists.
        boolean mCanShowUserImageYN = mVtnUserData.hasUserProfileImage() && mVtnUserData.canShowProfilePictureYN() && (!VtnUtils.isEmptyStr(mVtnUserData.getUserProfileImage()));
        mContentVH.image.setVisibility(mCanShowUserImageYN ? View.VISIBLE : View.GONE);
        if(mCanShowUserImageYN) {
            Glide.with(mContext)
                    .load(mVtnUserData.getUserProfileImage())
                    .apply(getImageRequestOptions())
                    .into(mContentVH.image);
        }
        if(mVtnCommentBoxCallback != null) {
            mVtnCommentBoxCallback.toggleVtnMinimalUIForCommentBox( false);
        }
    }

    /**
     * Stores and applies the send state; the hint is reset to the typing prompt only when
     * enabling.
     */
    private void toggleCommentSendAction(boolean mEnableYN) {

        if(mContentVH == null) {
            return;
        }


        mCanSendComment = mEnableYN;

        mContentVH.send_message.setEnabled(mCanSendComment);
        if(mCanSendComment) {
            mContentVH.message_input_text.setHint(R.string.vstr_type_your_comment_here_dots);
        }
    }

    /**
     * Values captured by triggerSendComment; sendComment reads these rather than the views, so a
     * delayed retry sends what the user typed.
     */
    private String mVideoIdString;
    private String mCommentString;
    private String mUserNameString;
    private String mUserProfileImageString;
    private void sendComment() {

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mCommentString == null) {
            return;
        }

        // An all-blank comment trims to "" in triggerSendComment and is not sent.
        if("".equals(mCommentString)) {
            return;
        }

        // While offline, the send is tried again every two seconds until a network is found or
        // onDestroy clears the handler; earlier retries are removed first.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendComment();
                }
            }, 2000);
            return;
        }

        // Kept off during the request so a second tap cannot send the same comment twice.
        toggleCommentSendAction(false);

        mHandler.removeCallbacksAndMessages(null);
        // The API call is configured with the captured fields and posted to the comment config's
        // action URL. The result body is not read; a sent comment reaches the list through the
        // snapshot listener.
        new VtnApiAddComment(mContext) {
            @Override
            protected void onResult(JSONObject result) {

                prepareForNextComment();
            }

            @Override
            protected void onError() {
                processCommentSendError();
            }

        }.setVideoId(mVideoIdString)
                .setComment(mCommentString)
                .setUserName(mUserNameString)
                .setUserProfileImage(mUserProfileImageString)
                .fetch(mVtnNodeCommentBox.getActionURL());
    }

    /**
     * Resets the input after a successful send and forces a scroll so the user's new comment comes
     * into view once the listener adds it.
     */
    private void prepareForNextComment() {

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mContentVH == null) {
            return;
        }

        mContentVH.message_input_text.setText("");
        mContentVH.message_input_text.setHint(R.string.vstr_type_your_comment_here_dots);
        updateCharLimitLabel();

        // The input is empty now, so the button stays off until the user types again.
        toggleCommentSendAction(false);
        scrollToChatListBottom(true);
    }

    /**
     * Shows a short toast and re-enables the button, which also restores the typing hint in place
     * of "sending".
     */
    private void processCommentSendError() {

        if(mVtnNodeCommentBox == null) {
            return;
        }

        if(mContentVH == null) {
            return;
        }

        Toast.makeText(mContext, "Unable to send comment. Retry again", Toast.LENGTH_SHORT).show();
        // The input was already cleared in triggerSendComment, so the text to resend is not shown
        // in the box.
        toggleCommentSendAction(true);
    }

    /**
     * Wraps a listener so it runs only on ACTION_UP; other actions and null events return false
     * and are not consumed.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Used for both avatar loads so the image looks the same after setup and after a reset.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        RequestOptions oRequestOptions = new RequestOptions();
        // Crops to fill the view first, then rounds the corners with a 50-pixel radius on the
        // cropped bitmap.
        oRequestOptions = oRequestOptions.transform(new CenterCrop(), new RoundedCorners(50));
        return oRequestOptions;
    }
}
