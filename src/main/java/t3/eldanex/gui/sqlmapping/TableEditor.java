/*
 * Edits, for one export unit, how sampled collection documents map onto SQL tables, previews those
 * documents, and runs or reverts the export. The constructor subscribes to the unit's settings and
 * to its context's options. buildUi then assembles a toolbar with a target panel, and a vertical
 * split with a scrolled area (mapping tree plus export options) above a preview panel. Every
 * change of mapping goes through addMapping, which stores the mapping on the unit and lets
 * reloadMappings reload sample documents, rebind tree and preview, and register the change
 * listener again. Exports start in startExport; the done and failed callbacks keep revert
 * statements, which revertExport later runs on the server or writes to a script file on a
 * background thread.
 */
package t3.eldanex.gui.sqlmapping;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.gui.FileChooserField;
import app.utils.gui.Lifecycle;
import app.utils.NamedThread;
import app.utils.DocumentFields;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import app.utils.sqlexport.ExportContext;
import app.utils.sqlexport.ExportOption;
import app.utils.sqlexport.ExportSetting;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationToSqlJob;
import app.utils.sqlexport.RestrictionsFactory;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlCommand;
import t3.utils.gui.dialogs.ProgressDialog;
import t3.utils.tasks.UiTask;
import t3.veltavio.connection.MetadataSource;
import t3.utils.export.dialog.options.ExportOptionsPanel;
import t3.utils.pylo.cache.PyloField;
import t3.utils.pylo.cache.PyloRegistry;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.MappingListener;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.ObjectRelationKind;
import utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Composite hosting the mapping editor; as a Lifecycle it never refuses to close.
 */
public class TableEditor extends Composite implements Lifecycle {

    /**
     * The unit being edited. Its mapping, source collection, target names and context are read and
     * written throughout, and its listeners are removed again on dispose.
     */
    final ExportUnit exportSession;
    /**
     * Supplies the source and server connections, starts exports and handles target-file
     * selection; the editor holds no connection of its own.
     */
    final MigrationTabView connectionProvider;
    /**
     * Handle of the latest export that startExport managed to start, or null if none started. The
     * done and failed callbacks read its log and revert statements from it.
     */
    private ExportContext exportRun;
    /**
     * SQL that undoes the last monitored export. Null or empty means the undo item stays disabled.
     */
    private List<SqlCommand> revertStatements;

    /**
     * Switches the target panel between the database page and the file page, depending on whether
     * the context exports to a server.
     */
    private StackLayout targetStack;
    private Composite targetPanel;
    private Composite databaseSettingsPage;
    private Composite fileSettingsPage;
    /**
     * Shows exactly one of the three database pages; updateDatabaseLabel picks which.
     */
    private StackLayout databaseStack;
    private Composite databaseHost;
    private Composite noConnectionPage;
    private Composite selectDatabasePage;
    private Composite chosenDatabasePage;
    private Label databaseNameLabel;
    private StyledText changeDatabaseLink;
    private FileChooserField filePathField;

    private MappingTreeView mappingTree;
    /**
     * Performs add, remove, edit, move and include actions on the tree's selection and reports
     * which of them are currently possible. The tool listeners and updateToolItemStates rely on
     * it.
     */
    FieldMappingMenu mappingActions;

    private ToolItem addChildItem;
    private ToolItem addSiblingItem;
    private ToolItem removeItem;
    private ToolItem editItem;
    /**
     * Check item whose selection and icon follow whether the selected mapping is included.
     */
    ToolItem toggleItem;
    private ToolItem moveUpItem;
    private ToolItem moveDownItem;
    private ToolItem runItem;
    /**
     * Enabled only while revertStatements holds at least one statement.
     */
    private ToolItem undoItem;

    private PreviewPanel previewPanel;
    /**
     * Listener added to the current mapping by registerMappingListener, kept so that the same
     * instance can be removed.
     */
    private MappingListener mappingListener;
    private ScrolledComposite scrolledArea;
    private ExportOptionsPanel optionsPanel;
    /** Run by the edit tool item: edits the selected mapping. */
    final UiTask actionHandler = new UiTask() {
        @Override
        public void execute() {
            mappingActions.editMapping();
        }
    };
    /** Asked by the database links for the target database of {@link #clickTarget}. */
    final MigrationTabView clickHandler;
    /**
     * Always the unit given to the constructor.
     */
    final ExportUnit clickTarget;
    /**
     * One hand cursor shared by the three link texts. SWT cursors are not freed together with
     * widgets, so the links' dispose listeners dispose it, each checking first so that it is
     * disposed only once.
     */
    private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

    /**
     * Subscribes to the unit before building the UI and undoes the subscriptions on dispose. The
     * listeners are kept in locals because each evaluation of a method reference may produce a new
     * object, so removal needs the very instance that was added.
     */
    public TableEditor(Composite parent, ExportUnit session, MigrationTabView connectionProvider) {
        super(parent, SWT.NONE);
        this.exportSession = session;
        Consumer<ExportSetting> settingListener = this::onExportSettingChanged;
        exportSession.addListener(settingListener);
        Consumer<ExportOption> optionListener = this::onExportOptionChanged;
        exportSession.getContext().addListener(optionListener);
        this.connectionProvider = connectionProvider;
        this.clickHandler = connectionProvider;
        this.clickTarget = session;
        buildUi();
        addDisposeListener(e -> {
            mappingTree.setMapping(null);
            unregisterMappingListener();
            exportSession.removeListener(settingListener);
            exportSession.getContext().removeListener(optionListener);
        });
    }

