/*
 * Drives a search header whose host activity is hooked up in onAttach, for each callback interface
 * it implements: as query listener, as suggestion provider and as search-box UI provider. Each of
 * these hooks is undone in onDetach. Typing in the search box either asks the provider for
 * suggestions or sends the text straight to the query listener, depending on a boolean resource.
 * When a suggestion is picked, the provider calls the lazily created suggestion listener, which
 * writes the text into the box, remembers it so the resulting text change is not requested again,
 * and hides the suggestion view. The search button sends the current text, hides the keyboard and
 * hides suggestions.
 */
package com.jalnelin.theme.app.venus.model.search.header;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.venus.model.search.callback.searchBoxUI.VtnSearchBoxUIListener;
import com.jalnelin.theme.app.venus.model.search.callback.searchBoxUI.VtnSearchBoxUIProvider;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

public class VtnAppSearchHeaderFragment extends Fragment implements VtnSearchBoxUIListener {
    private String TAG = getClass().getSimpleName();

    private Context mContext;
    /**
     * Reference to this fragment, set in onCreate and handed to the activity from the navigation
     * touch handler, where this would refer to the anonymous listener.
     */
    private VtnAppSearchHeaderFragment mInstance;
    private View mRootView;
    private Handler mHandler = new Handler();

    private View mView_vtn_nav_btn;
    private EditText mView_vtn_search_box;
    private View mView_vtn_search_btn;
    private View mView_vtn_nav_tv_btn;
    private View mView_vtn_search_tv_btn;

    private VtnSearchQueryListener mVtnSearchQueryListener;
    private VtnSearchSuggestionProvider mVtnSearchSuggestionProvider;
    private VtnSearchSuggestionListener mVtnSearchSuggestionListener;
    private VtnSearchBoxUIProvider mVtnSearchBoxUIProvider;

    /**
     * Last suggestion written into the box, as the String form of its HTML-formatted text;
     * loadSearchSuggestion compares typed text against it so that text the fragment set itself
     * does not trigger a new suggestion request.
     */
    private String mSuggestedSearchQuery;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each role is taken only if the host context implements that interface; otherwise the
        // field stays null and its later uses check for null.
        if(context instanceof VtnSearchQueryListener) {
            mVtnSearchQueryListener = (VtnSearchQueryListener) context;
        }

        if(context instanceof VtnSearchSuggestionProvider) {
            mVtnSearchSuggestionProvider = (VtnSearchSuggestionProvider) context;
            // Registers the lazily built listener, which is kept in mVtnSearchSuggestionListener
            // so onDetach can remove exactly that instance.
            mVtnSearchSuggestionProvider.addVtnSearchSuggestionListener(getVtnSearchSuggestionListener());
        }

