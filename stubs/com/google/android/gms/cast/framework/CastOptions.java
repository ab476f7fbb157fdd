// Stand-in for the Cast framework's CastOptions (see OptionsProvider).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    public static class Builder {
        public Builder setReceiverApplicationId(String receiverApplicationId) {
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            return this;
        }

        /**
         * Keeps neither setting, unlike the library's CastOptions.
         */
        public CastOptions build() {
            return new CastOptions();
        }
    }
}
