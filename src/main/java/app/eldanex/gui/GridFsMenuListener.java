package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.gridfs.GridFsViewTab;
import t3.utils.swt.UiThread;

/**
 * Enables the GridFS menu's items when it opens: the file items while the active tab is a GridFS
 * view, the bucket items while a bucket is selected in the navigator.
 */
class GridFsMenuListener extends MenuAdapter {

    final GridFsMenuBuilder owner;
    final GridFsMenuItems items;
    final Menu menu;

    GridFsMenuListener(GridFsMenuBuilder owner, GridFsMenuItems items, Menu menu) {
        this.owner = owner;
        this.items = items;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The file items need the active tab to be a GridFS view. lookup gives null for any other
        // tab, and that disables all six.
        boolean fileView = owner.appWindow.lookup(owner.selectedSupplier.get(), GridFsViewTab.class) != null;
        UiThread.setEnabled(items.viewFile(), fileView);
        UiThread.setEnabled(items.renameFile(), fileView);
        UiThread.setEnabled(items.editMetaData(), fileView);
        UiThread.setEnabled(items.saveToDisk(), fileView);
        UiThread.setEnabled(items.removeFiles(), fileView);
        UiThread.setEnabled(items.addFile(), fileView);
        // The bucket items follow the navigator's selection rather than the tab, so both groups
        // can be enabled at once, or neither.
        boolean bucket = owner.appWindow.getNavigator().getSelectedBucket() != null;
        UiThread.setEnabled(items.openView(), bucket);
        UiThread.setEnabled(items.copyBucket(), bucket);
        UiThread.setEnabled(items.dropBuckets(), bucket);
    }
}
