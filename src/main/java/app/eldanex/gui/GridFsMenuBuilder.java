/*
 * Builds the GridFS submenu of a given menu. attach finds or creates the "&GridFS" submenu, fills
 * it with items, and registers a menu listener that receives both the created items and the
 * submenu. Each file item reads the current editor container from selectedSupplier at click time
 * and looks up the GridFS view tab in it through the app window. It then forwards one command to
 * that tab. Bucket and view items call the navigator or the app window directly. pathSupplier is
 * only stored here.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.gridfs.GridFsViewTab;
import app.utils.AppFeature;
import app.utils.gui.ContextMenuItem;
import t3.utils.ar.tabs.EditorContainer;

public class GridFsMenuBuilder {
    final AppWindow appWindow;
    private final Menu menu;
    /**
     * Read on every click rather than at build time, so a command acts on whatever container is
     * selected when the item is chosen; the value is cast to EditorContainer.
     */
    final Supplier selectedSupplier;
    final Supplier pathSupplier;

    public GridFsMenuBuilder(AppWindow appWindow, Menu menu, Supplier selectedSupplier, Supplier pathSupplier) {
        this.appWindow = appWindow;
        this.menu = menu;
        this.selectedSupplier = selectedSupplier;
        this.pathSupplier = pathSupplier;
    }

    /**
     * Each call adds a new set of items to the submenu, which is fetched or created by name, so
     * one call per menu keeps the items from appearing twice.
     */
    void attach() {
        Menu gridFsMenu = MenuHelper.getOrCreateMenu(this.menu, "&GridFS");
        GridFsMenuItems d = this.createMenuItems(gridFsMenu);
        gridFsMenu.addMenuListener(new GridFsMenuListener(this, d, gridFsMenu));
    }

    @NotNull
    private GridFsMenuItems createMenuItems(Menu gridFsMenu) {
        // Opening the view does not depend on the selection; it goes straight to the navigator.
        ContextMenuItem openView = MenuHelper.addItem(gridFsMenu, "Open &GridFS View", AppFeature.GRIDFS_TAB,
                () -> {
                    appWindow.getNavigator().openGridFsView();
                });
        // Separators split the submenu into groups: view, file commands, adding files, and bucket
        // commands.
        MenuUtils.addSeparator(gridFsMenu);
        ContextMenuItem viewFile = MenuHelper.addItem(gridFsMenu, "&View File", AppFeature.GRIDFS_TAB,
                () -> {
                    this.viewFile((EditorContainer) this.selectedSupplier.get());
                });
        ContextMenuItem renameFile = MenuHelper.addItem(gridFsMenu, "Re&name File...", AppFeature.GRIDFS_TAB,
                () -> {
                    this.renameFile((EditorContainer) this.selectedSupplier.get());
                });

        ContextMenuItem editMetaDataItem = MenuHelper.addItem(gridFsMenu, "Edit &Meta Data...", AppFeature.GRIDFS_TAB,
                () -> {
                    this.editMetaData((EditorContainer) this.selectedSupplier.get());
                });
        ContextMenuItem saveToDiskItem = MenuHelper.addItem(gridFsMenu, "&Save To Disk...", AppFeature.GRIDFS_TAB,
                () -> {
                    this.saveToDisk((EditorContainer) this.selectedSupplier.get());
                });
        ContextMenuItem removeFiles = MenuHelper.addItem(gridFsMenu, "Re&move File(s)", AppFeature.GRIDFS_TAB,
                () -> {
                    this.removeFiles((EditorContainer) this.selectedSupplier.get());
                });
        MenuUtils.addSeparator(gridFsMenu);
        ContextMenuItem addFile = MenuHelper.addItem(gridFsMenu, "&Add File(s)...", AppFeature.GRIDFS_TAB,
                () -> {
                    this.addFile((EditorContainer) this.selectedSupplier.get());
                });

        MenuUtils.addSeparator(gridFsMenu);
        // Copying a bucket is gated by the connection-tree copy feature rather than the GridFS tab
        // feature used by the file items.
        ContextMenuItem copyBucket = MenuHelper.addItem(gridFsMenu, "Cop&y Bucket", AppFeature.COPY_CONNECTION_TREE_ITEMS,
                () -> {
                    this.appWindow.getNavigator().copyBucket();
                });
        // The method reference captures this appWindow when the menu is built; dropping buckets
        // uses its own bucket-management feature flag.
        ContextMenuItem dropBuckets = MenuHelper.addItem(gridFsMenu, "&Drop Bucket", AppFeature.GRIDFS_BUCKET_MANAGEMENT,
                this.appWindow::dropBuckets);
        // Arguments must follow the order of the GridFsMenuItems constructor; separators are not
        // part of the bundle.
        return new GridFsMenuItems(openView, viewFile, renameFile, editMetaDataItem, saveToDiskItem, removeFiles, addFile, copyBucket, dropBuckets);
    }

    /**
     * All six helpers follow one rule: a null lookup means the selected container holds no GridFS
     * view tab, and the command is skipped without any message.
     */
    private void addFile(EditorContainer editorContainer) {
        GridFsViewTab tab = this.appWindow.lookup(editorContainer, GridFsViewTab.class);
        if (tab != null) {
            tab.addFiles();
        }

    }

    private void removeFiles(EditorContainer editorContainer) {
        GridFsViewTab tab = this.appWindow.lookup(editorContainer, GridFsViewTab.class);
        if (tab != null) {
            tab.removeFiles();
        }

    }

    private void saveToDisk(EditorContainer editorContainer) {
        GridFsViewTab tab = this.appWindow.lookup(editorContainer, GridFsViewTab.class);
        if (tab != null) {
            tab.saveToDisk();
        }

    }

    private void editMetaData(EditorContainer editorContainer) {
        GridFsViewTab tab = this.appWindow.lookup(editorContainer, GridFsViewTab.class);
        if (tab != null) {
            tab.editMetadata();
        }

    }

    private void renameFile(EditorContainer editorContainer) {
        GridFsViewTab tab = this.appWindow.lookup(editorContainer, GridFsViewTab.class);
        if (tab != null) {
            tab.renameSelectedFile();
        }

    }

    private void viewFile(EditorContainer editorContainer) {
        GridFsViewTab tab = this.appWindow.lookup(editorContainer, GridFsViewTab.class);
        if (tab != null) {
            tab.viewFile();
        }

    }
}
