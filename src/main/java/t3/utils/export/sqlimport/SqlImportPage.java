package t3.utils.export.sqlimport;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.task.DataMaskingTask;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.SqlConnectionManager;
import app.utils.document.Document2;
import app.utils.document.FieldType;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.codec.DocumentConverter;
import t3.utils.document.FieldErrors;
import t3.utils.export.connection2.ConnectionPanel;
import t3.utils.export.connection2.TableSelectionPanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.tasks.core.DocumentTask;
import t3.utils.pylo.export.ResultCursor;
import t3.utils.sqlimport.source.SqlTableSource;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlSource;
import t3.veltavio.options.PathFieldSpec;
import t3.veltavio.schema.SourceTable;

/**
 * The page of a {@link SqlImportTab}: the SQL connection and table read, the MongoDB database and
 * collection written, the columns imported (mapped one by one when asked) and a preview of the
 * first documents, made in the background each time the mapping changes.
 * <p>
 * The page is built in the "parent" of its {@link TabContext}; the context's "collection" (a
 * {@link CollectionTreeNode}, if given) is the target collection, whose names the target fields start
 * with.
 */
public class SqlImportPage extends Composite implements ActionCallback {

    /** How many rows the preview reads. */
    static final int PREVIEW_ROWS = 10;

    final SqlImportTab state;
    final SqlImportOptions options = new SqlImportOptions();

    /** The target collection, whose connection the documents are written to; null if none. */
    final CollectionTreeNode collection;

    /** The SQL connection read; null while disconnected. */
    SqlConnection sourceConnection;

    /** Errors of the last preview, keyed by target field name. */
    final Map<String, String> previewErrors = new ConcurrentHashMap<>();

    final JsonPreviewPanel panel;
    final CheckboxTableViewer viewer;

    private final ConnectionPanel connectionPanel;
    private final TableSelectionPanel tablePanel;
    private final Label statusLabel;
    private final Button mappingCheckbox;
    private SourceTable sourceTable;
    private ColumnSet columnSet;
    private DocumentTask previewTask;

    SqlImportPage(SqlImportTab state, TabContext context) {
        super((Composite) context.get("parent"), SWT.NONE);
        this.state = state;
        this.collection = (CollectionTreeNode) context.get("collection");
        setLayout(new GridLayout(2, false));

        new Label(this, SWT.NONE).setText("Source connection:");
        connectionPanel = new ConnectionPanel(this, new SourceActionListener(this), false);
        new Label(this, SWT.NONE).setText("Source table:");
        tablePanel = new TableSelectionPanel(this, new TableSelectionListener(this));

        new Label(this, SWT.NONE).setText("Target database:");
        Text databaseText = new Text(this, SWT.BORDER);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(this, SWT.NONE).setText("Target collection:");
        Text collectionText = new Text(this, SWT.BORDER);
        collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        restore(databaseText, collectionText);
        databaseText.addModifyListener(e -> {
            options.setTarget(databaseText.getText(), options.getTargetCollectionName());
            updateState();
        });
        collectionText.addModifyListener(e -> {
            options.setTarget(options.getTargetDatabaseName(), collectionText.getText());
            updateState();
        });

        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        mappingCheckbox = new Button(this, SWT.CHECK);
        mappingCheckbox.setText("Map the columns one by one");
        mappingCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        mappingCheckbox.addSelectionListener(new CheckboxListener(this, mappingCheckbox));

        Composite tableArea = new Composite(this, SWT.NONE);
        tableArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        TableColumnLayout columnLayout = new TableColumnLayout();
        tableArea.setLayout(columnLayout);
        viewer = CheckboxTableViewer.newCheckList(tableArea, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(new ColumnContentProvider());
        viewer.setCheckStateProvider(new CheckStateProvider(this));
        viewer.addCheckStateListener(e -> {
            if (e.getElement() instanceof ImportColumn) {
                ((ImportColumn) e.getElement()).setSelected(e.getChecked());
                syncColumns();
                updateState();
            } else {
                viewer.refresh();
            }
        });
        addColumn(columnLayout, "Column", new ColumnNameLabelProvider(), null);
        addColumn(columnLayout, "SQL type", new SourceColumnLabelProvider(), null);
        addColumn(columnLayout, "Field name", new TargetNameLabelProvider(this),
                new TargetNameEditingSupport(this, viewer));
        addColumn(columnLayout, "Field type", new FieldTypeLabelProvider(), new FieldTypeEditingSupport(this, viewer));
        ColumnViewerToolTipSupport.enableFor(viewer);

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(3, false));
        buttons.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        addButton(buttons, "Select all columns").addSelectionListener(new SelectButtonListener(this));
        addButton(buttons, "Data masking ...").addSelectionListener(new MaskingButtonListener(this));
        addButton(buttons, "Show preview").addSelectionListener(new ShowDetailsListener(this));

        new Label(this, SWT.NONE).setText("Preview:");
        panel = new JsonPreviewPanel(this);
        GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        previewData.heightHint = 200;
        panel.setLayoutData(previewData);

        addDisposeListener(e -> {
            if (previewTask != null) {
                previewTask.cancel();
            }
        });
        updateState();
    }

