// Stand-in for the Cast framework's ExpandedControllerActivity (see com.google.android.gms.cast.framework.CastContext):
// the full-screen remote controls of a Cast session; with no session here it shows an empty screen.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
