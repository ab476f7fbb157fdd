// Stand-in for Flutterwave's payment screen (see RaveUiManager): shows nothing and finishes at once
// with RESULT_CANCELLED. It needs an <activity> entry in the app's manifest.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RavePayActivity extends Activity {

    public static final int RESULT_SUCCESS = 111;
    public static final int RESULT_ERROR = 222;
    public static final int RESULT_CANCELLED = 333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELLED, new Intent().putExtra("response", "{\"status\":\"cancelled\"}"));
        finish();
    }
}