        if(context instanceof VtnSearchBoxUIProvider) {
            mVtnSearchBoxUIProvider = (VtnSearchBoxUIProvider) context;
            mVtnSearchBoxUIProvider.addVtnSearchBoxUIListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the registrations from onAttach so the host stops calling into a detached
        // fragment.
        if(mVtnSearchSuggestionProvider!=null && mVtnSearchSuggestionListener!=null) {
            mVtnSearchSuggestionProvider.removeVtnSearchSuggestionListener(mVtnSearchSuggestionListener);
        }

        if(mVtnSearchBoxUIProvider!=null) {
            mVtnSearchBoxUIProvider.removeVtnSearchBoxUIListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending callback and message on mHandler so none runs after the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private VtnSearchSuggestionListener getVtnSearchSuggestionListener() {
        // Created once and reused, so a repeated onAttach registers the same object that onDetach
        // removes.
        if(mVtnSearchSuggestionListener==null) {
            mVtnSearchSuggestionListener = new VtnSearchSuggestionListener() {
                @Override
                public void onVtnSearchQueryTextChanged(String mSuggestedSearchQuery) {
                    // Ignores the suggestion while the view has not been created.
                    if(mView_vtn_search_box!=null) {
                        // Stored before setText because setText notifies the TextWatcher
                        // synchronously, and loadSearchSuggestion must already see this value to
                        // skip the request for it.
                        VtnAppSearchHeaderFragment.this.mSuggestedSearchQuery = mSuggestedSearchQuery!=null ? String.valueOf(VtnUtils.formatHTML(mSuggestedSearchQuery)) : null;
                        // A null suggestion clears the box; the stored value is then null too, so
                        // the empty text is not skipped by loadSearchSuggestion.
                        mView_vtn_search_box.setText( mSuggestedSearchQuery!=null ? VtnUtils.formatHTML(mSuggestedSearchQuery) : "");

                        if(mSuggestedSearchQuery != null) {
                            CharSequence query_str_chSeq = mView_vtn_search_box.getText();
                            String query_str_ = query_str_chSeq.toString();
                            // Moves the cursor to the end of the inserted text so further typing
                            // appends; skipped when the formatted text came out empty.
                            if (query_str_ != null && query_str_.length() > 0) {
                                int pos = mView_vtn_search_box.getText().length();
                                mView_vtn_search_box.setSelection(pos);
                            }
                        }

                        // Hides the suggestion list once a suggestion has been applied.
                        if(mVtnSearchSuggestionProvider!=null) {
                            mVtnSearchSuggestionProvider
                                    .onVtnToggleSearchSuggestionView(false);
                        }
                    }
                }

                @Override
                public void onVtnSearchSuggestionUpdated(VtnSearchSuggestionWidget mVtnSearchSuggestionWidget) {
                    //Nothing to do.
                }
            };
        }

        return mVtnSearchSuggestionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for resource lookups in onCreateView, setupLayout, the text watcher and
        // updateVtnSearchBoxUI; onAttach runs before onCreate, so a context is available here.
        mContext = getContext();
        mInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The l2 flag wins if set, otherwise the l3 flag, otherwise the default layout; for
        // example, both flags true gives the l2 layout.
        int layoutId = R.layout.vtn_app_bar_header_search;
        if(mContext.getResources().getBoolean(R.bool.vtn_use_search_app_bar_header_l2)) {
            layoutId = R.layout.vtn_app_bar_header_search_l2;
        } else if(mContext.getResources().getBoolean(R.bool.vtn_use_search_app_bar_header_l3)) {
            layoutId = R.layout.vtn_app_bar_header_search_l3;
        }

        mRootView = inflater.inflate(layoutId, container, false);
        // mRootView must be assigned first because setupLayout finds every view through it.
        setupLayout();
        return mRootView;
    }

    private void setupLayout() {
        mView_vtn_nav_btn = mRootView.findViewById(R.id.vtn_nav_btn);
        mView_vtn_search_box = mRootView.findViewById(R.id.vtn_search_box);
        // Focuses the search box as soon as the view is built.
        mView_vtn_search_box.requestFocus();
        mView_vtn_search_btn = mRootView.findViewById(R.id.vtn_search_btn);

        mView_vtn_nav_tv_btn = mRootView.findViewById(R.id.vtn_nav_tv_btn);
        mView_vtn_search_tv_btn = mRootView.findViewById(R.id.vtn_search_tv_btn);

        // Switches a button to the OTT font only when the flag is on and the view found really is
        // a VtnFontIcon; other view types are left unchanged.
        if(mContext.getResources().getBoolean(R.bool.vtn_is_nav_left_icon_font_version_v2)) {
            if (mView_vtn_nav_tv_btn instanceof VtnFontIcon) {
                ((VtnFontIcon) mView_vtn_nav_tv_btn).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
            }

            if (mView_vtn_search_tv_btn instanceof VtnFontIcon) {
                ((VtnFontIcon) mView_vtn_search_tv_btn).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
            }
        }

        setupListeners();
    }

    private void setupListeners() {
        // Reacts on ACTION_DOWN rather than on a click, and returns false so the touch is not
        // consumed and the view still receives the rest of the gesture.
        mView_vtn_nav_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event != null) {
                    int action = event.getAction();
                    if ( MotionEvent.ACTION_DOWN == action) {
                        if(getActivity() instanceof VtnAppHeaderListener) {
                            ((VtnAppHeaderListener) getActivity()).onVtnNavigationButtonClicked(mInstance);
                        }
                    }
                }
                return false;
            }
        });

        mView_vtn_search_btn.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The wrapped handler sends the box text as the query, hides the soft keyboard and hides
        // the suggestion list; VtnUtils.getTouchUpListener decides when it runs.
        mView_vtn_search_btn.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CharSequence query_str_chSeq  = mView_vtn_search_box.getText();
                String query_str_ = String.valueOf(query_str_chSeq);
                loadSearchQuery(query_str_);

                if (mView_vtn_search_box != null && getActivity() != null) {
                    // Hiding the keyboard needs an attached activity for the input method service
                    // and uses the box's window token.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView_vtn_search_box.getWindowToken(), 0);
                }

                if(mVtnSearchSuggestionProvider!=null) {
                    mVtnSearchSuggestionProvider
                            .onVtnToggleSearchSuggestionView(false);
                }

                // Returns false so the touch stays unconsumed.
                return false;
            }
        }));

        // Every later text change, whether typed or set from a suggestion, goes through this
        // watcher.
        mView_vtn_search_box.addTextChangedListener(getTextChangedListener());
    }


    private TextWatcher getTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String query_str_ = String.valueOf(charSequence);
                // Checked on each change: with the suggestion list enabled the text goes to the
                // suggestion provider; otherwise each change is sent directly as a search query,
                // so results follow the typing.
                if (mContext.getResources().getBoolean(R.bool.vtn_can_show_search_suggestion_list)) {
                    loadSearchSuggestion(query_str_);
                } else {
                    loadSearchQuery(query_str_);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };
    }

    private void loadSearchQuery(String query_str) {
        VtnLog.trace(TAG, "query: "+query_str);
        // Does nothing when the host does not implement VtnSearchQueryListener.
        if (mVtnSearchQueryListener != null) {
            mVtnSearchQueryListener.onVtnSearchQueryChanged(query_str);
        }
    }

    private void loadSearchSuggestion(String query_str) {
        // Skips text equal to the suggestion just written: after picking "abc", the resulting
        // change to "abc" is ignored, but typing on to "abcd" requests again; a null stored
        // suggestion never matches.
        if(mSuggestedSearchQuery!=null && mSuggestedSearchQuery.equals(query_str)) {
            VtnLog.trace(TAG, "SKIPPED: suggestion query: "+query_str);
            return;
        }

        VtnLog.trace(TAG, "search for suggestion: "+query_str);
        if (mVtnSearchSuggestionProvider != null) {
            mVtnSearchSuggestionProvider.onVtnRequestSearchSuggestion(query_str);
        }
    }

    @Override
    public void updateVtnSearchBoxUI(String mSearchSuggestionTextQuery) {
        // The hint is the resource text unless an activity is attached and the given query is
        // non-empty; a null or empty query therefore keeps the default hint.
        String suggestionHtmlText = mContext.getResources().getString(R.string.vtn_search_hint_text);
        if(getActivity()!=null) {
            suggestionHtmlText = VtnUtils.isEmptyStr(mSearchSuggestionTextQuery) ? suggestionHtmlText : mSearchSuggestionTextQuery;
            // The keyboard is requested implicitly only if the box actually takes focus.
            if(mView_vtn_search_box.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mView_vtn_search_box, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // Both the resource text and the query pass through formatHTML before being set as the
        // hint.
        mView_vtn_search_box.setHint(VtnUtils.formatHTML(suggestionHtmlText));
    }
}
