package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.docsview.BaseDocsView;
import app.utils.gui.ContextMenuItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.UiThread;

/**
 * Builds the Document menu of the menu bar: the actions on the documents selected in the active
 * tab's documents view. Its items are enabled when the menu opens, for a tab that shows documents;
 * the remove items only when the view can be written.
 */
public class DocumentMenuState {
    final AppWindow appWindow;
    private final Menu menuBar;
    private final Supplier connectionSupplier;

    public DocumentMenuState(AppWindow appWindow, Menu menuBar, Supplier connectionSupplier) {
        this.appWindow = appWindow;
        this.menuBar = menuBar;
        this.connectionSupplier = connectionSupplier;
    }

    void build() {
        Menu menu = MenuHelper.getOrCreateMenu(this.menuBar, "D&ocument");
        // the items act in the tabs: their keys run there, not in the navigator
        Composite tabs = ((EditorContainer) this.connectionSupplier.get()).getRoot();
        ContextMenuItem view = MenuFactory.addItem(menu, "&View Document", () -> withView(BaseDocsView::showSelected),
                SWT.PUSH);
        ShortcutSupport.setMenuAccelerator(view, ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT, tabs);
        MenuUtils.addSeparator(menu);
        ContextMenuItem remove = MenuFactory.addItem(menu, "&Remove Document",
                () -> withView(docsView -> docsView.openDeleteDialog(true)), SWT.PUSH);
        ShortcutSupport.setMenuAccelerator(remove, ActionId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT, tabs);
        ContextMenuItem removeMany = MenuFactory.addItem(menu, "Remove &Multiple Documents...",
                () -> withView(docsView -> docsView.openDeleteDialog(false)), SWT.PUSH);
        ShortcutSupport.setMenuAccelerator(removeMany, ActionId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS, tabs);

        menu.addMenuListener(MenuListener.menuShownAdapter(event -> {
            BaseDocsView docsView = activeView();
            boolean writable = docsView != null && !docsView.isReadOnly();
            UiThread.setEnabled(view, docsView != null);
            UiThread.setEnabled(remove, writable);
            UiThread.setEnabled(removeMany, writable);
        }));
    }

    private BaseDocsView activeView() {
        return this.appWindow.findActiveView((EditorContainer) this.connectionSupplier.get());
    }

    private void withView(java.util.function.Consumer<BaseDocsView> action) {
        BaseDocsView docsView = activeView();
        if (docsView != null) {
            action.accept(docsView);
        }
    }
}
