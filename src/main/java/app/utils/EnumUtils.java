/*
 * Looks up an enum constant by ordinal, returning empty rather than throwing when the ordinal is
 * out of range.
 */
package app.utils;

import java.util.Optional;

public final class EnumUtils {
    private EnumUtils() {
    }

    public static <E extends Enum<E>> Optional<E> enumConstantAt(Class<E> enumClass, int ordinal) {
        E[] constants = enumClass.getEnumConstants();
        // For a three-constant enum, ordinals 0 to 2 resolve and 3 or -1 give empty.
        if (ordinal < 0 || ordinal >= constants.length) return Optional.empty();

        return Optional.of(constants[ordinal]);
    }
}
