package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Small helpers for building the application's menus.
 */
public final class MenuUtils {

    private MenuUtils() {
    }

    /**
     * Appends a separator line to the menu.
     */
    public static MenuItem addSeparator(Menu menu) {
        // The separator has no text or listener; clearItems recognises it by this style.
        return new MenuItem(menu, SWT.SEPARATOR);
    }
}
