/*
 * Requests the profile page through GetPageData and scans the response's widgets for the first one
 * of type UserProfile. It then passes that widget's user data to the caller's callback. The result
 * comes back through onResult of the anonymous GetPageData subclass, not as a return value.
 */
package com.jalnelin.theme.app.venus.model.profile.utils;

import android.content.Context;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.model.profile.utils.callback.VtnUserProfileFetcherCallback;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's profile page and hands its UserProfile widget's user data to the
 * callback (nothing is called back when the page has none or the fetch fails).
 */
public class VtnUserProfileFetcher {

    private final Context mContext;

    public VtnUserProfileFetcher(Context context) {
        mContext = context;
    }

    public void getUserProfileData(final VtnUserProfileFetcherCallback callback) {
        new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject o) {
                // Stops here if there is no result, no response object, or no callback, so nothing
                // is parsed when there is no one to tell.
                JSONObject response = (o != null) ? o.optJSONObject("response") : null;
                if (response == null || callback == null) {
                    return;
                }
                JSONArray widgets = new VtnPageData(response).getWidgets();
                // The null check is in the loop condition, so a page with no widget array skips
                // the loop.
                for (int i = 0; widgets != null && i < widgets.length(); i++) {
                    JSONObject widgetJSON = widgets.optJSONObject(i);
                    // Only the first UserProfile widget counts: the return below ends the scan
                    // even when its user data is null, so a later UserProfile widget is never
                    // read.
                    if (widgetJSON != null && "UserProfile".equals(new VtnWidget(widgetJSON).getType())) {
                        VtnUserData userData = new VtnUserProfileWidget(widgetJSON).getVtnUserData();
                        if (userData != null) {
                            callback.OnUserProfileData(userData);
                        }
                        return;
                    }
                }
            }

            // Errors are dropped and the callback is not called, so callers see a failed fetch the
            // same as a page without profile data.
            @Override
            protected void onError() {
            }
        }.fetch(VtnBaseApiConfig.getProfileURL(mContext));
    }
}
