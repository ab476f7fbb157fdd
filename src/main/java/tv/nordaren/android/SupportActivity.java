package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseSupportActivity;

/**
 * All behaviour is inherited from BaseSupportActivity; this class adds nothing.
 */
public class SupportActivity extends BaseSupportActivity {
}
