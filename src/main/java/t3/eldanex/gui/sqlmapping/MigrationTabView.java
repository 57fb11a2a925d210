package t3.eldanex.gui.sqlmapping;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.MigrationToSqlTask;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.tasks.TaskTabView;
import app.utils.SchemaAnalyzer;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.SqlConnectionsDialog;
import app.utils.document.Document2;
import app.eldanex.gui.AppWindow;
import app.utils.sqlexport.ActionCallback;
import app.utils.sqlexport.ExportContext;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationToSqlJob;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.codec.DocumentConverter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.state.TabContext;
import t3.veltavio.connection.MetadataSource;
import t3.veltavio.connection.SqlConnection;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;

/**
 * The tab of a MongoDB to SQL migration: the source connection, the SQL database or folder
 * written and its units, each unit in its mapping editor ({@link TableEditor}: mapping tree, tools, preview
 * and target), run and save. The tab edits a copy of the task's job; Run and Save use
 * what it shows. Restored from a {@link MigrationToSqlTab} that names the task by its id.
 */
public class MigrationTabView extends TaskTabView {

    private final String databaseName;
    /** The job as edited in this tab. */
    MigrationToSqlJob job;
    private ExportUnit unit;

    private Combo targetCombo;
    private List<SqlConnection> targets = new ArrayList<>();
    private Text directoryText;
    /** The units: source collection and target database (or file), the target edited in place. */
    TableViewer unitViewer;
    private Composite unitArea;
    /** The mapping editor of each unit shown so far (one at a time is in the tab). */
    final Map<ExportUnit, TableEditor> editors = new HashMap<>();
    private MetadataSource sqlConnection;
    private SqlConnection sqlTarget;

    private MigrationTabView(Composite parent, ContentTabItem tabItem, String databaseName, MigrationToSqlTask task) {
        super(parent, tabItem, task);
        this.databaseName = databaseName;
        this.job = task.getMigrationJob();
        buildEditor();
        load();
        showUnits();
    }

    /**
     * Restores the tab of the saved task whose id the state holds under "taskId", in the context's
     * "parent".
     */
    MigrationTabView(MigrationToSqlTab state, TabContext context) {
        this((Composite) context.get("parent"), (ContentTabItem) context.get("tabItem"), null, savedTask(state));
    }

    private static MigrationToSqlTask savedTask(MigrationToSqlTab state) {
        Object id = state.get("taskId");
        TaskHandle task = id == null ? null : TaskManager.getInstance().findTask(UUID.fromString(id.toString()), null);
        if (!(task instanceof MigrationToSqlTask)) {
            throw new IllegalStateException("The migration task " + id + " is no longer saved");
        }
        return (MigrationToSqlTask) task;
    }

    public static MigrationTabView create(TabFolder folder, ContentTabItem tabItem, String databaseName, MigrationToSqlTask task) {
        return new MigrationTabView(folder, tabItem, databaseName, task);
    }

    /**
     * Tells where the options of a migration are set.
     */
    public static void show(Shell shell) {
        MessageDialogs.showInformation(shell, "MongoDB \u2192 SQL Migration",
                "The options of a migration (target, units, the mapping of each unit) are set in the tab of its task.");
    }

    @Override
    protected String settings() {
        if (job == null) {
            return "";
        }
        String target = job.isExportToServer()
                ? "SQL database: " + (job.getDatabaseName() != null ? job.getDatabaseName() : databaseName)
                : "SQL files in: " + job.getTargetDirectoryPath();
        return target + ", " + job.getEnabledExportUnits().size() + " of " + job.getExportUnits().size() + " unit(s) enabled";
    }

