package com.jalnelin.theme.app.venus.model.connect.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.connect.VtnApiConnectMessage;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.connect.VtnDeviceConnectWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.connect.BaseConnectActivityImpl;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *
 * A base connect activity fragment for handling device connection functionality.
 * This class is responsible for inflating the user interface, checking authentication,
 * and managing form submissions to connect a device.
 *
 */

public class VtnConnectWidgetFragment extends Fragment {

    private String TAG = this.getClass().getSimpleName(); // Tag for logging
    private View mRootView; // Root view of the fragment
    protected Context mContext; // Attached context
    private VtnNavUrlHandler mVtnNavUrlHandler; // Handler for navigation URLs
    private VtnWidgetProvider mVtnWidgetProvider; // Provider for accessing widget data
    private VtnPageDataProvider mVtnPageDataProvider; // Provider for page data
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * retries run on that thread.
     */
    private Handler mHandler = new Handler(); // Handler for managing delayed operations
    private VtnUserProfile mVtnUserProfile; // Profile of the current user
    private VtnDeviceConnectWidget mVtnDeviceConnectWidget; // Device connect widget data
    private View mPageLoader; // Loader to show while fetching page data
    private View mBtn_connect; // Connect button
    private View mFormLoaderView; // Loader for form submission
    private TextView mFormMessageView; // TextView to show form messages/errors
    private EditText mView_code; // EditText for entering the device code
    private TextView mDescription; // TextView for displaying the description

