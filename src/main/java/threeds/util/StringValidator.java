/*
 * A singleton helper that treats null, empty or whitespace-only strings as blank, using Kotlin's
 * isBlank.
 */
package threeds.util;

import kotlin.text.StringsKt;

public final class StringValidator {
  public static final StringValidator INSTANCE = new StringValidator();

  public final boolean isNullOrBlank(String string) {
    return string == null || StringsKt.isBlank(string);
  }
}
