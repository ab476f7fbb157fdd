/*
 * Constructing it only logs one trace line, printed when VtnLog is enabled.
 */
package com.jalnelin.dyn.lib.analytics.segment;

import com.jalnelin.lib.VtnLog;

public class VtnSegmentAnalytics {
    public VtnSegmentAnalytics() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB ANALYTICS SEGMENT LOADED");
    }
}
