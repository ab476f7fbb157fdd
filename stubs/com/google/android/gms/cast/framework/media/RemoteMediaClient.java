// Stand-in for the Cast framework's RemoteMediaClient (see com.google.android.gms.cast.framework.CastContext);
// there is never a session to get one from.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public abstract class RemoteMediaClient {

    public abstract void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions);

    public abstract void addProgressListener(ProgressListener listener, long periodMs);

    public abstract void removeProgressListener(ProgressListener listener);

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }
}