    private void buildEditor() {
        Composite editor = new Composite(this, SWT.NONE);
        editor.setLayout(new GridLayout(5, false));
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        new Label(editor, SWT.NONE).setText("Target:");
        targetCombo = new Combo(editor, SWT.DROP_DOWN | SWT.READ_ONLY);
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        targetCombo.addListener(SWT.Selection, e -> onTargetChosen());
        targetCombo.addSelectionListener(new TargetSelectionAdapter(this, this));
        Button manage = new Button(editor, SWT.PUSH);
        manage.setText("SQL Connections...");
        manage.addListener(SWT.Selection, e -> {
            SqlConnectionManager manager = SqlConnectionManager.getInstance();
            new SqlConnectionsDialog(getShell(), manager, manager.getDefaultConfig()).open();
        });
        manage.addSelectionListener(new RefreshSelectionAdapter(this));
        directoryText = new Text(editor, SWT.BORDER);
        directoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        directoryText.setMessage("Folder of the SQL files");
        directoryText.addModifyListener(e -> job.setTargetDirectoryPath(directoryText.getText().trim()));
        new Label(editor, SWT.NONE);

        new Label(editor, SWT.NONE).setText("Units:");
        unitViewer = new TableViewer(editor, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        unitViewer.getTable().setHeaderVisible(true);
        GridData unitsData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        unitsData.heightHint = 70;
        unitViewer.getTable().setLayoutData(unitsData);
        unitViewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn source = new TableViewerColumn(unitViewer, SWT.NONE);
        source.getColumn().setText("Collection");
        source.getColumn().setWidth(220);
        source.setLabelProvider(new ImageLabelProvider(this, IconManager.getIcon(IconKey.Collection)) {
            @Override
            public String getText(Object element) {
                return ((ExportUnit) element).getSourceNamespace();
            }
        });
        TableViewerColumn target = new TableViewerColumn(unitViewer, SWT.NONE);
        target.getColumn().setText("SQL database / file");
        target.getColumn().setWidth(220);
        target.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> Objects.toString(
                job.isExportToServer() ? ((ExportUnit) e).getTargetDatabase() : ((ExportUnit) e).getTargetFileName(), "")));
        target.setEditingSupport(new SqlValueEditingSupport(this, unitViewer));
        unitViewer.addSelectionChangedListener(e -> {
            Object selected = unitViewer.getStructuredSelection().getFirstElement();
            if (selected != null && selected != unit) {
                showUnit((ExportUnit) selected);
            }
        });
        Button add = new Button(editor, SWT.PUSH);
        add.setText("Add Collections...");
        add.addListener(SWT.Selection, e -> addUnits());
        Button newMapping = new Button(editor, SWT.PUSH);
        newMapping.setText("New Mapping...");
        newMapping.addListener(SWT.Selection, e -> onNewMapping());
        Button types = new Button(editor, SWT.PUSH);
        types.setText("SQL Types...");
        types.addListener(SWT.Selection, e -> new MappingsEditor(getShell(), job.getSqlTypeRegistries(), job.getTargetSqlFormat()).open());

