package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Menu;

import app.utils.Refreshable;
import app.utils.gui.ContextMenuItem;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.UiThread;

/**
 * Builds the View menu of the menu bar: closing and switching the tabs of the active editor
 * container, refreshing and showing the history of its active tab, and showing or hiding the
 * global toolbar. {@link MainMenuBuilder#updateMenuState} enables the item groups.
 */
public class CollectionActions {
    final AppWindow appWindow;
    final Supplier<EditorContainer> activeTab;
    private final Menu menuBar;
    private final ShortcutTable shortcutTable;
    private ContextMenuItem closeTabItem;
    private ContextMenuItem nextTabItem;
    private ContextMenuItem previousTabItem;
    private ContextMenuItem refreshItem;
    private ContextMenuItem historyItem;

    public CollectionActions(AppWindow appWindow, Menu menuBar, Supplier<EditorContainer> activeTab, ShortcutTable shortcutTable) {
        this.appWindow = appWindow;
        this.menuBar = menuBar;
        this.activeTab = activeTab;
        this.shortcutTable = shortcutTable;
    }

    void build() {
        Menu menu = MenuHelper.getOrCreateMenu(this.menuBar, "&View");
        this.refreshItem = createItem(menu, "&Refresh", ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
        this.refreshItem.addListener(13, event -> {
            Refreshable content = this.appWindow.lookup(this.activeTab.get(), Refreshable.class);
            if (content != null) {
                content.refresh();
            }
        });
        this.historyItem = MenuFactory.addPlainItem(menu, "Show &History");
        this.historyItem.addSelectionListener(new ActiveEditorSelectionListener(this));
        MenuUtils.addSeparator(menu);

        this.closeTabItem = createItem(menu, "&Close Tab", ActionId.MAIN_MENU_VIEW_CLOSE_TAB);
        this.closeTabItem.addSelectionListener(new CloseCurrentTabListener(this));
        this.nextTabItem = createItem(menu, "&Next Tab", ActionId.MAIN_MENU_VIEW_NEXT_TAB);
        this.nextTabItem.addListener(13, event -> selectTab(1));
        this.previousTabItem = createItem(menu, "&Previous Tab", ActionId.MAIN_MENU_VIEW_PREVIOUS_TAB);
        this.previousTabItem.addListener(13, event -> selectTab(-1));
        MenuUtils.addSeparator(menu);

        ContextMenuItem toolbarItem = createItem(menu, "Show/Hide &Global Toolbar", ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR);
        toolbarItem.addSelectionListener(new StaticActionSelectionListener(this));
    }

    /** The items that act on any open editor tab. */
    public void setEditorItemsEnabled(boolean enabled) {
        UiThread.setEnabled(this.closeTabItem, enabled);
        UiThread.setEnabled(this.nextTabItem, enabled);
        UiThread.setEnabled(this.previousTabItem, enabled);
    }

    /** The items that act on a tab showing data that can be read again. */
    public void setViewItemsEnabled(boolean enabled) {
        UiThread.setEnabled(this.refreshItem, enabled);
    }

    /** The items that act on a tab keeping a history. */
    public void setExtraItemsEnabled(boolean enabled) {
        UiThread.setEnabled(this.historyItem, enabled);
    }

    private ContextMenuItem createItem(Menu menu, String text, ActionId actionId) {
        ContextMenuItem item = MenuFactory.addPlainItem(menu, text);
        ShortcutSupport.bindWidgetShortcut(item, actionId, this.shortcutTable);
        return item;
    }

    /** Selects the tab that lies the given number of tabs away in the active folder, wrapping round. */
    private void selectTab(int step) {
        EditorContainer container = this.activeTab.get();
        if (container == null || container.isDisposed()) {
            return;
        }
        TabFolder folder = container.getActiveFolder();
        if (folder == null) {
            return;
        }
        List<ContentTabItem> tabs = Arrays.asList(folder.getContents());
        if (tabs.size() < 2) {
            return;
        }
        int index = Math.max(tabs.indexOf(folder.getSelectedContent()), 0);
        container.selectTab(tabs.get(Math.floorMod(index + step, tabs.size())));
    }
}
