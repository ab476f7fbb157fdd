/*
 * Caches the grid found once per root view, stored in its tag.
 */
package com.jalnelin.theme.app.venus.model.download.v2;

import android.widget.GridLayout;

public class VtnDownloadHybridCardL1TupleVH {
    public GridLayout grid_layout;
}
