/*
 * Sets up a web-view page screen from the page's widget list. The first widget whose type is
 * exactly "WebView" decides whether the header, title and back icon show, and its title becomes
 * the page title. The navigation bar is never shown, the footer appears only when the API config
 * allows it for all web views, and back navigation finishes the activity with the app's
 * transition. Like the home variant, it uses a one-shot prefetched response from a static field
 * before falling back to the normal page fetch.
 */
package com.jalnelin.theme.app.venus.model.webview;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.widget.data.webview.VtnWebViewWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseWebViewActivityImpl extends BaseHomeActivityImpl {
    /**
     * Public and static, so every instance shares it; fetchPageData uses it once and then clears
     * it.
     */
    public static JSONObject __PREFETCH_PAGE_DATA = null;
    /**
     * Null until setupWebViewWidget finds a WebView widget; while it is null, the header, title
     * and nav-icon methods fall back to their defaults.
     */
    private VtnWebViewWidget mVtnWebViewWidget;

    @Override
    protected boolean canAllowRestrictedViewing() {
        return true;
    }

    @Override
    protected void fetchPageData() {
        if (__PREFETCH_PAGE_DATA != null) {
            handlePageDataResponse(__PREFETCH_PAGE_DATA);
            __PREFETCH_PAGE_DATA = null;
            return;
        }

        super.fetchPageData();
    }

    @Override
    protected View getVtnHeaderView(ViewGroup container_holder) {
        // The header is kept when no widget was found; only a found widget that turns the header
        // off removes it.
        if ((mVtnWebViewWidget != null) && (!mVtnWebViewWidget.displayHeaderYN())) {
            return null;
        }
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, container_holder, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup container_holder) {
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup container_holder) {
        if (VtnBaseApiConfig.canShowFooterForAllWebViewYN(mContext)) {
            return super.getVtnFooterView(container_holder);
        }

        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup container_holder) {
        return getLayoutInflater().inflate(R.layout.vtn_webview_fragment_content, container_holder, false);
    }

    @Override
    public boolean hideVtnAppSearchIcon() {
        return false;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment mFragment) {
        finish();
        VtnAppAnimation.overridePendingTransition(BaseWebViewActivityImpl.this);
    }

    @Override
    public boolean showVtnAppPageTitle() {
        if (mVtnWebViewWidget != null) {
            return mVtnWebViewWidget.canShowTitleYN();
        }
        return super.showVtnAppPageTitle();
    }

    @Override
    public boolean showVtnAppNavIcon() {
        if (mVtnWebViewWidget != null) {
            return mVtnWebViewWidget.canShowBackNavYN();
        }
        return super.showVtnAppNavIcon();
    }

    @Override
    protected void setupVtnView() {
        // The widget is looked up before the base setup, so the field is already set if that setup
        // calls the header, title or nav-icon methods.
        setupWebViewWidget();
        super.setupVtnView();
    }

    private void setupWebViewWidget() {
        VtnLog.trace("WEBVIEW PAGE SETUP");
        getWebViewWidget();

        if (mVtnWebViewWidget == null) {
            return;
        }

        setVtnAppPageTitle(mVtnWebViewWidget.getTitle());
    }

    private void getWebViewWidget() {
        JSONArray widgets = getWidgets();
        if (widgets == null) {
            return;
        }

        // Scans in order and stops at the first object whose type is exactly "WebView". Entries
        // that are not objects are skipped, and with no match the field keeps its previous value.
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetJson = widgets.optJSONObject(i);
            if (widgetJson != null) {
                VtnWidget mVtnWidget = new VtnWidget(widgetJson);
                if ("WebView".equals(mVtnWidget.getType())) {
                    mVtnWebViewWidget = new VtnWebViewWidget(widgetJson);
                    break;
                }
            }
        }
    }
}
