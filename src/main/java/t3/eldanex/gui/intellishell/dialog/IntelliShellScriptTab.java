/*
 * Builds the editor tab for a scheduled IntelliShell script task made of numbered units, each unit
 * pairing a connection source with a script and an optional target file. The outer class keeps an
 * ordered list of unit items, shows them in an overview tree on a permanent first tab, and opens
 * one editor tab per unit on demand. The task editor container it builds calls back into the tab
 * to validate, confirm saving or running, build the task and close. UnitEditorPanel is the
 * per-unit page: it changes the source and target file, obtains a cached connection for the source
 * and embeds a shell editor loaded with the unit's script. Edits flow back through a change
 * callback that refreshes the tree and marks the tab unsaved, while an updating flag in each class
 * keeps programmatic setup from counting as a change.
 */
package t3.eldanex.gui.intellishell.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.labels.IndexLabelProvider;
import t3.eldanex.gui.labels.ItemTextLabelProvider;
import t3.eldanex.gui.labels.StyledLabelProvider;
import t3.eldanex.gui.model.JobUnit;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.model.ScriptTarget;
import t3.eldanex.gui.model.UnitTabItem;
import app.task.IntelliShellScriptTask;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.tasks.JobRunDialogs;
import app.tasks.JobType;
import app.tasks.TaskEditorContainer;
import app.tasks.ScheduledTask;
import app.tasks.TaskEditorBuilder;
import app.tasks.TaskEditorHolder;
import app.tasks.TaskSaveHelper;
import t3.tasks.editor.ToolAction;
import app.tasks.TaskEditorToolBar;
import app.tasks.ToolbarBuilder;
import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.SavableTab;
import app.utils.ResultActions;
import app.utils.SaveRequest;
import app.utils.connman.ConnectionManager2;
import t3.utils.export.ExportRunSettings;
import t3.utils.export.node.ExportNode;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabReferenceHolder;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Supplier;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.SourceChooser;
import t3.eldanex.gui.intellishell.paths.TargetPaths;
import app.utils.ClipboardUtils;
import app.utils.FileFilters;
import app.utils.Messages;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.export.ContainerKey;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.DatabaseSource;
import t3.utils.export.node.ExportNodes;
import t3.utils.export.node.ServerSource;
import app.utils.gui.PathField;
import app.utils.indextree.SelectableItem;
import t3.utils.ui.SaveFileDialogBuilder;

public class IntelliShellScriptTab extends TabContent implements TaskEditorHolder, SavableTab, Lifecycle, ResultActions {
    private static final String TAB_NAME = "IntelliShellScriptTab";
    /**
     * Job whose unit list is overwritten from the tab's unit items before a task is built and when
     * a run starts; the restoring constructor may replace it with a fresh job.
     */
    private ScriptJob job;
    /**
     * Task editor container created in buildUi; it holds the task name and id that saveState
     * writes, and it drives the save, run and close callbacks wired there.
     */
    private TaskEditorContainer result;
    /**
     * Ordered unit items; the same list object is the tree viewer's input, so refreshTree is
     * enough to show additions and removals. After removeUnits, position i holds display index i +
     * 1.
     */
    private final List<UnitTabItem> units = new ArrayList<>();
    /**
     * Set by the first markUnsaved outside an update and cleared after the container reports a
     * produced task; it decides whether closing prompts and is written into the saved state.
     */
    private boolean unsavedChanges;
    /**
     * While true, markUnsaved leaves unsavedChanges and the tab title untouched and only refreshes
     * tab state.
     */
    private boolean updating;
    private TaskEditorToolBar toolBar;

    private final TabReferenceHolder tabRef;
    private TabPane tabFolder;
    /**
     * Overview tree; its selection decides which units the edit and remove actions work on.
     */
    TreeViewer treeViewer;

    /**
     * Existing job with no saved task behind it, so the container starts without a task id, title
     * or folder.
     */
    public static IntelliShellScriptTab create(Composite parent, ContentTabItem tabItem, ScriptJob job) {
        return create(parent, tabItem, job, null);
    }

