package t3.eldanex.gui.filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ScopeKind;
import app.utils.connman.Connection2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Chooses the connection and the database that a tool tab works on: the open connections of the
 * navigator and those set on the panel, and the databases of the chosen connection. The tab hears
 * when the user picks another connection or database.
 */
public class QueryFilterPanel extends Composite {

    /**
     * The selection listener maps a combo index straight into this list. The combo only matches it
     * after loadItems, because setConnection adds to the list without adding a combo entry. The
     * list only grows.
     */
    private final List<Connection2> connections = new ArrayList<>();
    private final Combo connectionCombo;
    private final Combo databaseCombo;
    private Connection2 connection;
    private String databaseName;
    /**
     * No-op defaults, so selections work before the setters are called.
     */
    private Runnable onConnectSuccess = () -> { };
    private Runnable onDatabaseChange = () -> { };

    private QueryFilterPanel(Composite parent, boolean readOnly) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.grid().numColumns(4).margins(0, 0, 0, 0).build());
        new Label(this, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(this, SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        new Label(this, SWT.NONE).setText("Database:");
        databaseCombo = new Combo(this, SWT.READ_ONLY);
        databaseCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        connectionCombo.setEnabled(!readOnly);
        databaseCombo.setEnabled(!readOnly);
        connectionCombo.addListener(SWT.Selection, e -> {
            int index = connectionCombo.getSelectionIndex();
            // The comparison is by identity, so picking the current connection again fires
            // nothing.
            if (index >= 0 && connections.get(index) != connection) {
                setConnection(connections.get(index));
                // The databases are listed before the tab hears of the change. databaseName is
                // kept across connections, and loadTree adds it if the new connection lacks it.
                loadTree();
                onConnectSuccess.run();
            }
        });
        databaseCombo.addListener(SWT.Selection, e -> {
            String selected = databaseCombo.getText();
            // A null databaseName never equals the text, so the first pick always notifies.
            if (!selected.equals(databaseName)) {
                databaseName = selected;
                onDatabaseChange.run();
            }
        });
    }

    /**
     * @param collectionName the collection in scope (none for a whole database)
     * @param scopeKind what the tab works on; the panel chooses connection and database for all kinds
     * @param readOnly whether the connection and database are only shown, not chosen
     */
    public static QueryFilterPanel create(Composite parent, Connection2 connection, String databaseName,
            String collectionName, ScopeKind scopeKind, boolean readOnly) {
        QueryFilterPanel panel = new QueryFilterPanel(parent, readOnly);
        // Set directly because the combos are still empty. create fills neither combo; that waits
        // for loadItems and loadTree.
        panel.databaseName = databaseName;
        if (connection != null) {
            panel.setConnection(connection);
        }
        return panel;
    }

    public Connection2 getConnection() {
        return connection;
    }

    /** Makes the connection the chosen one and offers it from now on. */
    public void setConnection(Connection2 connection) {
        this.connection = connection;
        // A null connection clears the choice but leaves earlier connections offered. equals keeps
        // each connection listed once.
        if (connection != null && !connections.contains(connection)) {
            connections.add(connection);
        }
    }

    /** Shows the connection as the chosen one, with its databases, without telling the tab. */
    public void setDocumentDocument(Connection2 connection) {
        // Unlike a pick in the combo, this runs neither onConnectSuccess nor onDatabaseChange.
        setConnection(connection);
        loadItems();
        loadTree();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        // The field changes even when the name is null or not listed; the combo then keeps its
        // previous selection.
        if (!databaseCombo.isDisposed() && databaseName != null) {
            int index = databaseCombo.indexOf(databaseName);
            if (index >= 0) {
                databaseCombo.select(index);
            }
        }
    }

    public void setOnConnectSuccess(Runnable onConnectSuccess) {
        this.onConnectSuccess = onConnectSuccess;
    }

    public void setOnDatabaseChange(Runnable onDatabaseChange) {
        this.onDatabaseChange = onDatabaseChange;
    }

    /** Lists the navigator's open connections and those set on the panel; selects the chosen one. */
    public void loadItems() {
        // Navigator connections are appended after those set on the panel. Connections closed
        // since are not removed.
        if (AppWindow.getInstance() != null && AppWindow.getInstance().getNavigator() != null) {
            for (Connection2 open : AppWindow.getInstance().getNavigator().getConnections()) {
                if (!connections.contains(open)) {
                    connections.add(open);
                }
            }
        }
        connectionCombo.removeAll();
        for (Connection2 each : connections) {
            connectionCombo.add(each.getName());
        }
        if (connection != null) {
            connectionCombo.select(connections.indexOf(connection));
        }
    }

    /** Lists the databases of the chosen connection and selects the chosen database. */
    public void loadTree() {
        databaseCombo.removeAll();
        if (connection == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        // A failure is only logged, and the combo then lists only the chosen database, if any.
        try {
            names.addAll(connection.getDatabaseNames());
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not list the databases of {}", connection.getName());
        }
        if (databaseName != null && !names.contains(databaseName)) {
            // The chosen database goes first even when the connection does not report it, so the
            // choice stays visible.
            names.add(0, databaseName);
        }
        names.forEach(databaseCombo::add);
        setDatabaseName(databaseName);
    }
}
