/*
 * Checks that areEqual and constantTimeAreEqual agree on equal, differing and different-length
 * arrays, and that they disagree on a pair of nulls.
 */
package com.solretix.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteArraysTest {

    @Test
    public void bothComparisonsMatchEqualBytesOnlyAndDifferOnNulls() {
        byte[] a = {1, 2, 3};
        byte[] same = {1, 2, 3};
        byte[] other = {1, 2, 4};
        // Same prefix plus a trailing zero, so matching only the shared length is not enough.
        byte[] longer = {1, 2, 3, 0};

        assertTrue(ByteArrays.areEqual(a, same));
        assertTrue(ByteArrays.constantTimeAreEqual(a, same));
        assertFalse(ByteArrays.areEqual(a, other));
        assertFalse(ByteArrays.constantTimeAreEqual(a, other));
        assertFalse(ByteArrays.areEqual(a, longer));
        assertFalse(ByteArrays.constantTimeAreEqual(a, longer));
        // Both argument orders, so the length check cannot depend on which array is shorter.
        assertFalse(ByteArrays.constantTimeAreEqual(longer, a));

        assertTrue(ByteArrays.areEqual(null, null));
        // Here the two differ: two nulls count as equal only for areEqual.
        assertFalse(ByteArrays.constantTimeAreEqual(null, null));
        assertFalse(ByteArrays.areEqual(a, null));
    }
}