    /**
     * initialize runs only after the constructor has built all widgets, in each factory.
     */
    public static IntelliShellScriptTab create(Composite parent, ContentTabItem tabItem, ScriptJob job, IntelliShellScriptTask task) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(parent, tabItem, job, task);
        tab.initialize();
        return tab;
    }

    /**
     * Starts an empty job with a random id.
     */
    public static IntelliShellScriptTab create(Composite parent, ContentTabItem tabItem) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(parent, tabItem);
        tab.initialize();
        return tab;
    }

    // RESTORE STATE
    IntelliShellScriptTab(EditorPanel state, TabContext tabContext) {
        // Version 1 states hold the job object itself; later versions store its map form and
        // rebuild it. The task is looked up by saved id and name and may be null, which leaves the
        // editor without a task identity.
        this((Composite) tabContext.get("parent"), (ContentTabItem) tabContext.get("tabItem"), state.getVersion() == 1 ? (ScriptJob) state.get("intelliShellScriptJob") : new ScriptJob((Map) state.get("intelliShellScriptJob")),
                (IntelliShellScriptTask) TaskManager.getInstance().findTask(((UUID) state.get("taskId")), (String) state.get("taskName")));
        // The delegated constructor clears updating when it finishes, so it is set again to keep
        // the restore steps below from marking the tab unsaved.
        updating = true;

        // The saved job id is used only when the job could not be taken from the state; otherwise
        // a random id is drawn.
        UUID scriptId = null;
        if(null != state.get("intelliShellScriptJobId")){
            scriptId = (UUID) state.get("intelliShellScriptJobId");
        } else {
            scriptId = UUID.randomUUID();
        }

        // the restored units are attached to this job again in restoreUnits
        if (null == this.job) {
            this.job = new ScriptJob(scriptId);
        }

        // Registers this tab for events of the saved task, but only when that task still exists in
        // the task manager.
        TaskHandle task = TaskManager.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (null != task) {
            TaskEvents.getInstance().register(this, task.getId());
        }

        restoreState();
        restoreUnits(state);
        // Applied last so marks made during restore do not win over the saved flag; the cast
        // unboxes, so the state must contain this key.
        unsavedChanges = (boolean) state.get("unsavedChanges");
        updating = false;
    }


    // existing job
    private IntelliShellScriptTab(Composite parent, final ContentTabItem tabItem,
                                  ScriptJob job, @Nullable IntelliShellScriptTask taskHandle) {
        super(parent, SWT.NONE);
        this.updating = true;

        this.job = job;
        tabRef = new TabReferenceHolder(tabItem);
        // The handler reads the result field when the tab closes, by which time buildUi has
        // assigned it.
        tabItem.addCloseHandler((widget, query) -> result.updateShell(query.getControl().getShell()));

        // A null task handle gives the container a null id, title and folder.
        buildUi(taskHandle);

        // Cleared only after all widgets exist, so later edits are tracked.
        updating = false;

        unsavedChanges = false;
    }

    // new job
    private IntelliShellScriptTab(Composite parent, final ContentTabItem tabItem) {
        super(parent, SWT.NONE);
        updating = true;

        tabRef = new TabReferenceHolder(tabItem);
        tabItem.addCloseHandler((widget, query) -> result.updateShell(query.getControl().getShell()));

        job = new ScriptJob(UUID.randomUUID());
        buildUi((IntelliShellScriptTask) null);

        updating = false;

        unsavedChanges = false;
    }

    /**
     * Unit data in overview order, which is also their index order.
     */
    private List<JobUnit> collectJobUnits() {
        List<JobUnit> units = new ArrayList<>();

        for (UnitTabItem unit : this.units) {
            units.add(unit.getUnit());
        }

        return units;
    }

    /**
     * Action handler for the container: the current units are written into the job first so the
     * task reflects unsaved edits; with regenerate set, job ids are renewed before copying, and
     * the task receives job.copy() rather than the live job.
     */
    private IntelliShellScriptTask buildTask(String handleId, boolean regenerate) {
        job.setUnits(collectJobUnits());
        if (regenerate) {
            job.regenerateIds();
        }
        return IntelliShellScriptTask.create(handleId, job.copy());
    }

    private void buildUi(@Nullable IntelliShellScriptTask taskHandle) {
        setLayout(LayoutFactory.fillDefaults().create());

        // All three stay null for a new job or a restored tab whose task no longer exists.
        UUID taskId = null != taskHandle ? taskHandle.getId() : null;
        String taskName = null != taskHandle ? taskHandle.getName() : null;
        UUID folderId = null != taskHandle ? taskHandle.getFolderId() : null;

        // Wires the container to this tab: run errors, save errors, task building, what happens
        // after a task is produced, the start hook, save and run confirmations, closing, the tab
        // reference and whether unsaved edits exist.
        result = new TaskEditorBuilder()
                .setTaskId(taskId)
                .setTitle(taskName)
                .setParentId(folderId)
                .setSource(ScheduledTask.INTELLISHELL_SCRIPT)
                .setShell(this.getShell())

                .setChildrenFactory(this::collectRunErrors)
                .setTitleSupplier(this::collectSaveErrors)

                .setActionHandler(this::buildTask)

                .setClickHandler(t -> {
                    // Runs with the produced task: the tab takes the task's name, which also drops
                    // any unsaved star, the flag is cleared and the tab registers for that task's
                    // events.
                    ContentTabItem tabItem = tabRef.getTabItem();
                    if (tabItem != null && !tabItem.isDisposed()) {
                        tabItem.setText(t.getName());
                    }

                    unsavedChanges = false;
                    updateTabState();

                    TaskEvents.getInstance().register(this, t.getId());
                })
                .setOnStart(() -> {
                    // Before a run starts, the job receives the current unit data in overview
                    // order, then the navigator and the overview tree are refreshed.
                    List<JobUnit> jobUnits = this.units.stream().collect(Collectors.toList())
                            .stream()
                            .map(UnitTabItem::getUnit)
                            .collect(Collectors.toList());

                    job.setUnits(jobUnits);

                    AppWindow window = AppWindow.getInstance();
                    window.refreshNavigator();

                    treeViewer.refresh();
                })

                .setEnabledCheck(this::confirmSave)
                .setSelectableCheck(this::confirmRun)
                .setFilter(this::close)

                .setValidator(tabRef)

                .setDeletableCheck(() -> unsavedChanges)
                .build();

        List<ToolAction> actions = new ArrayList<>();

        actions.add(new ToolAction());
        actions.add(new ToolAction("Add unit", IconManager.getIcon(IconKey.Add),
                e -> {
                    Shell shell = getShell();

                    // Opened without a preselected source; cancelling or confirming with nothing
                    // selected leaves the units unchanged.
                    ConnTreeSelectionDialog dialog = new ConnTreeSelectionDialog(shell, null);
                    if (dialog.open() != Window.OK) {
                        return;
                    }

                    ExportNode node = dialog.getSelectedSource();

                    if (null == node) {
                        return;
                    }

                    addUnit(node);
                })
        );
        // Opens or focuses a tab for every unit selected in the overview tree.
        actions.add(new ToolAction("Edit unit", IconManager.getIcon(IconKey.Edit), e -> {
            editSelectedUnits();
        }));

        actions.add(new ToolAction("Remove unit", IconManager.getIcon(IconKey.Delete), e -> {
            // On the overview it removes the tree selection; on a unit tab it removes the unit
            // that owns the shown tab. Both paths ask for confirmation first.
            if (isOverviewSelected()) {
                removeSelectedUnits();
            } else {
                removeCurrentUnit();
            }
        }));

        Composite toolbarComp = new Composite(this, SWT.NONE);
        toolbarComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        toolbarComp.setLayout(LayoutFactory.fillDefaults().margins(8, 5).create());

        // Items are later looked up by their labels, so the labels given to the actions must match
        // getEditButton and getRemoveButton.
        toolBar = new ToolbarBuilder()
                .setItems(actions)
                .withHiddenClose()
                .build(toolbarComp, SWT.NONE, this.result);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // After a resize the whole tab is laid out again and button states recomputed; nothing
        // happens once the tab is disposed.
        toolBar.onResize(() -> {
            if (!isDisposed()) {
                layout(true, true);
                updateToolbarState();
            }
        });

        UiThread.adapt(this);

        // Both start disabled because the overview tree has no selection yet.
        getEditButton().setEnabled(false);
        getRemoveButton().setEnabled(false);

        Composite tabFolderComp = new Composite(this, SWT.NONE);
        tabFolderComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        tabFolderComp.setLayout(LayoutFactory.fillDefaults().margins(8, 8).create());

        tabFolder = UiThread.createTabFolder(tabFolderComp);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        tabFolder.addSelectionListener(new TabSelectionListener(this));
        // Added first and permanent, so the overview stays at index 0, which isOverviewSelected
        // and selectPage rely on.
        tabFolder.addPermanentTab("IntelliShell Script - Overview", createOverviewTab(tabFolder));
    }

    @Override
    public boolean close(boolean discard) {
        // Discarding skips the unsaved-changes prompt; otherwise a cancelled prompt keeps the tab
        // open and returns false.
        if (!discard) {
            if (!confirmClose()) {
                return false;
            }
        }

        tabRef.getTabItem().dispose();
        return true;
    }

    /**
     * One message per failing check, so a unit can contribute up to three; for example a unit #2
     * with no source and an empty script adds two lines. A null target passes, only a target
     * marked invalid is reported.
     */
    private List<String> collectUnitErrors() {
        List<String> errors = new ArrayList<>();

        for (UnitTabItem unit : units) {
            if (!unit.getUnit().hasSource()) {
                errors.add("The IntelliShell Script Source of unit #" + unit.getIndex() + " is invalid.");
            }

            if (StringUtils.isEmpty(unit.getUnit().getScript())) {
                errors.add("The source script of unit #" + unit.getIndex() + " is invalid.");
            }

            ScriptTarget target = unit.getUnit().getTarget();
            if (null != target && !target.isValid()) {
                errors.add("The IntelliShell Script Target File of unit #" + unit.getIndex() + " is invalid.");
            }
        }

        return errors;
    }

    /**
     * @return true if the task should be saved. false otherwise.
     */
    private Boolean confirmSave() {
        // The feature check comes first; when it fails the save stops without listing unit errors.
        if (!AppInfo.checkFeature(tabFolder.getShell(), AppFeature.INTELLISHELL_SCRIPT_TASK)) {
            return false;
        }

        List<String> errors = collectUnitErrors();
        if (!errors.isEmpty()) {
            String message = "The following IntelliShell script units have invalid configurations that cannot be saved."
                    + "\n\n"
                    + errors.stream().collect(Collectors.joining("\n"))
                    + "\n"
                    + "These IntelliShell script units will be saved, but it will not be possible to run them until you change the configurations."
                    + "\n\n"
                    + "Do you want to continue?";

            // Button 0 is OK, so any other answer, including Cancel at index 1, stops the save.
            int result = MessageDialogs.open(
                    getShell(),
                    "Save IntelliShell script task",
                    message,
                    MessageDialog.WARNING,
                    IntelliShellScriptTab.class.getSimpleName() + "::" + "executeDialog",
                    new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
                    0,
                    1
            );

            return (result == 0);
        }


        // With no unit errors the save goes ahead without a dialog.
        return true;
    }

    /**
     * Checks in order and stops at the first failing kind: no units, then any unit whose source
     * connection is missing from the connection manager, and only then the per-unit configuration
     * errors.
     */
    private List<String> collectSaveErrors() {
        List<String> errors = new ArrayList<>();

        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one IntelliShell script unit.");
        }

        boolean missingConnections = this.units.stream().anyMatch(e -> {
            if (null == ConnectionManager2.getInstance().findConnection(e.getUnit().getSource().getConnectionId())) {
                return true;
            }

            return false;
        });

        if (missingConnections) {
            return Collections.singletonList("One or more connections used by this IntelliShell Script operation is no longer saved in the Connection Manager.");
        }

        errors.addAll(collectUnitErrors());

        return errors;
    }


    private Boolean confirmRun() {
        // The mapping does not filter, so this equals the number of units in the tab.
        int numSelectedScripts = (int) this.units.stream().map(UnitTabItem::getUnit).count();
        return JobRunDialogs.confirmRun(getShell(), numSelectedScripts, JobType.JOB_EXECUTION);
    }

    /**
     * Same first two checks as collectSaveErrors without the per-unit configuration checks, so a
     * unit with an empty script or invalid target does not block a run here.
     */
    private List<String> collectRunErrors() {
        List<String> errors = new ArrayList<>();

        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one IntelliShell script unit.");
        }

        boolean missingConnections = this.units.stream().anyMatch(e -> {
            if (null == ConnectionManager2.getInstance().findConnection(e.getUnit().getSource().getConnectionId())) {
                return true;
            }

            return false;
        });

        if (missingConnections) {
            return Collections.singletonList("One or more connections used by this IntelliShell Script operation is no longer saved in the Connection Manager.");
        }

        return errors;
    }

    /**
     * Overview page: a bold header, a short hint and the unit tree filling the rest.
     */
    private Composite createOverviewTab(CTabFolder tabFolder) {
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        composite.setLayout(LayoutFactory.swtDefaults().extendedMargins(8, 8, 5, 8).create());

        Label header = new Label(composite, 1);
        header.setText("IntelliShell Script units");
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Label descr = new Label(composite, 1);
        descr.setText("Add, edit units by using the toolbar.");

        buildUnitTree(composite);

        return composite;
    }

    private boolean isOverviewSelected() {
        // Index 0 is the permanent overview tab added in buildUi.
        return tabFolder.indexOf(tabFolder.getSelection()) == 0;
    }

    @Override
    public TaskEditorContainer getResult() {
        return result;
    }

    private void buildUnitTree(Composite parent) {
        ViewComposite viewComposite = new ViewComposite(this, parent, SWT.NONE);
        viewComposite.setBackground(Theme.getColor("primary-background", parent.getBackground()));
        viewComposite.setForeground(Theme.getColor("text", parent.getForeground()));
        viewComposite.setLayout(LayoutFactory.fillDefaults().create());
        viewComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        Composite composite = new Composite(viewComposite, SWT.NONE);

        treeViewer = new TreeViewer(
                WidgetFactory.TREE.create(composite));

        // Narrow first column drawn by CellLabelUpdater, which receives this tab.
        TreeViewerColumn unitCol = new TreeViewerColumn(treeViewer, SWT.LEFT);
        unitCol.setLabelProvider(new CellLabelUpdater(this));
        unitCol.getColumn().setWidth(20);

        TreeViewerColumn indexCol = new TreeViewerColumn(treeViewer, SWT.LEFT);
        indexCol.setLabelProvider(new IndexLabelProvider());
        indexCol.getColumn().setText("Unit #");
        indexCol.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(indexCol.getViewer());

        TreeViewerColumn sourceCol = new TreeViewerColumn(treeViewer, SWT.LEFT);
        sourceCol.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider()));
        sourceCol.getColumn().setText("Source");
        sourceCol.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceCol.getViewer());

        TreeViewerColumn targetCol = new TreeViewerColumn(treeViewer, SWT.LEFT);
        targetCol.setLabelProvider(new ItemTextLabelProvider());
        targetCol.getColumn().setText("Target File Path");
        targetCol.getColumn().setWidth(250);

        // Weight and minimum width pairs: the 1, 3, 36, 36 weights sum to 76, so the source column
        // gets 36/76 of the width but never less than 400 pixels, and the target column at least
        // 300.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(unitCol.getColumn(), new ColumnWeightData(1, 20));
        layout.setColumnData(indexCol.getColumn(), new ColumnWeightData(3, 40));
        layout.setColumnData(sourceCol.getColumn(), new ColumnWeightData(36, 400));
        layout.setColumnData(targetCol.getColumn(), new ColumnWeightData(36, 300));
        composite.setLayout(layout);
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        treeViewer.setContentProvider(new TreeContentProvider(this));

        treeViewer.getTree().addMouseListener(new DoubleClickListener(this));

        // Edit and remove are enabled exactly when the tree selection is not empty; openUnitTab
        // and updateToolbarState change them again when tabs switch.
        treeViewer.addSelectionChangedListener((e) -> {
            boolean disableButtons = e.getStructuredSelection().isEmpty();

            getEditButton().setEnabled(!disableButtons);
            getRemoveButton().setEnabled(!disableButtons);
        });

        ShortcutTable shortcutTable = new ShortcutTable();
        // The remove shortcut goes through the same confirmation as the toolbar action.
        shortcutTable.bindCommand(ActionId.GENERAL_REMOVE_ITEM)
                .withAction(this::removeSelectedUnits);
        ShortcutListeners.attachToControl(treeViewer.getTree(), shortcutTable);

        Menu contextMenu = new Menu(treeViewer.getTree());
        treeViewer.getTree().setMenu(contextMenu);
        contextMenu.addMenuListener(new ContextMenuListener(this, contextMenu));

        // The live units list is the input, not a copy, so mutating it and refreshing updates the
        // tree.
        treeViewer.setInput(units);

        treeViewer.refresh();
    }

    /**
     * updating stays set while the unit is created and its tab opened so those steps do not mark
     * the tab; markUnsaved then runs once for the whole addition.
     */
    public void addUnit(ExportNode source) {
        updating = true;
        UnitTabItem unitTabItem = createUnit(source);
        openUnitTab(unitTabItem);
        updating = false;

        markUnsaved();
    }

    /**
     * Numbering continues from the list size: with two units the new one becomes #3, stored both
     * on the item and on the JobUnit. This adds to the tree only; it neither opens a tab nor marks
     * unsaved.
     */
    public UnitTabItem createUnit(ExportNode source) {
        JobUnit unit = JobUnit.create(null, source);

        int index = units.size() + 1;

        UnitTabItem unitItem = new UnitTabItem(index, unit);
        unit.setUnitNumber(index);

        units.add(unitItem);

        refreshTree();
        return unitItem;
    }

    /**
     * Keeps only unit items from the tree selection, in selection order.
     */
    private List<UnitTabItem> getSelectedUnits() {
        IStructuredSelection selection = treeViewer.getStructuredSelection();

        List<UnitTabItem> result = new ArrayList<>();

        for (Object el : selection) {
            if (el instanceof UnitTabItem) {
                result.add((UnitTabItem) el);
            }
        }

        return result;
    }

    /**
     * For every unit whose source connection is absent it appends a block, for example "Unit #2"
     * followed by a tab-indented "Source connection" line; the dialog is posted asynchronously and
     * only when at least one block was written.
     */
    private void warnMissingConnections() {
        boolean warned = false;
        StringBuilder text = new StringBuilder();
        text.append("The following connections are no longer saved in the connection manager:\n\n");

        for (UnitTabItem unitTabItem : units) {
            JobUnit unit = unitTabItem.getUnit();
            StringBuilder sb = new StringBuilder();

            if (!ConnectionManager2.getInstance()
                    .hasConnection(unit.getSource().getConnectionId())) {
                sb.append("\tSource connection\n");
            }

            if (sb.length() > 0) {
                text.append("Unit #" + unitTabItem.getIndex() + "\n");
                text.append(sb);
                text.append("\n");

                warned = true;
            }
        }

        text.append("Functionality will be limited until working connections are provided.");

        if (warned) {
            UiThread.asyncExec(() -> {
                MessageDialogs.showMessage(this.getShell(),
                        "Failed to find connections",
                        text.toString());
            });
        }
    }


    /** Opens the units selected in the overview (on a double click). */
    final void openItem() {
        editSelectedUnits();
    }

    /** Removes the units selected in the overview, after the user confirms. */
    final void openSelection() {
        removeSelectedUnits();
    }

    final void editSelectedUnits() {
        // Each selected unit's tab is opened or focused in turn, so the last one ends up shown.
        List<UnitTabItem> selectedElements = getSelectedUnits();

        for (UnitTabItem unit : selectedElements) {
            openUnitTab(unit);
        }
    }

    /**
     * unitId is compared with the 1-based display index of each unit; no match opens nothing.
     */
    public void editUnitById(int unitId) {
        if (CollectionUtils.isNotEmpty(this.units)) {
            for (UnitTabItem unit : this.units) {
                if (unit.getIndex() == unitId) {
                    this.openUnitTab(unit);
                }
            }
        }
    }

    /**
     * A unit's panel and tab are created only on the first call and kept on the item; later calls
     * just select the existing tab.
     */
    private void openUnitTab(UnitTabItem unit) {
        updating = true;

        if (unit.getTabItem() == null) {
            // The panel's change callback refreshes the overview and marks the tab unsaved;
            // ExportRunSettings::new hands the panel a new settings object on every get.
            UnitEditorPanel unitTab = new UnitEditorPanel(tabFolder, unit.getUnit(), () -> {
                refreshTree();
                markUnsaved();
            }, ExportRunSettings::new);

            AtomicBoolean adjustRatio = new AtomicBoolean(true);

            // Each paint of the folder lays the unit panel out again while the panel still exists.
            tabFolder.addPaintListener(e -> {
                if (!UiThread.isDisposed(unitTab)) {
                    unitTab.layout(true, true);
                }
                adjustRatio.set(false);
            });

            String unitName = unitTabTitle(unit.getIndex());

            CTabItem tabItem = tabFolder.addTab(unitName, unitTab, true);

            tabFolder.setSelection(tabItem);

            unit.setTabItem(tabItem);

            // Disposing the tab forgets it on the item so the next open builds a new panel,
            // refreshes tab state only while the window is idle, and releases the panel's
            // connection.
            tabItem.addDisposeListener(e -> {
                unit.setTabItem(null);

                if (AppWindow.getInstance().isIdle()) {
                    updateTabState();
                }
                unitTab.closeConnection(true);
            });

            tabFolder.setSelection(tabItem);
            notifyWidgetSelected(tabItem);
        }

        // Reached for both new and existing tabs, so an already open unit is brought to front
        // here.
        tabFolder.setSelection(tabFolder.indexOf(unit.getTabItem()));

        // A unit tab is now shown: editing applies only to the overview selection, while removing
        // targets this tab's unit.
        getEditButton().setEnabled(false);
        getRemoveButton().setEnabled(true);

        updateTabState();

        updating = false;
    }

    private void notifyWidgetSelected(Widget tabItem) {
        // Tells the main window whether the shown page holds a unit editor, which is only the case
        // for unit tabs.
        boolean scriptEditor =
                tabItem instanceof CTabItem && ((CTabItem) tabItem).getControl() instanceof UnitEditorPanel;
        AppWindow.getInstance().applyViewState(scriptEditor, true);
    }

    public IntelliShellTab getScriptEditor() {
        // Returns null while the overview, or any page that is not a unit panel, is shown.
        if (tabFolder.getSelection().getControl() instanceof UnitEditorPanel) {
            return ((UnitEditorPanel) tabFolder.getSelection().getControl()).getScriptEditor();
        }
        return null;
    }

    private String unitTabTitle(int index) {
        return "IntelliShell Script - #" + index;
    }

    /**
     * Disposing a unit's tab fires its dispose listener, which clears the item's tab reference and
     * releases its connection. Renumbering then closes gaps: removing #2 of three units turns the
     * old #3 into #2, updates its JobUnit number and renames its tab to "IntelliShell Script -
     * #2".
     */
    private void removeUnits(List<UnitTabItem> removeItems) {
        for (UnitTabItem unit : removeItems) {
            units.remove(unit);

            if (unit.getTabItem() != null) {
                unit.getTabItem().dispose();
            }
        }

        for (int i = 0; i < units.size(); i++) {
            UnitTabItem item = units.get(i);
            int index = i + 1;
            item.setIndex(index);
            if (null != item.getUnit()) {
                item.getUnit().setUnitNumber(index);
            }
            if (item.getTabItem() != null) {
                item.getTabItem().setText(unitTabTitle(item.getIndex()));
            }
        }

        refreshTree();
        markUnsaved();
        updateTabState();
    }

    private void confirmRemoveUnits(List<UnitTabItem> unitsToRemove) {
        // Removal happens only after the user confirms; declining leaves units and tabs as they
        // were.
        String titleMsg = "This action will permanently delete the selected IntelliShell Script units.";
        String confirmation = "\n\nAre you sure you want to proceed?";
        String message = titleMsg + confirmation;

        boolean confirmed =
                MessageDialogs.confirm(
                        getShell(),
                        "Delete IntelliShell Script units",
                        message);

        if (!confirmed) {
            return;
        }
        removeUnits(unitsToRemove);
    }

    private void removeCurrentUnit() {
        // Finds the unit owning the selected tab; when the overview is shown no unit matches and
        // nothing is asked or removed.
        UnitTabItem removeItem = null;
        for (UnitTabItem unit : units) {
            CTabItem item = unit.getTabItem();
            if (null != item && item.equals(tabFolder.getSelection())) {
                removeItem = unit;
                break;
            }
        }

        if (removeItem != null) {
            confirmRemoveUnits(Collections.singletonList(removeItem));
        }
    }

    final void removeSelectedUnits() {
        confirmRemoveUnits(getSelectedUnits());
    }

    public ToolItem getRemoveButton() {
        return toolBar.getItem("Remove unit");
    }


    /**
     * Appends the job's units as items numbered from the current list size plus one. updating is
     * set for the whole load, so the markUnsaved call below only refreshes tab state and leaves
     * the flag and the title as they are.
     */
    public void loadTask(IntelliShellScriptTask scriptTask) {
        updating = true;

        ContentTabItem tabItem = tabRef.getTabItem();
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(scriptTask.getName());
        }

        List<JobUnit> units = job.getUnits();
        for (JobUnit unit : units) {
            UnitTabItem unitTabItem = new UnitTabItem(this.units.size() + 1, unit);
            this.units.add(unitTabItem);
        }

        refreshTree();

        markUnsaved();

        // Posts a warning for units whose source connection is gone, after the tree already shows
        // them.
        warnMissingConnections();

        // Gives the container the task name so it is kept when the state is saved.
        result.setTaskName(scriptTask.getName());

        updating = false;
    }

    /**
     * Shows the page at the index: 0 is the overview of the units, the next ones are the units'
     * own tabs; an index past the open pages is ignored.
     */
    public void selectPage(int index) {
        if (index >= 0 && index < tabFolder.getItemCount()) {
            tabFolder.setSelection(index);
            notifyWidgetSelected(tabFolder.getItem(index));
        }
    }

    public ToolItem getEditButton() {
        return toolBar.getItem("Edit unit");
    }

    /**
     * Same rules as the tree selection listener and openUnitTab, applied to whichever page is
     * shown now.
     */
    final void updateToolbarState() {
        if (isOverviewSelected()) {
            IStructuredSelection selection = treeViewer.getStructuredSelection();
            getEditButton().setEnabled(!selection.isEmpty());
            getRemoveButton().setEnabled(!selection.isEmpty());
        } else {
            getEditButton().setEnabled(false);
            getRemoveButton().setEnabled(true);
        }
    }

    @Override
    public void onChange() {
        markUnsaved();
    }


    @Override
    public void confirmClose(SaveRequest saveRequest) {
        // With no unsaved changes the request is left as it is, so the close proceeds without a
        // prompt.
        if (unsavedChanges) {
            TaskSaveHelper.confirmUnsavedChanges(this, saveRequest, result);
        }
    }

    /**
     * Asks about unsaved changes; false when the user cancelled the close.
     */
    private boolean confirmClose() {
        // A fresh request starts not cancelled; only the save helper, when it runs, can set
        // cancelled.
        SaveRequest request = new SaveRequest();
        confirmClose(request);
        return !request.cancelled;
    }


    private void markUnsaved() {
        // Only the first change outside an update sets the flag and appends the star, for example
        // "MyTask" becomes "MyTask*"; a title already ending in '*' is left alone and later calls
        // only refresh tab state.
        boolean shouldRemoveStar = !unsavedChanges && !updating;
        if (shouldRemoveStar) {
            unsavedChanges = true;

            ContentTabItem tabItem = tabRef.getTabItem();
            if (tabItem != null && !tabItem.isDisposed()) {
                String text = tabItem.getText();
                if (null != text && text.charAt(text.length() - 1) != '*') {
                    tabItem.setText(text + "*");
                }
            }
        }

        updateTabState();
    }

    private void refreshTree() {
        treeViewer.refresh();
    }

    /**
     * Stores for each unit its data map, its display index, whether its tab is open and whether
     * that tab is the one shown, which restoreUnits reads back.
     */
    public void writeUnits(EditorPanel state) {
        List<Map<String, Object>> unitStates = new ArrayList<>();

        for (UnitTabItem unit : units) {

            JobUnit jobUnit = unit.getUnit();

            UnitState unitState = new UnitState(jobUnit.toMap(),
                    unit.getIndex(),
                    unit.getTabItem() != null,
                    tabFolder.getSelection().equals(unit.getTabItem()));

            unitStates.add(unitState.toMap());
        }

        state.put("units", unitStates);
    }

    public EditorPanel saveState() {
        // Keys written here match those read by the restoring constructor; task name and id are
        // stored only when the container has them.
        EditorPanel state = new EditorPanel();

        saveBaseState(state);

        if (null != result.getTaskName()) {
            state.put("taskName", result.getTaskName());
        }

        if (null != result.getTaskId()) {
            state.put("taskId", result.getTaskId());
        }

        state.put("intelliShellScriptJob", job.toMap());

        writeUnits(state);
        state.put("unsavedChanges", unsavedChanges);

        return state;
    }

    /**
     * Rebuilds unit items with their saved numbers, reopens the tabs that were open and remembers
     * which one was shown. This runs while updating is set, so reopening tabs does not mark the
     * tab unsaved.
     */
    private void restoreUnits(EditorPanel state) {
        List<Map<String, Object>> unitStates = (List<Map<String, Object>>) state.get("units");

        UnitTabItem selectedItem = null;

        List<UnitTabItem> failedItems = new ArrayList<>();

        List<JobUnit> jobUnits = new ArrayList<>();

        for (Map<String, Object> unitStateMap : unitStates) {
            UnitState unitState = UnitState.fromMap(unitStateMap);
            JobUnit unit = JobUnit.fromMap(unitState.unitMap);

            jobUnits.add(unit);

            UnitTabItem item = new UnitTabItem(unitState.unitNumber, unit);
            this.units.add(item);

            if (unitState.unitOpen) {
                openUnitTab(item);
            }

            if (unitState.tabSelected) {
                selectedItem = item;
            }

            // Refreshed inside the loop, after each unit is added.
            refreshTree();
        }
        // Falls back to the overview tab when no selected unit tab is open.
        if (!failedItems.isEmpty()) {
            tabFolder.setSelection(0);
        } else if (null != selectedItem && null != selectedItem.getTabItem()) {
            tabFolder.setSelection(selectedItem.getTabItem());
        } else {
            tabFolder.setSelection(0);
        }

        // The job's units are replaced by the restored ones, in saved order.
        job.setUnits(jobUnits);

        // Deferred, so the dialog appears after the restore; with an empty list nothing is shown.
        deferRunnable(() -> {
            if (failedItems.isEmpty()) {
                return;
            }

            StringBuilder text = new StringBuilder();
            for (UnitTabItem item : failedItems) {
                text.append("- IntelliShellScript unit #" + item.getIndex()
                        + " (" + item.getUnit().getSource().getLabel() + ")"
                        + "\n");
            }

            // Lists each unit by number and source label; choosing the first button, index 0,
            // removes those units through removeUnits, which also renumbers the rest.
            int choice = MessageDialogs.openCustom(
                    Display.getCurrent().getActiveShell(),
                    "IntelliShellScript units restore failed",
                    composite -> {

                        Composite parent = new Composite(composite, SWT.NONE);
                        parent.setLayout(LayoutFactory.swtDefaults().create());

                        Label descrText = new Label(parent, SWT.WRAP);
                        descrText.setText("The following intelliShellScript units could not be restored and have been automatically disabled:");

                        Text messageDetails = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
                        messageDetails.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).hint(SWT.DEFAULT, 100).create());
                        messageDetails.setText(text.toString());

                        Label disclaimer = new Label(parent, SWT.WRAP);
                        disclaimer.setText("Disabled units cannot be run.");

                        return parent;
                    },

                    MessageDialog.ERROR, new String[]{"Remove disabled units", "Close"}, SWT.NONE
            );

            if (choice == 0) {
                removeUnits(failedItems);
            }
        });
    }

    @Override
    public AbstractQueryBuilder captureState() {
        return saveState();
    }
}

