/*
 * Builds the Edit menu of the main menu bar and keeps its items in step with the active editor.
 * install() adds six copy and paste items, plus a separator and a Preferences item when not on
 * Mac, then hands them all to an EditMenuListener. Each item's action resolves the current editor
 * through the supplier at click time, so it acts on whatever view is active then. That listener
 * calls the update methods each time the menu opens, and they set item labels and enabled states
 * from the active view and its selection.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;

public class EditMenuBuilder {

   final AppWindow appWindow;

   private final Menu menuBar;
   /**
    * Raw supplier of the active editor; currentEditor() casts its result to EditorContainer, so
    * anything else it yields fails with a ClassCastException.
    */
   private final Supplier currentEditorSupplier;
   private final t3.utils.shortcut.ShortcutTable shortcutTable;

   EditMenuBuilder(AppWindow appWindow, Menu menuBar,
         Supplier currentEditorSupplier,
         t3.utils.shortcut.ShortcutTable shortcutTable) {
      this.appWindow = appWindow;
      this.menuBar = menuBar;
      this.currentEditorSupplier = currentEditorSupplier;
      this.shortcutTable = shortcutTable;
   }

   void install() {
      Menu menu = MenuHelper.getOrCreateMenu(menuBar, "&Edit");
      EditMenuItems items = createEditItems(menu);
      // Stays null on Mac, where no Preferences item is added, and the listener receives that
      // null.
      app.utils.gui.ContextMenuItem preferencesItem = null;
      if (!app.utils.OperatingSystem.isMac()) {
         MenuUtils.addSeparator(menu);
         preferencesItem = createPreferencesItem(menu);
      }

      // The listener gets the builder itself so it can call currentEditor() and the update methods
      // when the menu opens.
      menu.addMenuListener(new EditMenuListener(this, menu, preferencesItem, items));
   }

   @NotNull
   private EditMenuItems createEditItems(Menu menu) {
      // Copies as text from the active docs view. With no docs view it falls back to a
      // GridFsViewTab in the current editor, and with neither the click does nothing.
      app.utils.gui.ContextMenuItem copyValueAsTextItem = MenuHelper.addItem(menu,
            "&Copy Value As Text", () -> {
         app.utils.docsview.BaseDocsView openDocument = AppWindow.getInstance().findActiveView(
               currentEditor());
         if (openDocument != null) {
            openDocument.copy(app.utils.docsview.FieldCopyMode.VALUE_AS_TEXT);
         } else {
            t3.eldanex.gui.gridfs.GridFsViewTab resultsPanel =
                  AppWindow.getInstance().lookup(currentEditor(),
                        t3.eldanex.gui.gridfs.GridFsViewTab.class);
            if (resultsPanel != null) {
               resultsPanel.copyValue();
            }
         }
      }, SWT.PUSH);

      // This item and the next two differ only in the FieldCopyMode they pass to copyFromView.
      app.utils.gui.ContextMenuItem copyValueItem = MenuHelper.addItem(menu,
            "Copy Val&ue", () -> {
         copyFromView(currentEditor(), app.utils.docsview.FieldCopyMode.VALUE);
      }, SWT.PUSH);

      app.utils.gui.ContextMenuItem copyFieldItem = MenuHelper.addItem(menu,
            "Copy &Field", () -> {
         copyFromView(currentEditor(), app.utils.docsview.FieldCopyMode.FIELD);
      }, SWT.PUSH);

      app.utils.gui.ContextMenuItem copyFieldPathItem = MenuHelper.addItem(menu,
            "Copy Field &Path", () -> {
         copyFromView(currentEditor(), app.utils.docsview.FieldCopyMode.FIELD_PATH);
      }, SWT.PUSH);

      // Copying and pasting documents both need an active docs view; without one the click is
      // ignored.
      app.utils.gui.ContextMenuItem copyDocumentItem = MenuHelper.addItem(menu,
            "Copy &Document", () -> {
         app.utils.docsview.BaseDocsView openDocument = AppWindow.getInstance().findActiveView(
               currentEditor());
         if (openDocument != null) {
            openDocument.copySelectedDocuments();
         }
      }, SWT.PUSH);

      app.utils.gui.ContextMenuItem pasteDocumentsItem = MenuHelper.addItem(menu,
            "&Paste Document(s)", () -> {
         app.utils.docsview.BaseDocsView openDocument = AppWindow.getInstance().findActiveView(
               currentEditor());
         if (openDocument != null) {
            openDocument.pasteDocuments();
         }
      }, SWT.PUSH);

      return new EditMenuItems(copyValueAsTextItem, copyValueItem, copyFieldItem,
            copyFieldPathItem, copyDocumentItem, pasteDocumentsItem);
   }

   /**
    * Read on each call rather than cached, so menu actions and the listener see the editor that is
    * active at that moment.
    */
   final t3.utils.ar.tabs.EditorContainer currentEditor() {
      return (t3.utils.ar.tabs.EditorContainer) currentEditorSupplier.get();
   }

   /**
    * Binds the configured preferences shortcut and opens the preferences dialog on selection.
    */
   protected app.utils.gui.ContextMenuItem createPreferencesItem(Menu menu) {
      app.utils.gui.ContextMenuItem item = MenuHelper.createItem(menu, "&Preferences...");
      ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_EDIT_PREFERENCES,
            shortcutTable);
      item.addSelectionListener(new OpenSettingsListener(appWindow.getNavigator()));
      return item;
   }

   /**
    * Shared by the value, field and field-path items. It does nothing when the container has no
    * active docs view.
    */
   private void copyFromView(t3.utils.ar.tabs.EditorContainer activeContainer, app.utils.docsview.FieldCopyMode kind) {
      app.utils.docsview.BaseDocsView openDocumentView = AppWindow.getInstance().findActiveView(activeContainer);
      if (openDocumentView != null) {
         openDocumentView.copy(kind);
      }
   }

   /**
    * Relabels the copy-document item by how many documents are selected. One document keeps "Copy
    * &Document" and several switch to the plural label. With none selected, the singular label is
    * restored and the item is disabled.
    */
   protected void updateDocumentItems(EditMenuItems items, app.utils.docsview.DocumentSelection state) {
      if (state.isSingleDocument()) {
         items.copyDocumentItem().setText("Copy &Document");
      } else if (state.isMultipleDocuments()) {
         items.copyDocumentItem().setText("Copy Selected &Documents");
      } else {
         items.copyDocumentItem().setText("Copy &Document");
         items.copyDocumentItem().setEnabled(false);
      }
   }

   /**
    * Sets the copy-field, copy-value and copy-field-path items together. A JSON view or a missing
    * view disables all three, and so does any selection other than a single value. A single
    * selected value resets the field label.
    */
   protected void updateFieldItems(EditMenuItems items, app.utils.docsview.BaseDocsView view, app.utils.docsview.DocumentSelection state) {
      if (view != null) {
         if (view.isJsonView()) {
            items.copyFieldItem().setText("Copy &Field");
            items.copyFieldItem().setEnabled(false);
            items.copyValueItem().setEnabled(false);
            items.copyFieldPathItem().setEnabled(false);
         } else if (state.isSingleValue()) {
            items.copyFieldItem().setText("Copy &Field");
         } else {
            items.copyFieldItem().setEnabled(false);
            items.copyValueItem().setEnabled(false);
            items.copyFieldPathItem().setEnabled(false);
         }
      } else {
         items.copyFieldItem().setEnabled(false);
         items.copyValueItem().setEnabled(false);
         items.copyFieldPathItem().setEnabled(false);
      }
   }

   protected void updateCopyItems(EditMenuItems items, app.utils.docsview.BaseDocsView view,
         app.utils.docsview.DocumentSelection state, t3.eldanex.gui.gridfs.GridFsViewTab resultsPanel) {
      // The label is reset first because the same item is relabelled on every opening; without
      // this, a label from an earlier opening such as "&Copy" would carry over.
      items.copyValueAsTextItem().setText("&Copy Value As Text");
      if (view != null) {
         if (view.isJsonView()) {
            items.copyValueAsTextItem().setText("&Copy");
         } else if (state.isSingleValue()) {
            items.copyValueAsTextItem().setText("&Copy Value As Text");
         } else if (state.isMultipleValues()) {
            items.copyValueAsTextItem().setText("&Copy Selected Items");
         } else {
            items.copyValueAsTextItem().setEnabled(false);
         }
      } else if (resultsPanel != null) {
         items.copyValueAsTextItem().setText("&Copy");
      } else {
         items.copyValueAsTextItem().setEnabled(false);
      }
   }

}
