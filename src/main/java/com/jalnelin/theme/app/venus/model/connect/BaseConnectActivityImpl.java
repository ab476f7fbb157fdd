package com.jalnelin.theme.app.venus.model.connect;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;

/**
 * A class that manages the activity for connecting a device. It extends the base
 * composite list activity to provide specific functionality for handling device
 * connection scenarios.
 *
 */
public class BaseConnectActivityImpl extends BaseCompositeListActivityImpl {

    // Flag to indicate whether the connect page should be hidden based on user authentication
    public boolean hideConnectPage = false;

    /**
     * Returns the view for the content section.
     * Inflates the layout for the device connection interface.
     *
     * @param container The parent view group to which the inflated view will be attached.
     * @return The inflated content view for the connection activity.
     */
    @Override
    @NonNull
    protected View getVtnContentView(@NonNull ViewGroup container) {
        // Inflate and return the connection view from the layout resource
        return getLayoutInflater().inflate(R.layout.vtn_connect_fragment_content, container, false);
    }

    /**
     * Called when the activity is resumed.
     * Checks if the user is authenticated and decides whether to finish the activity.
     */
    @Override
    protected void onResume() {
        // VtnConnectWidgetFragment sets hideConnectPage before sending an unauthenticated user to
        // login. If the user comes back still not signed in, the page closes instead of showing
        // again. An authenticated user stays.
        super.onResume();

        // Create a user profile instance to check authentication status
        VtnUserProfile userProfile = new VtnUserProfile(BaseConnectActivityImpl.this);

        // Check if the user is not authenticated and the connect page should be hidden
        if (!userProfile.isAuth() && hideConnectPage) {
            // Finish the activity if the user is not authenticated
            finish();
        }
    }
}
