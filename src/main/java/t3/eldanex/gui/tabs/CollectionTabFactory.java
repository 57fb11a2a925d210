package t3.eldanex.gui.tabs;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.swt.UiThread;

/**
 * Opens a collection tab on a collection, in the active folder of the given tabs.
 */
public final class CollectionTabFactory {

    private CollectionTabFactory() {
    }

    /**
     * The new tab, shown and selected; null without a connection or tabs to open it in.
     */
    public static CollectionTab openCollectionTab(EditorContainer tabs, String database, String collection,
            Connection2 connection) {
        // A disposed tab container is treated like a missing one, so no tab is added to dead
        // widgets.
        if (connection == null || tabs == null || UiThread.isGone(tabs)) {
            return null;
        }
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText(collection);
        // The collection tab is made on the folder that holds the new tab, and only then set as
        // that tab's control, before the tab is selected.
        CollectionTab collectionTab = CollectionTab.create(tab.getFolder(), AppWindow.getInstance(), connection, tab,
                database, collection);
        tab.setControl(collectionTab);
        tabs.selectTab(tab);
        return collectionTab;
    }
}
