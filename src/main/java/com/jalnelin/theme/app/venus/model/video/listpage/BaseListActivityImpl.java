/*
 * Base for list-page activities. It supplies no navigation bar and inflates the type-2 app header
 * into the header container. It treats the navigation button as back: it closes the activity and
 * applies the app's transition.
 */
package com.jalnelin.theme.app.venus.model.video.listpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.gridwidget.BaseGridWidgetActivityImpl;

public abstract class BaseListActivityImpl extends BaseGridWidgetActivityImpl {
  @Override
  protected View getVtnNavigationBarView(ViewGroup container) {
    // Returning null means the page gets no navigation bar view.
    return null;
  }

  @Override
  protected View getVtnHeaderView(ViewGroup container) {
    return getLayoutInflater()
            .inflate(
                    R.layout.vtn_app_header_type2,
                    container,
                    false
    );
  }

  @Override
  public void onVtnNavigationButtonClicked(Fragment vtnFragment) {
    finish();
    // Called right after finish() so the transition applies to this activity closing.
    VtnAppAnimation.overridePendingTransition(this);
  }

}
