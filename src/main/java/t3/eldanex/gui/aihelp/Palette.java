package t3.eldanex.gui.aihelp;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

/**
 * Colours of the code shown by the AI helper (answers and the reviewed prompt), taken from the
 * theme when it names them, else chosen for a light or dark theme.
 */
final class Palette {

    /**
     * Read once, when the class loads; the colours stay fixed for the session.
     */
    private static final boolean DARK = ThemeManager.INSTANCE.isDark();

    /**
     * A colour the theme names takes precedence; the RGB value is only the fallback.
     */
    static final Color CODE_BACKGROUND = Theme.getColor("code-background", DARK ? new RGB(43, 43, 43) : new RGB(246, 246, 246));

    static final Color CODE_FOREGROUND = Theme.getColor("code-foreground", DARK ? new RGB(212, 212, 212) : new RGB(36, 41, 47));

    private Palette() {
    }
}