    public ExportUnit getExportSession() {
        return exportSession;
    }

    /**
     * Builds the widget tree with redraw suspended, so the composite is not repainted piece by
     * piece. Order matters here. The toolbar items must exist before the tree-related code adds
     * listeners to them. The options panel's callbacks refer to previewPanel, which is assigned
     * only near the end, so they depend on it being set by the time they are called.
     */
    private void buildUi() {
        setRedraw(false);

        setLayout(LayoutFactory.defaults()
                .extendedMargins(8, 8, 5, 8)
                .create());

        buildToolBar(this);

        SplitPane splitPane = new SplitPane(this, SWT.VERTICAL);
        splitPane.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
        splitPane.setSashWidth(UiThread.scale(8));

        // Upper half of the split. It scrolls only vertically: content stretches to the width, and
        // a scrollbar appears once the minimum height from updateScrollSize exceeds the visible
        // area.
        scrolledArea = new ScrolledComposite(splitPane, SWT.V_SCROLL);
        scrolledArea.setLayout(LayoutFactory.swtDefaults()
                .numColumns(1)
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .create());
        scrolledArea.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .minSize(splitPane.getSashWidth(), 600)
                .create());
        scrolledArea.setExpandHorizontal(true);
        scrolledArea.setExpandVertical(true);

        Label locationLabel = new Label(scrolledArea, SWT.NONE);
        locationLabel.setText("pega");

        Composite locationPanel = new Composite(scrolledArea, SWT.NONE);
        locationPanel.setLayout(LayoutFactory.fillDefaults().create());
        locationPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // locationPanel is the scrolled content; the tree and the options panel are its children.
        scrolledArea.setContent(locationPanel);

        // Each resize recomputes the minimum size so that its width tracks the client area.
        scrolledArea.addListener(SWT.Resize, e -> updateScrollSize());

