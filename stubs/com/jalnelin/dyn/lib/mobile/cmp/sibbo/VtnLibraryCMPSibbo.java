package com.jalnelin.dyn.lib.mobile.cmp.sibbo;

/**
 * Stand-in for the app maker's optional dynamic library of this name, which no registry serves and
 * this build does not bundle. The app's bridge constructs it to learn whether the library is present;
 * like a missing library, construction fails with NoClassDefFoundError, so the bridge reports it
 * unavailable and the app runs without it.
 */
public class VtnLibraryCMPSibbo {
    public VtnLibraryCMPSibbo() {
        throw new NoClassDefFoundError("mobile.cmp.sibbo.VtnLibraryCMPSibbo is not bundled");
    }
}
