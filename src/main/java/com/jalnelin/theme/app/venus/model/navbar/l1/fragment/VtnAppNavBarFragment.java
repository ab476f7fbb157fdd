/*
 * Fragment that loads the nav bar widget from an API and shows its links in a ListView. Loading
 * starts in onCreate: if the nav bar cache is ready it fetches at once; otherwise it waits for the
 * pre-fetch cache. A fetch retries every 4 seconds while offline or after an API error, writes
 * fresh results to the cache, and parses the JSON into mVtnNavBarWidget. The data path and
 * onCreateView both end in renderNavBarItems, which needs both the widget and mListView. So
 * whichever of them finishes second fills the list. mContext is cleared on detach and is checked
 * by every delayed callback so that it stops after detach.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.navBar.VtnNavBarAPI;
import com.jalnelin.theme.app.venus.api.preFetchCache.VtnPreFetchCacheController;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.venus.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.venus.model.navbar.l1.adapter.VtnNavBarAdapter;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavSubMenu;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppNavBarFragment extends Fragment {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private String TAG = VtnAppNavBarFragment.this.getClass().getSimpleName();
    /**
     * Created with the looper of the constructing thread. It holds only the pending retry
     * runnables.
     */
    private final Handler mHandler = new Handler();

    /**
     * Also serves as the attached flag: callbacks return early once onDetach has set it to null.
     */
    private Context mContext;
    private View mRootView;

    /**
     * Set only when the host implements the interface. Otherwise it stays null and each use checks
     * for that.
     */
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavDrawerController mVtnNavDrawerController;
    /**
     * Stays null until an API result has been parsed. Until then renderNavBarItems does nothing.
     */
    private VtnNavBarWidget mVtnNavBarWidget;
    private VtnNavBarAdapter mAdapter;

    private ListView mListView;

    @Override
    public void onAttach(Context context) {
        mContext = context;

        super.onAttach(context);

        // Both hooks are taken from the host context, so the host activity has to implement them.
        if(context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler)context;
        }

        if(context instanceof VtnNavDrawerController) {
            mVtnNavDrawerController = (VtnNavDrawerController)context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // onCreate runs after onAttach, so mContext is already set when the cache check runs.
        checkAndExecuteNavBarMenuAPI();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the context makes any callback that is still in flight return early, and the
        // handler call drops all pending retries.
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void checkAndExecuteNavBarMenuAPI() {
        VtnLog.debug("VTN_CACHE: NAVBAR: checkAndExecuteNavBarMenuAPI");

        boolean isCacheAvailable = VtnNavBarAPI.isCacheAvailable(mContext);

        VtnLog.debug("VTN_CACHE: NAVBAR: isCacheAvailable: "+isCacheAvailable);

        if(isCacheAvailable) {
            fetchNavBarWidget();
        } else {

            // Wait for the pre-fetch cache before loading the nav bar
            VtnPreFetchCacheController vtnPreFetchCacheController = VtnPreFetchCacheController.getInstance(mContext);

            // The listener may run after detach, so it checks mContext before fetching.
            vtnPreFetchCacheController.addOnCacheReadyListener(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }

                    fetchNavBarWidget();
                }
            });

            // Starts a pre-fetch only when none is pending, so there is no second request while
            // one is in flight. The listener above waits for it either way.
            if(!vtnPreFetchCacheController.isRequestPending()) {
                vtnPreFetchCacheController.checkAndTriggerPreFetchCatchAPI();
            }

        }

    }

    private void fetchNavBarWidget() {
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Retry later while offline
            mHandler.removeCallbacksAndMessages(null);
            // The delay is 4000 ms, so it checks the network every 4 seconds until it is online or
            // the fragment detaches.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    
                    fetchNavBarWidget();
                }
            }, 4000);

            return;
        }

        // The nav URL is read only after the base config is ready, because the API call is made
        // inside this callback.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig vtnBaseApiConfig) {
                if(mContext == null) {
                    return;
                }

                new VtnNavBarAPI(mContext) {

                    @Override
                    protected void onResult(JSONObject jsonObjectResult) {
                        if(mContext == null) {
                            return;
                        }

                        // Only network results are written to the cache. A result served from the
                        // cache is not written back.
                        if(!isAPIDataServedFromCache()) {
                            VtnNavBarAPI.__populateRawDataFromAPIForCache(mContext, jsonObjectResult);
                        }

                        loadNavBarWidget(jsonObjectResult);
                    }

                    @Override
                    protected void onError() {
                        // Same 4-second retry as when offline, so failed fetches repeat until one
                        // succeeds or the fragment detaches.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
                                    return;
                                }

                                fetchNavBarWidget();
                            }
                        }, 4000);
                    }
                }.fetch( VtnBaseApiConfig.getNavBarURL(mContext) );

            }
        });


    }

    /**
     * A null result, or one that has neither a "response" object nor a "data" key, is dropped.
     * Nothing is shown and no retry is scheduled.
     */
    private void loadNavBarWidget(JSONObject jsonObjectData) {
        if(mContext == null) {
            return;
        }

        JSONObject jsonObject = null;

        if(jsonObjectData == null) {
            return;
        }

        // Use the "response" object if present, otherwise the result itself when it carries "data"
        jsonObject = jsonObjectData.optJSONObject("response");
        if(jsonObject == null) {
            if(!jsonObjectData.has("data"))  {
                // For example, {"response":{...}} uses the inner object, {"data":[...]} uses the
                // whole result, and {"error":1} stops here.
                return;
            } else {
                jsonObject = jsonObjectData;
            }
        }

        VtnPageData vtnPageData = new VtnPageData(jsonObject);
        // A page without a widget object ends the load with an empty list.
        JSONObject widget_data = vtnPageData.getWidget();

        if(widget_data == null) {
            return;
        }

        parseWidget(widget_data);
    }

    private void parseWidget(JSONObject widget_data) {
        if(widget_data == null) {
            return;
        }

        VtnWidget vtnWidget = new VtnWidget(widget_data);

        // getType() must be non-null, since a switch on a null String throws NullPointerException.
        // Only the "NavBar" type is shown, and other types are only logged.
        switch (vtnWidget.getType()) {
            case "NavBar":
                setupVtnNavBarItems(vtnWidget);
                break;

            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
                break;
        }
    }

    private void setupVtnNavBarItems(VtnWidget vtnWidget) {
        // The widget is stored before rendering, so a later onCreateView can still render it
        // through setupVtnLayout.
        mVtnNavBarWidget = VtnNavBarWidget.getInstance(vtnWidget);
        renderNavBarItems();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_home_nav_content, container, false);

        setupVtnLayout();

        return mRootView;
    }


    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        }

        // Without an activity, no list or adapter is created, and renderNavBarItems then stops at
        // its mListView check.
        if(getActivity() == null) {
            return;
        }

        mListView = (ListView) mRootView.findViewById(R.id.listview);
        // Starts with an empty list. Closing the drawer and link clicks are both routed back into
        // this fragment.
        mAdapter = new VtnNavBarAdapter(getActivity(), new ArrayList<Object>()) {

            @Override
            protected void onVtnNavBarClose() {
                if(mVtnNavDrawerController != null) {
                    mVtnNavDrawerController.closeVtnDrawer();
                }
            }

            @Override
            protected void onVtnCardClicked(View view, Object objCardData, Map<String, String> options) {
                handleVtnCardClick(view, objCardData, options);
            }
        };
        mListView.setAdapter(mAdapter);

        // Fills the list at once if the data arrived before the view was created.
        renderNavBarItems();
    }

    private void renderNavBarItems() {

        // Both guards are needed because this is called from the data path and from the view path,
        // in either order.
        if(mVtnNavBarWidget == null) {
            return;
        }

        if(mListView == null) {
            return;
        }

        VtnLog.trace(TAG, "renderNavBarItems");

        JSONArray vd_links =
                                mVtnNavBarWidget
                                        .getJSONArrayDataItem("links");

        if(vd_links == null) {
            return;
        }

        // With no links nothing is added, not even the user row, so the list keeps its current
        // content.
        if(vd_links.length() <= 0) {
            return;
        }

        List<Object> objectList = new ArrayList<>();

        // The user row, when present, goes first.
        if(mVtnNavBarWidget.hasUserDetails()) {
            VtnNavUser vtnNavUser = new VtnNavUser(mVtnNavBarWidget.getUserDetails());
            objectList.add(vtnNavUser);
        }

        for (int j = 0; j < vd_links.length(); j++) {
            JSONObject cardData = vd_links.optJSONObject(j);

            Object objCardData = VtnCardData.getCardDataObj(cardData);
            if(objCardData == null) {
                continue;
            }

            // Only VtnLinkCardData passes this check. Drop downs are added by the branch below.
            if(isSupportedNavBarItem(objCardData)) {
                objectList.add(objCardData);
            }

            // A drop down is followed by its supported sub menu items and a divider
            if(objCardData instanceof VtnDropDownData) {
                VtnDropDownData vtnDropDownData = (VtnDropDownData)objCardData;

                objectList.add(vtnDropDownData);

                for(JSONObject subMenu: vtnDropDownData.getSubMenuList()) {
                    Object objSubMenuCardData = VtnCardData.getCardDataObj(subMenu);
                    if( (objSubMenuCardData != null) && (isSupportedNavBarItem(objSubMenuCardData)) ) {
                        objectList.add(new VtnNavSubMenu(objSubMenuCardData));
                    }
                }

                objectList.add(new VtnNavDivider());
            }
        }

        // The list is built in full before it is handed to the adapter.
        mAdapter.addNewItems(objectList);
    }

    /**
     * Returns true only for VtnLinkCardData. Any other card type is left out of the list.
     */
    private boolean isSupportedNavBarItem(Object objCardData) {

        if(objCardData instanceof VtnLinkCardData) {
            return true;
        }

        return false;
    }


    /**
     * Without a click handler the click is only logged and the drawer stays open.
     */
    private void handleVtnCardClick(View view, Object objCardData, Map<String, String> options) {
        if(mVtnCardClickHandler == null) {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
            return;
        }

        if(getActivity() != null) {
            VtnCardUrlHandler vtnCardUrlHandler = new VtnCardUrlHandler(getActivity(), objCardData);
            vtnCardUrlHandler.hasActionToConsume(getActivity());
            Object objNavURL = vtnCardUrlHandler.getNavURL();
            if(objNavURL != null) {
                // An external URL is opened outside the app and the drawer is closed. Returning
                // here means the click handler is not called for it.
                if( (objNavURL instanceof VtnNodeUrl)) {
                    VtnNodeUrl vtnNodeUrl = (VtnNodeUrl)objNavURL;
                    if(vtnNodeUrl.isExtNavURL()) {
                        triggerToOpenExtNavURLPage(vtnNodeUrl);

                        if(mVtnNavDrawerController != null) {
                            mVtnNavDrawerController.closeVtnDrawer();
                        }

                        return;
                    }
                }
            }

        }

        // Every other click goes to the host's handler, and then the drawer is closed.
        mVtnCardClickHandler.handleVtnCardClick(objCardData, options);
        if(mVtnNavDrawerController != null) {
            mVtnNavDrawerController.closeVtnDrawer();
        }

    }



    /**
     * Opens the external URL with ACTION_VIEW. A null node, a detached fragment, a non-external
     * node or an empty URL does nothing.
     */
    private void triggerToOpenExtNavURLPage(VtnNodeUrl vtnNodeUrl) {
        if(vtnNodeUrl == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(!vtnNodeUrl.isExtNavURL()) {
            return;
        }

        try {
            String url = vtnNodeUrl.getExtNavURL();

            if(!VtnUtils.isEmptyStr(url)) {
                Uri uri = Uri.parse(url);

                if (uri != null) {
                    Intent vtnExtWebActivityIntent = new Intent(Intent.ACTION_VIEW);

                    vtnExtWebActivityIntent.setData(uri);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work even when mContext is not an
                    // Activity.
                    vtnExtWebActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );

                    try {
                        // If no app can handle the URL, ActivityNotFoundException is caught and
                        // nothing opens.
                        mContext.startActivity(vtnExtWebActivityIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }


            }
        } catch (ParseException e) { }
    }

}