        unitArea = new Composite(editor, SWT.NONE);
        unitArea.setLayout(new FillLayout());
        GridData unitData = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
        unitData.heightHint = 520;
        unitArea.setLayoutData(unitData);
        showTargets();
    }

    /** Fills the target choice: the saved SQL connections (labelled anew), then SQL files. */
    void showTargets() {
        targets = new ArrayList<>(SqlConnectionManager.getInstance().getConnections());
        List<String> items = new ArrayList<>();
        int selected = targets.size();
        for (int i = 0; i < targets.size(); i++) {
            SqlConnection target = targets.get(i);
            items.add(target.getName() + " (" + target.getDialect() + ", " + target.getHost() + ")");
            if (job.isExportToServer() && target.getId().equals(job.getTargetConnectionId())) {
                selected = i;
            }
        }
        items.add("SQL files");
        targetCombo.setItems(items.toArray(new String[0]));
        targetCombo.select(selected);
        directoryText.setText(job.getTargetDirectoryPath() == null ? "" : job.getTargetDirectoryPath());
        directoryText.setEnabled(selected == targets.size());
    }

    private void onTargetChosen() {
        int index = targetCombo.getSelectionIndex();
        boolean toServer = index < targets.size();
        job.setExportToServer(toServer);
        if (toServer) {
            SqlConnection target = targets.get(index);
            job.setTargetConnectionId(target.getId());
            job.setTargetConnection(target);
            job.setTargetSqlFormat(target.getDialect());
        }
        directoryText.setEnabled(!toServer);
        unitViewer.refresh();
    }

    private void showUnits() {
        unitViewer.setInput(job.getExportUnits());
        int index = unit == null ? 0 : Math.max(0, job.getExportUnits().indexOf(unit));
        if (!job.getExportUnits().isEmpty()) {
            showUnit(job.getExportUnits().get(index));
        }
    }

    private void showUnit(ExportUnit shown) {
        unit = shown;
        unitViewer.setSelection(new StructuredSelection(shown));
        TableEditor shownEditor = editors.get(shown);
        if (shownEditor == null || shownEditor.isDisposed()) {
            for (TableEditor other : editors.values()) {
                other.dispose();
            }
            editors.clear();
            shownEditor = new TableEditor(unitArea, shown, this);
            editors.put(shown, shownEditor);
        }
        shownEditor.refreshView(false);
        unitArea.layout(true, true);
    }

    /** The job's source connection, connected, or null (quietly) when there is none. */
    Connection2 getConnection() {
        Connection3 info = job.getSourceConnectionId() == null ? null : ConnectionManager2.getInstance().findById(job.getSourceConnectionId());
        try {
            return info == null ? null : ConnectionManager2.getInstance().connect(info);
        } catch (Exception e) {
            Logger.warn(e, "Could not connect to {}", info.getName());
            return null;
        }
    }

    /** The open connection to the job's SQL target, opened on first use; null when there is none. */
    MetadataSource getSqlConnection() {
        SqlConnection target = job.isExportToServer() ? job.getTargetConnection() : null;
        if (target == null) {
            return null;
        }
        if (sqlConnection == null || sqlConnection.isClosed() || sqlTarget != target) {
            try {
                sqlConnection = new MetadataSource(target.openConnection(), target.getDialect());
                sqlTarget = target;
            } catch (SQLException e) {
                Logger.warn(e, "Could not connect to {}", target.getName());
                return null;
            }
        }
        return sqlConnection;
    }

    /** Shows where the SQL target connection is chosen. */
    void chooseTargetConnection() {
        targetCombo.setFocus();
    }

    /** Asks for the SQL database (or schema) the unit's tables go to. */
    void handle(ExportUnit target) {
        InputDialog dialog = new InputDialog(getShell(), "Target Database", "Database or schema the tables of "
                + target.getSourceNamespace() + " go to:", Objects.toString(target.getTargetDatabase(), ""), null);
        if (dialog.open() == Window.OK) {
            target.setTargetDatabase(dialog.getValue().trim());
            unitViewer.update(target, null);
        }
    }

    /** Asks for the SQL file the unit is written to, in the job's folder. */
    void chooseTargetFile(ExportUnit target) {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterPath(job.getTargetDirectoryPath());
        dialog.setFileName(target.getTargetFileName());
        String path = dialog.open();
        if (path != null) {
            target.setTargetFilePath(new File(path).getName());
            unitViewer.update(target, null);
        }
    }

    /** Runs the unit's migration; its outcome goes to the callback. Null when it doesn't start. */
    ExportContext runExport(ExportUnit target, ActionCallback callback) {
        Map<ExportUnit, ExportContext> started = AppWindow.getInstance().getMongoDbApp().getSqlExporter()
                .migrateUnitsToSql(List.of(target), job, callback, true);
        return started == null ? null : started.get(target);
    }

    /** Adds a unit for each collection of the source connection the user picks. */
    private void addUnits() {
        Connection2 connection = sourceConnection();
        if (connection == null) {
            return;
        }
        List<String> namespaces = new ArrayList<>();
        for (String database : connection.getDatabaseNames()) {
            for (String collection : connection.getDatabase(database).listCollectionNames()) {
                namespaces.add(database + "." + collection);
            }
        }
        List<String> chosen = new ArrayList<>();
        Dialog dialog = new Dialog(getShell()) {
            private org.eclipse.swt.widgets.List list;

            @Override
            protected void configureShell(Shell shell) {
                super.configureShell(shell);
                shell.setText("Add Collections");
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                new Label(area, SWT.NONE).setText("Collections to migrate:");
                list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
                list.setItems(namespaces.toArray(new String[0]));
                GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                data.heightHint = 240;
                data.widthHint = 360;
                list.setLayoutData(data);
                return area;
            }

            @Override
            protected void okPressed() {
                chosen.addAll(List.of(list.getSelection()));
                super.okPressed();
            }
        };
        if (dialog.open() != Window.OK) {
            return;
        }
        for (String namespace : chosen) {
            int dot = namespace.indexOf('.');
            ExportUnit added = ExportUnit.create(job, namespace.substring(0, dot), namespace.substring(dot + 1));
            job.addExportUnit(added);
            unit = added;
        }
        showUnits();
        load();
    }

    /** The job's source connection, connected; null (after telling why) when there is none. */
    private Connection2 sourceConnection() {
        UUID id = job.getSourceConnectionId();
        Connection3 info = id == null ? null : ConnectionManager2.getInstance().findById(id);
        if (info == null) {
            MessageDialogs.showError(getShell(), "MongoDB \u2192 SQL Migration",
                    "The migration has no source connection: open the task from a connection in the navigator.");
            return null;
        }
        try {
            return ConnectionManager2.getInstance().connect(info);
        } catch (Exception e) {
            MessageDialogs.showError(getShell(), "MongoDB \u2192 SQL Migration", "Could not connect to " + info.getName() + ".", e);
            return null;
        }
    }

    /**
     * Makes the selected unit's mapping anew as the mapping dialog says: from the schema of
     * documents sampled from its collection, nested objects related to their parent as chosen.
     */
    private void onNewMapping() {
        if (unit == null) {
            return;
        }
        MappingDialog dialog = new MappingDialog(getShell(), job.getSourceConnectionId() != null);
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }
        List<Document2> documents = new ArrayList<>();
        if (dialog.isSampleFromServer()) {
            Connection2 connection = sourceConnection();
            if (connection == null) {
                return;
            }
            for (Document document : connection.getDatabase(unit.getSourceDatabase()).getCollection(unit.getSourceCollection())
                    .find().limit(dialog.getSampleSize())) {
                documents.add(DocumentConverter.toStrictObject(document));
            }
        }
        unit.setMongoSchemaMapping(createMapping(job, unit.getSourceCollection(), documents, dialog));
        showUnit(unit);
    }

    /** The mapping of the documents' schema (an _id column at least), as the dialog asks. */
    static DatabaseSchemaMapping createMapping(MigrationToSqlJob job, String name, List<Document2> documents, MappingDialog dialog) {
        MappingContext sampled = SchemaAnalyzer.analyze(name, documents, true, false, false);
        IdObjectSchema schema = new IdObjectSchema((ObjectSchema) sampled.getFirstType());
        DatabaseSchemaMapping mapping = new DatabaseSchemaMapping(name, schema, job.getSqlTypeRegistries(),
                dialog.getDefaultMappingQuality());
        if (dialog.isRelationEnabled()) {
            mapping.initChildren(dialog.getRelationKind());
        }
        if (job.getTargetSqlFormat() != null) {
            mapping.getTableMapping().getSchema().getNameGenerator().setFormat(job.getTargetSqlFormat());
        }
        mapping.notifyAllListeners();
        return mapping;
    }

    /** The task with the job as this tab shows it (same id), which becomes the tab's task. */
    private MigrationToSqlTask applyJob() {
        MigrationToSqlTask task = (MigrationToSqlTask) getTask();
        Map map = new HashMap((Map) task.toSaveData().get("migrationToSqlTaskMap"));
        map.put("migrationToSqlJob", job.toMap());
        MigrationToSqlTask edited = MigrationToSqlTask.fromMap(map);
        setTaskHandle(edited);
        return edited;
    }

    /**
     * Runs the enabled units as the task's runner does, after the task's confirmation; as each unit
     * ends, its editor (when shown) is told ({@link UnitExportDoneListener}).
     */
    @Override
    protected void run() {
        MigrationToSqlTask task = applyJob();
        if (!task.isExecutable()) {
            super.run();
            return;
        }
        task.prepare(getShell());
        if (task.confirmExecution(getShell())) {
            try {
                AppWindow.getInstance().getMongoDbApp().getSqlExporter()
                        .migrateUnitsToSql(job.getEnabledExportUnits(), job, new UnitExportDoneListener(this), true);
            } catch (Exception ex) {
                Logger.error(ex, "Error when executing migration to SQL");
            }
        }
    }

    @Override
    protected void save() {
        applyJob();
        super.save();
        Logger.info("Saved the migration task {}", getTask().getName());
        load();
    }
}
