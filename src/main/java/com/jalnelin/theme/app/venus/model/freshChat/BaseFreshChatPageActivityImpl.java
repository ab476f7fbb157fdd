/*
 * Composite-list activity for a chat page. It supplies a header layout and a content layout but no
 * navigation bar view. When the navigation button is pressed, it closes itself and applies the
 * app's transition.
 */
package com.jalnelin.theme.app.venus.model.freshChat;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BaseFreshChatPageActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_fresh_chat_fragment_content, parent, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        // Returns null instead of a navigation bar view.
        return null;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment adapterFragment) {
        // VtnAppAnimation gets this activity right after finish(), so the transition applies to
        // this activity as it closes.
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

}
