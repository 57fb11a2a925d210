package t3.eldanex.gui.mapping;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.BannerPanel;
import t3.eldanex.gui.banner.BannerType;
import app.veltavio.TableRef;
import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.options.ExportOptions;
import t3.veltavio.meta.ForeignKeyInfo;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.meta.TableInfo;
import app.utils.AppInfo;
import app.utils.LineageNames;
import app.utils.ListUtils;
import app.utils.TextUtils;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.preview.CollapsiblePanel;
import t3.utils.export.sql.BadFieldStrategy;
import t3.utils.export.sql.NullFieldStrategy;
import app.utils.gui.DurationCombo;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.keys.KeyListeners;
import t3.utils.keys.KeyMatchers;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.mapping.CachedMetadata;
import t3.utils.mapping.ColumnLookup;
import t3.utils.mapping.ColumnRef;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Join;
import t3.utils.dataset.JoinResolver;
import t3.utils.dataset.MetadataProvider;
import t3.utils.dataset.Model;
import t3.utils.mapping.ModelContext;
import t3.utils.dataset.ModelNode;
import t3.utils.dataset.Placeholder;
import t3.utils.dataset.Query;
import t3.utils.dataset.TableDataset;
import t3.utils.mapping.query.ExportQuery;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.TabContent;
import t3.utils.tasks.export.collect.ExportCollector;
import t3.utils.tasks.export.run.ExportQueryTask;
import t3.utils.tasks.export.run.ExportMonitor;
import t3.utils.verify.IntegerVerifier;
import t3.utils.verify.TextLimits;

public final class QueryMappingEditor extends TabContent implements Lifecycle {

    DatasetTree datasetTree;
    RelationTree relationTree;
    private ToolItem cleanUpItem;
    ToolItem applyItem;
    BannerPanel resultBanner;
    final CollapsiblePanel previewPanel;
    private ExportMonitor previewMonitor;
    Button limitToggle;
    Text limitText;
    /**
     * The host for this editor.
     */
    final MigrationFromSqlTabView host;
    /**
     * The currently edited model context
     */
    final ModelContext context;
    /**
     * The model being edited.
     */
    Model model;
    private final ExportOptions exportOptions;
    /**
     * Listeners to be notified whenever the contents of this editor change.
     */
    private List<Runnable> listeners = new ArrayList<>();
    /**
     * Instant this configuration was last modified.
     */
    private volatile Instant lastChange;
    /**
     * Buttons and corresponding actions this panel can handle.
     */
    private final Set<Pair<ToolItem, List<ActionKind>>> itemActions = new HashSet<>();
    /**
     * Datasets created while editing relationships, kept so that their columns can still be looked up.
     */
    final Map<String, Dataset> pendingDatasets = new HashMap<>();
    /**
     * Column lookup used by the dataset dialogs and to build column references.
     */
    final ColumnLookup lookup = new MetadataLookup(this);

    private static final String MIGRATION_KEY = "MigrationFromSqlUnitTab";

