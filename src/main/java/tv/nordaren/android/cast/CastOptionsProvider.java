/*
 * Provides the inherited cast-options setup with the fully qualified name of
 * CastExpandedControlsActivity as its expanded-controls screen.
 */
package tv.nordaren.android.cast;

import com.jalnelin.theme.app.venus.model.cast.VtnCastOptionsProvider;

import tv.nordaren.android.CastExpandedControlsActivity;

public class CastOptionsProvider extends VtnCastOptionsProvider {

    @Override
    protected String getVtnCastExpandableActivityName() {
        return CastExpandedControlsActivity.class.getName();
    }
}