        // The new-mapping shortcut is bound on the tree control only, so it fires while the tree
        // has focus.
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.bindCommand(ActionId.MIGRATION_TO_SQL_NEW_MAPPING).handle(this::onNewMapping);
        mappingTree = new MappingTreeView(locationPanel, SWT.NONE);
        ShortcutListeners.attachToControl(mappingTree.getViewer().getTree(), shortcuts);
        // Any selection change refreshes the toolbar states and may show the selected mapping in
        // the preview.
        mappingTree.getViewer().addSelectionChangedListener(e -> onMappingSelectionChanged());
        // The 250 pixel height hint is the same figure that updateScrollSize reserves for the
        // tree.
        mappingTree.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true)
                .hint(-1, 250).create());

        // Add child and add sibling get their listeners here rather than in buildToolBar, because
        // those listeners need mappingActions, which in turn needs the tree.
        mappingActions = new FieldMappingMenu(mappingTree);
        addChildItem.addSelectionListener(new AddChildListener(mappingActions));
        addSiblingItem.addSelectionListener(new AddSiblingListener(mappingActions));

        // The options panel gets the server reload as its load action, plus three callbacks: a
        // relayout after its size changes, a refresh of the preview's incremental ids, and the set
        // of field names across all preview documents.
        optionsPanel = new ExportOptionsPanel(locationPanel, exportSession,
                this::loadMappingsFromServer,
                exportSession.isIncrementalExecutionEnabled(),
                false,

                () -> {
                    // The scrolled area and the editor are both relaid out before the minimum size
                    // is recomputed, so the panel's new height is the one measured.
                    scrolledArea.layout(true, true);
                    layout(true, true);
                    updateScrollSize();
                },
                () -> {
                    // Ids are blank when incremental execution is off or the registry holds no
                    // entry for the unit. Only when both are present does the map receive the
                    // entry's SQL ids. For example, incremental on but no entry gives isblank true
                    // and an empty map.
                    boolean isblank = !getExportSession().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) == null;
                    Map nm = new HashMap<>();
                    if (getExportSession().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) != null){
                        nm = PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()).getSqlIds();
                    }
                    previewPanel.updatePyloIds(isblank, nm);
                },
                () -> {
                    // LinkedHashSet keeps first-seen order and drops duplicates: documents with
                    // fields a,b and b,c give a, b, c.
                    Set allnames = new LinkedHashSet<>();
                    for (Document2 previewDocument : (List<Document2>) previewPanel.getDocuments()) {
                        allnames.addAll(DocumentFields.fieldNames(previewDocument));
                    }
                    return allnames;
                });
        // Runs before previewPanel exists; it only touches the options panel and the scrolled
        // area.
        setPreviewVisible(exportSession.getContext().isShowIncrementalExecutionOptions());
        // Same blank/ids computation as the callback above. It is done once up front because the
        // preview panel takes these values in its constructor.
        boolean isblank = !getExportSession().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) == null;
        Map nm = new HashMap<>();
        if (getExportSession().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) != null) {
            nm = PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()).getSqlIds();
        }

        // Lower half of the split.
        previewPanel = new PreviewPanel(splitPane, SWT.NONE, isblank, nm);
        previewPanel.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        // Deferred, so the sizes that updateScrollSize reads are those after the first layout.
        UiThread.asyncExec(this, (Runnable) this::updateScrollSize);

        setRedraw(true);
    }

    /**
     * Sets the scrolled area's minimum size to the current client width and to a height of 250 for
     * the tree, plus the options content, plus 20. With options 300 high the minimum is 570, so
     * any shorter area scrolls. Returns early while a widget is disposed or the options panel does
     * not exist yet, as happens for resize events during construction.
     */
    public void updateScrollSize() {
       if (UiThread.isDisposed(scrolledArea)
               || optionsPanel==null || UiThread.isDisposed(optionsPanel.getContent())) {
           return;
        }
        int width = scrolledArea.getClientArea().width;
        int height = 250 + optionsPanel.getContent().getSize().y + 20;
        scrolledArea.setMinSize(width, height);
    }

    /**
     * Reloads the preview, fetching from the source only when the flag is true and a connection is
     * live. It then reapplies the export options to the mapping and drops any revert statements,
     * which disables undo. Focus moves to the tree afterwards.
     */
    public void refreshView(boolean haveServerMappings) {
        reloadPreview(haveServerMappings);
        applyExportOptions();
        clearRevertStatements();
        // give focus to the mapping tree view
        UiThread.asyncExec(mappingTree, () -> {
            mappingTree.expandAll();
            mappingTree.setFocus();
        });
    }

    /**
     * Two-column row: the toolbar on the left, and on the right the target panel filling the
     * remaining width. Each item gets an icon and a tooltip, and most tooltips also show the bound
     * shortcut. Add child and add sibling receive their listeners later, in buildUi.
     */
    private void buildToolBar(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.swtDefaults()
                .spacing(5, 0).margins(0, 0).numColumns(2).create());
        GridData containerData = GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false).create();
        container.setLayoutData(containerData);

        ToolBar toolbar = WidgetFactory.TOOL_BAR.create(container);
        toolbar.setLayout(LayoutFactory.fillDefaults().create());
        GridData gd = GridDataBuilder.fillDefaults()
                .grab(false, false).create();
        toolbar.setLayoutData(gd);
        ToolItem createMappingItem = new ToolItem(toolbar, SWT.PUSH);
        createMappingItem.setImage(IconManager.getIcon(IconKey.File));
        ShortcutSupport.setToolTipShortcut(createMappingItem, "New mapping",
                ActionId.MIGRATION_TO_SQL_NEW_MAPPING);
        createMappingItem.addSelectionListener(new NewMappingListener(this));

        new ToolItem(toolbar, SWT.SEPARATOR);

        addChildItem = new ToolItem(toolbar, SWT.PUSH);
        addChildItem.setImage(IconManager.getIcon(IconKey.AddChildMapping));
        ShortcutSupport.setToolTipShortcut(addChildItem, "Add child mapping to selection",
                ActionId.MIGRATION_TO_SQL_ADD_CHILD);

        addSiblingItem = new ToolItem(toolbar, SWT.PUSH);
        addSiblingItem.setImage(IconManager.getIcon(IconKey.AddSiblingMapping));
        ShortcutSupport.setToolTipShortcut(addSiblingItem, "Add sibling mapping to selection",
                ActionId.MIGRATION_TO_SQL_ADD_SIBLING);

        removeItem = new ToolItem(toolbar, SWT.PUSH);
        removeItem.setImage(IconManager.getIcon(IconKey.Delete));
        ShortcutSupport.setToolTipShortcut(removeItem, "Remove the selected mapping(s)",
                ActionId.GENERAL_REMOVE_ITEM);
        removeItem.addSelectionListener(new RemoveMappingsToolListener(this));

        new ToolItem(toolbar, SWT.SEPARATOR);

        editItem = new ToolItem(toolbar, SWT.PUSH);
        editItem.setImage(IconManager.getIcon(IconKey.Edit));
        ShortcutSupport.setToolTipShortcut(editItem, "Edit the selected mapping",
                ActionId.MIGRATION_TO_SQL_EDIT_MAPPING);
        editItem.addSelectionListener(new ActionSelectionListener(this));

        toggleItem = new ToolItem(toolbar, SWT.CHECK);
        toggleItem.setImage(IconManager.getIcon(IconKey.IncludeMapping));
        ShortcutSupport.setToolTipShortcut(toggleItem, "Include or exclude the selected mapping(s)",
                ActionId.MIGRATION_TO_SQL_TOGGLE_MAPPING);
        toggleItem.addSelectionListener(new ToggleIncludeListener(this));

        new ToolItem(toolbar, SWT.SEPARATOR);

        moveUpItem = new ToolItem(toolbar, SWT.PUSH);
        moveUpItem.setImage(IconManager.getIcon(IconKey.MoveUp));
        ShortcutSupport.setToolTipShortcut(moveUpItem, "Move the selected mapping up",
                ActionId.MIGRATION_TO_SQL_MOVE_UP);
        moveUpItem.addSelectionListener(new MoveUpToolListener(this));

        moveDownItem = new ToolItem(toolbar, SWT.PUSH);
        moveDownItem.setImage(IconManager.getIcon(IconKey.MoveDown));
        ShortcutSupport.setToolTipShortcut(moveDownItem, "Move the selected mapping down",
                ActionId.MIGRATION_TO_SQL_MOVE_DOWN);
        moveDownItem.addSelectionListener(new MoveDownToolListener(this));

        new ToolItem(toolbar, SWT.SEPARATOR);

        runItem = new ToolItem(toolbar, SWT.PUSH);
        runItem.setImage(IconManager.getIcon(IconKey.Run));
        runItem.setToolTipText("Run monitored export (with logs and option to revert)");
        runItem.addSelectionListener(new RunExportListener(this));

        undoItem = new ToolItem(toolbar, SWT.PUSH);
        undoItem.setImage(IconManager.getIcon(IconKey.Undo));
        undoItem.setToolTipText("Revert most recent monitored export");
        // Starts disabled, since there is nothing to revert until an export finishes or fails with
        // revert statements.
        undoItem.setEnabled(false);
        undoItem.addSelectionListener(new RevertExportListener(this));

        new ToolItem(toolbar, SWT.SEPARATOR);

        buildTargetPanel(container);
    }

    /**
     * Builds two stacked target pages, database and file; updateTargetVisibility at the end
     * selects one. The database page nests a second stack with three pages: no connection, select
     * a database, and the chosen database with a change link.
     */
    private void buildTargetPanel(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.swtDefaults()
                .margins(0, 0)
                .create());
        container.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false).create());

        targetPanel = new Composite(container, SWT.NONE);
        targetStack = new StackLayout();
        targetPanel.setLayout(targetStack);
        targetPanel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER).grab(true, false)
                .create());
        databaseSettingsPage = new Composite(targetPanel, SWT.NONE);
        databaseSettingsPage.setLayout(LayoutFactory.swtDefaults()
                .numColumns(2).margins(0, 0).spacing(5, 0).create());
        Label descriptionLabel = new Label(databaseSettingsPage, SWT.NONE);
        descriptionLabel.setText("Target Database: ");
        databaseHost = new Composite(databaseSettingsPage, SWT.NONE);
        databaseHost.setLayout(LayoutFactory.swtDefaults().create());
        databaseHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        databaseStack = new StackLayout();
        databaseHost.setLayout(databaseStack);

        // The link texts are read-only StyledText widgets, underlined over their full length and
        // coloured with the theme's links colour (a fixed blue as fallback). They use the shared
        // hand cursor.
        noConnectionPage = new PlaceholderPage(databaseHost, SWT.NONE);
        noConnectionPage.setLayout(LayoutFactory.swtDefaults().create());
        noConnectionPage.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        StyledText noConnectionLink = new StyledText(noConnectionPage, SWT.NONE);
        String noConnectionLabel = "Connect a server on the overview tab ...";
        noConnectionLink.setText(noConnectionLabel);
        noConnectionLink.setEditable(false);
        noConnectionLink.setBackground(noConnectionPage.getBackground());
        noConnectionLink.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
        StyleRange style = new StyleRange();
        style.start = 0;
        style.length = noConnectionLabel.length();
        style.underline = true;
        noConnectionLink.setStyleRange(style);
        noConnectionLink.addMouseListener(new ChooseConnectionListener(this));
        noConnectionLink.setCursor(handCursor);
        noConnectionLink.addDisposeListener(e -> {
            if (!handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });

        selectDatabasePage = new PlaceholderPage(databaseHost, SWT.NONE);
        selectDatabasePage.setLayout(LayoutFactory.swtDefaults().create());
        selectDatabasePage.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        StyledText selectDatabaseLink = new StyledText(selectDatabasePage, SWT.NONE);
        String selectDatabaseLabel = "Select a target database ...";
        selectDatabaseLink.setText(selectDatabaseLabel);
        selectDatabaseLink.setEditable(false);
        selectDatabaseLink.setBackground(selectDatabasePage.getBackground());
        selectDatabaseLink.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
        StyleRange selectDatabaseStyle = new StyleRange();
        selectDatabaseStyle.start = 0;
        selectDatabaseStyle.length = selectDatabaseLabel.length();
        selectDatabaseStyle.underline = true;
        selectDatabaseLink.setStyleRange(selectDatabaseStyle);
        selectDatabaseLink.addMouseListener(new SelectDatabaseListener(this));
        selectDatabaseLink.setCursor(handCursor);
        selectDatabaseLink.addDisposeListener(e -> {
            if (!handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });

        chosenDatabasePage = new PlaceholderPage(databaseHost, SWT.NONE);
        chosenDatabasePage.setLayout(LayoutFactory.swtDefaults()
                .numColumns(4).create());
        chosenDatabasePage.setLayoutData(GridDataBuilder
                .fillDefaults().grab(true, false).create());
        new Label(chosenDatabasePage, SWT.NONE).setImage(IconManager.getIcon(IconKey.Database));
        databaseNameLabel = new Label(chosenDatabasePage, SWT.NONE);
        // Placeholder text, replaced by updateDatabaseLabel before this page is ever shown.
        databaseNameLabel.setText("<database name goes here>");

        changeDatabaseLink = new StyledText(chosenDatabasePage, SWT.NONE);
        String changeLabel = "(change)";
        changeDatabaseLink.setText(changeLabel);
        changeDatabaseLink.setEditable(false);
        changeDatabaseLink.setBackground(chosenDatabasePage.getBackground());
        changeDatabaseLink.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
        StyleRange changeDatabaseStyle = new StyleRange();
        changeDatabaseStyle.start = 0;
        changeDatabaseStyle.length = changeLabel.length();
        changeDatabaseStyle.underline = true;
        changeDatabaseLink.setStyleRange(changeDatabaseStyle);
        // This listener receives the outer container as well as the editor.
        changeDatabaseLink.addMouseListener(new ClickFocusListener(this, container));
        changeDatabaseLink.setCursor(handCursor);
        changeDatabaseLink.addDisposeListener(e -> {
            if (!handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });

        fileSettingsPage = new Composite(targetPanel, SWT.NONE);
        fileSettingsPage.setLayout(LayoutFactory.swtDefaults()
                .numColumns(2).extendedMargins(0, 0, 2, 0).margins(0, 0).spacing(5, 0).create());
        Label fileDescriptionLabel = new Label(fileSettingsPage, SWT.NONE);
        fileDescriptionLabel.setText("Target File: ");
        // Trimmed to empty, so a null file name becomes an empty string.
        String targetFileName = StringUtils.trimToEmpty(exportSession.getTargetFileName());
        // Typed paths are written back to the unit. The browse action delegates to
        // connectionProvider and returns null. The initial name comes from the captured
        // targetFileName.
        filePathField = new FileChooserField(fileSettingsPage, (Consumer<String>) exportSession::setTargetFilePath,
                () -> {
                    connectionProvider.chooseTargetFile(exportSession);
                    return null;
        }, () -> targetFileName);
        filePathField.create();
        // The default extension comes from the current name: export.sql gives .sql, while a name
        // without an extension gives just a dot.
        filePathField.setDefaultExtension("." + FilenameUtils.getExtension(targetFileName));
        // Called last, once both pages and the file field exist.
        updateTargetVisibility();
    }

    /**
     * Toolbar states are refreshed for every selection, even an empty one. The preview changes
     * only when a mapping is selected, and otherwise keeps what it showed before.
     */
    private void onMappingSelectionChanged() {
        updateToolItemStates();

        MongoMapping selection = mappingTree.getSelectedMapping();
        if (selection != null) {
            previewPanel.showMapping(selection);
        }
    }

    /**
     * A target change makes the last export's revert statements obsolete and enables Run again.
     */
    private void refreshTargetView(){
        clearRevertStatements();
        enableRunButton();
    }

    /**
     * Only the target database and the target file path matter here; all other settings are
     * ignored.
     */
    private void onExportSettingChanged(ExportSetting setting) {
        if (ExportSetting.TargetDatabase.equals(setting)) {
            updateDatabaseLabel();
            refreshTargetView();
        } else if (ExportSetting.TargetFilePath.equals(setting)) {
            updateFilePath();
            refreshTargetView();
        }
    }

    /**
     * Rebuilds tree and preview from the unit's current mapping. It removes the mapping listener,
     * then loads sample documents through MappingTaskRunner. When incremental execution is on it
     * passes the incremental field and registry entry, otherwise null for both. The documents go
     * to the preview, the mapping is bound to tree and preview, both are refreshed, and the
     * listener is registered again.
     */
    public void reloadMappings() {
        unregisterMappingListener();
        DatabaseSchemaMapping mapping = exportSession.getMongoSchemaMapping();
        List documents;
        String pyloId = null;
        PyloField pyloField = null;
        if (getExportSession().isIncrementalExecutionEnabled()) {
            pyloId = exportSession.getPyloField();
            pyloField = PyloRegistry.getInstance().getEntry(exportSession.getUnitId());
        }
        documents = Collections.emptyList();
        documents = new MappingTaskRunner(this).loadDocuments(
                getConnection(),
                exportSession.getSourceDatabase(),
                exportSession.getSourceCollection(), pyloId, pyloField);
        previewPanel.setDocuments(documents);
        mappingTree.getViewer().refresh();
        mappingTree.setMapping(mapping);
        previewPanel.setMapping(mapping);
        previewPanel.refreshPreview();
        previewPanel.refresh(true, mapping != null);
        mappingTree.expandAll();
        registerMappingListener();
    }

    /**
     * Dispatches on the changed option. The server/file switch, the target connection, the target
     * directory and the SQL format each update the target view. All except the directory also
     * reapply restrictions to the mapping. Pylo only refreshes the preview's incremental ids.
     */
    private void onExportOptionChanged(ExportOption option) {
        if (ExportOption.ExportToServer.equals(option)) {
            updateTargetVisibility();
            applyExportOptions();
            refreshTargetView();
        } else if (ExportOption.TargetConnectionId.equals(option)) {
            updateDatabaseLabel();
            applyExportOptions();
            refreshTargetView();
        } else if (ExportOption.TargetDirectoryPath.equals(option)) {
            updateFilePath();
            refreshTargetView();
        } else if (ExportOption.TargetSqlFormat.equals(option)) {
            applyExportOptions();
            refreshTargetView();
        } else if (ExportOption.Pylo.equals(option)){
            boolean isblank = !getExportSession().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) == null;
            Map sqlIds = new HashMap<>();
            if (getExportSession().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) != null){
                sqlIds = PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()).getSqlIds();
            }
            previewPanel.updatePyloIds(isblank, sqlIds);
        }
    }

    /**
     * Shows the database page when exporting to a server and the file page otherwise, refreshing
     * that page's contents first. The relayout makes the stack display the new top control.
     */
    private void updateTargetVisibility() {
        if (exportSession.getContext().isExportToServer()) {
            updateDatabaseLabel();
            targetStack.topControl = databaseSettingsPage;
        } else {
            updateFilePath();
            targetStack.topControl = fileSettingsPage;
        }
        targetPanel.layout(true, true);
    }

    /**
     * Picks the database page. A non-blank target database shows its name, with the change link
     * visible only while the server connection is open. Without a target, an open connection
     * offers the select link, and no connection shows the no-connection link. For example, target
     * sales with a closed connection shows sales without the change link.
     */
    private void updateDatabaseLabel() {
        MetadataSource connection = getServerConnection();
        boolean connected = connection != null && !connection.isClosed();
        if (StringUtils.isNotBlank(exportSession.getTargetDatabase())) {
            databaseNameLabel.setText(exportSession.getTargetDatabase());
            changeDatabaseLink.setVisible(connected);
            databaseStack.topControl = chosenDatabasePage;
        } else if (connected) {
            databaseStack.topControl = selectDatabasePage;
        } else {
            databaseStack.topControl = noConnectionPage;
        }
        databaseHost.layout(true, true);
    }

    /**
     * Sets the field only when its text differs, so echoes of the field's own edits do not rewrite
     * it.
     */
    private void updateFilePath() {
        String targetFileName = StringUtils.trimToEmpty(exportSession.getTargetFileName());
        if (!targetFileName.equals(filePathField.getPath())) {
            filePathField.setPath(targetFileName);
        }
        exportSession.getContext().getTargetDirectoryPath();
    }

    /**
     * Called on selection and mapping changes. Each item mirrors the matching can-query of
     * mappingActions, and the toggle's selection and icon follow the include state.
     */
    final void updateToolItemStates() {
        addChildItem.setEnabled(mappingActions.canAddChild());
        addSiblingItem.setEnabled(mappingActions.canAddSibling());
        removeItem.setEnabled(mappingActions.canRemove());
        editItem.setEnabled(mappingActions.canEdit());
        moveUpItem.setEnabled(mappingActions.canMoveUp());
        moveDownItem.setEnabled(mappingActions.canMoveDown());
        boolean included = mappingActions.isIncluded();
        toggleItem.setSelection(included);
        toggleItem.setImage(IconManager.getIcon(included
                ? IconKey.IncludeMappingToggled : IconKey.IncludeMapping));
        boolean canToggle = mappingActions.canToggleInclude();
        toggleItem.setEnabled(canToggle);
    }

    private Connection2 getConnection() {
        return connectionProvider.getConnection();
    }

    private MetadataSource getServerConnection() {
        return connectionProvider.getSqlConnection();
    }

    /**
     * Sets the table schema's name generator from the SQL format. When exporting to a server with
     * a connection, it also uses that connection's metadata; file exports pass null metadata.
     * Notifying all listeners lets a registered mapping listener refresh toolbar and preview, and
     * the tree is refreshed for the new names. Without a mapping nothing happens.
     */
    private void applyExportOptions() {
        DatabaseSchemaMapping mapping = exportSession.getMongoSchemaMapping();
        if (mapping == null) {
            return;
        }
        DatabaseMetaData metaData = null;
        if (exportSession.getContext().isExportToServer()) {
            MetadataSource connection = getServerConnection();
            if (connection != null) {
                metaData = connection.getMetaData();
            }
        }

        // add restrictions from export options (and database metadata if available)
        mapping.getTableMapping().getSchema().setNameGenerator(RestrictionsFactory.fromMetadata(
                exportSession.getContext().getTargetSqlFormat(), metaData));
        mapping.notifyAllListeners();
        mappingTree.getViewer().refresh();
    }

    private void setExportOptions(Map defaultValues) {
        DatabaseSchemaMapping mapping = exportSession.getMongoSchemaMapping();
        mapping.setSqlFormatRegistries(defaultValues);
    }

    /**
     * Reload action of the options panel. It needs a source connection and loads documents
     * synchronously, with the incremental field when enabled. It then re-adds a copy of the
     * current mapping, so tree and preview are rebuilt on a new object; a missing mapping stays
     * null.
     */
    private void loadMappingsFromServer() {
        Connection2 connection = getConnection();
        if (connection == null) {
            return;
        }
        String database = exportSession.getSourceDatabase();
        String collection = exportSession.getSourceCollection();
        String pyloId = null;
        PyloField pyloField = null;
        if (getExportSession().isIncrementalExecutionEnabled()) {
            pyloId = exportSession.getPyloField();
            pyloField = PyloRegistry.getInstance().getEntry(exportSession.getUnitId());
        }
        List documents = new MappingTaskRunner(this).loadDocuments(connection, database, collection, pyloId, pyloField);
        previewPanel.setDocuments(documents);
        DatabaseSchemaMapping current = exportSession.getMongoSchemaMapping();
        addMapping(current == null ? null : current.copy());
    }

    /**
     * Without a user toggle or a live connection, re-adds the current mapping unchanged. Otherwise
     * it samples 50 documents in the background. Back on the UI thread it shows them and replaces
     * the mapping with a copy rooted at the field type that the loader returns.
     */
    void reloadPreview(boolean userToggled) {
        Connection2 connection = getConnection();
        if (!userToggled || connection == null || !connection.isConnected()) {
            addMapping(exportSession.getMongoSchemaMapping());
            return;
        }
        String database = exportSession.getSourceDatabase();
        String collection = exportSession.getSourceCollection();
        String pyloId = null;
        PyloField pyloField = null;
        if (getExportSession().isIncrementalExecutionEnabled()) {
            pyloId = exportSession.getPyloField();
            pyloField = PyloRegistry.getInstance().getEntry(exportSession.getUnitId());
        }
        new MappingTaskRunner(this).loadDocumentsAsync(connection, database, collection, 50, (fieldType, documents) -> {
            // Posted to the UI thread, because SWT widgets may only be touched there.
            UiThread.asyncExec(this, () -> {
                previewPanel.setDocuments(documents);
                addMapping(exportSession.getMongoSchemaMapping().copyWithRoot(fieldType));
            });
        }, pyloId, pyloField);
    }

    /**
     * Opens the mapping dialog, telling it whether a source connection exists; cancelling changes
     * nothing. Without server sampling, the mapping is built from the current mapping's root or
     * from a new root. With sampling it is built from the sampled field type, and a missing
     * connection ends the action silently.
     */
    public void onNewMapping() {
        Shell shell = getShell();
        MappingDialog dialog = new MappingDialog(shell, getConnection() != null);
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }
        DatabaseSchemaMapping current = exportSession.getMongoSchemaMapping();
        // A unit without a mapping yet gets an empty one, named after its collection.
        MappingContext context = current != null ? current.getField() : new MappingContext(null, exportSession.getSourceCollection(), new IdObjectSchema());
        boolean includeRelation = dialog.isRelationEnabled();
        ObjectRelationKind relationKind = dialog.getRelationKind();
        boolean fromServer = dialog.isSampleFromServer();
        int sampleSize = dialog.getSampleSize();
        int qualityIndicator = dialog.getDefaultMappingQuality();
        if (!fromServer) {
            createMapping(context, includeRelation, relationKind, qualityIndicator);
        } else {
            Connection2 connection = getConnection();
            if (connection == null) {
                return;
            }
            String database = exportSession.getSourceDatabase();
            String collection = exportSession.getSourceCollection();
            // Unlike reloadPreview, this passes the incremental field and registry entry even when
            // incremental execution is off.
            new MappingTaskRunner(this).loadDocumentsAsync(connection, database, collection, sampleSize, (fieldType, documents) -> {
                UiThread.asyncExec(this, () -> {
                    previewPanel.setDocuments(documents);
                    createMapping(fieldType, includeRelation, relationKind, qualityIndicator);
                });
            }, exportSession.getPyloField(), PyloRegistry.getInstance().getEntry(exportSession.getUnitId())
            );
        }
    }

    /**
     * Requires the root's first type to be an IdObjectSchema; otherwise the cast throws
     * ClassCastException. The new mapping takes the root's name, the context's SQL type registries
     * and the chosen quality level. With relations enabled, its children are created for the
     * chosen kind before it replaces the current mapping.
     */
    private void createMapping(MappingContext fieldType, boolean includeRelation, ObjectRelationKind relationKind, int defaultMappingQualityIndicator) {
        String name = fieldType.getName();
        IdObjectSchema schema = (IdObjectSchema) fieldType.getFirstType();
        DatabaseSchemaMapping mapping = new DatabaseSchemaMapping(name, schema, getExportSession().getContext().getSqlTypeRegistries(), defaultMappingQualityIndicator);
        if (includeRelation) {
            mapping.initChildren(relationKind);
        }
        addMapping(mapping);
    }

    /**
     * Single path for replacing the mapping. It stores the mapping on the unit first, because
     * reloadMappings reads it back from there.
     */
    private void addMapping(DatabaseSchemaMapping newMapping) {
        exportSession.setMongoSchemaMapping(newMapping);
        reloadMappings();
    }

    /**
     * Adds a fresh listener to the unit's current mapping, if there is one, and remembers it for
     * later removal.
     */
    private void registerMappingListener() {
        DatabaseSchemaMapping mapping = exportSession.getMongoSchemaMapping();
        if (mapping != null) {
            mappingListener = (source, changes) -> onMappingsChanged();
            mapping.addListener(mappingListener);
        }
    }

    /**
     * Removes the remembered listener from whichever mapping the unit holds at the moment of the
     * call.
     */
    private void unregisterMappingListener() {
        DatabaseSchemaMapping mapping = exportSession.getMongoSchemaMapping();
        if (mapping != null) {
            mapping.removeListener(mappingListener);
        }
    }

    /**
     * Any edit of the mapping refreshes the toolbar and the preview.
     */
    private void onMappingsChanged() {
        updateToolItemStates();
        previewPanel.refresh(false,true);
    }

    /**
     * Shows or hides the options panel, which may be absent during construction, and relays out
     * the scrolled area.
     */
    public void setPreviewVisible(boolean previewVisible) {
        if (optionsPanel != null) { optionsPanel.setVisible(previewVisible); }
        scrolledArea.layout(true, true);
    }

    /**
     * Export-finished callback. It re-enables Run, logs completion and takes the run's revert
     * statements. It then reloads the preview from the source and refreshes the incremental ids
     * from the registry.
     */
    public void onExportDone() {
        enableRunButton();
        if (exportRun != null) {
            SqlRecordSession.Log log = exportRun.getSession().getLogger();
            // Locking the log keeps this entry from interleaving with other writers that lock the
            // same object.
            synchronized (log) {
                log.info("Export done.");
            }
            setRevertStatements((List) exportRun.getRevertStatements().get());
        }
        reloadPreview(true);
        boolean isblank = !getExportSession().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) == null;
        Map sqlIds = new HashMap<>();
        if (getExportSession().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()) != null) {
            sqlIds = PyloRegistry.getInstance().getEntry(getExportSession().getUnitId()).getSqlIds();
        }
        previewPanel.updatePyloIds(isblank, sqlIds);
    }

    /**
     * On failure the revert statements are kept as well, so whatever was already created can be
     * undone. The preview is left as it was.
     */
    public void onExportFailed() {
        enableRunButton();
        if (exportRun != null) {
            SqlRecordSession.Log log = exportRun.getSession().getLogger();
            synchronized (log) {
                log.error("Export failed. Please see log for errors.");
            }
            setRevertStatements((List) exportRun.getRevertStatements().get());
        }
    }

    private void enableRunButton() {
        runItem.setEnabled(true);
    }

    private void disableRunButton() {
        runItem.setEnabled(false);
    }

    /**
     * Asks connectionProvider to start the export, with a listener that reports back to this
     * editor. A null result means nothing started, and the UI stays unchanged. Otherwise Run is
     * disabled until the export is done or fails, old revert statements are dropped, and the
     * preview shows the export session.
     */
    final void startExport() {
        exportRun = connectionProvider.runExport(
                exportSession, new ExportListener(this));
        if (exportRun != null) {
            disableRunButton();
            clearRevertStatements();
            previewPanel.showExport(exportRun.getSession(),
                    exportRun.getMetaSupplier(), true);
        }
    }

    /**
     * Undo is enabled only for a non-null, non-empty list.
     */
    private void setRevertStatements(List<SqlCommand> statements) {
        this.revertStatements = statements;
        undoItem.setEnabled(statements != null && !statements.isEmpty());
    }

    private void clearRevertStatements() {
        revertStatements = null;
        undoItem.setEnabled(false);
    }

    /**
     * Chooses by the current export-to-server option: statements run on the server, or they are
     * written to a script file.
     */
    final void revertExport() {
        if (exportSession.getContext().isExportToServer()) {
            revertLiveExport();
        } else {
            writeRevertScript();
        }
    }

    /**
     * Writes the revert statements next to the target file. A .sql name gets _revert before the
     * extension, and any other name gets _revert appended: out.sql becomes out_revert.sql, out.txt
     * becomes out.txt_revert.
     */
    private void writeRevertScript() {
        MigrationToSqlJob job = exportSession.getContext();
        String fileName = exportSession.getTargetFileName();
        String path = new File(job.getTargetDirectoryPath(), fileName).getPath();
        if (path.endsWith(".sql")) {
            path = path.substring(0, path.lastIndexOf('.')) + "_revert.sql";
        } else {
            path += "_revert";
        }
        // Copies and clears before writing, so undo is disabled at once and the background thread
        // owns its own list.
        List<SqlCommand> statements = new ArrayList<>(revertStatements);
        clearRevertStatements();
        File file = new File(path);

        PrintStream stream;
        // Opened on the UI thread, so a failure to open is reported immediately and no thread is
        // started.
        try {
            stream = new PrintStream(new BufferedOutputStream(
                    new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            MessageDialogs.showError(getShell(), "Error",
                    "The revert script target file could not be opened for writing.", e);
            return;
        }

        // Writes on a separate thread. PrintStream does not throw on I/O errors, so checkError
        // after the writes chooses between the error and the success message. Both messages are
        // shown via the UI thread, and the stream is closed in every case.
        new NamedThread(() -> {
            try {
                for (SqlCommand statement : statements) {
                    stream.println(statement.toSqlString());
                }
                String absolutePath = file.getAbsolutePath();
                if (stream.checkError()) {
                    UiThread.asyncExec(this,
                            (Runnable) () -> MessageDialogs.showError(getShell(), "Writing Revert Export Script Failed",
                                    "An error occurred while writing to file:\n\n'" + absolutePath + "'"));
                } else {
                    UiThread.asyncExec(this,
                            (Runnable) () -> MessageDialogs.showInfo(getShell(), "Writing Revert Export Script Finished",
                                    "The revert export script has been written to:\n\n'" + absolutePath + "'"));
                }
            } finally {
                stream.close();
            }
        }, "Migration To SQL: Write Revert Script File").start();
    }

    /**
     * Needs a server connection and the user's confirmation; if either is missing, nothing
     * changes. Statements are copied and cleared before the thread starts, then run as one batch
     * against the target database while a progress dialog is shown.
     */
    private void revertLiveExport() {
        MetadataSource connection = getServerConnection();
        if (connection == null) {
            return;
        }
        boolean confirmed = MessageDialogs.confirm(getShell(), "Revert Export To Server",
                "Do you want to delete all tables created with the last live export?");
        if (!confirmed) {
            return;
        }
        List<SqlCommand> statements = new ArrayList<SqlCommand>(revertStatements);
        clearRevertStatements();
        ProgressDialog progressDialog = new ProgressDialog(getShell(),
                "Revert Export ...", null, "Deleting tables created with the last export ...",
                2, new String[0], -1);
        new NamedThread(() -> {
            try {
                // Switches to the unit's target database first, so the batch runs there.
                connection.useDatabase(exportSession.getTargetDatabase());
                UiThread.asyncExec(this, (Runnable) progressDialog::open);
                connection.executeBatch(statements);
                UiThread.asyncExec(this, () -> {
                    progressDialog.close();
                    MessageDialogs.showInfo(getShell(), "Revert Export To Server Successful",
                            "The last export was successfully reverted.");
                });
            } catch (SqlExecutionException e) {
                UiThread.asyncExec(this, () -> {
                    progressDialog.close();
                    MessageDialogs.showError(getShell(), "Revert Export To Server Failed",
                            "Reverting the last export failed with an error.", e);
                });
            }
        }, "Migration To SQL: Revert Live Export").start();
    }

    /**
     * After removals, rebinds the tree when its input is a mapping array. Each mapping is set in
     * turn, so the last one stays bound. Labels and preview are then refreshed.
     */
    public void refreshAfterRemove() {
        Object input = mappingTree.getViewer().getInput();
        if (input instanceof DatabaseSchemaMapping[]) {
            DatabaseSchemaMapping[] mappings = (DatabaseSchemaMapping[]) input;
            for (DatabaseSchemaMapping mapping : mappings) {
                mappingTree.setMapping(mapping);
            }
        }
        mappingTree.getViewer().refresh(true);
        previewPanel.refresh(false,true);
    }

    /**
     * Closing is never refused, whatever the argument.
     */
    @Override
    public boolean canClose(boolean b) {
        return true;
    }
}
