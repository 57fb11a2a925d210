/*
 * Builds a load tool item whose form depends on the saved-queries feature. With the feature on, it
 * is a drop-down labelled "Load <objectText>" with an Open icon and a saved-query-manager tooltip.
 * With the feature off, it is a push button labelled "Load file", built only when a fallback
 * action exists. Both forms get a pop-up menu attached to the tool bar and disposed with the item.
 * With the feature on, SavedEntriesMenuListener handles that menu, and addLoadFileMenuItem can add
 * a "Load file" entry that runs the fallback.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.bookmarks.ItemManager;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.UiThread;

public class LoadFileToolItem {
    /**
     * Read once during construction, so a later change to the feature flag does not change this
     * item's form or labels.
     */
    final boolean savedQueriesEnabled;
    ToolItem item;
    ItemManager queryRef;
    Consumer loadCallback;
    Menu menu;
    private Runnable fallbackAction;

    public ToolItem getItem() {
        return item;
    }

    /**
     * No fallback is passed, so with saved queries disabled this form builds no item at all.
     */
    public <T> LoadFileToolItem(final ToolBar parent, ItemManager queryRef, final Runnable openAction,
                            Consumer<T> loadCallback) {
        // objectText defaults to "query", giving the label "Load query" when saved queries are
        // enabled.
        this(parent, queryRef, openAction, null, loadCallback, "query");
    }

    public <T> LoadFileToolItem(final ToolBar parent, ItemManager queryRef, final Runnable openAction,
                            final Runnable fallbackAction, Consumer<T> loadCallback) {
        this(parent, queryRef, openAction, fallbackAction, loadCallback, "query");
    }

    public <T> LoadFileToolItem(final ToolBar parent, ItemManager queryRef, final Runnable openAction,
                            final Runnable fallbackAction, Consumer<T> loadCallback, String objectText) {
        this.savedQueriesEnabled = AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY);
        // When saved queries are off and there is no fallback, no item is built and item stays
        // null, so getItem returns null and setEnabled does nothing.
        if (this.savedQueriesEnabled || fallbackAction != null) {
            // Example: feature on gives a DROP_DOWN item; feature off with a fallback gives a PUSH
            // item.
            this.item = new ToolItem(parent, this.savedQueriesEnabled ? SWT.DROP_DOWN : SWT.PUSH);
            this.queryRef = queryRef;
            this.fallbackAction = fallbackAction;
            this.loadCallback = loadCallback;
            // createMenu must run after item is assigned, because it registers a dispose listener
            // on the item.
            this.menu = this.createMenu(parent);
            this.item.setText(this.savedQueriesEnabled ? String.format("Load %s", objectText) : "Load file");
            this.item.setImage(IconManager.getIcon(this.savedQueriesEnabled ? IconKey.Open : IconKey.OpenFile));
            // The selection listener gets both the open action and the fallback; how it chooses
            // between them is decided there.
            this.item.addSelectionListener(new LoadFileListener(this, parent, openAction, fallbackAction));
            if (this.savedQueriesEnabled) {
                // The tooltip and its shortcut follow the same feature choice as the label and
                // icon.
                ShortcutSupport.setToolTipShortcut(this.item, "Open saved query manager",
                        ActionId.MAIN_MENU_QUERY_LOAD_QUERY);
            } else {
                ShortcutSupport.setToolTipShortcut(this.item, "Open file", ActionId.MAIN_MENU_FILE_OPEN_FILE);
            }

            UiThread.setDefaultStyle(parent, 4);
        }
    }

    private Menu createMenu(ToolBar parent) {
        Shell shell = parent.getShell();
        Menu menu = new Menu(shell, SWT.POP_UP);
        UiThread.attachMenu(parent, menu);
        // Ties the pop-up menu's lifetime to the tool item; the menu belongs to the shell and
        // would otherwise outlive the item.
        this.item.addDisposeListener((event) -> {
            menu.dispose();
        });
        // The flag is read again here instead of the cached field, which holds the same value,
        // since both are read during construction.
        if (AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            menu.addMenuListener(new SavedEntriesMenuListener(this, menu, shell));
        }

        return menu;
    }

    /**
     * Adds nothing without a fallback action. The entry reuses the main menu's open-file shortcut,
     * so menu and tool bar show the same accelerator.
     */
    final void addLoadFileMenuItem(Menu menu) {
        if (this.fallbackAction != null) {
            ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
            item.setText("&Load file");
            item.setImage(IconManager.getIcon(IconKey.OpenFile));
            item.addListener(SWT.Selection, (event) -> {
                this.fallbackAction.run();
            });
            ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_FILE_OPEN_FILE);
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.item != null) {
            this.item.setEnabled(enabled);
        }
    }
}
