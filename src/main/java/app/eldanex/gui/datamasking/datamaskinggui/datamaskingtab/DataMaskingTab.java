package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.DataMaskingTask;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.task.TaskManager;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.UndoRedoLogs;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.CollectionChooserDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.CollectionRole;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldMaskingEditorDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldPath;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The editor of a data masking task: its units (a source collection copied masked into a target
 * collection), each with the masking rules of its fields. A unit or a rule can be removed; the
 * task is saved, and run after the usual confirmation.
 */
public class DataMaskingTab extends TabContent implements DataMaskingHost, UiThreadRunner, LogHost, LogHost.LogContext,
        JobSourceContext {

    /** Handles the keys pressed in the tab: Delete removes the selection, Ctrl+S saves, Ctrl+Z and Ctrl+Y undo and redo a move. */
    final KeyHandler keyHandler = new KeyHandler();
    /** The colour of a tree row's masking text: grey for a field whose rules have no method, so it stays unmasked. */
    final BiFunction<Object, Color, Color> foregroundProvider = (element, fallback) -> element instanceof ModelField
            && ((ModelField) element).getMaskingRules().stream().allMatch(r -> r.getType() == null)
                    ? getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND) : fallback;

    final DataMaskingJob config;
    /** The connection the job reads from, as chosen; checked against the connection list before a run. */
    private Connection2 sourceConnection;
    private final DataMaskingTask task;
    private final ContentTabItem tabItem;
    private TreeViewer viewer;
    private boolean changed;
    /** The undo and redo logs of the tab's moves. */
    private final UndoRedoLogs logs = new UndoRedoLogs();
    /** Moves the selected rule up in its unit; Ctrl+Z and Ctrl+Y undo and redo the moves. */
    private final MoveUpAction moveUpAction = MoveUpAction.create(this);

    private DataMaskingTab(TabFolder folder, ContentTabItem tabItem, DataMaskingJob config, DataMaskingTask task) {
        super(folder, SWT.NONE);
        this.tabItem = tabItem;
        this.config = config;
        this.task = task;
        Connection3 source = config.getSourceConnectionId() == null ? null
                : ConnectionManager2.getInstance().getConnection(config.getSourceConnectionId());
        this.sourceConnection = source == null ? null : new Connection2(source);
        setLayout(LayoutFactory.create().margins(8, 8).build());
        createToolBar();
        createTree();
    }

    /**
     * @param config the task's masking job, which the editor changes
     */
    public static DataMaskingTab create(TabFolder folder, ContentTabItem tabItem, DataMaskingJob config,
            DataMaskingTask task) {
        return new DataMaskingTab(folder, tabItem, config, task);
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconManager.getIcon(IconKey.Run));
        runItem.setText("Run");
        runItem.addListener(SWT.Selection, e -> run());
        ToolItem saveItem = new ToolItem(toolBar, SWT.PUSH);
        saveItem.setImage(IconManager.getIcon(IconKey.Save));
        saveItem.setText("Save");
        saveItem.addListener(SWT.Selection, e -> save());
        ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconManager.getIcon(IconKey.Remove));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove the selected unit or masking rule");
        removeItem.addListener(SWT.Selection, e -> removeSelected());
        ToolItem moveUpItem = new ToolItem(toolBar, SWT.PUSH);
        moveUpItem.setText("Move up");
        moveUpItem.setToolTipText("Run the selected masking rule before the one above it");
        moveUpItem.addListener(SWT.Selection, e -> moveUpAction.moveUp());
        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setText("Add unit");
        addItem.setToolTipText("Choose a source collection and its target");
        addItem.addListener(SWT.Selection, e -> addUnit());
        ToolItem targetItem = new ToolItem(toolBar, SWT.PUSH);
        targetItem.setText("Change target");
        targetItem.addListener(SWT.Selection, e -> {
            DataMaskUnit unit = selectedUnit();
            if (unit != null && chooseTarget(unit)) {
                viewer.refresh();
                setChanged(true);
            }
        });
        ToolItem editItem = new ToolItem(toolBar, SWT.PUSH);
        editItem.setText("Edit rules");
        editItem.setToolTipText("Add, edit, move and remove the field rules of the selected unit");
        editItem.addListener(SWT.Selection, e -> editRules());
        new Label(this, SWT.NONE).setText("Units and the masking rules of their fields:");
    }

    private void createTree() {
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((DataMaskingJob) input).getUnits().toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                if (!(parent instanceof DataMaskUnit)) {
                    return new Object[0];
                }
                DataMaskUnit unit = (DataMaskUnit) parent;
                return unit.getRules().stream().map(rule -> new ModelField(unit, rule)).toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof DataMaskUnit && !((DataMaskUnit) element).getRules().isEmpty();
            }
        });
        viewer.getTree().setHeaderVisible(true);
        TreeViewerColumn fieldColumn = new TreeViewerColumn(viewer, SWT.NONE);
        fieldColumn.getColumn().setText("Unit / field");
        fieldColumn.getColumn().setWidth(380);
        TreeViewerColumn maskingColumn = new TreeViewerColumn(viewer, SWT.NONE);
        maskingColumn.getColumn().setText("Masking");
        maskingColumn.getColumn().setWidth(320);
        maskingColumn.setLabelProvider(new MaskingLabelProvider(this) {
            @Override
            public String getText(Object element) {
                return element instanceof DataMaskUnit ? "" : super.getText(element);
            }
        });
        ColumnViewerToolTipSupport.enableFor(viewer);
        fieldColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof DataMaskUnit) {
                    DataMaskUnit unit = (DataMaskUnit) element;
                    return unit.getSource().getDatabase() + "." + unit.getSource().getCollection() + "  \u2192  "
                            + unit.getTarget().getDatabase() + "." + unit.getTarget().getCollection();
                }
                return ((ModelField) element).getSpec().getFieldPath();
            }
        });
        viewer.getTree().addKeyListener(new KeyPressHandler(this));
        viewer.setAutoExpandLevel(2);
        viewer.setInput(config);
    }

    /** The selected unit, or the unit of the selected rule. */
    private DataMaskUnit selectedUnit() {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selected instanceof ModelField) {
            return ((ModelField) selected).getUnit();
        }
        return (DataMaskUnit) selected;
    }

    /** The selected rule as a field of its unit, or null when no rule is selected. */
    public ModelField getSelectedField() {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return selected instanceof ModelField ? (ModelField) selected : null;
    }

    /** Shows the rules in their new order, with the moved rule selected. */
    void rulesMoved(MaskingRule moved) {
        viewer.refresh();
        config.getUnits().stream().filter(u -> u.getRules().contains(moved)).findFirst()
                .ifPresent(unit -> viewer.setSelection(new StructuredSelection(new ModelField(unit, moved))));
        setChanged(true);
    }

    /** The connection the job reads from, or null when none is chosen. */
    Connection2 getSourceConnection() {
        return sourceConnection;
    }

    void setSourceConnection(Connection2 connection) {
        sourceConnection = connection;
        config.setSourceConnectionId(connection == null ? null : connection.getId());
    }

    @Override
    public DataMaskingTab getTab() {
        return this;
    }

    @Override
    public void execute(Runnable task) {
        getDisplay().syncExec(task);
    }

    @Override
    public LogHost.LogContext getLogContext() {
        return this;
    }

    @Override
    public UndoRedoLogs getLogs() {
        return logs;
    }

    /** Adds a unit for a source collection chosen in the navigator of the job's source connection. */
    private void addUnit() {
        CollectionChooserDialog dialog = new CollectionChooserDialog(getShell(), CollectionRole.SOURCE,
                FieldPath.of(config.getSourceConnectionId(), null, null));
        if (dialog.open() != Window.OK || dialog.getSelection() == null) {
            return;
        }
        FieldPath source = dialog.getSelection();
        if (config.getSourceConnectionId() == null) {
            config.setSourceConnectionId(source.getTableId());
            Connection3 chosen = ConnectionManager2.getInstance().getConnection(source.getTableId());
            sourceConnection = chosen == null ? null : new Connection2(chosen);
        }
        DataMaskUnit unit = config.addUnit(source.getTableName(), source.getColumnName());
        chooseTarget(unit);
        viewer.refresh();
        viewer.setSelection(new StructuredSelection(unit));
        setChanged(true);
    }

    /** Lets the user pick the unit's target collection; false when cancelled. */
    private boolean chooseTarget(DataMaskUnit unit) {
        UUID target = config.getTargetConnectionId() != null ? config.getTargetConnectionId() : config.getSourceConnectionId();
        CollectionChooserDialog dialog = new CollectionChooserDialog(getShell(), CollectionRole.TARGET,
                FieldPath.of(target, unit.getSource().getDatabase(), unit.getSource().getCollection()));
        if (dialog.open() != Window.OK || dialog.getSelection() == null) {
            return false;
        }
        if (config.getTargetConnectionId() == null) {
            config.setTargetConnectionId(dialog.getSelection().getTableId());
        }
        unit.setTarget(dialog.getSelection().getTableName(), dialog.getSelection().getColumnName());
        return true;
    }

    /** Opens the field masking editor on the selected unit. */
    private void editRules() {
        DataMaskUnit unit = selectedUnit();
        if (unit != null && new FieldMaskingEditorDialog(getShell(), unit).open() == Window.OK) {
            viewer.refresh();
            setChanged(true);
        }
    }

    private void run() {
        if (changed && !save()) {
            return;
        }
        String error = new MaskingJobSource(new DataMaskingTaskEntry(this), this).getValidationError();
        if (error != null) {
            MessageDialogs.showError(getShell(), "Data Masking", error);
            return;
        }
        if (task.confirmExecution(getShell())) {
            task.execute(false);
        }
    }

    private boolean save() {
        if (!TaskManager.getInstance().save(task)) {
            MessageDialogs.showError(getShell(), "Data Masking", "The task " + task.getName() + " could not be saved.");
            return false;
        }
        setChanged(false);
        return true;
    }

    private void removeSelected() {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selected instanceof DataMaskUnit) {
            config.getUnits().remove(selected);
        } else if (selected instanceof ModelField) {
            ((ModelField) selected).getUnit().getRules().remove(((ModelField) selected).getSpec());
        } else {
            return;
        }
        viewer.refresh();
        setChanged(true);
    }

    private void setChanged(boolean changed) {
        this.changed = changed;
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText((changed ? "*" : "") + task.getName());
        }
    }

    /** The tab's keys. */
    final class KeyHandler {

        void handleKey(int keyCode, int stateMask) {
            if (keyCode == SWT.DEL) {
                removeSelected();
            } else if (keyCode == 's' && (stateMask & SWT.MOD1) != 0) {
                save();
            } else if (keyCode == 'z' && (stateMask & SWT.MOD1) != 0) {
                moveUpAction.undo();
            } else if (keyCode == 'y' && (stateMask & SWT.MOD1) != 0) {
                moveUpAction.redo();
            }
        }
    }
}
