package t3.eldanex.gui.aihelp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.net.CollectionDescriptor;
import t3.utils.connman.net.CollectionType;
import t3.utils.connman.net.ConnectionPoolRegistry;
import t3.utils.export.ExportNameProvider;
import t3.utils.export.node.CollectionSource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The AI helper's source line: the collections that the prompt describes, from one database of
 * one connection. The Collections button lists the database's collections to add or remove;
 * a change runs the source-changed action (or, when no collection is left, the changed action).
 */
class PromptSourcePanel extends Composite {

    private final Object caller;
    private final Runnable onChanged;
    private final Runnable onSourceChanged;
    private final List<CollectionSource> collections = new ArrayList<>();
    private final Label sourceLabel;
    private final ToolItem selectItem;
    private Connection2 connection;
    private UUID connectionId;
    private String database;

    PromptSourcePanel(Composite parent, Object caller, Connection2 connection, Runnable onChanged, Runnable onSourceChanged) {
        super(parent, SWT.NONE);
        this.caller = caller;
        this.connection = connection;
        this.connectionId = connection == null ? null : connection.getId();
        this.onChanged = onChanged;
        this.onSourceChanged = onSourceChanged;
        setLayout(LayoutFactory.gridLayout().numColumns(2).margins(5, 2).build());

        sourceLabel = new Label(this, SWT.NONE);
        sourceLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).build());
        selectItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        selectItem.setText("Collections");
        selectItem.setToolTipText("Choose the collections that the prompt describes");
        selectItem.addListener(SWT.Selection, e -> showCollectionMenu(toolBar));
        refreshView();
    }

    void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    void setConnection(Connection2 connection) {
        this.connection = connection;
        if (connection != null) {
            this.connectionId = connection.getId();
        }
    }

    /**
     * @return The selected collections; the list is live, changes made to it are the selection
     */
    List<CollectionSource> getCollections() {
        return collections;
    }

    /**
     * Shows the given collection of the database as the source; the selection list is left to the
     * caller.
     */
    void selectCollection(Connection2 connection, String database, String collection) {
        setConnection(connection);
        this.database = database;
        refreshView();
    }

    /**
     * Shows the current connection, database and collections.
     */
    void refreshView() {
        if (isDisposed()) {
            return;
        }
        ExportNameProvider names = getNameProvider();
        String text = names.getDatabaseName() == null ? "No source selected" : names.describe();
        sourceLabel.setText(text);
        sourceLabel.setToolTipText(text);
        selectItem.setEnabled(connection != null && getDatabase() != null);
        layout(true, true);
    }

    /**
     * @return The names of the connection, the database and the selected collections
     */
    ExportNameProvider getNameProvider() {
        String connectionName = connectionName();
        String databaseName = getDatabase();
        String collectionNames = collections.isEmpty() ? null
                : collections.stream().map(CollectionSource::getCollection).collect(Collectors.joining(", "));
        return new ExportNameProvider() {
            @Override
            public String getConnectionName() {
                return connectionName;
            }

            @Override
            public String getDatabaseName() {
                return databaseName;
            }

            @Override
            public String getCollectionName() {
                return collectionNames;
            }
        };
    }

    private String getDatabase() {
        if (!collections.isEmpty()) {
            return collections.get(0).getDatabaseName();
        }
        return database;
    }

    private String connectionName() {
        if (connection != null) {
            return connection.getName();
        }
        if (connectionId != null) {
            Connection3 saved = ConnectionManager2.getInstance().getConnection(connectionId);
            return saved == null ? null : saved.getName();
        }
        return null;
    }

    private void showCollectionMenu(ToolBar toolBar) {
        String db = getDatabase();
        if (connection == null || db == null) {
            return;
        }
        List<CollectionDescriptor> available;
        try {
            available = ConnectionPoolRegistry.getInstance().listCollections(connection, db);
        } catch (RuntimeException e) {
            Logger.error(e, "Cannot list the collections of {}", db);
            return;
        }
        Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        for (CollectionDescriptor descriptor : available) {
            if (descriptor.type == CollectionType.VIEW || Connection2.isSystemCollection(db, descriptor.name)) {
                continue;
            }
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(descriptor.name);
            item.setSelection(collections.stream().anyMatch(c -> descriptor.name.equals(c.getCollection())));
            item.addListener(SWT.Selection, e -> toggle(db, descriptor.name, item.getSelection()));
        }
        Rectangle bounds = selectItem.getBounds();
        Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }

    private void toggle(String db, String collection, boolean selected) {
        if (selected) {
            collections.add(new CollectionSource(connectionId, db, collection));
        } else {
            collections.removeIf(c -> collection.equals(c.getCollection()));
            database = db;
        }
        refreshView();
        if (collections.isEmpty()) {
            onChanged.run();
        } else {
            onSourceChanged.run();
        }
    }
}
