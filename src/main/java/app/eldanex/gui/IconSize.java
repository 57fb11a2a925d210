/*
 * Maps each icon setting to a pixel size: 32, 24, 16 or 0. fromInt() reverses this, and any
 * unmatched value, such as 20, falls back to LARGE_ICONS.
 */
package app.eldanex.gui;

public enum IconSize {
    LARGE_ICONS(32),
    SMALL_ICONS(24),
    ROBO_ICONS(16),
    NO_ICONS(0);

    private final int size;

    IconSize(int size) {
        this.size = size;
    }

    public static IconSize fromInt(int value) {
        for (final IconSize candidate : values()) {
            if (candidate.size == value) {
                return candidate;
            }
        }
        return LARGE_ICONS;
    }

    public int getSize() {
        return size;
    }
}