    /**
     * Creates an editor for the given context.
     * @param parent parent widget
     * @param context the context to be edited.
     * @param host host for this tab
     */
    QueryMappingEditor(Composite parent, ModelContext context, MigrationFromSqlTabView host) {
        super(parent, SWT.NONE);
        this.host = host;
        this.context = context;
        this.model = context.getModel();
        this.exportOptions = context.getExportOptions();
        setLayout(LayoutFactory.grid().margins(8, 8, 0, 8).horizontalSpacing(0, 5).build());

        /*
         * Top splitter
         */
        SplitPane mainPanel = new SplitPane(this, SWT.HORIZONTAL);
        mainPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        mainPanel.setSashWidth(UiThread.scale(8));
        /*
         * Currently edited mapping
         */
        SplitPane editorPanel = new SplitPane(mainPanel, SWT.VERTICAL);
        editorPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        editorPanel.setSashWidth(UiThread.scaleHalf(5));
        // Only a model built from an SQL Query gets the query editor pane, so the split has three
        // parts there (33/34/33) and two parts (70/30) otherwise.
        if (model.getQuery() instanceof Query) {
            addQueryPanel(editorPanel);
            addTreePanels(editorPanel);
            addDatasetsPanel(editorPanel);
            editorPanel.setWeights(new int[]{ 33, 34, 33 });
        } else {
            addTreePanels(editorPanel);
            addDatasetsPanel(editorPanel);
            editorPanel.setWeights(new int[]{ 70, 30 });
        }
        /*
         * Global settings and preview
         */
        Composite fieldsPanel = new Composite(mainPanel, SWT.NONE);
        fieldsPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        fieldsPanel.setLayout(LayoutFactory.grid().build());
        /*
         * Panel controlling global options
         */
        Composite globalOptionsPanel = new Composite(fieldsPanel, SWT.NONE);
        globalOptionsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        globalOptionsPanel.setLayout(LayoutFactory.grid().horizontalSpacing(5, 5).verticalSpacing(0, 5).numColumns(3).build());
        /*
         * Allow user to change the strategy to apply to NULL SQL values
         */
        {
            Label label = new Label(globalOptionsPanel, SWT.NONE);
            label.setText("SQL NULL values: ");
            DurationCombo<NullFieldStrategy> combo = DurationCombo.create(globalOptionsPanel, NullFieldStrategy.class, exportOptions.getNullFieldStrategy(), NullFieldStrategy::getUserFriendlyDescription);
            combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            combo.onChange(strategy -> {
                exportOptions.setNullFieldStrategy(strategy);
                refreshAll();
            });
            UiThread.createHelpText(globalOptionsPanel, "How to handle SQL NULL values");
        }
        /*
         * Allow user to set the strategy to apply if an error occurs
         */
        {
            Label label = new Label(globalOptionsPanel, SWT.NONE);
            label.setText("On error: ");
            DurationCombo<BadFieldStrategy> combo = DurationCombo.create(globalOptionsPanel, BadFieldStrategy.class, exportOptions.getBadFieldStrategy(), BadFieldStrategy::getUserFriendlyDescription);
            combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            combo.onChange(strategy -> {
                exportOptions.setBadFieldStrategy(strategy);
                refreshAll();
            });
            UiThread.createHelpText(globalOptionsPanel, "How to handle errors on data import");
        }
        /*
         * Preview
         */
        previewPanel = new CollapsiblePanel(fieldsPanel, SWT.BORDER, true, bottomPanel -> {

            Composite row = new Composite(bottomPanel, SWT.NONE);
            row.setLayoutData(GridDataBuilder.create().build());
            row.setLayout(LayoutFactory.compactGrid().numColumns(2).build());

            String tooltip = "If enabled, all arrays in the preview will be limited to this length. Use this if your intended result has very large array which would otherwise slow down the preview";
            limitToggle = new Button(row, SWT.CHECK);
            limitToggle.setLayoutData(GridDataBuilder.defaults().build());
            limitToggle.setText("Limit length of arrays in preview");
            limitToggle.setToolTipText(tooltip);
            // Arrays are limited to 5 elements by default so the first preview stays quick.
            limitToggle.setSelection(true);
            limitToggle.addSelectionListener(new LimitToggleListener(this));

            limitText = new Text(row, SWT.SINGLE | SWT.BORDER | SWT.CENTER);
            limitText.setText("5");
            limitText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).widthHint(30, -1).build());
            limitText.setToolTipText(tooltip);

            ShortcutTable<Text> shortcuts = new ShortcutTable<>();
            // Each plain key press clamps the value to 0..999 and refreshes the preview; the
            // verify listener below accepts -1..1000, so the clamp narrows what was typed.
            shortcuts.bind(KeyMatchers.plainCharMatcher()).onPress(() -> {
                TextLimits.limit(limitText, 0, 999);
                refreshAll();
            });
            limitText.addKeyListener(KeyListeners.createKeyListener(shortcuts));
            limitText.addVerifyListener(new IntegerVerifier(-1, 1000));
        });
        previewPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The relation tree is reloaded and the buttons enabled only after every panel exists,
        // because updateEnablement reads relationTree, itemActions and cleanUpItem.
        relationTree.reload();
        updateEnablement();
        // The constructor starts the first preview only when a connection exists; startPreview
        // reads limitToggle and limitText, which are created in the preview panel above.
        if (getSqlConnection() != null) {
            startPreview();
        }
    }

    private void addQueryPanel(final SplitPane parentPanel) {
        Composite queryPanel = new Composite(parentPanel, SWT.NONE);
        queryPanel.setLayoutData(GridDataBuilder.create().build());
        queryPanel.setLayout(LayoutFactory.grid().build());

        Composite header = new Composite(queryPanel, SWT.NONE);
        header.setLayoutData(GridDataBuilder.create().build());
        header.setLayout(LayoutFactory.compactGrid().verticalSpacing(0, 5).numColumns(3).build());
        Label headerText = new Label(header, SWT.NONE);
        headerText.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        headerText.setText("SQL Query");

        final ToolBar tools = WidgetFactory.TOOLBAR.create(header);
        tools.setLayoutData(GridDataBuilder.create().build());

        /*
         * Apply button
         */
        applyItem = new ToolItem(tools, SWT.PUSH);
        applyItem.setImage(IconManager.getIcon(IconKey.Refresh));
        applyItem.setToolTipText("Apply query and refresh preview");
        // Apply stays disabled until the query text changes; markOutOfDate enables it.
        applyItem.setEnabled(false);
        /*
         * New mapping button
         */
        ToolItem newMappingItem = new ToolItem(tools, SWT.PUSH);
        newMappingItem.setToolTipText("Create default mapping for query");
        newMappingItem.setImage(IconManager.getIcon(IconKey.Document));
        newMappingItem.setEnabled(true);
        /*
         * Registration: banner
         */
        resultBanner = new BannerPanel(queryPanel, SWT.BORDER, true);
        resultBanner.setVisible(false);
        /*
         * Registration: sql
         */
        CodeEditor sqlEditor = new CodeEditor(queryPanel, SWT.BORDER, CodeFormat.SQL, SWT.MULTI);
        sqlEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        sqlEditor.setText(((Query) model.getQuery()).getSqlText());
        sqlEditor.addModifyListener(event -> {
            // An empty query cannot be applied or mapped, so both buttons are disabled and the
            // out-of-date hint is removed rather than shown.
            if (sqlEditor.getText().trim().isEmpty()) {
                resultBanner.clearGroup(BannerType.RESULTS_OUT_OF_DATE);
                resultBanner.setVisible(false);
                applyItem.setEnabled(false);
                newMappingItem.setEnabled(false);
            } else {
                newMappingItem.setEnabled(true);
                // Any non-blank edit makes the preview stale until the user applies it.
                markOutOfDate();
            }
        });

        applyItem.addSelectionListener(new ApplyQueryListener(this, sqlEditor));
        newMappingItem.addSelectionListener(new CreateDefaultMappingListener(this, sqlEditor));
    }

    /**
     * Marks the query as out of date and prompts the user to apply it.
     */
    private void markOutOfDate() {
        applyItem.setEnabled(true);
        resultBanner.showHint(BannerType.RESULTS_OUT_OF_DATE, "Click refresh to execute the new query and update the preview, or create new default mapping if the schema was affected. Destructive statements may lead to data loss.");
        resultBanner.setVisible(true);
    }

    /**
     * Adds the schema view and the relation panels to the given panel.
     * @param parentPanel the panel where the tree panels will be added.
     */
    private void addTreePanels(final SplitPane parentPanel) {
        /*
         * Set up a panel holding the schema view above the relation view
         */
        Composite treePanels = new Composite(parentPanel, SWT.NONE);
        treePanels.setLayoutData(GridDataBuilder.create().build());
        treePanels.setLayout(LayoutFactory.grid().build());
        /*
         * Schema view
         */
        addSchemaPanel(treePanels);
        /*
         * Relation view
         */
        addRelationPanel(treePanels);
    }

    /**
     * Adds the datasets view to the given panel.
     * @param parentPanel the panel where the tree panels will be added.
     */
    private void addDatasetsPanel(final SplitPane parentPanel) {
        Composite datasetsPanel = new Composite(parentPanel, SWT.NONE);
        datasetsPanel.setLayoutData(GridDataBuilder.create().build());
        datasetsPanel.setLayout(LayoutFactory.compactGrid().margins(0, 0, 5, 0).build());
        /*
         * Header
         */
        Label headerText = new Label(datasetsPanel, SWT.NONE);
        headerText.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        headerText.setText("Datasets view");
        /*
         * Dataset tree
         */
        buildDatasetTree(datasetsPanel);
    }

    private void buildDatasetTree(Composite panel) {
        /*
         * Dataset view
         */
        datasetTree = new DatasetTree(panel, SWT.NONE);
        datasetTree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        datasetTree.setSourceFactory(host::applyChange);
        datasetTree.setModel(model);
        datasetTree.onJoinEdit((parent, join) -> {
            Dataset current = join.getDataset();
            // Only table-backed or placeholder datasets can be edited here; other kinds are logged
            // and ignored.
            if (!(current instanceof TableDataset || current instanceof Placeholder)) {
                Logger.error("This action is not implemented for this dataset type");
                return;
            }
            runGuarded(() -> {
                /*
                 * Allowed operations when editing a dataset
                 */
                List<Dataset> datasets = datasetsOf(parent).stream().filter(ds -> !ds.equals(current)).collect(Collectors.toList());
                // Collectors.toMap throws on duplicate names, so this relies on datasets within
                // one context having distinct names.
                Map<String, Dataset> knownDatasets = datasets.stream().collect(Collectors.toMap(Dataset::getName, v -> v));
                String datasetName = join.getTargetName();
                TableRef table;
                if (current instanceof TableDataset) {
                    table = ((TableDataset) current).getTable();
                } else {
                    // A placeholder has no table yet, so the first reachable table is offered as
                    // the default; it is null when none is known.
                    table = availableTables(datasets).stream().findFirst().orElse(null);
                }
                /*
                 * Set up dataset dialog
                 */
                DatasetDialogInputs inputs = DatasetDialogInputs.of(
                        datasets,
                        availableTables(datasets),
                        foreignKeysOf(datasets),
                        lookup,
                        this::selectTable,
                        knownDatasets.get(datasetName),
                        table,
                        join.getFields(),
                        new ArrayList<>());
                DatasetPropertiesDialog dialog = new DatasetPropertiesDialog(getShell(), inputs);
                dialog.setTitle("Edit dataset properties");
                if (dialog.open() != Dialog.OK) {
                    return;
                }
                Dataset oldDataset = join.getDataset();
                // A fresh TableDataset is created for the chosen table, and tableDataset gives it
                // a unique name; the model is renamed before the join is repointed so references
                // to the old name follow it.
                TableDataset newDataset = tableDataset(dialog.getTable());
                model.renameDataset(oldDataset.getName(), newDataset.getName());
                join.setDataset(newDataset);
                // The alias comes from the dialog's dataset name, which may differ from the
                // generated dataset name.
                join.setAlias(dialog.getDataset().getName());
                join.setFields(dialog.getFields());
                refreshAll();
            });
        });
        datasetTree.onRootSelect(join -> {
            Dataset current = join.getDataset();
            if (!(current instanceof TableDataset || current instanceof Placeholder)) {
                return;
            }
            runGuarded(() -> {
                /*
                 * Allow the user to pick another table.
                 */
                TableRef table = chooseTable("Choose root dataset table", getShell());
                if (table == null) {
                    // No table was chosen
                    return;
                }
                TableDataset newDataset = tableDataset(table);
                // Renaming in the model keeps existing field references valid after the root
                // switches to a new, uniquely named dataset.
                model.renameDataset(current.getName(), newDataset.getName());
                join.setDataset(newDataset);
                refreshAll();
            });
        });
        /*
         * Handle user requests to edit a one-to-many relationship.
         */
        datasetTree.onRelationChange(relation -> runGuarded(() -> {
            Dataset current = relation.getJoin().getDataset();
            if (!(current instanceof TableDataset || current instanceof Placeholder)) {
                Logger.error("This action is not implemented for this dataset type");
                return;
            }
            JoinResolver resolver = new JoinResolver(model);
            // The join is resolved first so the dialog sees the datasets in scope at this
            // relation, not just the raw join.
            Join resolved = resolver.resolve(relation.getJoin());
            List<Dataset> allowedDatasets = datasetsOf(resolved).stream().filter(ds -> !ds.equals(current)).collect(Collectors.toList());
            Dataset targetDataset = relation.getJoin().getDataset();
            List<TableRef> allowedTables = new ArrayList<>();
            if (targetDataset instanceof TableDataset) {
                allowedTables.add(((TableDataset) targetDataset).getTable());
            }
            /*
             * If the current dataset is not backed by a table, offer the tables available in this context.
             */
            if (allowedTables.isEmpty()) {
                allowedTables.addAll(availableTables(allowedDatasets));
            }
            RelationDialog dialog = new RelationDialog(getShell(), DatasetDialogInputs.of(
                    allowedDatasets,
                    allowedTables,
                    foreignKeysOf(allowedDatasets),
                    lookup,
                    this::selectTable,
                    resolved.getDataset(),
                    allowedTables.stream().findFirst().orElse(null),
                    relation.getJoin().getConditions(),
                    new ArrayList<>()));
            dialog.setTitle("Edit one-to-many relationship");
            if (dialog.open() != Dialog.OK) {
                return;
            }
            Dataset join = dialog.getDataset();
            TableDataset newDataset = tableDataset(dialog.getTable());
            List fields = dialog.getFields();
            relation.replaceJoin(new Join(newDataset, join.getName(), fields));
            model.renameDataset(current.getName(), newDataset.getName());
            // pendingDatasets is rekeyed so findColumn can still find columns of the new dataset
            // before the model lists it.
            pendingDatasets.remove(current.getName());
            pendingDatasets.put(newDataset.getName(), newDataset);
            refreshAll();
        }));
        datasetTree.onRefresh(this::cleanUnused);
        datasetTree.onRename((oldName, newName) -> {
            // The name is trimmed before comparing, so a rename that adds only whitespace is a
            // no-op.
            String trimmed = newName.trim();
            if (trimmed.equals(oldName)) {
                return;
            }
            if (StringUtils.isBlank(trimmed)) {
                MessageDialogs.warning(getShell(), "Empty name", "Please choose a non-blank name");
                return;
            }
            // Dataset names must stay unique in the model; duplicates would make lookups by name
            // ambiguous.
            if (model.getDatasets().stream().map(Dataset::getName).collect(Collectors.toSet()).contains(trimmed)) {
                MessageDialogs.warning(getShell(), "Duplicate dataset name", String.format("This configuration already contains a dataset named '%s'", trimmed));
                return;
            }
            model.renameDataset(oldName, trimmed);
            refreshAll();
        });
    }

    /**
     * Layout the schema view (header line, toolbar, tree) and add it to the given parent panel.
     * @param parentPanel the panel where the schema tree panel will be added.
     */
    private void addSchemaPanel(final Composite parentPanel) {
        Composite schemaPanel = new Composite(parentPanel, SWT.NONE);
        schemaPanel.setLayoutData(GridDataBuilder.create().build());
        schemaPanel.setLayout(LayoutFactory.compactGrid().numColumns(2).verticalSpacing(0, 5).minWidth(UiThread.scale(16)).build());
        /*
         * Header
         */
        Label headerText = new Label(schemaPanel, SWT.NONE);
        headerText.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        headerText.setText("Schema view");
        /*
         * Toolbar
         */
        final ToolBar tools = WidgetFactory.TOOLBAR.create(schemaPanel);
        tools.setLayoutData(GridDataBuilder.create().build());
        /*
         * One-to-one join
         */
        ToolItem oneToOne = new ToolItem(tools, SWT.PUSH);
        oneToOne.setImage(IconManager.getIcon(IconKey.OneToOneAdd));
        oneToOne.setToolTipText("Add dataset based on a one-to-one relationship. Optionally add all of its columns as fields too.");
        bindAction(oneToOne, ActionKind.ADD_ONE_TO_ONE);
        /*
         * Separator
         */
        UiThread.addSeparator(tools, 16);
        /*
         * Add value
         */
        ToolItem addField = new ToolItem(tools, SWT.PUSH);
        addField.setImage(IconManager.getIcon(IconKey.ColumnAdd));
        addField.setToolTipText("Add field");
        bindAction(addField, Lists.newArrayList(ActionKind.ADD_FINAL_FIELD, ActionKind.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));
        /*
         * Add array
         */
        ToolItem addArray = new ToolItem(tools, SWT.PUSH);
        addArray.setImage(IconManager.getIcon(IconKey.ArrayAdd));
        addArray.setToolTipText("Add array");
        bindAction(addArray, Lists.newArrayList(ActionKind.ADD_ARRAY_FIELD, ActionKind.SET_ARRAY_AS_CONTENT_OF_ARRAY));
        /*
         * Add embedded object
         */
        ToolItem addObject = new ToolItem(tools, SWT.PUSH);
        addObject.setImage(IconManager.getIcon(IconKey.ObjectAdd));
        addObject.setToolTipText("Add object");
        bindAction(addObject, Lists.newArrayList(ActionKind.ADD_OBJECT_FIELD, ActionKind.SET_OBJECT_AS_CONTENT_OF_ARRAY));
        /*
         * Separator
         */
        UiThread.addSeparator(tools, 16);
        /*
         * Rename
         */
        ToolItem edit = new ToolItem(tools, SWT.PUSH);
        edit.setImage(IconManager.getIcon(IconKey.Edit));
        edit.setToolTipText("Edit / rename");
        bindAction(edit, Lists.newArrayList(ActionKind.EDIT, ActionKind.RENAME));
        /*
         * Clear array
         */
        ToolItem clearArray = new ToolItem(tools, SWT.PUSH);
        clearArray.setImage(IconManager.getIcon(IconKey.ArrayRemove));
        clearArray.setToolTipText("Clear array content");
        bindAction(clearArray, ActionKind.CLEAR_ARRAY);
        /*
         * Remove
         */
        ToolItem remove = new ToolItem(tools, SWT.PUSH);
        remove.setImage(IconManager.getIcon(IconKey.Delete));
        remove.setToolTipText("Remove selected");
        bindAction(remove, Lists.newArrayList(ActionKind.REMOVE_MULTIPLE_FIELDS, ActionKind.REMOVE_ONE_FIELD));
        /*
         * Separator
         */
        UiThread.addSeparator(tools, 16);
        /*
         * Move up
         */
        ToolItem moveUp = new ToolItem(tools, SWT.PUSH);
        moveUp.setImage(IconManager.getIcon(IconKey.MoveUp));
        moveUp.setToolTipText("Move selected field up");
        bindAction(moveUp, ActionKind.MOVE_FIELD_UP);
        /*
         * Move down
         */
        ToolItem moveDown = new ToolItem(tools, SWT.PUSH);
        moveDown.setImage(IconManager.getIcon(IconKey.MoveDown));
        moveDown.setToolTipText("Move selected field down");
        bindAction(moveDown, ActionKind.MOVE_FIELD_DOWN);
        /*
         * Separator
         */
        UiThread.addSeparator(tools, 16);
        /*
         * Clean up
         */
        cleanUpItem = new ToolItem(tools, SWT.PUSH);
        cleanUpItem.setImage(IconManager.getIcon(IconKey.Broom));
        cleanUpItem.setToolTipText("Clean up unused datasets");
        cleanUpItem.addSelectionListener(new ClearUnusedListener(this));
    }

    /**
     * Layout the relation tree
     * @param parentPanel the panel where the relation tree panel will be added.
     */
    private void addRelationPanel(final Composite parentPanel) {
        relationTree = new RelationTree(parentPanel, SWT.NONE);
        relationTree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        relationTree.setReportFactory(host::applyChange);
        relationTree.setModel(model);
        relationTree.setListener(new RelationTreeListener(this));
        /*
         * Make sure we update our own state every time a change occurs.
         */
        relationTree.onChange(this::updateEnablement);
        /*
         * Whenever the relation tree selection changes, also update the dataset tree selection.
         */
        relationTree.onChange(() -> datasetTree.select(relationTree.getSelection()));
        /*
         * Custom rename policy
         */
        relationTree.setRenameHandler((node, oldName, newName) -> {
            // The cast assumes the relation tree only asks to rename fields of group nodes.
            GroupNode group = (GroupNode) node;
            if (newName.equals(oldName)) {
                return;
            }
            // Validation happens before the duplicate check, so an invalid name is reported as
            // invalid even if it also clashes.
            List<String> errors = LineageNames.propertyWarnings(newName, "");
            if (!errors.isEmpty()) {
                showInvalidFieldName(errors);
                return;
            }
            if (group.hasField(newName)) {
                showDuplicateField(newName);
                return;
            }
            // The existing field value is passed along so renaming keeps its content and only
            // changes the key.
            group.renameField(oldName, newName, group.getField(oldName));
            refreshAll();
        });
    }

    /**
     * Notifies the user that a duplicate field was just found.
     * @param name name of the duplicate field
     */
    final void showDuplicateField(String name) {
        MessageDialogs.error(getShell(), "Duplicate field name", String.format("This object already contains a field named '%s'", name));
    }

    /**
     * Notifies the user that a reference to an unknown dataset was just found.
     * @param unknownDatasets list of datasets that are not allowed in the target context.
     */
    final void showUnknownReference(List<String> unknownDatasets) {
        // The message uses the plural "datasets" when more than one name is listed; names are
        // joined with commas.
        MessageDialogs.error(getShell(), "Unknown Reference", String.format("The dataset" + (unknownDatasets.size() > 1 ? "s" : "") + " '%s' cannot be referenced in the target context", String.join(",", unknownDatasets)));
    }

    /**
     * Notifies the user that a field name is invalid.
     * @param errors list of errors
     */
    final void showInvalidFieldName(List<String> errors) {
        MessageDialogs.error(getShell(), "Invalid field name", String.join("\n", errors));
    }

    /**
     * Notifies the user that the list of columns corresponding to the current context could not be determined.
     */
    final void showUnavailableColumns() {
        MessageDialogs.error(getShell(), "Cannot read the list of columns", AppInfo.getAppName() + " cannot determine which columns are available in this context");
    }

    /**
     * Notifies the user that there was a problem reading the list of columns corresponding to the current context.
     * @param e the error that occurred while fetching the list of columns
     */
    final void showColumnError(Exception e) {
        MessageDialogs.error(getShell(), "Cannot read the list of columns", e.getMessage());
    }

    public ModelContext getContext() {
        return context;
    }

    public Model getModel() {
        return model;
    }

    public ExportOptions getExportOptions() {
        return exportOptions;
    }

    private SqlConnection getSqlConnection() {
        return host.getSqlConnection();
    }

    final MetadataProvider getMetadataProvider() {
        return host.getMetadataProvider();
    }

    final CachedMetadata getCachedMetadata() {
        // A new cache wraps the provider on each call, so cached results are not shared between
        // calls.
        return new CachedMetadata(getMetadataProvider());
    }

    /**
     * Removes every dataset which is not currently being used, and refreshes the views.
     */
    final void cleanUnused() {
        model.cleanUnused();
        refreshAll();
    }

    private void bindAction(final ToolItem item, final ActionKind action) {
        bindAction(item, Collections.singletonList(action));
    }

    private void bindAction(final ToolItem item, final List<ActionKind> actions) {
        // Every bound item is remembered so updateEnablement can re-evaluate it after each
        // relation tree change.
        itemActions.add(new Pair<>(item, actions));
        item.addSelectionListener(new FieldActionListener(this, actions));
    }

    /**
     * Checks state (enabled/disabled) of each button in the toolbar, based on what actions are currently valid.
     */
    private void updateEnablement() {
        Set<ActionKind> validActions = relationTree.getAllowedActions().keySet();
        for (Pair<ToolItem, List<ActionKind>> pair : itemActions) {
            // A button is enabled if any of its actions is allowed; for example, Remove works for
            // one field or for several.
            pair.getFirst().setEnabled(pair.getSecond().stream().anyMatch(validActions::contains));
        }
        /*
         * Check if there are unused datasets.
         */
        if (!UiThread.isDisposed(cleanUpItem)) {
            cleanUpItem.setEnabled(model.hasUnusedDatasets());
        }
    }

    /**
     * Provides the list of the columns exported by the corresponding {@code dataset}.
     * @param dataset a dataset
     * @return list of columns
     */
    private List<ColumnMetadata> columnsOf(final Dataset dataset) {
        // Metadata errors are shown to the user and treated as "no columns", so callers always get
        // a list and never null.
        try {
            if (getMetadataProvider() == null) {
                return Collections.emptyList();
            } else {
                return getMetadataProvider().columnsOf(dataset);
            }
        } catch (Exception e) {
            showColumnError(e);
            return Collections.emptyList();
        }
    }

    /**
     * Returns a reference for each column that is available for the given {@code Node} in the current context.
     * @param node a node in the schema tree
     * @return list of column references
     */
    final List<ColumnRef> refsOf(final ModelNode node) {
        return refsOf(new JoinResolver(model).joinFor(node));
    }

    private List<ColumnRef> refsOf(final Join join) {
        List<ColumnRef> result = new ArrayList<>();
        for (Dataset ds : datasetsOf(join)) {
            result.addAll(refsOf(ds));
        }
        return result;
    }

    private List<Dataset> datasetsOf(final Join join) {
        return new JoinResolver(model).datasetsOf(join);
    }

    /**
     * Provides the list of datasets available at the given {@code node}.
     * @param node a node in the schema tree
     * @return a list of datasets
     */
    final List<Dataset> datasetsOf(final GroupNode node) {
        final JoinResolver resolver = new JoinResolver(model);
        return resolver.datasetsOf(resolver.joinFor(node));
    }

    private List<ColumnRef> refsOf(final Dataset dataset) {
        return lookup.columnNames(dataset).stream().map(s -> new ColumnRef(dataset.getName(), s)).collect(Collectors.toList());
    }

    /**
     * Given a reference, expressed in the form {@code alias.field}, retrieves the corresponding {@link ColumnMetadata}.
     * @param ref a reference expressed in the form {@code alias.field}
     * @return column metadata, or {@code null} if it cannot be found
     */
    private ColumnMetadata findColumn(final ColumnRef ref) {
        try {
            Map<String, Dataset> knownDatasets = new HashMap<>();
            // Pending datasets are added first so a model dataset with the same name replaces
            // them.
            knownDatasets.putAll(pendingDatasets);
            model.getDatasets().forEach(ds -> knownDatasets.put(ds.getName(), ds));
            Dataset dataset = knownDatasets.get(ref.getDatasetName());
            if (dataset == null) {
                return null;
            }
            // Matching is by exact, case-sensitive column name; the first match wins.
            for (ColumnMetadata md : columnsOf(dataset)) {
                if (md.getName().equals(ref.getColumnName())) {
                    return md;
                }
            }
        } catch (Exception e) {
            showColumnError(e);
        }
        return null;
    }

    private TableDataset tableDataset(final TableRef table) {
        // The new dataset takes the table name, made unique against existing dataset names, so
        // adding the same table twice gives two distinct datasets.
        Set<String> existing = model.getDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
        String name = table.getName();
        return new TableDataset(TextUtils.uniqueName(name, existing), table.getCatalog(), table.getSchema(), table.getName());
    }

    /**
     * Collects the foreign keys of the tables behind the given table datasets.
     * <p>
     * Returns an empty list while no metadata provider is available.
     * @param datasets datasets
     * @return list of distinct foreign keys
     */
    final List<ForeignKeyInfo> foreignKeysOf(final List<Dataset> datasets) {
        if (getMetadataProvider() == null) {
            return Collections.emptyList();
        }
        List<ForeignKeyInfo> result = new ArrayList<>();
        for (Dataset ds : datasets) {
            if (ds instanceof TableDataset) {
                result.addAll(getMetadataProvider().foreignKeys(((TableDataset) ds).getTable()));
            }
        }
        // Several datasets may point at one table or share a key, so duplicates are removed.
        return ListUtils.distinct(result);
    }

    /**
     * Collects the tables on both ends of the foreign keys of the given tables.
     * <p>
     * Returns an empty list while no metadata provider is available.
     * @param csp the tables whose foreign keys are to be followed
     * @return list of distinct tables
     */
    private List<TableRef> joinColumnNames(final List<TableRef> csp) {
        List<TableRef> result = new ArrayList<>();
        if (getMetadataProvider() == null) {
            return result;
        }
        for (TableRef dp : csp) {
            for (ForeignKeyInfo md : getMetadataProvider().foreignKeys(dp)) {
                // Both ends of every key are kept, so the result covers the tables that reference
                // each base table as well as those it references.
                result.add(md.getFrom().resolve());
                result.add(md.getTo().resolve());
            }
        }
        return ListUtils.distinct(result);
    }

    /**
     * Refreshes both trees with the most up-to-date data.
     */
    void refreshAll() {
        /*
         * Let any external observers know something changed within the contents of this tab
         */
        lastChange = Instant.now();
        listeners.forEach(Runnable::run);
        if (UiThread.isDisposed(this)) {
            return;
        }
        datasetTree.refresh();
        relationTree.refresh();
        updateEnablement();
        // Without a connection there is nothing to run the preview against, so the old preview is
        // cleared instead of being left stale.
        if (getSqlConnection() != null) {
            startPreview();
        } else {
            previewPanel.clear();
        }
    }

    /**
     * Provides a list of tables that can be referenced by a mapping context consisting of the given list of
     * datasets: the tables of the model's datasets, plus those reachable through foreign key constraints.
     * @param knownDatasets datasets that already have been defined
     * @return list of tables that can be referenced in the current context.
     */
    final List<TableRef> availableTables(final List<Dataset> knownDatasets) {
        /*
         * Tables which have already been selected must be available
         */
        List<TableRef> result = new ArrayList<>();
        // Tables already used anywhere in the model are always offered, even if unrelated to the
        // given datasets.
        for (Dataset ds : model.getDatasets()) {
            if (ds instanceof TableDataset) {
                result.add(((TableDataset) ds).getTable());
            }
        }
        /*
         * Also consider tables that can be reached due to foreign key constraints
         */
        List<TableRef> baseTables = new ArrayList<>();
        for (Dataset ds : knownDatasets) {
            if (ds instanceof TableDataset) {
                baseTables.add(((TableDataset) ds).getTable());
            }
        }
        // Only one hop of foreign keys is followed from the given datasets; tables further away
        // are not offered.
        result.addAll(joinColumnNames(baseTables));
        return ListUtils.distinct(result);
    }

    private void startPreview() {
        // The preview reads at most 10 documents no matter how large the source is, so every edit
        // can re-run it without a full export.
        final int singleFileHardLimit = 10;
        // When the toggle is on, the text is parsed as is; the verifier and TextLimits keep it
        // numeric; an empty or partial value is read as -1. -1 means arrays are not limited.
        int limitArrayTo = limitToggle.getSelection() ? NumberUtils.toInt(limitText.getText(), -1) : -1;
        final ExportQuery action = new ExportQuery(getSqlConnection(), model, exportOptions, singleFileHardLimit, limitArrayTo);
        final ExportCollector target = new ExportCollector();
        final ExportQueryTask task = new ExportQueryTask(action, target);
        final ExportMonitor monitor = new ExportMonitor(new PreviewProgressListener(this, target));
        task.setMonitor(monitor);
        /*
         * Cancel previous monitor
         */
        if (previewMonitor != null) {
            previewMonitor.cancel();
        }
        previewMonitor = monitor;
        previewPanel.setLoading(true);
        // The export runs off the UI thread so the editor stays responsive;
        // PreviewProgressListener receives the collected rows through the monitor.
        new Thread(task).start();
    }

    /**
     * Allows the user to select a table from the ones listed in a dialog window.
     * @param parent parent shell
     * @return the selected table
     */
    final TableRef selectTable(Shell parent) {
        return chooseTable("Select table", parent);
    }

    private TableRef chooseTable(String title, Shell parent) {
        // Without a connection no tables can be listed, so callers get null as if the user had
        // cancelled.
        if (getSqlConnection() == null) {
            return null;
        }
        TableChooserDialog dialog = new TableChooserDialog(parent, getSqlConnection());
        dialog.setTitle(title);
        if (dialog.open() != Dialog.OK) {
            return null;
        }
        TableInfo table = dialog.getSelected();
        if (table == null) {
            return null;
        }
        // The reference is resolved so it compares equal to those built from foreign key metadata.
        return new TableRef(table.getCatalog(), table.getSchema(), table.getName()).resolve();
    }

    final void runGuarded(final Runnable runnable) {
        /*
         * Check if the config changes while fetching metadata.
         */
        Instant time = Instant.now();
        host.withModel(model, () -> {
            // lastChange is null until the first refreshAll, so the first action is never
            // rejected; it is volatile because metadata fetching may finish on another thread.
            if (lastChange != null && lastChange.isAfter(time)) {
                Logger.warn("Configuration changed while fetching metadata; aborting.");
                return;
            }
            // The tab may be closed while metadata is fetched; running the action then would touch
            // disposed widgets.
            if (UiThread.isDisposed(this)) {
                return;
            }
            runnable.run();
        });
    }

    public void addChangeListener(final Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public boolean canClose(boolean force) {
        // The editor never blocks closing; edits are already applied to the model as they happen.
        return true;
    }

    @Override
    public final AbstractQueryBuilder createQueryBuilder() {
        return new ContextProvider(this);
    }
}
