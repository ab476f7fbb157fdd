/*
 * Byte-array equality checks. areEqual returns at the first difference it finds.
 * constantTimeAreEqual folds the XOR of every compared byte, and of the two lengths, into one
 * accumulator and only tests it at the end.
 */
package com.solretix.a;

import java.util.Vector;

public final class ByteArrays {
    public final Vector getInstance = new Vector<>();

    /**
     * The same reference, including both null, is equal. A single null or a length mismatch is not
     * equal.
     */
    public static boolean areEqual(byte[] a, byte[] b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i != a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    // Compares without returning early on the first differing byte
    public static boolean constantTimeAreEqual(byte[] a, byte[] b) {
        // Unlike areEqual, a null input fails even when both inputs are null.
        if (a == null || b == null) {
            return false;
        }
            if (a == b) {
                return true;
            }
            int aLength = a.length;
            int bLength = b.length;
            int to = aLength < bLength ? a.length : b.length;
            // Seeding with the length XOR makes counter nonzero whenever the lengths differ, e.g.
            // 3 ^ 5 = 6.
            int counter = a.length ^ b.length;
            int index = 0;
            while (index != to) {
                int c = a[index] ^ b[index];
                counter |= c;
                ++index;
            }
            // The extra bytes of a longer b are still visited. b[to] ^ ~b[to] is always -1, so
            // counter stays nonzero.
            while (to < b.length) {
                int c = b[to] ^ ~b[to];
                counter |= c;
                ++to;
            }
        return counter == 0;
    }
}
