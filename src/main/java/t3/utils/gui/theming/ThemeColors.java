package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Named theme colours for backgrounds, selection, highlighting and errors. */
public final class ThemeColors {

    private ThemeColors() {
    }

    /**
     * System colours belong to the display; callers must not dispose them.
     */
    private static Color system(int id) {
        return Display.getDefault().getSystemColor(id);
    }

    public static Color getDefaultBackground() {
        // The system colour is only the fallback when the theme has no "primary-background".
        return Theme.getColor("primary-background", system(SWT.COLOR_WIDGET_BACKGROUND));
    }

    /** Background of tool panels (a shade off the main background). */
    public static Color getPanelBackground() {
        return Theme.getColor("secondary-background", system(SWT.COLOR_WIDGET_BACKGROUND));
    }

    /** Text colour of tool bars. */
    public static Color getToolbarForeground() {
        return Theme.getColor("editorToolbar.text-foreground", system(SWT.COLOR_WIDGET_FOREGROUND));
    }

    public static Color background() {
        return getDefaultBackground();
    }

    public static Color selectionBackground() {
        return Theme.getColor("selection-background", system(SWT.COLOR_LIST_SELECTION));
    }

    public static Color selectionForeground() {
        return Theme.getColor("selection-foreground", system(SWT.COLOR_LIST_SELECTION_TEXT));
    }

    public static Color highlightBackground() {
        // Without a theme value, highlights use a pale yellow; the Color comes from Theme's shared
        // cache.
        return Theme.getColor("highlight-background", new RGB(255, 240, 150));
    }

    public static Color highlightForeground() {
        return Theme.getColor("highlight-foreground", system(SWT.COLOR_BLACK));
    }

    public static Color errorBackground() {
        // Without a theme value, errors use a pale red.
        return Theme.getColor("error-background", new RGB(255, 220, 220));
    }
}