/**
 * Tab for displaying and editing an IntelliShell script as a JobUnit.
 * 
 * <p>This tab provides:
 * <ul>
 *   <li>Source selector for the database/server source</li>
 *   <li>Target file selector for output</li>
 *   <li>Embedded IntelliShellTab editor for the script</li>
 * </ul>
 * 
 */
class UnitEditorPanel extends Composite implements Lifecycle
{
	private SourceChooser sourceSelector;
	private JobUnit        scriptUnit;
	private PathField      targetFileField;
	/**
	 * Raw supplier whose results are cast to ExportRunSettings at each use; the outer tab passes
	 * ExportRunSettings::new, so every call yields a new settings object.
	 */
	private Supplier       unitSupplier;
	private IntelliShellTab scriptEditor;
	/**
	 * Last text pushed by the unit's listener; when present it is the starting path of the file
	 * chooser instead of the computed target.
	 */
	private Optional<String> targetFileOverride = Optional.empty();
	/**
	 * Wrapper built in the constructor that drops change reports while this panel is updating.
	 */
	private Runnable       onChangeListener;
	private Composite editorContainer;
	/**
	 * Connection taken from sourceConnection; release is called on the provider only while this
	 * field is non-null.
	 */
	private Connection2 connection;
	private CachedConnectionProvider sourceConnection;
	private boolean updating = false;
	/**
	 * Identifier handed to openShellTab for the embedded editor.
	 */
	private final String tabId = "intellishellScriptUnitTab";


