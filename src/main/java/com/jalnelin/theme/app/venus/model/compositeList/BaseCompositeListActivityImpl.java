package com.jalnelin.theme.app.venus.model.compositeList;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

/**
 * The implementation of the base composite list activity, which extends the abstract
 * composite list activity. This class customizes the layout and interactions of the
 * activity, specifying which UI components should be displayed based on the specific route.
 *
 */
public class BaseCompositeListActivityImpl extends AbsCompositeListActivity {

    /**
     * Returns the navigation bar view based on the specific activity route.
     * The navigation bar is displayed for certain pages (e.g., home pages) and hidden for others.
     *
     * @param viewGroup The parent view group to inflate the layout into.
     * @return The navigation bar view or null if it should not be displayed.
     */
    @Nullable
    @Override
    protected View getVtnNavigationBarView(@NonNull ViewGroup viewGroup) {
        // The route is read from the activity intent on every call. Only the two home routes get a
        // navigation bar; every other route returns null and shows none.
        VtnRouter router = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        switch (router.getIntentName()) {
            case "HOME_COMPOSITE_PLAYER_PAGE":
            case "HOME_LIVE_PAGE": {
                return super.getVtnNavigationBarView(viewGroup);
            }

            default: {
                return null;
            }
        }
    }

    /**
     * Returns the header view based on the specific activity route.
     * Different headers are applied based on the activity's configuration or page type.
     *
     * @param viewGroup The parent view group to inflate the layout into.
     * @return The header view to be displayed.
     */
    @Nullable
    @Override
    protected View getVtnHeaderView(@NonNull ViewGroup viewGroup) {
        // Home routes use the standard header. Every other route uses the type2 header.
        VtnRouter router = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        switch (router.getIntentName()) {
            case "HOME_COMPOSITE_PLAYER_PAGE":
            case "HOME_LIVE_PAGE": {
                return getLayoutInflater().inflate(R.layout.vtn_app_header, viewGroup, false);
            }

            default: {
                return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, viewGroup, false);
            }
        }
    }

    /**
     * Handles the navigation button press for the composite list activity.
     * If the activity is a specific page type (e.g., home), it calls the superclass
     * method to handle the navigation; otherwise, it finishes the activity.
     *
     * @param mCurrentFragment The current fragment being displayed in the activity.
     */
    @Override
    public void onVtnNavigationButtonClicked(Fragment mCurrentFragment) {
        // On home routes the superclass handles the button. Elsewhere the button closes this
        // activity like a back press.
        VtnRouter router = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        switch (router.getIntentName()) {
            case "HOME_COMPOSITE_PLAYER_PAGE":
            case "HOME_LIVE_PAGE": {
                super.onVtnNavigationButtonClicked(mCurrentFragment);
                break;
            }

            default: {
                BaseCompositeListActivityImpl.this.finish();
                // Apply the app's transition animation when the activity finishes
                VtnAppAnimation.overridePendingTransition(BaseCompositeListActivityImpl.this);
                break;
            }
        }
    }
}
