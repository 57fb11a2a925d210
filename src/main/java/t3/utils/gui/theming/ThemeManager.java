package t3.utils.gui.theming;

import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Holds the application theme chosen in the settings (native, light, dark or high contrast) and
 * loads its colours into {@link Theme}. {@link #applyTheme(Object)} takes the settings value before
 * the display exists; {@link #initialize(Display)} then loads the colours.
 */
public final class ThemeManager {

    /** The single manager; the other fields are the names the screens use for it. */
    public static final ThemeManager INSTANCE = new ThemeManager();
    public static final ThemeManager instance = INSTANCE;
    public static final ThemeManager active = INSTANCE;
    public static final ThemeManager current = INSTANCE;

    /** Kinds of theme the settings can name. */
    enum Kind {
        NATIVE, LIGHT, DARK, HIGH_CONTRAST
    }

    /**
     * Volatile, so a kind set on one thread is seen by readers on others.
     */
    private volatile Kind kind = Kind.NATIVE;

    private ThemeManager() {
    }

    /**
     * Takes the theme kept in the settings. The value is matched by name: anything naming "dark",
     * "contrast" or "light" picks that theme, everything else the native one.
     */
    public void applyTheme(Object theme) {
        // String.valueOf turns null into "null", which matches nothing and picks the native theme.
        // The root locale keeps "LIGHT" from lower-casing to a dotless "lıght" under a Turkish
        // default locale.
        String name = String.valueOf(theme).toLowerCase(Locale.ROOT);
        // "contrast" is tested first, so a name like "dark-contrast" picks high contrast, not
        // dark.
        if (name.contains("contrast")) {
            kind = Kind.HIGH_CONTRAST;
        } else if (name.contains("dark")) {
            kind = Kind.DARK;
        } else if (name.contains("light")) {
            kind = Kind.LIGHT;
        } else {
            kind = Kind.NATIVE;
        }
        Logger.info("Theme: {}", kind);
        // The file name is the kind in lower case: DARK loads dark.properties, HIGH_CONTRAST loads
        // high_contrast.properties.
        Theme.load(kind.name().toLowerCase(Locale.ROOT));
    }

    /** Loads the theme's colours for the display (a high-contrast system forces that theme). */
    public void initialize(Display display) {
        // A high-contrast system overrides the setting; the kind stays HIGH_CONTRAST until
        // applyTheme runs again.
        if (display.getHighContrast()) {
            kind = Kind.HIGH_CONTRAST;
        }
        Theme.load(kind.name().toLowerCase(Locale.ROOT));
    }

    public boolean isDarkTheme() {
        return kind == Kind.DARK;
    }

    public boolean isDark() {
        return isDarkTheme();
    }

    public boolean isDarkMode() {
        return isDarkTheme();
    }

    public boolean isHighContrast() {
        return kind == Kind.HIGH_CONTRAST;
    }

    public boolean isNativeTheme() {
        return kind == Kind.NATIVE;
    }

    /** Selected rows are painted in the theme's selection colours while an own theme is in use. */
    public boolean isSelectionPaintEnabled() {
        return isThemed();
    }

    /** True when a theme of the application's own colours is in use. */
    public boolean isThemed() {
        return kind != Kind.NATIVE;
    }

    /** Dark and high-contrast themes draw panels on the alternate background. */
    public boolean isAlternateBackground() {
        return kind == Kind.DARK || kind == Kind.HIGH_CONTRAST;
    }

    /** Embedded browsers stay hidden until their page is styled, so a dark theme shows no white flash. */
    public boolean shouldHideBrowser() {
        return kind == Kind.DARK;
    }

    /** How much to darken light banner colours for the theme. */
    public int getBrightnessAdjustment() {
        // 150 for the dark theme, 0 for every other one.
        return kind == Kind.DARK ? 150 : 0;
    }

    /** Root of the icon folders for the theme. */
    public String getIconRootPath() {
        // Only the dark theme uses the dark icons; high contrast gets the light ones.
        return isDarkTheme() ? "t3/utils/Icons8/dark/" : "t3/utils/Icons8/light/";
    }

    /** Folder of the theme's 16x16 icons. */
    public String getIconPath() {
        return getIconRootPath() + "16x16/";
    }

    /** CSS for HTML pages shown in the application, in the theme's colours. */
    public String getStyling() {
        // With no theme colours this gives "body { background-color: #ffffff; color: #000000; } a
        // { color: #0066cc; }".
        return "body { background-color: " + Theme.hex("primary-background", "#ffffff") + "; color: "
                + Theme.hex("text", "#000000") + "; } a { color: " + Theme.hex("link", "#0066cc") + "; }";
    }
}
