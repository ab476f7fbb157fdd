/*
 * Shows a navigation drawer menu in a ListView, built from a JSON widget fetched over the network.
 * On create it fetches at once when the nav bar cache is available; otherwise it registers a
 * listener with the prefetch cache controller and starts the prefetch if none is pending. While
 * the network is down or the request fails, fetching is retried every 4 seconds through one
 * Handler, whose pending posts are cleared before each new post and on detach. Rendering needs
 * both the adapter built in onCreateView and the parsed widget, so whichever arrives second draws
 * the list. An item click closes the drawer, then either opens an external URL in a browser or
 * passes the click to the host activity's handler.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import com.jalnelin.theme.app.venus.model.navbar.l2.adapter.VtnNavBarWidgetAdapter;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectAppLogo;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectDropDown;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectLinkMainMenu;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectMenuCalloutL2;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectNavIcon;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectSubMenu;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectUserDetail;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppNavBarFragmentV2 extends Fragment {

    private View mRootView;
    private Context mContext;
    private VtnAppNavBarFragmentVH mVH;
    private VtnNavBarWidget mVtnNavBarWidget;
    private VtnNavBarWidgetAdapter mAdapter;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavDrawerController mVtnNavDrawerController;
    /**
     * Bound to the Looper of the thread that creates the fragment, so retry runnables run on that
     * thread. Clearing with a null token removes every pending retry at once.
     */
    private final Handler mHandler = new Handler();

    private String TAG = this.getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        // mContext also serves as an "attached" flag: onDetach sets it to null, and each
        // asynchronous callback below returns early when it is null.
        mContext = context;
        super.onAttach(context);
        // The host activity may implement either interface. Without a click handler, clicks are
        // only logged. Without a drawer controller, the drawer is simply not closed.
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
        if (context instanceof VtnNavDrawerController) {
            mVtnNavDrawerController = (VtnNavDrawerController) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the widget may be parsed before or after the adapter
        // exists. renderNavBarItems is called from both paths and does nothing until both are
        // present.
        checkAndExecuteNavBarMenuAPI();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // Drops pending retries so no fetch is scheduled after detach.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void checkAndExecuteNavBarMenuAPI() {
        VtnLog.trace("VTN_CACHE: NavBarV2: checkAndExecuteNavBarMenuAPI");
        boolean isCacheAvailable = VtnNavBarAPI.isCacheAvailable(mContext);
        VtnLog.trace("VTN_CACHE: NavBarV2: isCacheAvailable: " + isCacheAvailable);
        if (isCacheAvailable) {
            fetchNavBarWidget();
            return;
        }
        VtnPreFetchCacheController vtnPreFetchCacheController = VtnPreFetchCacheController.getInstance(mContext);
        // The cache may become ready after the fragment is detached, hence the mContext check
        // inside the listener.
        vtnPreFetchCacheController.addOnCacheReadyListener(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                fetchNavBarWidget();
            }
        });
        // The listener above is registered either way, but the prefetch is only triggered when no
        // request is already in flight, so two requests are not started.
        if (!vtnPreFetchCacheController.isRequestPending()) {
            vtnPreFetchCacheController.checkAndTriggerPreFetchCatchAPI();
        }
    }

    private void fetchNavBarWidget() {

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            // Removing before posting keeps at most one retry pending. For example, offline for 10
            // seconds gives checks at 4 and 8 seconds, then a real fetch at 12 seconds.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    fetchNavBarWidget();
                }
            }, 4000L);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                if (mContext == null) {
                    return;
                }

                VtnNavBarAPI vtnNavBarAPI = new VtnNavBarAPI(mContext) {

                    @Override
                    protected void onResult(JSONObject response) {
                        if (mContext == null) {
                            return;
                        }
                        // Only fresh network responses are written back to the cache. A response
                        // served from the cache is rendered without being stored again.
                        if (!isAPIDataServedFromCache()) {
                            VtnNavBarAPI.__populateRawDataFromAPIForCache(mContext, response);
                        }
                        loadNavBarWidget(response);
                    }

                    @Override
                    protected void onError() {
                        // A failed request follows the same path as the offline case: one pending
                        // retry after 4 seconds, with the runnable checking mContext before
                        // fetching.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }
                                fetchNavBarWidget();
                            }
                        }, 4000L);
                    }
                };
                vtnNavBarAPI.fetch(VtnBaseApiConfig.getNavBarURL(mContext));
            }
        });
    }

    private void loadNavBarWidget(JSONObject response_obj) {

        if (mContext == null) {
            return;
        }

        if (response_obj == null) {
            return;
        }

        // Two response shapes are accepted: the payload nested under "response", or the object
        // itself when it has a top-level "data" key. Anything else renders nothing.
        JSONObject nav_data_obj = response_obj.optJSONObject("response");
        if (nav_data_obj == null) {
            if (response_obj.has("data")) {
                nav_data_obj = response_obj;
            } else {
                return;
            }
        }

        VtnPageData vtnPageData = new VtnPageData(nav_data_obj);
        JSONObject widget_obj = vtnPageData.getWidget();
        if (widget_obj == null) {
            return;
        }

        parseWidget(widget_obj);
    }

    private void parseWidget(JSONObject widget_obj) {
        if (widget_obj == null) {
            return;
        }
        VtnWidget vtnWidget = new VtnWidget(widget_obj);
        // Only the "NavBar" widget type builds a menu. Any other type is logged and ignored,
        // leaving the list as it was.
        switch (vtnWidget.getType()) {
            case "NavBar":
                setupVtnNavBarItems(vtnWidget);
                return;
        }
        VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
    }

    private void setupVtnNavBarItems(VtnWidget vtnWidget) {
        // Kept in a field so that a view created later can still render it through setupVtnLayout.
        mVtnNavBarWidget = VtnNavBarWidget.getInstance(vtnWidget);
        renderNavBarItems();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_home_nav_content_l2, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mContext == null) {
            return;
        }

        if (mRootView == null) {
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnAppNavBarFragmentVH();

        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);
        mVH.hld_left_menu_right_border_line = mRootView.findViewById(R.id.hld_left_menu_right_border_line);

        // The adapter must exist before rendering. If the widget has not arrived yet,
        // renderNavBarItems returns early and the later fetch callback draws the list.
        setupVtnListAdapter();
        renderNavBarItems();
    }

    private void setupVtnListAdapter() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }
        if (mVH.listview == null) {
            return;
        }

        // Starts empty. Rows are supplied later through reloadWidgetItems.
        List<Object> object_list = new ArrayList<>();

        mAdapter = new VtnNavBarWidgetAdapter(getActivity(), object_list) {
            @Override
            protected void onVtnCardClicked(View view, Object item_obj, Map<String, String> map) {
                // Every row click from the adapter funnels into handleVtnCardClick.
                handleVtnCardClick(view, item_obj, map);
            }
        };

        mVH.listview.setAdapter(mAdapter);
    }

    private void renderNavBarItems() {

        if (mContext == null) {
            return;
        }

        if (mAdapter == null) {
            return;
        }

        if (mVtnNavBarWidget == null) {
            return;
        }

        // A fresh list is built on each call, in this row order: nav icon (when the boolean
        // resource enables it), app logo, user details, links, then callouts.
        List<Object> object_list = new ArrayList<>();

        if (mContext.getResources().getBoolean(R.bool.vtn_is_navbar_icon_show)) {
            VtnNavBarObjectNavIcon vtnNavIcon = new VtnNavBarObjectNavIcon(mVtnNavBarWidget);
            object_list.add(vtnNavIcon);
        }

        if (mVtnNavBarWidget.hasAppLogo()) {
            VtnNavBarObjectAppLogo vtnAppLogo = new VtnNavBarObjectAppLogo(mVtnNavBarWidget);
            object_list.add(vtnAppLogo);
        }

        if (mVtnNavBarWidget.hasUserDetails()) {
            VtnNavBarObjectUserDetail vtnUserDetailObj = new VtnNavBarObjectUserDetail(mVtnNavBarWidget.getUserDetails());
            object_list.add(vtnUserDetailObj);
        }

        if (mVtnNavBarWidget.hasLinks()) {
            JSONArray vtnNavBarLinks = mVtnNavBarWidget.getLinks();
            if (vtnNavBarLinks != null && vtnNavBarLinks.length() > 0) {
                for (int i = 0; i < vtnNavBarLinks.length(); i++) {
                    JSONObject vtnMenuItem = vtnNavBarLinks.optJSONObject(i);
                    // Entries that convert to neither link data nor dropdown data produce no row.
                    Object cardDataObj = VtnCardData.getCardDataObj(vtnMenuItem);
                    if (cardDataObj instanceof VtnLinkCardData) {
                        VtnNavBarObjectLinkMainMenu vtnNavLink = new VtnNavBarObjectLinkMainMenu((VtnLinkCardData) cardDataObj);
                        object_list.add(vtnNavLink);
                    }
                    if (cardDataObj instanceof VtnDropDownData) {
                        VtnDropDownData vtnDropDownData = (VtnDropDownData) cardDataObj;
                        object_list.add(new VtnNavBarObjectDropDown(vtnDropDownData));
                        // Each dropdown row is followed directly by its submenu rows, so the flat
                        // list keeps the parent above its children.
                        Object[] vtnSubMenuItems = vtnDropDownData.getSubMenuList().toArray();
                        for (Object object : vtnSubMenuItems) {
                            cardDataObj = VtnCardData.getCardDataObj((JSONObject) object);
                            // Submenu entries that yield no link card data are skipped, so a dropdown
                            // can end up with fewer rows than its list.
                            if (!(cardDataObj instanceof VtnLinkCardData)) {
                                continue;
                            }
                            VtnNavBarObjectSubMenu vtnDropDownSubMenu = new VtnNavBarObjectSubMenu((VtnLinkCardData) cardDataObj);
                            object_list.add(vtnDropDownSubMenu);
                        }
                    }
                }
            }
        }

        if (mVtnNavBarWidget.hasCalloutSection()) {
            JSONArray vtnCallouts = mVtnNavBarWidget.getCalloutSection();
            if (vtnCallouts != null) {
                for (int i = 0; i < vtnCallouts.length(); i++) {
                    Object cardDataObj = VtnCardData.getCardDataObj(vtnCallouts.optJSONObject(i));
                    if (cardDataObj instanceof VtnLinkCardData) {
                        VtnLinkCardData vtnLinkData = (VtnLinkCardData) cardDataObj;
                        // Only layout 2 gets the L2 callout row. Any other value, such as 1, is
                        // shown as a main menu link row.
                        if (vtnLinkData.getLayout() != 2) {
                            object_list.add(new VtnNavBarObjectLinkMainMenu(vtnLinkData));
                        } else {
                            object_list.add(new VtnNavBarObjectMenuCalloutL2(vtnLinkData));
                        }
                    }
                }
            }
        }
        // Replaces the adapter's whole content with the list built above.
        mAdapter.reloadWidgetItems(object_list);
    }

    private void handleVtnCardClick(View view, Object item_obj, Map<String, String> map) {
        if (mVtnCardClickHandler != null) {
            if (getActivity() != null) {
                VtnCardUrlHandler vtnCardUrlHandler = new VtnCardUrlHandler(getActivity(), item_obj);
                vtnCardUrlHandler.hasActionToConsume(getActivity());
                // When offline, the fallback action is consumed and the method returns before the
                // drawer is closed or the host handler is called.
                if (!VtnUtils.isNetworkAvailable(mContext)) {
                    vtnCardUrlHandler.hasActionFallbackToConsume(getActivity());
                    return;
                }
                Object vtnURL = vtnCardUrlHandler.getNavURL();
                if (vtnURL != null) {
                    // An external nav URL is opened outside the app and bypasses the host handler.
                    // Every other case reaches the host handler below, including when
                    // getActivity() is null.
                    if ((vtnURL instanceof VtnNodeUrl) &&
                            ((VtnNodeUrl) vtnURL).isExtNavURL()) {
                        VtnNodeUrl vtnNodeUrl = (VtnNodeUrl) vtnURL;
                        triggerToOpenExtNavURLPage(vtnNodeUrl);
                        if(mVtnNavDrawerController != null) {
                            mVtnNavDrawerController.closeVtnDrawer();
                        }
                        return;
                    }
                }
            }
            if(mVtnNavDrawerController != null) {
                mVtnNavDrawerController.closeVtnDrawer();
            }
            mVtnCardClickHandler.handleVtnCardClick(item_obj, map);
            return;
        }
        VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
    }

    /**
     * Tries up to three ways to open the URL: the default browser selector, then a chooser of
     * other apps, then a plain VIEW intent. It stops at the first that starts.
     */
    private void triggerToOpenExtNavURLPage(VtnNodeUrl objUrl) {
        if (objUrl == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (!objUrl.isExtNavURL()) {
            return;
        }
        try {
            String extNavURL = objUrl.getExtNavURL();
            if (!VtnUtils.isEmptyStr(extNavURL)) {
                Uri uri = Uri.parse(extNavURL);
                if (uri != null) {
                    // makeMainSelectorActivity targets whatever app handles the browser category,
                    // with the URL as data. NEW_TASK is needed because the intent is started from
                    // a Context that may not be an Activity.
                    Intent vtnNavURLIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                    vtnNavURLIntent.setData(uri);
                    vtnNavURLIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    /* First Try with Intent.makeMainSelectorActivity */
                    try {
                        mContext.startActivity(vtnNavURLIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                    }

                    /* If that fails, offer a chooser of other apps that can view the URL */
                    vtnNavURLIntent = new Intent(Intent.ACTION_VIEW);
                    vtnNavURLIntent.setData(uri);
                    // forwardToBrowser returns true only when its chooser actually started, so a
                    // false result falls through to the plain VIEW attempt.
                    if (forwardToBrowser(vtnNavURLIntent)) {
                        return;
                    }
                    /* If that fails too, start the plain VIEW intent */
                    try {
                        mContext.startActivity(vtnNavURLIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        } catch (ParseException ignored) {
        }
    }

    /**
     * Builds a chooser limited to activities outside this app that can view the intent's data.
     * Returns false when none qualify, when starting fails, or on a NullPointerException.
     */
    private boolean forwardToBrowser(Intent intent) {
        try {
            /* plain VIEW intent with the same data and type */
            Intent forwardIntent = new Intent();
            forwardIntent.setAction(Intent.ACTION_VIEW);
            forwardIntent.setDataAndType(intent.getData(), intent.getType());

            /* activities that can consume the intent; this app's own ones are skipped below */
            List<ResolveInfo> forwardList = mContext.getPackageManager().queryIntentActivities(forwardIntent, 0);

            List<Intent> targetedViews = new ArrayList<Intent>();
            // Activities from this app's own package are excluded, so the app never offers itself
            // as a target.
            String webViewActivityPkgAndName = mContext.getApplicationContext().getPackageName();
            for (ResolveInfo rinfo : forwardList) {
                String packageName = rinfo.activityInfo.packageName;
                if (!webViewActivityPkgAndName.equals(packageName)) {
                    /* create a separate intent of VIEW type for each viable targeted application */
                    Intent targeted = new Intent(Intent.ACTION_VIEW);
                    targeted.setDataAndType(forwardIntent.getData(), forwardIntent.getType());
                    // forwardIntent never has a package set, so this copies null. The explicit
                    // component on the next line is what pins each intent to one activity.
                    targeted.setPackage(forwardIntent.getPackage());
                    targeted.setComponent(new ComponentName(packageName, rinfo.activityInfo.name));
                    targetedViews.add(targeted);
                }
            }

            if (targetedViews.size() > 0) {
                // The first target becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS. For example, three viewers give one main intent and two
                // extras.
                Intent chooserIntent = Intent.createChooser(targetedViews.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedViews.toArray(new Parcelable[]{}));

                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException ignored) {
                }
            }

            // Reached when no other app qualified or the chooser could not start. The caller then
            // tries the plain VIEW intent.
            return false;

        } catch (NullPointerException ignored) {
        }
        return false;
    }
}
