package com.jalnelin.theme.app.venus.model.header.callback;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the page activities: the header's navigation button was tapped.
 */
public interface VtnAppHeaderListener {
    void onVtnNavigationButtonClicked(Fragment fragment);
}