	/**
	 * Creates a new IntelliShellScriptTab.
	 * 
	 * @param parent The parent composite
	 * @param unit The JobUnit containing the IntelliShell script
	 * @param onChange Runnable to call when the unit is modified
	 * @param unitSupplier Supplier to get the ExportRunSettings for target file calculation
	 */
	public UnitEditorPanel(Composite parent, JobUnit unit, Runnable onChange, Supplier unitSupplier)
	{
		super(parent, SWT.NONE);

		// Set while the layout is built and the first editor is loaded so none of that reaches the
		// owner's change callback.
		this.updating = true;
		this.scriptUnit = unit;
		// The check reads updating when the wrapper runs, not when it is created.
		this.onChangeListener = () -> { if (!updating) onChange.run(); };
		this.unitSupplier = unitSupplier;

		buildLayout();
		refreshSource();
		this.updating = false;
	}

	private void buildLayout()
	{
		setLayout(LayoutFactory.builder().margins(0, 0, 5, 0).build());

		Composite head = new Composite(this, SWT.NONE);
		head.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		head.setLayout(LayoutFactory.builder()
				.equalWidth(true).margins(8, 8, 0, 5)
				.numColumns(2).build());

		Composite left = new Composite(head, SWT.NONE);
		left.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		left.setLayout(LayoutFactory.builder().spacing(0, 8).build());

		// IntelliShell script source selector
		Label header = new Label(left, SWT.NONE);
		header.setText("IntelliShell Script Source");
		header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// The first callback gives the styled description, empty when there is no unit or
		// formatter; the second opens the connection tree preselected with the current source and,
		// on a confirmed choice, stores it, reports the change and reloads the editor.
		sourceSelector = new SourceChooser(left, ChangeSourceAction.CHANGE_SOURCE,
			() -> {
					if (null == scriptUnit || null == scriptUnit.getFormatter())
						return new StyledString("");
					return scriptUnit.getFormatter().describeStyled();
				},
			() -> {
					Shell shell = getShell();
					ExportNode exportNode = null;
					if (null != scriptUnit) exportNode = scriptUnit.getSource();
					ConnTreeSelectionDialog srcDlg = new ConnTreeSelectionDialog(shell, exportNode);
					int answer = srcDlg.open();

					if (Window.OK != answer) return;

					ExportNode source = srcDlg.getSelectedSource();
					if (null == source) return;

					scriptUnit.setSource(source);
					onUnitChanged();
					reloadEditor();
				},
			null,
			null,
			() -> ClipboardUtils.copyText(scriptUnit.getFormatter().describe()),
			items -> {
					ExportNode selected = null;
					if (null != scriptUnit) selected = scriptUnit.getSource();

					// Only a single item is handled; lists of any other size are ignored.
					if (items.size() == 1)
					{
						ConnectionSource src = ExportNodes.forItem((SelectableItem) items.get(0));
						boolean isValid = false;
						// Only database and server sources are accepted; instanceof is false for
						// null, so a null result is rejected as well.
						if (null != src && src instanceof DatabaseSource || src instanceof ServerSource) isValid = true;

						if (!isValid)
						{
							MessageDialogs.showError(getShell(), "Invalid source", "Invalid source selected, please select a valid one.");
							return;
						}

						scriptUnit.setSource(src);
						onUnitChanged();
						reloadEditor();
					}
				},
			false, false, false);

		// Build target file row
		buildTargetFileRow(head);

		UiThread.register(this);
		// Host for the embedded shell editor, which reloadEditor recreates on each source change.
		editorContainer = new Composite(this, SWT.NONE);
		editorContainer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		editorContainer.setLayout(LayoutFactory.builder().build());

		reloadEditor();
		refreshSource();
	}

