/*
 * Code editor for QueryCodeWidget whose context menu ends with a separator and a Refresh View
 * entry that runs a listener supplied by the caller.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;

/**
 * Code editor whose context menu offers an extra "Refresh View" entry.
 */
class ViewMenuCodeEditor extends CodeEditor {
    /**
     * Listener run when Refresh View is chosen; QueryCodeWidget passes in the adapter given to its
     * second constructor.
     */
    final SelectionAdapter adapter;

    final QueryCodeWidget owner;

    /**
     * owner is kept apart from parent, although QueryCodeWidget passes itself as both.
     */
    ViewMenuCodeEditor(QueryCodeWidget owner, Composite parent, int style, CodeFormat format, int viewStyles, SelectionAdapter adapter) {
        super(parent, style, format, viewStyles);
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    protected Menu buildContextMenu(Menu menu) {
        // The base menu is built first so the separator and Refresh View come after all of its
        // entries.
        menu = super.buildContextMenu(menu);
        new MenuItem(menu, SWT.SEPARATOR);

        Image icon = IconManager.getIcon(IconKey.Blank);
        MenuItem refreshViewItem = new ContextMenuItem(menu, SWT.PUSH);
        refreshViewItem.setText("Refresh View");
        // Shows the shortcut bound to the main menu's refresh view action on this entry.
        ShortcutSupport.setMenuAccelerator(refreshViewItem, ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
        refreshViewItem.setImage(icon);
        refreshViewItem.setEnabled(true);
        refreshViewItem.addSelectionListener(adapter);

        return menu;
    }


}
