/*
 * Checks that values written through the cache setters read back through the ordinary getters. It
 * also checks that clearAllCachedDataOnly removes those cached values while leaving a value
 * written with putString.
 */
package com.jalnelin.lib.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnPreferencesTest {

    @Test
    public void cachedValuesReadBackAndClearAloneFromTheStoredOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // Written as an ordinary value, so it must survive the cache clear.
        VtnPreferences.putString(context, "user_id", "42");
        VtnPreferences.putCacheString(context, "page", "{\"response\":{}}");
        VtnPreferences.putCacheLong(context, "page.expiry", 300L);

        assertEquals("{\"response\":{}}", VtnPreferences.getString(context, "page", ""));
        assertEquals(300L, VtnPreferences.getLong(context, "page.expiry", 0L));

        VtnPreferences.clearAllCachedDataOnly(context);
        // Cleared keys fall back to the defaults passed in, "" and 0.
        assertEquals("", VtnPreferences.getString(context, "page", ""));
        assertEquals(0L, VtnPreferences.getLong(context, "page.expiry", 0L));
        assertEquals("42", VtnPreferences.getString(context, "user_id", ""));
    }
}
