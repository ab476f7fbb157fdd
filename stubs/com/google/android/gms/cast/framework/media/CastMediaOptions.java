// Stand-in for the Cast framework's CastMediaOptions (see com.google.android.gms.cast.framework.OptionsProvider).
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    public static class Builder {
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            return this;
        }

        /**
         * Keeps neither setting, unlike the library's CastMediaOptions.
         */
        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
