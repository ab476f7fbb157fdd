/*
 * Download service that inherits all of its behavior from VtnBaseDownloadService.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.model.download.VtnBaseDownloadService;

public class DownloadService extends VtnBaseDownloadService {
}
