// Stand-in for the Sibbo consent tool (SibboCMP is not served on Maven Central): no consent is
// stored; showing the tool answers at once through the handler with Boolean.TRUE, so callers that
// wait for it go on.
package com.sibboventures.sibbocmp2;

import android.content.Context;
import android.os.Handler;

public class SibboCMP {

    public SibboCMP(Context context) {
    }

    public String getConsentString() {
        return null;
    }

    public boolean isThirdDataConsentVendorStatus(String vendor) {
        return false;
    }

    public void showConsentTool(Boolean show, Handler handler) {
        handler.obtainMessage(0, Boolean.TRUE).sendToTarget();
    }
}
