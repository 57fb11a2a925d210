package t3.utils.gui.theming;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * The active theme's colours by name ("text", "primary-background", "border" ...), loaded from
 * {@code /t3/utils/gui/theming/<theme>.properties} (values {@code #rrggbb}). A name the theme does
 * not define gives the caller's default.
 */
public final class Theme {

    private static final Map<String, RGB> COLORS = new ConcurrentHashMap<>();
    private static final Map<RGB, Color> CACHE = new ConcurrentHashMap<>();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private Theme() {
    }

    /** Replaces the colours with those of the named theme and tells the listeners. */
    static void load(String theme) {
        Properties p = new Properties();
        // A missing resource gives a null stream, so the properties stay empty and every name
        // falls back to its caller's default.
        try (InputStream in = Theme.class.getResourceAsStream("/t3/utils/gui/theming/" + theme + ".properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            Logger.error(e, "Cannot read theme {}", theme);
        }
        // The colours are cleared after reading, so a theme that cannot be read still drops the
        // previous theme's colours.
        COLORS.clear();
        for (String key : p.stringPropertyNames()) {
            // A value that does not parse is left out, so that name falls back to its default.
            RGB rgb = parse(p.getProperty(key).trim());
            if (rgb != null) {
                COLORS.put(key, rgb);
            }
        }
        // Listeners run on the calling thread, only after the new colours are in place.
        LISTENERS.forEach(Runnable::run);
    }

    private static RGB parse(String hex) {
        try {
            // "#ff8000" parses to 0xFF8000, i.e. RGB(255, 128, 0); the masks keep the low 24 bits.
            int v = Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
            return new RGB((v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
        } catch (NumberFormatException e) {
            Logger.warn("Bad theme colour {}", hex);
            return null;
        }
    }

    /** Runs the listener each time another theme's colours are loaded. */
    public static void addChangeListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void removeChangeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    private static Color color(RGB rgb) {
        // One Color per RGB, made on the default display and shared by every caller, so no caller
        // may dispose it.
        return CACHE.computeIfAbsent(rgb, c -> new Color(Display.getDefault(), c));
    }

    /** The theme's colour for the name, or one of the default RGB. */
    public static Color getRgbColor(String name, RGB defaultRgb) {
        return color(COLORS.getOrDefault(name, defaultRgb));
    }

    public static Color getColor(String name, Color defaultColor) {
        RGB rgb = COLORS.get(name);
        return rgb != null ? color(rgb) : defaultColor;
    }

    public static Color getColor(String name, RGB defaultRgb) {
        return getRgbColor(name, defaultRgb);
    }

    /** The theme's colour, or the system's widget background/foreground by the name's kind. */
    public static Color getColor(String name) {
        RGB rgb = COLORS.get(name);
        if (rgb != null) {
            return color(rgb);
        }
        Display d = Display.getDefault();
        // "background" is tested before "border", so "border-background" gets the widget
        // background.
        return d.getSystemColor(name.contains("background") ? SWT.COLOR_WIDGET_BACKGROUND
                : name.contains("border") ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_WIDGET_FOREGROUND);
    }

    public static Color color(String name) {
        return getColor(name);
    }

    public static Color get(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color colorFor(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color colorOrDefault(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color colorOrRgb(String name, RGB defaultRgb) {
        return getColor(name, defaultRgb);
    }

    /** The colour as {@code #rrggbb} for HTML, or the default text. */
    static String hex(String name, String defaultHex) {
        RGB rgb = COLORS.get(name);
        // RGB(30, 144, 255) gives "#1e90ff".
        return rgb == null ? defaultHex : String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }
}
