// Stand-in for the Cast framework's NotificationOptions (see com.google.android.gms.cast.framework.CastContext):
// no Cast session, so no Cast notification is ever shown.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {

    public static class Builder {
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
