package com.solretix.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class getBackgroundColorTest {

    @Test
    public void bothComparisonsMatchEqualBytesOnlyAndDifferOnNulls() {
        byte[] a = {1, 2, 3};
        byte[] same = {1, 2, 3};
        byte[] other = {1, 2, 4};
        byte[] longer = {1, 2, 3, 0};

        assertTrue(getBackgroundColor.Cardinal(a, same));
        assertTrue(getBackgroundColor.init(a, same));
        assertFalse(getBackgroundColor.Cardinal(a, other));
        assertFalse(getBackgroundColor.init(a, other));
        assertFalse(getBackgroundColor.Cardinal(a, longer));
        assertFalse(getBackgroundColor.init(a, longer));
        assertFalse(getBackgroundColor.init(longer, a));

        assertTrue(getBackgroundColor.Cardinal(null, null));
        assertFalse(getBackgroundColor.init(null, null));
        assertFalse(getBackgroundColor.Cardinal(a, null));
    }
}