    /**
     * Each provider is set only if the host implements it. setupVtnLayout returns early when the
     * widget or page-data provider is missing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Initialize providers based on the context type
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
        // Delayed retries and API callbacks test mContext for null to tell that the fragment has
        // detached.
        mContext = null; // Cleanup context reference
    }

    @Override
    public void onDestroyView() {
        // Removes pending retries. A request already in flight can still call back, which the
        // mContext checks cover.
        super.onDestroyView();
        // Clean up handler callbacks to prevent memory leaks
        mHandler.removeCallbacksAndMessages(null);
    }

    // Method to retrieve and parse the device connection widget from available widgets
    private void getConnectWidget() {

        JSONArray mWidgets = mVtnWidgetProvider.getWidgets();

        if (mWidgets == null) {
            return; // Early exit if widgets are null
        }

        // The first DeviceConnect widget wins. optJSONObject yields null for entries that are not
        // objects, and those are skipped.
        for (int idx = 0; idx < mWidgets.length(); idx++) {

            JSONObject jObjWidget = mWidgets.optJSONObject(idx);

            if (jObjWidget == null) {
                continue; // Skip invalid widget entries
            }

            VtnWidget mVtnWidget = new VtnWidget(jObjWidget);

            // Check if the widget type matches "DeviceConnect"
            if (!"DeviceConnect".equals(mVtnWidget.getType())) {
                continue; // Skip widgets that don't match the type
            }

            // Initialize the device connect widget
            mVtnDeviceConnectWidget = new VtnDeviceConnectWidget(jObjWidget);
            return; // Exit after the first valid connect widget is found
        }
    }

    // Method to check if the user is authenticated and handle navigation accordingly
    private void checkAuth(VtnDeviceConnectWidget mVtnDeviceConnectWidget) {

        if (mVtnDeviceConnectWidget == null) {
            return; // Early exit if the connect widget is null
        }

        // Kept in a field because setupVtnLayout reads it for auto-fill. It is always set before
        // that, since both methods return early only when the widget is null.
        mVtnUserProfile = new VtnUserProfile(getActivity());

        // If the user is not authenticated, redirect to the login page
        if (mVtnUserProfile.isAuth() == false) {
            if (mVtnNavUrlHandler != null) {

                // Mark the connect page to be closed if the user returns unauthenticated
                if (getActivity() != null) {
                    // The host activity must be a BaseConnectActivityImpl, or this cast throws.
                    BaseConnectActivityImpl mBaseConnectActivityImpl =
                            (BaseConnectActivityImpl) getActivity();
                    // Set before navigating so that BaseConnectActivityImpl.onResume closes the
                    // page if the user returns still unauthenticated.
                    mBaseConnectActivityImpl.hideConnectPage = true;
                }

                mVtnNavUrlHandler.triggerNavUrl(mVtnDeviceConnectWidget.getLoginPage().getNavURL(), null);
            }
            // The page loader stays visible for unauthenticated users, while setupVtnLayout goes
            // on to build the form behind it.
            return; // Exit if the user is not authenticated
        }

        mPageLoader.setVisibility(View.GONE); // Hide the loader if authenticated
    }

    // Inflate the layout for the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_connect_page, container, false);
        mPageLoader = mRootView.findViewById(R.id.hld_page_loader);

        // onAttach runs before onCreateView, so the providers and mContext are already set here.
        setupVtnLayout(); // Initialize the layout

        return mRootView;
    }

    // Method to configure the layout and UI elements
    private void setupVtnLayout() {

        if (mRootView == null) {
            return; // Exit if the root view is null
        }

        if (mContext == null) {
            return; // Exit if context is not available
        }

        if (mVtnWidgetProvider == null) {
            return; // Exit if the widget provider is not set
        }

        // Drops any retry left from an earlier submission before rebuilding.
        mHandler.removeCallbacksAndMessages(null); // Cleanup any pending handler tasks

        if (mVtnPageDataProvider == null) {
            return; // Exit if page data provider is not set
        }

        if (mVtnPageDataProvider.getPageData() == null) {
            return; // Exit if page data is not available
        }

        // Retrieve and validate the connect widget configuration
        getConnectWidget();
        // Must follow getConnectWidget, which fills the widget that is passed here.
        checkAuth(mVtnDeviceConnectWidget);

        if (mVtnDeviceConnectWidget == null) {
            mRootView.setVisibility(View.GONE); // Hide the root view if no connect widget is found
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE); // Show the root view otherwise
        }

        // Initialize UI components
        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mFormMessageView = (TextView) mRootView.findViewById(R.id.message_text);

        mView_code = (EditText) mRootView.findViewById(R.id.code);

        mBtn_connect = mRootView.findViewById(R.id.btn_connect);

        mDescription = (TextView) mRootView.findViewById(R.id.description);
        mDescription.setVisibility(
                (VtnUtils.isEmptyStr(mVtnDeviceConnectWidget.getDescription())) ?
                        View.GONE : View.VISIBLE
        );
        mDescription.setText(VtnUtils.formatHTMLRaw(mVtnDeviceConnectWidget.getDescription()));

        // Set the input field with the display code if available and fill allowed
        if(
                (mVtnUserProfile.isAuth())
                && (VtnUtils.isEmptyStr(mVtnDeviceConnectWidget.getDisplayCode()) == false)
                && (mVtnDeviceConnectWidget.canAutoFillDisplayCodeYN())
        ) {
            mView_code.setText(mVtnDeviceConnectWidget.getDisplayCode());
        }

        // Set input type to capitalize all characters and avoid suggestions
        mView_code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        setupVtnListeners(); // Set up listeners for user interactions
    }

    // Method to set up event listeners for UI components
    private void setupVtnListeners() {

        // Set up click listener for the connect button
        mBtn_connect.setOnClickListener(getDummyOnClickListener());
        // Submission fires on touch release, and returning false leaves the view's own touch
        // handling intact. A click raised any other way reaches only the no-op listener and does
        // not submit.
        mBtn_connect.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Validate form fields before proceeding
                if(isValidFormFields()) {
                    triggerConnectFormSubmit();
                }

                return false;
            }
        }));
    }

    // Creates a touch listener that only responds to TOUCH_UP events
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener OnTouchListener) {

        // A null event or any action other than ACTION_UP returns false without calling the
        // wrapped listener.
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if(event == null) {
                    return false;
                }

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    return OnTouchListener.onTouch(view, event);
                } else {
                    return false;
                }
            }
        };
    }

    // Returns an OnClickListener that does nothing; used for disabling clicks
    private View.OnClickListener getDummyOnClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Do Nothing
            }
        };
    }

    // Normalizes text by replacing null or empty strings with an empty string
    private String normalizeText(String message) {
        // Only null changes, to "". Nothing is trimmed, so whitespace-only input counts as
        // non-empty.
        return ((message == null) || ("".equals(message))) ? ("") : (message);
    }

    // Checks if a string is null or empty
    private boolean isEmptyStr(String text) {
        return ((text == null) || ("".equals(text)));
    }

    // Validates form fields and sets error messages if needed
    private boolean isValidFormFields() {

        mView_code.setError(null); // Clear previous error

        String code = normalizeText(mView_code.getText().toString());

        boolean cancel = false;
        String mErrorMessage = null;

        mFormMessageView.setVisibility(View.GONE);

        // Check if code is valid
        if (isEmptyStr(code)) {
            // Only an empty code is rejected. Length and format are not checked here.
            mErrorMessage = mContext.getString(R.string.vstr_please_enter_code);
        }

        // If there is an error, show it to the user
        if (mErrorMessage != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(mErrorMessage);
            cancel = true;
        }

        return (!cancel);
    }

    // Trigger the connect form submission process
    private void triggerConnectFormSubmit() {

        // Validate form fields
        if(isValidFormFields() == false) {
            return;
        }

        if (mFormLoaderView.getVisibility() == View.VISIBLE) {
            return; // A submission is already in flight
        }

        // The loader is hidden only in handleOnConnectFormResponse, so it stays visible through
        // every retry.
        mFormLoaderView.setVisibility(View.VISIBLE); // Show loader
        submitConnectForm(); // Submit the form
    }

    // Submits the connect form, handling network issues and retries
    private void submitConnectForm() {

        if(getActivity() == null) {
            return;
        }

        // The field is read again on each attempt, so edits made while waiting for a retry are
        // sent.
        final String mCode = normalizeText(mView_code.getText().toString());

        // If the network is not available, retry after a delay
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            // Clearing first keeps at most one retry pending. It retries every 4000 ms, with no
            // limit, until the network is available.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return; // Ensure context is still available
                    }
                    submitConnectForm(); // Retry submission
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null); // Clean up any pending tasks
        // Callbacks may arrive after the fragment detaches, which is why each one checks mContext
        // first.
        VtnApiConnectMessage mAPIConnectMessage = new VtnApiConnectMessage(getActivity()) {

            @Override
            protected void onResult(JSONObject jObjResp) {

                if(mContext == null) {
                    return; // Ensure context is still available
                }

                handleOnConnectFormResponse(jObjResp);
            }

            @Override
            protected void onError() {

                // An API error retries the same submission after 4000 ms, with no limit.
                VtnConnectWidgetFragment.this.mHandler.removeCallbacksAndMessages(null); // Clean up any pending tasks
                VtnConnectWidgetFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return; // Ensure context is still available
                        }
                        submitConnectForm(); // Retry submission
                    }
                }, 4000); // Add a delay before performing the next task
            }
        };

        mAPIConnectMessage.setDisplayCode(mCode).fetch(mVtnDeviceConnectWidget.getActionURL());
    }

    // Handle the response from the form submission
    private void handleOnConnectFormResponse(JSONObject mJObjResponse) {

        if (mContext == null) {
            return; // Ensure context is still available
        }

        mFormLoaderView.setVisibility(View.GONE); // Hide the loader

        // On a null reply or one with no "response" object, the method returns after the loader
        // is hidden.
        if (mJObjResponse == null) {
            return;
        }

        JSONObject jObj = mJObjResponse.optJSONObject("response");

        if (jObj == null) {
            return;
        }

        VtnPageData mVtnResponse = new VtnPageData(jObj);

        // Handle error response
        if (mVtnResponse.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(mVtnResponse.getMessage());
            return;
        }

        // Handle success response
        if (mVtnResponse.isSuccessResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mFormMessageView.setText(mVtnResponse.getMessage());
            return;
        }
    }

}
