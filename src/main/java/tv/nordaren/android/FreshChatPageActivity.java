/*
 * Chat page screen that inherits everything from BaseFreshChatPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseFreshChatPageActivity;

public class FreshChatPageActivity extends BaseFreshChatPageActivity {
}
