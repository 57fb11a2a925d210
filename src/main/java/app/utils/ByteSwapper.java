package app.utils;

/**
 * Byte and array helpers: reversing a run of bytes in place, and emptiness checks for arrays
 * such as widget selections.
 */
public final class ByteSwapper {

    private ByteSwapper() {
    }

    /** Reverses the order of the length bytes starting at offset, e.g. {1, 2, 3, 4} gives {4, 3, 2, 1}. */
    public static void swap(byte[] bytes, int offset, int length) {
        // The two indices meet in the middle, so an odd length leaves the centre byte in place and
        // a length of 0 or 1 changes nothing.
        for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(Object[] items) {
        return items == null || items.length == 0;
    }

    public static boolean isEmptySelection(Object[] selection) {
        return isEmpty(selection);
    }
}
