/*
 * Download broadcast receiver that inherits everything from its base class.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.model.download.VtnBaseOnDownloadBroadcastReceiver;

public class OnDownloadBroadcastReceiver extends VtnBaseOnDownloadBroadcastReceiver {
}
