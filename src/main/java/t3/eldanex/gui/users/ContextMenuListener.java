/*
 * Rebuilds the role tree's context menu each time it opens, so item labels and enabled states
 * match the current selection and clipboard. Old items are disposed first. Then Edit, Copy, Paste
 * and Remove are added, each wired to an action that holds this listener.
 */
package t3.eldanex.gui.users;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TextUtils;
import app.utils.gui.ContextMenuItem;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;

class ContextMenuListener extends MenuAdapter {
    @Override
    public void menuShown(MenuEvent event) {
        MenuItem[] menuItems = menu.getItems();
        // Disposing the old items keeps them from piling up over repeated openings.
        for (MenuItem menuItem : menuItems) {
            menuItem.dispose();
        }

        // With no selection the menu stays empty.
        if (this.owner.treeViewer.getSelection() == null) {
            return;
        }

        String editText = this.owner.getEditText();

        ContextMenuItem menuItem_edit = new ContextMenuItem(menu, SWT.NONE);
        // With an empty label the item still appears, but disabled and under a generic label.
        if (editText.isEmpty()) {
            menuItem_edit.setText("Edit...");
            menuItem_edit.setEnabled(false);
        } else {
            menuItem_edit.setText(editText);
        }

        // Carriage return is the accelerator, so Enter triggers edit.
        menuItem_edit.setAccelerator(SWT.CR);
        menuItem_edit.addSelectionListener(new EditAction(this));

        ContextMenuItem menuItem_copy = new ContextMenuItem(menu, SWT.NONE);
        // The plural flag is set once two or more items are selected.
        menuItem_copy.setText("Copy " + TextUtils.pluralize("role", ((IStructuredSelection) this.owner.selectionViewer.getSelection()).size() >= 2));
        // 67 is the character code of 'C'; combined with MOD1 this gives the platform copy
        // shortcut. Likewise 86 is 'V' for paste.
        menuItem_copy.setAccelerator(SWT.MOD1 + 67);
        menuItem_copy.setEnabled(this.owner.canCopy());
        menuItem_copy.addSelectionListener(new CopyAction(this));

        ContextMenuItem menuItem_paste = new ContextMenuItem(menu, SWT.NONE);
        menuItem_paste.setText("Paste " + TextUtils.pluralize("role", RoleTreeView.clipboard.size() >= 2));
        menuItem_paste.setAccelerator(SWT.MOD1 + 86);
        // The clipboard is a static field of RoleTreeView, so Paste is enabled whenever it is
        // non-empty, whatever is currently selected.
        menuItem_paste.setEnabled(!(RoleTreeView.clipboard.isEmpty()));
        menuItem_paste.addSelectionListener(new PasteAction(this));

        ContextMenuItem menuItem_remove = new ContextMenuItem(menu, SWT.NONE);
        menuItem_remove.setText("Remove");
        // Remove takes its accelerator from the shortcut settings rather than from a fixed key.
        ShortcutSupport.setMenuAccelerator(menuItem_remove, ActionId.GENERAL_REMOVE_ITEM);


        menuItem_remove.setEnabled(this.owner.canRemove());
        menuItem_remove.addSelectionListener(new RemoveAction(this));
    }

    final Menu menu;
    final RoleTreeView owner;

    ContextMenuListener(RoleTreeView owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }
}
