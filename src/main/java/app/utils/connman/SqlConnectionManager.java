package app.utils.connman;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.base.Strings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.connman.store.ConnectionFileStore;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.shell.SqlShellTab;

/**
 * Keeps the saved SQL connections (in the connection files, like {@link ConnectionManager2}) and
 * opens SQL shell tabs on them.
 */
public class SqlConnectionManager extends ConnectionFinderBase {

    private static final SqlConnectionManager INSTANCE = new SqlConnectionManager();

    /**
     * Readers such as findById's stream iterate over a snapshot, so a concurrent add or delete
     * does not throw ConcurrentModificationException.
     */
    private final List<SqlConnection> connections = new CopyOnWriteArrayList<>();
    /**
     * The provider reads this live list through the supplier, so a new default name avoids names
     * saved later too.
     */
    private final NewConnectionProvider<SqlConnection> provider =
            new NewConnectionProvider<>(SqlConnection::new, () -> connections);
    /** The files the saved connections are written to and read back from at start. */
    private final ConnectionFileStore store = new ConnectionFileStore();

    public static SqlConnectionManager getInstance() {
        return INSTANCE;
    }

    /** The saved SQL connections. */
    public List<SqlConnection> getConnections() {
        // This is the live list, not a copy. SqlConnectionsDialog maps its rows to it by index, so
        // its order matters.
        return connections;
    }

    /** Reads the saved connections again from their files (the start does this). */
    public void reloadConnections() {
        // Clear and addAll are two steps, so a reader in between sees an empty list.
        connections.clear();
        connections.addAll(store.load(SqlConnection.class));
    }

    @Override
    protected List<? extends ConnectionConfig> listSaved() {
        return getConnections();
    }

    /** The store of the saved connections: this manager. */
    public SqlConnectionManager getSqlConnectionStore() {
        return this;
    }

    /** The saved connection with this id, or null. */
    public SqlConnection findById(UUID id) {
        // Each saved connection is expected to have a non-null id. A null id matches none and
        // gives null.
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    /** The saved connection with this id, or null. */
    public SqlConnection getConnection(UUID id) {
        return findById(id);
    }

    /** Saves the connection, replacing a saved one with the same id; true once it is saved. */
    public boolean addConnection(SqlConnection connection) {
        // Removing by id first keeps each id listed once. A replaced connection moves to the end
        // of the list, and the file is written before the list changes.
        connections.removeIf(c -> c.getId().equals(connection.getId()));
        store.save(connection);
        // Adding to this list always returns true.
        return connections.add(connection);
    }

    /** After the user confirms, removes the given saved connections. */
    public void deleteConnections(List<?> toDelete, Shell shell) {
        if (toDelete.isEmpty()) {
            return;
        }
        // Every element must be a SqlConnection, or the cast fails. For one connection it fails
        // before the confirmation is asked.
        String what = toDelete.size() == 1 ? "the connection '" + ((SqlConnection) toDelete.get(0)).getName() + "'"
                : toDelete.size() + " connections";
        if (!MessageDialog.openConfirm(shell, "Delete SQL Connection", "Delete " + what + "?")) {
            return;
        }
        // Each connection is removed from the list and its file deleted. The list and the files
        // are not changed in one step.
        for (Object o : toDelete) {
            UUID id = ((SqlConnection) o).getId();
            connections.removeIf(c -> c.getId().equals(id));
            store.delete(id);
        }
        // My Resources, where Delete is chosen, no longer lists them either
        if (AppWindow.getInstance().getResourcesPanel() != null) {
            AppWindow.getInstance().getResourcesPanel().refresh();
        }
    }

    /** Settings of a new SQL connection: the defaults and a name no saved connection has. */
    public SqlConnection getDefaultConfig() {
        return provider.getDefaultItem();
    }

    public NewConnectionProvider<SqlConnection> getProvider() {
        return provider;
    }

    /**
     * Edits the saved connection with this id in the SQL connection dialog, or, when none is saved
     * under it, a new one made from the defaults; saves it on OK.
     */
    public void editConnection(UUID id, SqlConnection defaults) {
        SqlConnection saved = findById(id);
        // The dialog changes this object only on OK, so Cancel leaves a saved connection untouched
        // and keeps unused defaults out of the list.
        SqlConnection edited = saved != null ? saved : defaults;
        if (new SqlConnectionDialog(AppWindow.getShell(), edited).open() == Window.OK) {
            // For a saved connection this re-saves the same instance, which then moves to the end
            // of the list.
            addConnection(edited);
        }
    }

    /** Asks for a new name of the connection, offering the suggested one, and sets it. */
    public void renameConnection(Object connection, String suggestedName) {
        SqlConnection sql = (SqlConnection) connection;
        InputDialog dialog = new InputDialog(AppWindow.getShell(), "Rename SQL Connection", "New name:",
                suggestedName, s -> Strings.isNullOrEmpty(s.trim()) ? "The name must not be empty" : null);
        if (dialog.open() == Window.OK) {
            sql.setName(dialog.getValue().trim());
            // The connection object is renamed in place and written back to its file.
            store.save(sql);
        }
    }

    /** The SQL shell tab that is active in the window of this shell, or null. */
    public SqlShellTab getShellTab(Shell shell) {
        EditorContainer container = EditorContainer.forShell(shell);
        return container == null ? null : (SqlShellTab) container.getActiveContentOf(SqlShellTab.class);
    }

    /** A new SQL shell tab in the active tab folder of this shell's window, selected. */
    public SqlShellTab createShellTab(Shell shell, SqlKind kind) {
        EditorContainer container = EditorContainer.forShell(shell);
        TabFolder folder = container.getActiveFolder();
        ContentTabItem tab = container.addTab(folder);
        SqlShellTab content = new SqlShellTab(folder, kind);
        tab.setControl(content);
        tab.setText(content.getTitle());
        container.selectTab(tab);
        return content;
    }

    /** Opens the connection in the given SQL shell tab, or in a new one, and selects it. */
    public void openShell(Shell shell, SqlShellTab tab, boolean detached, boolean execute, SqlConnection connection,
            SqlKind kind) {
        // Always selects the tab unless it is detached.
        openShellTab(shell, tab, detached, execute, connection, kind, true);
    }

    /**
     * Opens the connection (null for none) in the given SQL shell tab, or in a new one; a detached
     * tab moves to a window of its own. With execute, the tab's script runs at once.
     */
    public SqlShellTab openShellTab(Shell shell, SqlShellTab tab, boolean detached, boolean execute,
            SqlConnection connection, SqlKind kind, boolean select) {
        // The connection is set before the tab is looked up, so even a tab that is not found gets
        // it.
        SqlShellTab content = tab != null ? tab : createShellTab(shell, kind);
        content.setConnection(connection);
        EditorContainer container = EditorContainer.forShell(shell);
        ContentTabItem item = container.findTabFor(content);
        // Detached takes precedence over select. When the container has no item for the content,
        // neither happens.
        if (detached && item != null) {
            container.detachTab(item, null);
        } else if (select && item != null) {
            container.selectTab(item);
        }
        // The script runs only after the tab is placed, so its output goes to the tab where it
        // ends up.
        if (execute) {
            content.execute();
        }
        return content;
    }
}
