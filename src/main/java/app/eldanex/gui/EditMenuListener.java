/*
 * Refreshes the Edit menu each time it opens. In read-only navigator mode it hides the items and
 * stops. Otherwise it shows them, reads the active docs view and its selection, and lets the
 * builder's update methods set labels and enabled states, setting each group's accelerator just
 * before its update. On close it hides the items again, deferred to the UI thread.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;

class EditMenuListener extends MenuAdapter {
   final Menu menu;
   final app.utils.gui.ContextMenuItem preferencesItem;
   final EditMenuItems editItems;
   final EditMenuBuilder owner;

   EditMenuListener(EditMenuBuilder owner, Menu menu,
         app.utils.gui.ContextMenuItem preferencesItem, EditMenuItems editItems) {
      this.owner = owner;
      this.menu = menu;
      this.preferencesItem = preferencesItem;
      this.editItems = editItems;
   }

   @Override
   public void menuShown(MenuEvent e) {
      // Returns before any update, so in read-only mode the item states from the last opening are
      // left as they were.
      if (owner.appWindow.getNavigator().isReadOnly()) {
         MenuHelper.setItemsVisible(menu, false, preferencesItem);
         return;
      } else {
         MenuHelper.setItemsVisible(menu, true);
      }

      // Looked up afresh on each opening, since the active editor can change between openings.
      app.utils.docsview.BaseDocsView view = owner.appWindow.findActiveView(owner.currentEditor());

      // Placeholder used when no docs view is active, so the update methods and the paste check
      // always receive a non-null selection.
      app.utils.docsview.DocumentSelection state = new app.utils.docsview.DocumentSelection(true);
      boolean isTreeReadOnly = false;
      if (view != null) {
         state = view.getSelection();
         isTreeReadOnly = view.isTreeViewActive();
      }

      // Only updateCopyItems uses this. It keeps the copy item usable for a GridFsViewTab when
      // there is no docs view.
      t3.eldanex.gui.gridfs.GridFsViewTab resultsPanel =
            owner.appWindow.lookup(owner.currentEditor(),
                  t3.eldanex.gui.gridfs.GridFsViewTab.class);

      ShortcutSupport.setMenuAccelerator(editItems.copyValueAsTextItem(), ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);

      owner.updateCopyItems(editItems, view, state, resultsPanel);

      ShortcutSupport.setMenuAccelerator(editItems.copyValueItem(), ActionId.MAIN_MENU_EDIT_COPY_VALUE);
      ShortcutSupport.setMenuAccelerator(editItems.copyFieldItem(), ActionId.MAIN_MENU_EDIT_COPY_FIELD);
      ShortcutSupport.setMenuAccelerator(editItems.copyFieldPathItem(), ActionId.MAIN_MENU_EDIT_COPY_PATH);

      owner.updateFieldItems(editItems, view, state);

      ShortcutSupport.setMenuAccelerator(editItems.copyDocumentItem(), ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);

      owner.updateDocumentItems(editItems, state);

      ShortcutSupport.setMenuAccelerator(editItems.pasteDocumentsItem(), ActionId.MAIN_MENU_EDIT_PASTE_DOCUMENTS);
      // Paste needs a writable view (its selection is not read-only); the item's enabled state then
      // follows whether the tree view is active.
      if (!state.isReadOnly()) {
         editItems.pasteDocumentsItem().setEnabled(isTreeReadOnly);
      } else {
         editItems.pasteDocumentsItem().setEnabled(false);
      }
   }

   @Override
   public void menuHidden(MenuEvent e) {
      // The items stay (the next opening sets their state again) but go out of play with their
      // accelerators; later, as GTK hides the menu before it selects the chosen item.
      t3.utils.swt.UiThread.asyncExec(menu, () -> MenuHelper.setItemsVisible(menu, false, preferencesItem));
   }
}
