/*
 * Packs red, green and blue into one int with red in the low byte and blue in bits 16–23, and
 * unpacks that layout into an SWT RGB.
 */
package app.utils;

import org.eclipse.swt.graphics.RGB;

public class ColorUtils {

    public static int packRgb(int r, int g, int b) {
        return (r & 0xFF) | ((g & 0xFF) << 8) | ((b & 0xFF) << 16);
    }

    public static RGB toRgb(Integer argb) {
        // A null value maps to null; 0x030201, for example, unpacks to red 1, green 2, blue 3.
        if (argb == null) {
            return null;
        }

        int r = (argb & 0xFF);
        int g = (argb >> 8) & 0xFF;
        int b = (argb >> 16) & 0xFF;
        return new org.eclipse.swt.graphics.RGB(r, g, b);
    }
}
