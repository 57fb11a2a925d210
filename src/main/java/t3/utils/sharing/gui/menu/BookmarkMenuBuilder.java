package t3.utils.sharing.gui.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.resource.ConnectionModel;
import app.resource.TypeDescriptor;
import app.utils.ItemKind;
import t3.sync.cache.ResourceCache;

/**
 * The team sharing items of a saved item's menu: for an item kept in a shared folder, reloading
 * it from the folder; otherwise a note that it is not shared.
 */
public final class BookmarkMenuBuilder {

    private BookmarkMenuBuilder() {
    }

    /**
     * @param menu  the menu to add to
     * @param model the resource that holds the item: a shared one, or one of the user's own or null
     *              when the item is not shared
     * @param label what the item is called: its label provider ("script") or its resource type
     */
    public static void addBookmarkMenuItems(Menu menu, ConnectionModel model, Object label) {
        String name = label instanceof ItemKind ? ((ItemKind) label).getDisplayName()
                : label instanceof TypeDescriptor ? ((TypeDescriptor) label).getDescription() : String.valueOf(label);
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        if (model == null || model.getSharedFolderId() == null || model.getMetadataId() == null) {
            item.setText("This " + name + " is not shared");
            item.setEnabled(false);
            return;
        }
        item.setText("Reload shared " + name + " '" + model.getName().replace("&", "&&") + "'");
        item.addListener(SWT.Selection, e -> {
            try {
                ResourceCache.INSTANCE.refreshResource(model.getFolderId(), model.getMetadataId().toString());
            } catch (RuntimeException ex) {
                Logger.error(ex, "Cannot reload the shared " + name);
            }
        });
    }
}