	private void reloadEditor()
	{
		// The previous editor is disposed before a new source is resolved, so a failure below
		// leaves the container without an editor.
		if (!UiThread.isDisposed(scriptEditor))
		{
			scriptEditor.dispose();
		}

		Connection3 conn = ConnectionManager2.getInstance().findConnection(scriptUnit.getSourceId());
		if (conn != null)
		{
			// A provider held from an earlier load is released before a new one is obtained.
			if (null != connection) sourceConnection.release();
			connection = null;
			sourceConnection = null;
			try
			{
				sourceConnection = ProviderFactory.cachedOidcProvider(conn);
				connection = sourceConnection.getConnection();
			} catch (Exception e)
			{
				// On a failed connection the user is told which source failed and no editor is
				// opened.
				MessageDialogs.showError(getShell(), "Error Opening File", "Could not connect to the Source: " + scriptUnit.getFormatter().describe());
				// Release only happens when a connection object was obtained: a failed getConnection
				// is not counted, so it must not be followed by release.
				if (null != connection) sourceConnection.release();
				return;
			}
			try
			{
				if (null != connection)
				{
					// Kept to compare with the script after loading, since loading can replace the
					// unit's script.
					String oldScript = scriptUnit.getScript();
					// The final consumer receives the new editor, loads the unit's script into it
					// with updating set so the load is not reported as an edit, then lays it out
					// and keeps it as scriptEditor.
					AppWindow.getInstance().openShellTab(
							AppWindow.getInstance().getMainView().getRoot(), connection, scriptUnit.getFormatter().getSourceName(),
							scriptUnit.getFormatter().getDatabaseName(), scriptUnit.getFormatter().getTitle(), null, null,
							node -> AppWindow.getInstance().loadFileIntoTab(AppWindow.getInstance().getMainView(), node, scriptUnit, onChangeListener),
							e -> {},
							editorContainer, c -> {
								updating = true;
								c.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
								AppWindow.getInstance().loadFileIntoShell(c, scriptUnit, onChangeListener);
								c.activate();
								c.layout(true, true);
								editorContainer.getParent().layout(true, true);
								scriptEditor = c;
								updating = false;
							}, tabId
					);

					// A change is reported only when both scripts are non-blank and differ, for
					// example a stored script that loading replaced with another text.
					if (StringUtils.isNotBlank(oldScript) && StringUtils.isNotBlank(scriptUnit.getScript()) && !oldScript.equals(scriptUnit.getScript()))
						onChangeListener.run();
				}
			}
			catch (Exception e)
			{
				// Cleared here as the exception may come from inside the consumer above before it
				// resets the flag.
				updating = false;
				Logger.warn("Unable to edit the script from intellishell script task tab");
				if (null != connection) sourceConnection.release();
				connection = null;
			}
		}
		else Logger.error("Could not resolve source connection for executing IntelliShell script: " + scriptUnit.getSourceId());
	}

