package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Makes the menus and items of the main menu bar.
 */
public class MenuFactory {

    /**
     * This constructor is package-private so that MenuHelper can extend the class; the members are
     * static.
     */
    MenuFactory() {
    }

    /**
     * Adds a drop-down menu with the given title to the menu bar.
     */
    public static Menu addMenu(Menu menuBar, String title) {
        MenuItem cascade = new MenuItem(menuBar, SWT.CASCADE);
        cascade.setText(title);
        // Drop-down menus belong to the shell; the cascade item only links this menu to the bar.
        Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        cascade.setMenu(menu);
        return menu;
    }

    /**
     * Adds an item of the given SWT style that runs the action when chosen.
     */
    public static ContextMenuItem addItem(Menu menu, String text, Runnable action, int style) {
        ContextMenuItem item = new ContextMenuItem(menu, style);
        item.setText(text);
        // The action must not be null. It is called without the event on every selection.
        item.addListener(SWT.Selection, event -> action.run());
        return item;
    }

    /**
     * Adds a push item without an action; the caller adds its listener.
     */
    public static ContextMenuItem addPlainItem(Menu menu, String text) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }

    /**
     * Adds an item for a feature of the higher editions: chosen in an edition without the
     * feature, it tells the user which edition has it instead of running the action.
     */
    public static ContextMenuItem addFeatureItem(Menu menu, String text, AppFeature feature, Runnable action) {
        ContextMenuItem item = addPlainItem(menu, text);
        item.addListener(SWT.Selection, event -> {
            // The action runs only when checkFeature returns true for the menu's shell.
            if (AppInfo.checkFeature(menu.getShell(), feature)) {
                action.run();
            }
        });
        return item;
    }

    /**
     * Adds the item that opens the Query Profiler for the selected database; the given action
     * logs where it was opened from.
     */
    public static ContextMenuItem addItemFor(Menu menu, Runnable logAction) {
        // logAction runs first, and only after the feature check has passed.
        ContextMenuItem item = addFeatureItem(menu, "Open Query &Profiler", AppFeature.QUERY_PROFILER, () -> {
            logAction.run();
            AppWindow.getInstance().openQueryProfiler();
        });
        item.setImage(IconManager.getIcon(IconKey.GlobalToolBarQueryProfiler));
        return item;
    }

    /**
     * The Open Tab item works on exactly one collection or view, while no other kind of item is
     * selected.
     */
    public static boolean isOpenTabEnabled(boolean enabled, OptionSet view, OptionSet collection, OptionSet other) {
        // For example, one collection and nothing else selected gives true. One collection plus a
        // database, or two collections, gives false.
        boolean single = (view.active && view.singleItem) || (collection.active && collection.singleItem);
        return enabled && single && !other.selected;
    }
}
