package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ContextMenuItem;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.UiThread;

/**
 * Builds the Database menu of the menu bar: the actions on the databases selected in the
 * navigator. Its items are enabled when the menu opens, for an open connection with a database
 * selected.
 */
public class DatabaseMenuState {
    final AppWindow appWindow;
    private final Menu menuBar;
    private final Supplier connectionOpen;

    /** The window's editor supplier is not needed here: the menu acts on the navigator's selection. */
    public DatabaseMenuState(AppWindow appWindow, Menu menuBar, Supplier connectionSupplier, Supplier connectionOpen) {
        this.appWindow = appWindow;
        this.menuBar = menuBar;
        this.connectionOpen = connectionOpen;
    }

    void build() {
        Menu menu = MenuHelper.getOrCreateMenu(this.menuBar, "&Database");
        ContextMenuItem addBucket = MenuFactory.addItem(menu, "Add &GridFS Bucket...", this.appWindow::addGridFsBucket, SWT.PUSH);
        MenuUtils.addSeparator(menu);
        ContextMenuItem drop = MenuFactory.addItem(menu, "&Drop Database", this.appWindow::dropSelectedDatabases, SWT.PUSH);
        ShortcutSupport.setMenuAccelerator(drop, ActionId.MAIN_MENU_DATABASE_DROP, this.appWindow.getNavigator().getTree());

        menu.addMenuListener(MenuListener.menuShownAdapter(event -> {
            boolean enabled = Boolean.TRUE.equals(this.connectionOpen.get()) && this.appWindow.isDatabaseSelected();
            UiThread.setEnabled(addBucket, enabled);
            UiThread.setEnabled(drop, enabled);
        }));
    }
}
