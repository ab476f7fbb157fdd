/*
 * Constructing it logs a single trace message, which VtnLog drops when disabled.
 */
package com.jalnelin.dyn.lib.mobile.cmp.sibbo;

import com.jalnelin.lib.VtnLog;

public class VtnLibraryCMPSibbo {
    public VtnLibraryCMPSibbo() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB CMP SIBBO LOADED");
    }
}