    private void addColumn(TableColumnLayout layout, String title, ColumnLabelProvider labels, EditingSupport editing) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.setLabelProvider(labels);
        if (editing != null) {
            column.setEditingSupport(editing);
        }
        layout.setColumnData(column.getColumn(), new ColumnWeightData(1));
    }

    private static Button addButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    /**
     * Takes the settings the tab state holds; the target names start from the context's collection
     * when the state holds none.
     */
    private void restore(Text databaseText, Text collectionText) {
        Object connectionId = state.get("sourceConnectionId");
        options.setSourceConnectionId(connectionId == null ? null : UUID.fromString(connectionId.toString()));
        options.setSourceTable((String) state.get("sourceSchema"), (String) state.get("sourceTable"));
        String database = (String) state.get("targetDatabase");
        String coll = (String) state.get("targetCollection");
        if (database == null && coll == null && collection != null) {
            database = collection.getDatabaseName();
            coll = collection.getName();
        }
        options.setTarget(database, coll);
        databaseText.setText(database == null ? "" : database);
        collectionText.setText(coll == null ? "" : coll);
        if (options.getSourceTableName() != null) {
            tablePanel.setTable(null, options.getSourceSchemaName(), options.getSourceTableName());
        }
    }

    @Override
    public AbstractQueryBuilder getState() {
        state.put("sourceConnectionId", options.getSourceConnectionId() == null ? null : options.getSourceConnectionId().toString());
        state.put("sourceSchema", options.getSourceSchemaName());
        state.put("sourceTable", options.getSourceTableName());
        state.put("targetDatabase", options.getTargetDatabaseName());
        state.put("targetCollection", options.getTargetCollectionName());
        return state;
    }

    // ---- source

    /**
     * Connects to the SQL server where not connected yet (the saved connection, or one the user
     * picks), then reads the chosen table's columns.
     */
    void loadSourceTable() {
        if (sourceConnection == null) {
            SqlConnection connection = options.getSourceConnectionId() == null ? null
                    : SqlConnectionManager.getInstance().findById(options.getSourceConnectionId());
            if (connection == null) {
                connection = chooseConnection();
            }
            if (connection == null) {
                return;
            }
            sourceConnection = connection;
            options.setSourceConnectionId(connection.getId());
            connectionPanel.setConnection(connection);
        }
        readTable();
        syncColumns();
        updateState();
    }

    private SqlConnection chooseConnection() {
        List<SqlConnection> connections = SqlConnectionManager.getInstance().getConnections();
        if (connections.isEmpty()) {
            MessageDialogs.showMessage(getShell(), "SQL Import", "There are no saved SQL connections yet.");
            return null;
        }
        SqlConnection[] chosen = new SqlConnection[1];
        Dialog dialog = new Dialog(getShell()) {
            private org.eclipse.swt.widgets.List list;

            @Override
            protected void configureShell(Shell shell) {
                super.configureShell(shell);
                shell.setText("Connect to SQL Server");
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
                list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                connections.forEach(c -> list.add(c.getName()));
                list.addListener(SWT.DefaultSelection, e -> okPressed());
                return area;
            }

            @Override
            protected void okPressed() {
                int index = list.getSelectionIndex();
                chosen[0] = index < 0 ? null : connections.get(index);
                super.okPressed();
            }
        };
        return dialog.open() == Dialog.OK ? chosen[0] : null;
    }

    /**
     * Reads the columns of the chosen table; a table already mapped keeps its mapping.
     */
    private void readTable() {
        sourceTable = null;
        columnSet = null;
        if (sourceConnection == null || options.getSourceTableName() == null) {
            return;
        }
        try {
            sourceTable = SourceTable.read(sourceConnection, options.getSourceSchemaName(), options.getSourceTableName());
            columnSet = options.getColumns().isEmpty() ? ColumnSet.fromColumns(sourceTable)
                    : ColumnSet.mergeTypes(sourceTable, options.getColumns());
        } catch (SQLException e) {
            Logger.warn(e, "read the columns of {}", options.getSourceName());
            MessageDialogs.showError(getShell(), "SQL Import", "The columns of " + options.getSourceName()
                    + " could not be read: " + e.getMessage());
        }
    }

    void clearSourceTable() {
        sourceConnection = null;
        connectionPanel.showLinkPanel();
        readTable();
        syncColumns();
        updateState();
    }

    void selectTable(String schema, String table, String name) {
        options.setSourceTable(schema, table);
        options.setColumns(new ArrayList<>());
        tablePanel.setTable(null, schema, table);
        Logger.debug("SQL import of {}", name);
        readTable();
        syncColumns();
    }

    void clearTable() {
        options.setSourceTable(null, null);
        options.setColumns(new ArrayList<>());
        tablePanel.showPrompt();
        readTable();
        syncColumns();
        updateState();
    }

    // ---- columns and preview

    /**
     * Takes the columns from the table into the options (the checked ones, as mapped, when the
     * columns are mapped one by one; all, with the types their SQL types give, otherwise), shows
     * them and makes the preview anew.
     */
    void syncColumns() {
        if (columnSet == null) {
            options.setColumns(new ArrayList<>());
            viewer.setInput(null);
        } else if (options.getImportOptions().isEnabled()) {
            options.setColumns(columnSet.getColumns().stream().filter(ImportItem::isChecked)
                    .map(c -> new SqlColumnAdapter(this, c)).collect(Collectors.toList()));
            if (viewer.getInput() != columnSet) {
                viewer.setInput(columnSet);
            }
        } else {
            options.setColumns(ColumnSet.fromColumns(sourceTable).getColumns().stream()
                    .map(c -> new SqlColumnAdapter(this, c)).collect(Collectors.toList()));
            viewer.setInput(ColumnSource.wrap(options.getColumns()));
        }
        viewer.refresh();
        startPreview();
    }

    private void startPreview() {
        if (previewTask != null) {
            previewTask.cancel();
            previewTask = null;
        }
        previewErrors.clear();
        if (sourceConnection == null || sourceTable == null) {
            panel.clear();
            return;
        }
        panel.setLoading(true);
        SqlSource source = new SqlSource(sourceConnection);
        String schema = options.getSourceSchemaName();
        String table = options.getSourceTableName();
        List<PathFieldSpec> columns = new ArrayList<>(options.getColumns());
        DocumentTask task = new DocumentTask(() -> readPreview(source, schema, table, columns));
        previewTask = task.start(new PreviewListener(this, task));
    }

    /**
     * The first rows of the table as the documents the import makes of them: a field per column,
     * under its field name, converted to its field type.
     *
     * @throws PreviewException when values of some fields can't be converted
     */
    static List<Document2> readPreview(SqlSource source, String schema, String table, List<PathFieldSpec> columns)
            throws Exception {
        List<Document2> documents = new ArrayList<>();
        Map<String, String> errors = new LinkedHashMap<>();
        SqlTableSource rows = new SqlTableSource(source, schema, table, PREVIEW_ROWS, -1);
        try {
            rows.prepare(message -> Logger.debug(message));
            ResultCursor cursor = rows.openCursor();
            while (cursor.hasNext()) {
                Document row = cursor.next().getContent();
                Document document = new Document();
                for (PathFieldSpec column : columns) {
                    try {
                        document.append(column.getName(), convert(row.get(column.getPath()), column.getType()));
                    } catch (RuntimeException e) {
                        errors.putIfAbsent(column.getName(), "Can't convert '" + row.get(column.getPath()) + "' of column "
                                + column.getPath() + " to " + column.getType().getDescription());
                    }
                }
                documents.add(DocumentConverter.toStrictObject(document));
            }
        } finally {
            rows.close();
        }
        if (!errors.isEmpty()) {
            throw new PreviewException(errors);
        }
        return documents;
    }

    /**
     * The value as the field type; UNDEFINED (and types without a conversion) keep it as read.
     */
    static Object convert(Object value, FieldType type) {
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case STRING:
                return value.toString();
            case NUMBER:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
            case NUMBER_INT:
                return new BigDecimal(value.toString().trim()).intValueExact();
            case NUMBER_LONG:
                return new BigDecimal(value.toString().trim()).longValueExact();
            case NUMBER_DECIMAL:
                return value instanceof Decimal128 ? value : new Decimal128(new BigDecimal(value.toString().trim()));
            case BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                String text = value.toString().trim();
                if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                    return Boolean.valueOf(text);
                }
                throw new IllegalArgumentException("Not a boolean: " + text);
            default:
                return value;
        }
    }

    /**
     * Values of some fields could not be converted; tells which, keyed by field name.
     */
    static class PreviewException extends RuntimeException implements FieldErrors {
        private final Map<String, String> fieldErrors;

        PreviewException(Map<String, String> fieldErrors) {
            super(String.join("\n", fieldErrors.values()));
            this.fieldErrors = Collections.unmodifiableMap(fieldErrors);
        }

        @Override
        public Map<String, String> getFieldErrors() {
            return fieldErrors;
        }
    }

    // ---- actions

    /**
     * Checks every column, when the columns are mapped one by one.
     */
    void selectItems() {
        if (columnSet == null || !options.getImportOptions().isEnabled()) {
            return;
        }
        columnSet.getColumns().forEach(c -> c.setSelected(true));
        syncColumns();
        updateState();
    }

    /**
     * Shows the previewed documents in full.
     */
    void showDetails() {
        String text = panel.getText();
        MessageDialogs.showMessage(getShell(), "SQL Import - Preview",
                text.isEmpty() ? "There are no documents to preview yet." : text);
    }

    /**
     * Opens the data masking of the imported documents in its own tab.
     */
    void openDataMasking() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        TaskEvents.getInstance().openDataMasking(AppWindow.getInstance().getDocumentTabs(),
                new DataMaskingTask("Masking of " + options.getSourceName(), options.getMaskingOptions().getMaskUnit().getJob()));
    }

    /**
     * Shows whether the import is complete, and what it reads and writes.
     */
    void updateState() {
        if (isDisposed()) {
            return;
        }
        ImportValidator validator = new ImportValidator(this);
        String error = validator.getValidationError();
        if (error == null && options.getSourceName() == null) {
            error = "Select the table to import";
        }
        statusLabel.setText(error != null ? error
                : options.getSourceName() + " > " + validator.getTargetConnectionName() + " > "
                        + validator.getTargetDatabaseName() + "." + validator.getTargetCollectionName()
                        + (validator.isTargetReadOnly() ? " (read-only)" : ""));
        mappingCheckbox.setSelection(options.getImportOptions().isEnabled());
        layout(true, true);
    }
}
