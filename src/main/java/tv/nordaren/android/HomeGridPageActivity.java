package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseHomeGridPageActivity;

/**
 * All behaviour is inherited from BaseHomeGridPageActivity; this class adds nothing.
 */
public class HomeGridPageActivity extends BaseHomeGridPageActivity {
}
