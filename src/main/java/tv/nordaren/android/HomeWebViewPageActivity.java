package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseHomeWebViewPageActivity;

/**
 * All behaviour is inherited from BaseHomeWebViewPageActivity; this class adds nothing.
 */
public class HomeWebViewPageActivity extends BaseHomeWebViewPageActivity {
}
