/*
 * Static helpers that switch history on and off, decide per connection whether history may be
 * offered or is tracked, and prompt the user to enable it. Every settings change goes through the
 * AppSettings singleton and is saved at once. Disabling stores the previous value and closes every
 * open history tab in all editor containers. After a change, runAfterExpanded reloads the children
 * of expanded navigator nodes and runs a follow-up task on a background thread.
 */
package app.history.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DataManager;
import app.resource.ConnectionModel;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.NamedThread;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import app.utils.connman.HistoryPolicy;
import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabContent;
import t3.utils.telemetry.TelemetryLogger;

public class CollectionHistoryUtils {

    /**
     * Applies the history settings that fit the current edition and license.
     */
    public static void applyCollectionSettings() {
        // In the free edition every open history tab is closed and history is forced off and
        // saved.
        if (AppInfo.getInstance().getEdition() == Edition.FREE) {
            findOpenDialogs().forEach(tab -> tab.getTabItem().dispose());
            AppSettings.getInstance().setWasHistoryEnabled(AppSettings.getInstance().isHistoryEnabled()); // remember if it was enabled
            AppSettings.getInstance().setHistoryEnabled(false);
            AppSettings.getInstance().save();
        } else if (AppInfo.getLicense().getStatus().isActive()) {
            // Only a stored true turns history on; an absent value or false leaves the setting as
            // it is.
            Optional<Boolean> auto = AppSettings.getInstance().findAutoEnableHistory();
            if (auto.isPresent() && auto.get()) {
                AppSettings.getInstance().setHistoryEnabled(true);
                AppSettings.getInstance().save();
            }
        }
        // The task is empty, so the only effect is reloading the children of expanded navigator
        // nodes.
        runAfterExpanded(() -> {
        });
    }

    public static void enableCollectionHistory() {
        AppSettings.getInstance().setHistoryEnabled(true);
        AppSettings.getInstance().save();
        runAfterExpanded(() -> {
        });
    }

    public static void disableCollectionHistory() {
        AppSettings.getInstance().setWasHistoryEnabled(AppSettings.getInstance().isHistoryEnabled()); // remember if it was enabled
        AppSettings.getInstance().setHistoryEnabled(false);
        AppSettings.getInstance().save();
        AppWindow.getInstance().getNavigator().reset();
        findOpenDialogs().forEach(tab -> tab.getTabItem().dispose());
    }

    /**
     * Collects tabs whose content is a CollectionHistoryTab from every live editor container,
     * skipping null or disposed ones; the result is a new list, empty when none are open.
     */
    public static List<CollectionHistoryTab> findOpenDialogs() {
        List<CollectionHistoryTab> result = new ArrayList<>();
        for (EditorContainer editorContainer : EditorContainer.allContainers()) {
            if (editorContainer != null && !editorContainer.isDisposed()) {
                for (ContentTabItem tabItem : editorContainer.getAllTabs()) {
                    TabContent tabContent = tabItem.getContent();
                    if (tabContent instanceof CollectionHistoryTab collectionHistoryTab) {
                        result.add(collectionHistoryTab);
                    }
                }
            }
        }
        return result;
    }

    public static void suggestHistoryNotification(Shell shell, Connection2 connection, String database, String collection) {
        HistoryPolicy capabilities = connection.getServer().getCapabilities();
        // A missing option counts as enabled, so no prompt appears for a collection without a
        // stored option.
        boolean enabled = connection.getOption(database, collection).orElse(true);
        boolean hasLocalData = hasDocumentData(connection.getConnectionId());
        // No prompt in a read-only or restricted app, when the server policy never enables
        // history, when the collection is already enabled, or when the connection has local
        // document data.
        if (!isCollectionAllowed() || capabilities.isNeverEnabled() || enabled || hasLocalData) {
            return;
        }
        // The dialog's result is stored under this key below, so once it returns 0 or more the
        // prompt stops; it also needs the global history setting to be off.
        boolean shouldSuggest = AppSettings.getInstance().getPreferences().getInt("EnableCollectionHistoryNotificationKey_v2") < 0
                && !AppSettings.getInstance().isHistoryEnabled();
        if (!shouldSuggest) {
            return;
        }
        EnableHistoryDialog dialog = new EnableHistoryDialog(shell);
        int result = dialog.open();
        AppSettings.getInstance().getPreferences().putInt("EnableCollectionHistoryNotificationKey_v2", result);
        // 0 enables history with the dialog's deletion and update choices; 1 turns history off;
        // any other result only stores the code.
        if (result == 0) {
            TelemetryLogger.INSTANCE.logCollectionHistoryEnabledViaSuggestDialog();
            AppSettings.getInstance().setHistoryEnabled(true);
            AppSettings.getInstance().setRecordDeletion(dialog.isRecordDeletion());
            AppSettings.getInstance().setRecordUpdate(dialog.isRecordUpdate());
            AppSettings.getInstance().save();

            // expand the collection's tree nodes once the expanded ones are reloaded
            runAfterExpanded(() -> expandTree(connection, database, collection));
        } else if (result == 1) {
            AppSettings.getInstance().setHistoryEnabled(false);
            AppSettings.getInstance().save();
        }
    }

