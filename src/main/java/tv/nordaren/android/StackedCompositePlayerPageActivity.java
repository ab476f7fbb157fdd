package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseStackedCompositePlayerPageActivity;

/**
 * All behaviour is inherited from BaseStackedCompositePlayerPageActivity; this class adds nothing.
 */
public class StackedCompositePlayerPageActivity extends BaseStackedCompositePlayerPageActivity {
}
