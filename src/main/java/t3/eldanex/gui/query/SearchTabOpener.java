package t3.eldanex.gui.query;

import app.utils.AppFeature;
import app.utils.connman.Connection2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.ar.tabs.ContentTabItem;

/**
 * The controller of the Value Search.
 */
public class SearchTabOpener {

    /**
     * Opens a new Search editor as a tab
     *
     * @param folder     the container for this object
     * @param connection the connection for the collection
     */
    private static void openSearchTab(t3.utils.ar.tabs.TabFolder folder,
                                      String database, String collection, Connection2 connection) {

        // get the search composite
        ValueSearchTab panel = ValueSearchTab.create(connection, database, collection, folder);

        // create a new tab to put the response later on
        ContentTabItem item = folder.getController().createTab(folder, false);
        item.setShowClose(true);

        item.setText("Search in: <all collections>");
        // The control is attached before populate, so populating works inside the tab.
        item.setControl(panel); // set the node
        panel.populate();
        // Selection comes before setFocus so focus lands on a visible panel.
        folder.getController().select(item);  // bring focus to current tab
        panel.setFocus();  // set the Focus to the panel
    }

    /**
     * Opens a search tab only if the feature check, a live controller and the server version check
     * all pass.
     */
    public static void openSearchTabIfValid(t3.utils.ar.tabs.TabFolder folder, Connection2 connection, String database, String collection) {
        if (!app.utils.AppInfo.checkFeature(app.eldanex.gui.AppWindow.getShell(), AppFeature.VALUE_SEARCH)) {
            return;  // method level check
        }

        // no tab no client
        t3.utils.ar.tabs.EditorContainer controller = folder.getController();
        // A missing or disposed controller stops here silently, with no message.
        if ( controller != null && !controller.isDisposed()) {
            // server version check
            if (!connection.hasSupportedVersion()) {
                // Unsupported servers still get through if ensureServerVersion returns true.
                if(!app.eldanex.gui.AppWindow.ensureServerVersion(folder.getController().getShell(), connection, "Search Screen")) {
                    return;
                }
            }

            // Logged only for tabs that actually get opened, after all checks pass.
            TelemetryLogger.INSTANCE.logOpenedSearchTab();
            openSearchTab(folder, database, collection, connection);
        }
    }
}