    // Reloads the expanded collections and runs the task after they finish or a second has passed
    private static void runAfterExpanded(Runnable runnable) {
        var expandedElements = AppWindow.getInstance().getNavigator().getViewer().getExpandedElements();
        var expandedCollections = new ArrayList<DatabaseNode>();
        for (var expandedElement : expandedElements) {
            if (expandedElement instanceof DatabaseNode c) {
                expandedCollections.add(c);
            }
        }
        // One count per expanded DatabaseNode; with none expanded the latch starts at zero and
        // await returns at once.
        CountDownLatch countDownLatch = new CountDownLatch(expandedCollections.size());
        for (var expandedCollection : expandedCollections) {
            AppWindow.getInstance().getNavigator().loadChildren(expandedCollection, countDownLatch::countDown);
        }
        NamedThread thr = new NamedThread(() -> {
            try {
                try {
                    // The await result is ignored, so the task runs after one second even if some
                    // loads never called back; an interrupt also falls through to the task.
                    countDownLatch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                runnable.run();
            } catch (Exception e) {
                Logger.error(e);
                Thread.currentThread().interrupt();
            }
        }, "Terminal statement executor");
        // The task runs on this worker thread, so UI work inside it must go through UiThread, as
        // expandTree does.
        thr.start();
    }

    private static void expandTree(Connection2 connection, String database, String collection) {
        // Once the database is ready, the tree work is posted to the UI thread.
        connection.whenDatabaseReady(database, (Consumer<Throwable>) throwable -> UiThread.asyncExec(() -> {
            DataManager navigator = AppWindow.getInstance().getNavigator();
            DatabaseNode dbNode = navigator.findConnectionNode(connection).findDatabase(database);
            navigator.getViewer().expandToLevel(dbNode, 1);
            // Starts loading the database's children with an empty callback if they are not loaded
            // yet.
            if (!dbNode.isChildrenLoaded()) {
                dbNode.load((Consumer<DatabaseNode>) r -> {
                });
            }
            navigator.getViewer().expandToLevel(dbNode.findChild(collection), 1);
        }));
    }

    public static boolean isCollectionAllowed() {
        return !AppInfo.getInstance().isReadOnly() && !AppInfo.getInstance().isRestricted();
    }

    /**
     * Offered only when collections are allowed, the connection has no local document data and its
     * config is not restricted.
     */
    public static boolean isHistoryAllowed(ConnectionConfig connection, UUID connectionId) {
        return isCollectionAllowed() && !hasDocumentData(connectionId) && !connection.isRestricted();
    }

    public static boolean isHistoryEnabled(Connection2 connection) {
        ConnectionConfig server = connection.getServer();
        return isCollectionAllowed() && !hasDocumentData(connection.getConnectionId()) && !server.isRestricted();
    }

    public static boolean shouldSuggestHistory(Connection2 connection, String database, String collection) {
        // True when history is usable here but the collection's stored option is false; with no
        // stored option it returns false.
        boolean enabled = connection.getOption(database, collection).orElse(true);
        return isHistoryEnabled(connection) && !enabled;
    }

    public static boolean isDocumentTracked(Connection2 connection) {
        HistoryPolicy capabilities = connection.getServer().getCapabilities();
        // Under a global-default policy the global setting decides; otherwise the policy's
        // always-enabled flag does.
        return capabilities.isGlobalDefault() ? AppSettings.getInstance().isHistoryEnabled() : capabilities.isAlwaysEnabled();
    }

    public static boolean isHistoryVisible(Connection2 connection) {
        HistoryPolicy capabilities = connection.getServer().getCapabilities();
        // The conditional covers the whole conjunction: if tracked and global-default, the
        // record-update setting decides; otherwise the policy's update flag is returned, as for a
        // global-default policy with history off.
        return isDocumentTracked(connection) && capabilities.isGlobalDefault() ?
                AppSettings.getInstance().isRecordUpdateEnabled() :
                capabilities.isUpdateAlwaysEnabled();
    }

    public static boolean isHistoryDefault(Connection2 connection) {
        HistoryPolicy capabilities = connection.getServer().getCapabilities();
        return isDocumentTracked(connection) && capabilities.isGlobalDefault() ?
                AppSettings.getInstance().isRecordDeletionEnabled() :
                capabilities.isDeletionAlwaysEnabled();
    }

    public static boolean hasDocumentData(UUID connectionId) {
        // A connection found in the server list never counts as having document data.
        if (ConnectionManager.getInstance().getRegistry().getServers().toList().stream().anyMatch(s -> s.getId().equals(connectionId))) {
            return false;
        }
        ConnectionModel connectionModel = ConnectionManager.getInstance().getRegistry().findConnection(connectionId);
        // Otherwise true only when the registry has a model for the id with a folder id; an
        // unknown id gives false.
        return connectionModel != null && connectionModel.getFolderId() != null;
    }

}
