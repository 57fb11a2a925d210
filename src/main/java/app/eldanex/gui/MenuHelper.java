package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppFeature;
import app.utils.gui.ContextMenuItem;

/**
 * The menu helpers of {@link MenuFactory} and {@link MenuUtils} under the name the menu
 * listeners use, with the helpers that find menus by label and clear or switch their items.
 */
public final class MenuHelper extends MenuFactory {

    /**
     * The class only regroups static helpers, so it is never instantiated.
     */
    private MenuHelper() {
    }

    /** Adds an item for a feature of the higher editions; see {@link #addFeatureItem}. */
    public static ContextMenuItem addItem(Menu menu, String text, AppFeature feature, Runnable action) {
        // The parameters differ from the inherited addItem(Menu, String, Runnable, int), so this
        // method overloads it rather than hiding it.
        return addFeatureItem(menu, text, feature, action);
    }

    /** Adds a push item without an action; the caller adds its listener. */
    public static ContextMenuItem createItem(Menu menu, String text) {
        return addPlainItem(menu, text);
    }

    public static MenuItem addSeparator(Menu menu) {
        return MenuUtils.addSeparator(menu);
    }

    /** The drop-down menu of the menu bar item with exactly this label, or null. */
    public static Menu findMenu(Menu menuBar, String label) {
        for (MenuItem item : menuBar.getItems()) {
            // The label must match the item text exactly, mnemonic included, for example
            // "D&ocument". Items without a drop-down are skipped.
            if (label.equals(item.getText()) && item.getMenu() != null) {
                return item.getMenu();
            }
        }
        return null;
    }

    /** The sub-menu with this label, added at the end of the menu when there is none yet. */
    public static Menu getOrCreateMenu(Menu menu, String label) {
        Menu found = findMenu(menu, label);
        // A new sub-menu is added as a cascade at the end, so later calls with the same label find
        // it again.
        return found != null ? found : addMenu(menu, label);
    }

    /** Removes all items of the menu. */
    public static void clearItems(Menu menu) {
        removeItems(menu);
    }

    /**
     * Removes the items of the menu but the kept ones; when separators is false, separators stay
     * too.
     */
    public static void clearItems(Menu menu, boolean separators, MenuItem... keep) {
        List<MenuItem> kept = Arrays.asList(keep);
        // getItems returns an array, so disposing items inside the loop does not disturb the
        // iteration.
        for (MenuItem item : menu.getItems()) {
            // Separators are recognised only by the SWT.SEPARATOR style bit, as addSeparator
            // creates them.
            if (!kept.contains(item) && (separators || (item.getStyle() & SWT.SEPARATOR) == 0)) {
                item.dispose();
            }
        }
    }

    /** Removes the items of the menu but the kept ones. */
    public static void removeItems(Menu menu, MenuItem... keep) {
        clearItems(menu, true, keep);
    }

    /**
     * Makes the items of the menu, but the excepted ones, usable or not. SWT menu items cannot be
     * hidden, so they are enabled or disabled.
     */
    public static void setItemsVisible(Menu menu, boolean visible, MenuItem... except) {
        List<MenuItem> excepted = Arrays.asList(except);
        for (MenuItem item : menu.getItems()) {
            // Excepted items keep whatever enabled state they already had.
            if (!excepted.contains(item)) {
                item.setEnabled(visible);
            }
        }
    }
}
