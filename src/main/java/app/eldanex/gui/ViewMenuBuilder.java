package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

import app.utils.Refreshable;
import app.utils.docsview.BaseDocsView;
import app.utils.gui.ContextMenuItem;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.store.ViewType;
import t3.utils.swt.UiThread;

/**
 * Builds the View menu of the menu bar: refreshing the active tab, showing its documents as a
 * tree, table or JSON, showing its history, closing and switching the tabs of the active editor
 * container, and showing or hiding the global toolbar. {@link MainMenuBuilder#updateMenuState}
 * enables the item groups.
 */
public class ViewMenuBuilder {
    final AppWindow appWindow;
    final Supplier<EditorContainer> activeTab;
    private final Menu menuBar;
    private final ShortcutTable shortcutTable;
    private ContextMenuItem closeTabItem;
    private ContextMenuItem nextTabItem;
    private ContextMenuItem previousTabItem;
    private ContextMenuItem refreshItem;
    private ContextMenuItem treeViewItem;
    private ContextMenuItem tableViewItem;
    private ContextMenuItem jsonViewItem;
    private ContextMenuItem historyItem;

    public ViewMenuBuilder(AppWindow appWindow, Menu menuBar, Supplier<EditorContainer> activeTab, ShortcutTable shortcutTable) {
        this.appWindow = appWindow;
        this.menuBar = menuBar;
        this.activeTab = activeTab;
        this.shortcutTable = shortcutTable;
    }

    void build() {
        Menu menu = MenuHelper.getOrCreateMenu(this.menuBar, "&View");
        this.refreshItem = createItem(menu, "&Refresh", ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
        this.refreshItem.addListener(SWT.Selection, event -> {
            Refreshable content = this.appWindow.lookup(this.activeTab.get(), Refreshable.class);
            if (content != null) {
                content.refresh();
            }
        });
        this.treeViewItem = createViewTypeItem(menu, "&Tree View", ActionId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, ViewType.TREE_VIEW);
        this.tableViewItem = createViewTypeItem(menu, "T&able View", ActionId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, ViewType.TABLE_VIEW);
        this.jsonViewItem = createViewTypeItem(menu, "&JSON View", ActionId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, ViewType.JSON_VIEW);
        MenuUtils.addSeparator(menu);
        this.historyItem = MenuFactory.addPlainItem(menu, "Show &History");
        this.historyItem.addSelectionListener(new ActiveEditorSelectionListener(this));
        MenuUtils.addSeparator(menu);

        this.closeTabItem = createItem(menu, "&Close Tab", ActionId.MAIN_MENU_VIEW_CLOSE_TAB);
        this.closeTabItem.addSelectionListener(new CloseCurrentTabListener(this));
        this.nextTabItem = createItem(menu, "&Next Tab", ActionId.MAIN_MENU_VIEW_NEXT_TAB);
        this.nextTabItem.addListener(SWT.Selection, event -> selectTab(1));
        this.previousTabItem = createItem(menu, "&Previous Tab", ActionId.MAIN_MENU_VIEW_PREVIOUS_TAB);
        this.previousTabItem.addListener(SWT.Selection, event -> selectTab(-1));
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

    /** The items that act on a tab showing data: reading it again, showing it another way. */
    public void setViewItemsEnabled(boolean enabled) {
        UiThread.setEnabled(this.refreshItem, enabled);
        UiThread.setEnabled(this.treeViewItem, enabled);
        UiThread.setEnabled(this.tableViewItem, enabled);
        UiThread.setEnabled(this.jsonViewItem, enabled);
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

    /** An item that shows the documents of the active tab as a tree, a table or JSON text. */
    private ContextMenuItem createViewTypeItem(Menu menu, String text, ActionId actionId, ViewType viewType) {
        ContextMenuItem item = createItem(menu, text, actionId);
        item.addListener(SWT.Selection, event -> {
            BaseDocsView view = this.appWindow.findActiveView(this.activeTab.get());
            if (view != null) {
                view.setViewType(viewType);
            }
        });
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
