/*
 * Decides which inline player page should open for a loaded page, and then hands control to it.
 * handlePageDataResponse keeps the last non-null response. setupVtnView then scans the page's
 * widgets, and that scan also stores the video data or the hybrid detail widget of the first
 * supported widget. From that it picks the picture-in-picture player page or the plain one. It
 * passes the stored response and back-stack intent through static fields of the target page,
 * copies this activity's intent extras, starts the target and finishes itself.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePipPlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.BaseVideoInlinePlayerPageV1ActivityImpl;
import com.jalnelin.theme.app.venus.model.video.page.pip.inline.v1.BaseVideoInlinePipPlayerPageV1ActivityImpl;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseVideoInlinePlayerPageRouteActivityImpl extends BaseCompositeListActivityImpl {
    /**
     * Static, so one value is shared by every instance. When routing to the picture-in-picture
     * page, whatever it holds at that moment is copied into that page's own back-stack field.
     */
    public static Intent __PIP_BACKSTACK_INTENT = null;
    /**
     * The response handed to the chosen player page as prefetch data.
     */
    private JSONObject mPageDataResponse;
    private VtnHybridDetailWidget mVtnHybridDetailWidget;
    private VtnVideoData mVtnVideoData;

    @Override
    protected void handlePageDataResponse(JSONObject response) {
        // A null response leaves an earlier stored response in place, but it is still passed to
        // super.
        if (response != null) {
            this.mPageDataResponse = response;
        }
        super.handlePageDataResponse(response);
    }

    @Override
    protected View getVtnHeaderView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected View getVtnTopMenuView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup viewGroup) {
        // Header, footer and top menu all return null, so while routing the page shows only this
        // preloader layout.
        return getLayoutInflater().inflate(R.layout.vtn_activity_pre_loader_page, viewGroup, false);
    }

    @Override
    protected void setupVtnView() {
        Intent intent;
        String videoKey;
        // hasVideoPlayerWidget fills mVtnVideoData or mVtnHybridDetailWidget as a side effect. It
        // must run before the null checks below, which read those fields.
        if (hasVideoPlayerWidget()) {
            if (this.mVtnVideoData == null && this.mVtnHybridDetailWidget == null) {
                VtnLog.trace("Video player widget has no video data");
            } else {
                VtnVideoData vtnVideoData = this.mVtnVideoData;
                // The content type comes from the video data first and falls back to the hybrid
                // widget. Here it is used only for the trace log.
                String contentType = vtnVideoData != null ? vtnVideoData.getContentType() : "";
                if (VtnUtils.isEmptyStr(contentType)) {
                    contentType = this.mVtnHybridDetailWidget != null ? this.mVtnHybridDetailWidget.getContentType() : "";
                }
                VtnLog.trace("contentType: " + contentType);
                VtnHybridDetailWidget vtnHybridDetailWidget = this.mVtnHybridDetailWidget;
                if (vtnHybridDetailWidget != null) {
                    videoKey = vtnHybridDetailWidget.getVideoKey();
                } else {
                    videoKey = "";
                }
                // The picture-in-picture route needs both the mode to be enabled and a non-empty
                // key. The key comes only from the hybrid widget, so a page with only a
                // video-details widget always takes the plain inline route.
                if (VtnPipModeUtils.isPipModeEnabled(this.mContext) && !VtnUtils.isEmptyStr(videoKey)) {
                    VtnLog.trace("ROUTE API INTENT: ", "" + new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(this)).getIntentName());
                    intent = getIntent();
                    if (intent != null) {
                        // The hand-off goes through static fields of the target class rather than
                        // the intent. They are set before startActivity so the values are in place
                        // when that page starts.
                        BaseVideoInlinePipPlayerPageV1ActivityImpl.__PREFETCH_PIP_MODE_DATA = this.mPageDataResponse;
                        Intent vtnIntent = BaseVideoInlinePipPlayerPageV1Activity.getVtnIntent(this);
                        BaseVideoInlinePipPlayerPageV1ActivityImpl.__PIP_BACKSTACK_INTENT = __PIP_BACKSTACK_INTENT;
                        BaseVideoInlinePipPlayerPageV1ActivityImpl.__CAN_USE_PIP_BACKSTACK_INTENT = true;
                        // Copies every extra of this activity's intent into the new one, so the
                        // route data reaches the target page.
                        vtnIntent.putExtras(intent);
                        startActivity(vtnIntent);
                        // Finishing removes this routing page, so back navigation does not return
                        // to the preloader.
                        finish();
                    }
                } else {
                    VtnLog.trace("ROUTE API INTENT: ", "" + new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(this)).getIntentName());
                    intent = getIntent();
                    if (intent != null) {
                        // The plain route passes only the prefetched response; no back-stack
                        // intent is handed over.
                        BaseVideoInlinePlayerPageV1ActivityImpl.__PREFETCH_VIDEO_DATA = this.mPageDataResponse;
                        Intent vtnIntent = BaseVideoInlinePlayerPageV1Activity.getVtnIntent(this);
                        vtnIntent.putExtras(intent);
                        startActivity(vtnIntent);
                        finish();
                    }
                }
            }
        } else {
            VtnLog.trace("UnSupported Widget");
        }
        // Runs in every branch, including after finish() has been called.
        super.setupVtnView();
    }

    /**
     * Returns true at the first supported widget, and later widgets are not examined. A null or
     * empty array gives false.
     */
    private boolean hasVideoPlayerWidget() {
        JSONArray widgets = getWidgets();
        if (widgets != null) {
            for (int i = 0; i < widgets.length(); i++) {
                if (isSupportedPlayerWidget(new VtnWidget(widgets.optJSONObject(i)))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Not a pure check: for the five accepted types it also records that widget's data before
     * returning true.
     */
    private boolean isSupportedPlayerWidget(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return false;
        }
        String type = vtnWidget.getType();
        switch (type) {
            case "HybridDetailWidget":
                setupHybridDetailsWidget(vtnWidget);
                return true;
            case "RadioDetails":
            case "MovieDetails":
            case "VideoDetails":
            case "LiveVideoDetails":
                setupVideoDetailsWidget(vtnWidget);
                return true;
            default:
                VtnLog.trace("UnSupported Widget");
                return false;
        }
    }

    private void setupVideoDetailsWidget(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return;
        }
        // Overwrites any value stored by an earlier call.
        this.mVtnVideoData = vtnWidget.getVtnVideoDetailsWidget().getVtnVideoDataObj();
    }

    private void setupHybridDetailsWidget(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return;
        }
        this.mVtnHybridDetailWidget = vtnWidget.getVtnHybridCardDetailWidget();
    }
}
