package t3.eldanex.gui.aihelp;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

/**
 * Colours of the AI helper's header and of its hovered and plain snippet rows, taken from the
 * theme when it names them, else chosen for a light or dark theme.
 */
final class HelperColors {

    /**
     * Read once, when the class loads; a later theme switch does not change these colours.
     */
    private static final boolean DARK = ThemeManager.INSTANCE.isDark();

    /** The line below the helper's header. */
    static final Color HEADER_BORDER = Theme.getColor("smooth-border", DARK ? new RGB(70, 70, 70) : new RGB(200, 200, 200));

    /** Background of a snippet row under the mouse. */
    static final Color HOVER_BACKGROUND = Theme.getColor("hover-background", DARK ? new RGB(60, 63, 65) : new RGB(232, 240, 250));

    /** Background of a snippet row otherwise. */
    static final Color NORMAL_BACKGROUND = Palette.CODE_BACKGROUND;

    private HelperColors() {
    }
}
