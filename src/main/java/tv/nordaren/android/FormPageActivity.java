/*
 * Form page screen that inherits everything from BaseFormPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseFormPageActivity;

public class FormPageActivity extends BaseFormPageActivity {
}
