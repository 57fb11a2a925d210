package t3.eldanex.gui.mapping;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.task.MigrationFromSqlTask;
import app.tasks.TaskTabView;
import app.utils.connman.SqlConnectionManager;
import app.veltavio.TableMetadataUtils;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.FieldReference;
import t3.utils.dataset.JsonModelParser;
import t3.utils.dataset.MetadataProvider;
import t3.utils.dataset.Model;
import t3.utils.dataset.ModelException;
import t3.utils.dataset.ParseResult;
import t3.utils.dataset.TableDataset;
import t3.utils.mapping.ModelContext;
import t3.utils.sqlimport.SqlImportOrigin;
import t3.utils.sqlimport.SqlImportUnit;
import t3.utils.telemetry.TelemetryLogger;
import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import t3.veltavio.meta.TableInfo;

/**
 * The tab of a SQL to MongoDB migration: the SQL connection read, and a mapping editor
 * ({@link QueryMappingEditor}) per unit, each mapping a table (and the tables joined to it) to the
 * documents of a collection; runs the migration.
 */
public class MigrationFromSqlTabView extends TaskTabView {

    private String databaseName;
    private final MigrationFromSqlTask task;
    private final Combo connectionCombo;
    private final CTabFolder unitFolder;
    private SqlSource metadataSource;
    private MetadataProvider metadataProvider;

