package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.eldanex.gui.index.validation.IndexValidation;

/**
 * Fills the index list's context menu when it opens, with the actions that apply to the selected
 * index.
 */
class ContextMenuListener extends MenuAdapter {

    final IndexManagerTab owner;
    final Menu menu;

    ContextMenuListener(IndexManagerTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The items are rebuilt each time the menu opens, so they match the current selection.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        owner.createMenuItem(menu, "Add index...", owner::onAddIndex);
        if (owner.selectedIndex != null) {
            // An invalid index can only be viewed; edit and drop are left out.
            boolean invalid = IndexValidation.isInvalid(owner.selectedIndex);
            if (!invalid) {
                owner.createMenuItem(menu, "Edit index...", owner::onEditIndex);
                owner.createMenuItem(menu, "Drop index", owner::onDropIndex);
            }
            owner.createMenuItem(menu, "View details", owner::onViewDetails);
        }
        // Copy and paste appear only with the copy feature. Paste follows the enabled state of the
        // owner's paste item.
        if (AppInfo.hasFeature(AppFeature.COPY_INDEX)) {
            new MenuItem(menu, SWT.SEPARATOR);
            if (owner.selectedIndex != null && !IndexValidation.isInvalid(owner.selectedIndex)) {
                owner.createMenuItem(menu, "Copy index", owner::onCopyIndex);
            }
            if (owner.pasteItem != null && owner.pasteItem.getEnabled()) {
                owner.createMenuItem(menu, "Paste index", owner::onPasteIndex);
            }
        }
        new MenuItem(menu, SWT.SEPARATOR);
        // Null is passed, as the Refresh button does, so both refresh alike.
        owner.createMenuItem(menu, "Refresh", () -> owner.refreshIndexList(null));
    }
}