	public IntelliShellTab getScriptEditor()
	{
		return scriptEditor;
	}

	/* (non-Javadoc)
	 * @see app.utils.gui.Lifecycle#closeConnection(boolean)
	 */
	@Override
	public boolean closeConnection(boolean isInteractive)
	{
		// Releases the provider when a connection is held and returns false in every case.
		if (null != connection) sourceConnection.release();
		return false;
	}

	/**
	 * Builds the target file row.
	 * 
	 * @param parent The parent composite
	 */
	private void buildTargetFileRow(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		panel.setLayout(LayoutFactory.builder().spacing(0, 8).build());

		Label header = new Label(panel, SWT.NONE);
		header.setLayoutData(GridDataBuilder.begin().span(4, SWT.CENTER).build());
		header.setText("IntelliShell Script Target File");
		header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Keeps the text pushed by the unit as the chooser's start path, but only while this panel
		// is not disposed.
		scriptUnit.addListener(text -> {
			if (!UiThread.isDisposed(this)) targetFileOverride = Optional.ofNullable(text);
		});

		// Target file path field
		targetFileField = new PathField(
			panel,
			text -> onTargetFileChanged(text),
			() -> chooseTargetFile(scriptUnit),
			() -> TargetPaths.refreshedTargetPath(((ExportRunSettings) unitSupplier.get()).getServerSource(), scriptUnit,
					((ExportRunSettings) unitSupplier.get()).folder, ((ExportRunSettings) unitSupplier.get()).getDatabaseName())
		);

		// Connect validity and error message support
		targetFileField.addValidityListener(valid -> { if (scriptUnit.getTarget() != null) scriptUnit.getTarget().setValid(valid); });
		targetFileField.addTextListener(text -> { if (scriptUnit.getTarget() != null) scriptUnit.getTarget().setInvalidPath(text); });
		// Every text change is also reported to the owner, except while updating.
		targetFileField.addTextListener(text -> onChangeListener.run());
		targetFileField.setErrorMessage(Messages.errorMessage);
		targetFileField.setFileExtension(scriptUnit.getFileExtension()); // Use extension from JobUnit

		// Set initial value
		// If target is invalid, restore invalid path; otherwise use calculated target
		if (scriptUnit.getTarget() != null && !scriptUnit.getTarget().isValid())
		{
			targetFileField.setPath(scriptUnit.getTarget().getInvalidPath());
		}
		else
		{
			String target = TargetPaths.targetPath(((ExportRunSettings) unitSupplier.get()).getServerSource(),
					scriptUnit, ((ExportRunSettings) unitSupplier.get()).folder, ((ExportRunSettings) unitSupplier.get()).getDatabaseName());
			target = String.join(File.separator, TargetPaths.splitPath(target, ((ExportRunSettings) unitSupplier.get()).folder));
			targetFileField.setPath(target);
		}

		// Apply layout changes
		if (UiThread.isAlive(parent))
			parent.layout(true, true);
	}