    private MigrationFromSqlTabView(Composite folder, ContentTabItem tabItem, String databaseName, MigrationFromSqlTask task) {
        super(folder, tabItem, task);
        this.databaseName = databaseName;
        this.task = task;
        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bar.setLayout(new GridLayout(4, false));
        new Label(bar, SWT.NONE).setText("SQL connection:");
        connectionCombo = new Combo(bar, SWT.READ_ONLY);
        connectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        List<SqlConnection> connections = SqlConnectionManager.getInstance().getConnections();
        for (SqlConnection c : connections) {
            connectionCombo.add(c.describe(true));
            if (c.getId().equals(task.getSqlJob().getSqlConnectionId())) {
                connectionCombo.select(connectionCombo.getItemCount() - 1);
            }
        }
        connectionCombo.addListener(SWT.Selection, e -> {
            SqlConnection chosen = connections.get(connectionCombo.getSelectionIndex());
            task.getSqlJob().setSqlConnectionId(chosen.getId());
            this.databaseName = chosen.getDatabaseName();
            closeMetadata();
            load();
        });
        Button addTable = new Button(bar, SWT.PUSH);
        addTable.setText("Add table...");
        addTable.addListener(SWT.Selection, e -> addUnit());
        Button addModel = new Button(bar, SWT.PUSH);
        addModel.setText("Add from model file...");
        addModel.addListener(SWT.Selection, e -> addUnitsFromModelFile());
        unitFolder = new CTabFolder(this, SWT.BORDER);
        GridData folderData = new GridData(SWT.FILL, SWT.FILL, true, true);
        folderData.heightHint = 500;
        unitFolder.setLayoutData(folderData);
        // Closing a unit's editor removes the unit from the task.
        unitFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                task.getUnits().remove((SqlImportUnit) event.item.getData());
                load();
            }
        });
        for (SqlImportUnit unit : task.getUnits()) {
            openEditor(unit);
        }
        addDisposeListener(e -> closeMetadata());
        load();
    }

    public static MigrationFromSqlTabView create(Composite folder, ContentTabItem tabItem, String databaseName, MigrationFromSqlTask task) {
        return new MigrationFromSqlTabView(folder, tabItem, databaseName, task);
    }

    @Override
    protected String settings() {
        return "SQL database: " + (databaseName == null ? "none chosen (or its connection is gone)" : databaseName);
    }

    /**
     * @return The saved SQL connection the migration reads, or null while none is chosen
     */
    SqlConnection getSqlConnection() {
        return SqlConnectionManager.getInstance().findById(task.getSqlJob().getSqlConnectionId());
    }

    /**
     * @return The metadata of the SQL connection (opened on first use and kept while the tab is
     *         open), or null when there is no connection or it can't be opened
     */
    MetadataProvider getMetadataProvider() {
        if (metadataProvider == null && getSqlConnection() != null) {
            SqlSource source = new SqlSource(getSqlConnection());
            try {
                metadataProvider = new MetadataProvider(source.acquire());
                metadataSource = source;
            } catch (Exception e) {
                Logger.warn(e, "open {}", getSqlConnection().getName());
            }
        }
        return metadataProvider;
    }

    private void closeMetadata() {
        if (metadataSource != null) {
            metadataSource.release();
        }
        metadataSource = null;
        metadataProvider = null;
    }

    /**
     * Makes a change of an editor's model, then shows the task afresh.
     */
    void applyChange(Runnable change) {
        change.run();
        if (!isDisposed()) {
            load();
        }
    }

    /**
     * Runs an edit of one of this tab's models, once its metadata can be read; an edit of a model
     * the tab no longer holds is dropped.
     */
    void withModel(Model model, Runnable action) {
        if (task.getUnits().stream().anyMatch(u -> u.getModel() == model)) {
            getMetadataProvider();
            action.run();
        }
    }

    /**
     * Asks for a table of the SQL connection and the collection it goes to, maps all its columns
     * and opens its editor.
     */
    private void addUnit() {
        if (getSqlConnection() == null) {
            t3.utils.gui.dialogs.MessageDialogs.warning(getShell(), "No SQL connection", "Choose the SQL connection first.");
            return;
        }
        TableChooserDialog chooser = new TableChooserDialog(getShell(), getSqlConnection(), true);
        chooser.setTitle("Add table");
        if (chooser.open() != Window.OK || chooser.getSelected() == null) {
            return;
        }
        TableInfo table = chooser.getSelected();
        String database = databaseName == null ? "sql" : databaseName;
        InputDialog target = new InputDialog(getShell(), "Target collection", "Database and collection (database.collection):",
                database + "." + table.getName(), v -> v.indexOf('.') > 0 && v.indexOf('.') < v.length() - 1 ? null : "Write database.collection");
        if (target.open() != Window.OK) {
            return;
        }
        String value = target.getValue();
        SqlImportUnit unit = new SqlImportUnit(table.getSchema(), table.getName(), value.substring(0, value.indexOf('.')),
                value.substring(value.indexOf('.') + 1));
        TableDataset dataset = new TableDataset(table.getName(), table.getCatalog(), table.getSchema(), table.getName());
        Model model = new Model(dataset);
        try {
            if (getMetadataProvider() != null) {
                for (ColumnMetadata md : getMetadataProvider().columnsOf(dataset)) {
                    model.getRootFields().addField(md.getName(), new ColumnNode(new FieldReference(dataset.getName(), md.getName()),
                            TableMetadataUtils.resolveFieldType(md, TableMetadataUtils.SCALAR_FIELD_TYPES)));
                }
            }
        } catch (Exception e) {
            Logger.warn(e, "read the columns of {}", table.getName());
        }
        unit.setModel(model);
        task.getUnits().add(unit);
        openEditor(unit);
        load();
    }

    /**
     * Asks for a JSON model file and adds its collections as units.
     */
    private void addUnitsFromModelFile() {
        if (getSqlConnection() == null) {
            t3.utils.gui.dialogs.MessageDialogs.warning(getShell(), "No SQL connection", "Choose the SQL connection first.");
            return;
        }
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText("Add from model file");
        dialog.setFilterExtensions(new String[] { "*.json", "*.*" });
        String path = dialog.open();
        if (path != null) {
            addUnitsFromModelFile(Path.of(path));
        }
    }

    /**
     * Reads a JSON model file and adds a unit for each of its collections, mapped as its
     * properties describe over the tables of the SQL connection.
     */
    void addUnitsFromModelFile(Path file) {
        SqlSource source = new SqlSource(getSqlConnection());
        try {
            List<ParseResult> results = JsonModelParser.parse(Files.readString(file), source.acquire());
            TelemetryLogger.INSTANCE.logHackoladeSqlMigrationFileAdded();
            for (ParseResult result : results) {
                addUnit(result);
            }
        } catch (ModelException e) {
            t3.utils.gui.dialogs.MessageDialogs.showError(getShell(), "Add from model file", e.getMessage());
        } catch (Exception e) {
            t3.utils.gui.dialogs.MessageDialogs.showError(getShell(), "Add from model file", e.getMessage(), e);
        } finally {
            source.release();
        }
        load();
    }

    /**
     * Adds the unit of a collection read from a model file, with the model read, and opens its
     * editor.
     */
    private void addUnit(ParseResult result) {
        Dataset root = result.getModel().getRootDataset();
        TableDataset table = root instanceof TableDataset ? (TableDataset) root : null;
        SqlImportUnit unit = new SqlImportUnit(table == null ? null : table.getSchema(),
                table == null ? root.getName() : table.getTableName(), result.getDatabaseName(), result.getCollectionName());
        unit.setOrigin(SqlImportOrigin.HACKOLADE);
        unit.setModel(result.getModel());
        task.getUnits().add(unit);
        openEditor(unit);
    }

    private void openEditor(SqlImportUnit unit) {
        if (unit.getModel() == null) {
            Model model = new Model(new TableDataset(unit.getTable(), null, unit.getSchema(), unit.getTable()));
            unit.setModel(model);
        }
        CTabItem item = new CTabItem(unitFolder, SWT.CLOSE);
        // The title names the unit's table, which the editor's Datasets view may change.
        Runnable title = () -> item.setText(unit.getSourceDisplayName() + " \u2192 " + unit.getDatabaseName() + "." + unit.getCollectionName());
        title.run();
        QueryMappingEditor editor = new QueryMappingEditor(unitFolder, new ModelContext(unit.getModel(), unit.getOptions()), this);
        editor.addChangeListener(() -> {
            if (!isDisposed()) {
                title.run();
                load();
            }
        });
        item.setControl(editor);
        item.setData(unit);
        unitFolder.setSelection(item);
    }
}
