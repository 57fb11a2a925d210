package eldanex.mongodb.app;

import java.util.HashSet;
import java.util.function.BiConsumer;

import app.utils.connman.Connection2;
import t3.utils.swt.UiThread;

/**
 * Runs when a connection was refreshed, with the connection before and after: puts the node of
 * the refreshed connection in place of the old one and restores which tree nodes were expanded
 * and which one was selected.
 */
class TreeRestoreCallback implements BiConsumer<Connection2, Connection2> {

    final AppController owner;
    final HashSet expanded;
    final Object toSelect;

    TreeRestoreCallback(AppController owner, HashSet expanded, Object toSelect) {
        this.owner = owner;
        this.expanded = expanded;
        this.toSelect = toSelect;
    }

    @Override
    public void accept(Connection2 current, Connection2 refreshed) {
        // The tree changes are queued on the UI thread, so accept returns before they run and may
        // be called from any thread.
        UiThread.runAsync(() -> owner.replaceConnection(current, refreshed, expanded, toSelect));
    }
}
