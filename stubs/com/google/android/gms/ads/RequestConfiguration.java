// Stand-in for Google Mobile Ads' RequestConfiguration (see MobileAds): holds nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        /**
         * Ignores both settings above, whereas the library's configuration keeps them.
         */
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
