/*
 * Checks that isNullOrBlank is true for null, empty and whitespace-only strings.
 */
package threeds.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringValidatorTest {

    @Test
    public void nullEmptyAndWhitespaceAreBlankTextIsNot() {
        assertTrue(StringValidator.INSTANCE.isNullOrBlank(null));
        assertTrue(StringValidator.INSTANCE.isNullOrBlank(""));
        assertTrue(StringValidator.INSTANCE.isNullOrBlank(" \t\n"));
        // Surrounding whitespace does not make a string blank when it also has text.
        assertFalse(StringValidator.INSTANCE.isNullOrBlank(" 3DS "));
    }
}
