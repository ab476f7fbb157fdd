package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseRSSFeedActivity;

/**
 * All behaviour is inherited from BaseRSSFeedActivity; this class adds nothing.
 */
public class RSSFeedActivity extends BaseRSSFeedActivity {
}
