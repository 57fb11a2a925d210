package app.utils.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.ThemeColors;

/**
 * Shared colours by value: each RGB(A) is made once and kept for the life of the display, so
 * callers never dispose them. Also small colour arithmetic (alpha, lightening).
 */
public final class ColorUtils {

    /**
     * Entries are never removed, so every distinct RGBA asked for stays allocated, e.g. each alpha
     * passed to withAlpha.
     */
    private static final Map<RGBA, Color> COLORS = new ConcurrentHashMap<>();

    private ColorUtils() {
    }

    private static Color get(RGBA rgba) {
        // computeIfAbsent makes at most one Color per value, even across threads.
        return COLORS.computeIfAbsent(rgba, c -> new Color(Display.getDefault(), c));
    }

    public static Color getColor(RGB rgb) {
        // Alpha 255 means getColor(rgb) and withAlpha(c, 255) share one Color.
        return get(new RGBA(rgb.red, rgb.green, rgb.blue, 255));
    }

    public static Color getColor(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    public static Color rgb(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    /** The colour with the given alpha (0 transparent to 255 opaque). */
    public static Color withAlpha(Color color, int alpha) {
        return get(new RGBA(color.getRed(), color.getGreen(), color.getBlue(), alpha));
    }

    /**
     * The colour moved by {@code amount} towards the middle grey: dark colours get lighter and
     * light ones darker, e.g. for secondary text.
     */
    public static Color adjust(Color color, int amount) {
        // The luminance uses weights 299/587/114. For (200,200,200) with amount 40 it is 200, so
        // the result is (160,160,160); black becomes (40,40,40).
        int luminance = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
        int delta = luminance < 128 ? amount : -amount;
        // The result is always opaque. Channels saturate at 0 or 255 when the amount is large.
        return rgb(clamp(color.getRed() + delta), clamp(color.getGreen() + delta), clamp(color.getBlue() + delta));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** Background of text that matches a search (the theme's highlight). */
    public static Color getMatchBackground() {
        return ThemeColors.highlightBackground();
    }

    /** Foreground of text that matches a search (the theme's highlight). */
    public static Color getMatchForeground() {
        return ThemeColors.highlightForeground();
    }

    /** Background of a drop target while something is dragged over it. */
    public static Color getDropHighlight() {
        return rgb(204, 228, 247);
    }
}