	private String chooseTargetFile(JobUnit unit)
	{
		// Starts from the override when the unit supplied one, else from the computed target; the
		// file name shown comes from the last element of that path.
		Path target = Paths.get(targetFileOverride.orElse(TargetPaths.targetPath(((ExportRunSettings) unitSupplier.get()).getServerSource(),
				unit, ((ExportRunSettings) unitSupplier.get()).folder, ((ExportRunSettings) unitSupplier.get()).getDatabaseName())));

		// The first filter matches the unit's extension, for example "*" plus ".sql" gives
		// "*.sql", with an all-files filter as the second choice.
		SaveFileDialogBuilder p = new SaveFileDialogBuilder(getShell(), "Select target file").addFilter(new FileFilters("Text Files", "*" + unit.getFileExtension()), FileFilters.ALL_FILES)
				.setFileName(TextUtils.toName(target.getFileName()))
				.setPath(target.toString());

		return p.show();
	}

	private void onTargetFileChanged(String text)
	{
		// During setup a unit that already has a target keeps it, so the initial setPath does not
		// overwrite the stored target.
		if (updating && scriptUnit.getTarget() != null) return;
		// The text is normalized the same way as the initial path before becoming the unit's new
		// target, and the change is then reported.
		text = String.join(File.separator, TargetPaths.splitPath(text, ((ExportRunSettings) unitSupplier.get()).folder));
		scriptUnit.setTarget (new ScriptTarget(ContainerKey.keyOf(text)));
		onChangeListener.run();
	}

	public void refreshSource()
	{
		// The chooser shows the unit's current formatter, then the panel lays itself out again.
		sourceSelector.setFormatter(scriptUnit.getFormatter());
		layout(true, true);
	}

	protected void onUnitChanged()
	{
		// Ignored while updating, so the source display and the owner are refreshed only for user
		// edits.
		if (!updating)
		{
			refreshSource();
			onChangeListener.run();
		}
	}

	protected void refreshTargetFile()
	{
		String target = TargetPaths.refreshedTargetPath(((ExportRunSettings) unitSupplier.get()).getServerSource(), scriptUnit,
				((ExportRunSettings) unitSupplier.get()).folder, ((ExportRunSettings) unitSupplier.get()).getDatabaseName());
		// Outside updates the freshly computed path is shown; during an update the unit's stored
		// target description is shown instead.
		if (!updating)
		{
			targetFileField.setPath(target);
		}
		else
		{
			if (null != scriptUnit)
			{
				targetFileField.setPath(scriptUnit.getTarget().describe());
			}
			else
			{
				targetFileField.setPath(target);
			}
		}
	}
}
