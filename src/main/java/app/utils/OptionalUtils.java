/*
 * Returns the first present Optional in argument order, narrowed to Optional<T>, or an empty
 * Optional when none is present.
 */
package app.utils;

import java.util.Optional;

public final class OptionalUtils {
  private OptionalUtils() {
  }

  @SafeVarargs
  public static <T> Optional<T> firstPresent(Optional<? extends T>... opts) {
    for (Optional<? extends T> opt : opts) {
      if (opt.isPresent()) {
        return opt.map(t -> (T) t);
      }
    }
    return Optional.empty();
  }
}
