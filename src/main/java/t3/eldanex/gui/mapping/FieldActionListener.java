package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.LineageNames;
import app.utils.TextUtils;
import app.veltavio.TableMetadataUtils;
import app.veltavio.TableRef;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.FieldReference;
import t3.utils.dataset.FloatingWindow;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Join;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.JoinResolver;
import t3.utils.dataset.ModelNode;
import t3.utils.dataset.TableDataset;
import t3.veltavio.column.ColumnMetadata;

/**
 * Runs a schema-view tool button's edit on the selection: the first of its actions that the
 * selection allows (add a column field, an array of a linked table or an object; set an empty
 * array's content; attach a one-to-one dataset; edit, rename, clear, remove or move a field).
 */
class FieldActionListener extends SelectionAdapter {

    private final QueryMappingEditor editor;
    private final List<ActionKind> actions;

    FieldActionListener(QueryMappingEditor editor, List<ActionKind> actions) {
        this.editor = editor;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Map<ActionKind, List<RelationTree.Entry>> allowed = editor.relationTree.getAllowedActions();
        for (ActionKind action : actions) {
            if (allowed.containsKey(action)) {
                List<RelationTree.Entry> selection = allowed.get(action);
                editor.runGuarded(() -> perform(action, selection));
                return;
            }
        }
    }

    void perform(ActionKind action, List<RelationTree.Entry> selection) {
        RelationTree.Entry entry = selection.isEmpty() ? null : selection.get(0);
        switch (action) {
            case ADD_FINAL_FIELD: {
                GroupNode group = targetGroup(entry);
                for (ColumnNode column : chooseColumns(group, true)) {
                    String name = TextUtils.uniqueName(column.getReference().getFieldName(), group.getFieldNames());
                    group.addField(name, column);
                }
                break;
            }
            case ADD_OBJECT_FIELD: {
                GroupNode group = targetGroup(entry);
                String name = askName(group, "object");
                if (name != null) {
                    group.addField(name, new GroupNode());
                }
                break;
            }
            case ADD_ARRAY_FIELD: {
                GroupNode group = targetGroup(entry);
                String name = askName(group, "array");
                if (name != null) {
                    JoinNode array = newArray(group);
                    if (array != null) {
                        array.setFields(new GroupNode());
                        group.addField(name, array);
                    }
                }
                break;
            }
            case SET_OBJECT_AS_CONTENT_OF_ARRAY:
                ((JoinNode) entry.node).setFields(new GroupNode());
                break;
            case SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY: {
                GroupNode scope = new GroupNode();
                ((JoinNode) entry.node).setFields(scope);
                List<ColumnNode> columns = chooseColumns(scope, false);
                ((JoinNode) entry.node).setChild(columns.isEmpty() ? null : columns.get(0));
                break;
            }
            case SET_ARRAY_AS_CONTENT_OF_ARRAY: {
                GroupNode scope = new GroupNode();
                ((JoinNode) entry.node).setFields(scope);
                JoinNode inner = newArray(scope);
                if (inner != null) {
                    inner.setFields(new GroupNode());
                }
                ((JoinNode) entry.node).setChild(inner);
                break;
            }
            case ADD_ONE_TO_ONE:
                addOneToOne(targetGroup(entry));
                break;
            case EDIT:
                if (entry.node instanceof ColumnNode && entry.parent != null) {
                    List<ColumnNode> columns = chooseColumns(entry.parent, false);
                    if (!columns.isEmpty()) {
                        entry.parent.renameField(entry.name, entry.name, columns.get(0));
                    }
                } else if (entry.node instanceof ColumnNode && entry.array != null) {
                    GroupNode scope = new GroupNode();
                    ModelNode old = entry.array.getChild();
                    entry.array.setFields(scope);
                    List<ColumnNode> columns = chooseColumns(scope, false);
                    entry.array.setChild(columns.isEmpty() ? old : columns.get(0));
                } else if (entry.node instanceof JoinNode) {
                    editRelation((JoinNode) entry.node);
                }
                break;
            case RENAME: {
                InputDialog dialog = new InputDialog(editor.getShell(), "Rename field", "New name of the field:", entry.name, null);
                if (dialog.open() == Window.OK) {
                    editor.relationTree.rename(entry, dialog.getValue());
                }
                return;
            }
            case CLEAR_ARRAY:
                ((JoinNode) entry.node).removeChild();
                break;
            case REMOVE_ONE_FIELD:
            case REMOVE_MULTIPLE_FIELDS:
                if (!MessageDialog.openConfirm(editor.getShell(), "Remove fields", "Remove the selected field(s)?")) {
                    return;
                }
                selection.forEach(s -> s.parent.removeField(s.name));
                break;
            case MOVE_FIELD_UP:
                editor.model.moveFieldUp(entry.parent, entry.name);
                break;
            case MOVE_FIELD_DOWN:
                editor.model.moveFieldDown(entry.parent, entry.name);
                break;
            default:
                return;
        }
        editor.refreshAll();
    }

    /**
     * @return The object that new fields of the selection go into
     */
    private GroupNode targetGroup(RelationTree.Entry entry) {
        if (entry == null) {
            return editor.model.getRootFields();
        }
        if (entry.node instanceof GroupNode) {
            return (GroupNode) entry.node;
        }
        if (entry.node instanceof JoinNode && ((JoinNode) entry.node).getFields() != null) {
            return ((JoinNode) entry.node).getFields();
        }
        return entry.parent != null ? entry.parent : editor.model.getRootFields();
    }

    private String askName(GroupNode group, String initial) {
        InputDialog dialog = new InputDialog(editor.getShell(), "New field", "Name of the field:",
                TextUtils.uniqueName(initial, group.getFieldNames()), null);
        if (dialog.open() != Window.OK) {
            return null;
        }
        String name = dialog.getValue().trim();
        List<String> errors = LineageNames.propertyWarnings(name, "");
        if (!errors.isEmpty()) {
            editor.showInvalidFieldName(errors);
            return null;
        }
        if (group.hasField(name)) {
            editor.showDuplicateField(name);
            return null;
        }
        return name;
    }

    /**
     * Lets the user pick columns of the datasets in scope of the group.
     */
    private List<ColumnNode> chooseColumns(GroupNode group, boolean multiple) {
        List<ColumnNode> choices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        try {
            for (Dataset ds : editor.datasetsOf(group)) {
                if (editor.getMetadataProvider() == null) {
                    break;
                }
                for (ColumnMetadata md : editor.getMetadataProvider().columnsOf(ds)) {
                    choices.add(new ColumnNode(new FieldReference(ds.getName(), md.getName()),
                            TableMetadataUtils.resolveFieldType(md, TableMetadataUtils.SCALAR_FIELD_TYPES)));
                    labels.add(ds.getName() + "." + md.getName());
                }
            }
        } catch (Exception ex) {
            editor.showColumnError(ex);
            return Collections.emptyList();
        }
        if (choices.isEmpty()) {
            editor.showUnavailableColumns();
            return Collections.emptyList();
        }
        ChoiceDialog dialog = new ChoiceDialog(editor.getShell(), multiple ? "Add fields" : "Choose column", labels, multiple);
        if (dialog.open() != Window.OK) {
            return Collections.emptyList();
        }
        return dialog.chosen.stream().map(choices::get).collect(Collectors.toList());
    }

    private TableDataset tableDataset(TableRef table) {
        List<String> names = editor.model.getDatasets().stream().map(Dataset::getName).collect(Collectors.toList());
        names.addAll(editor.pendingDatasets.keySet());
        return new TableDataset(TextUtils.uniqueName(table.getName(), names), table.getCatalog(), table.getSchema(), table.getName());
    }

    /**
     * Asks for the table and keys of a linked array whose rows hang from a dataset in scope of the
     * group.
     */
    private JoinNode newArray(GroupNode group) {
        List<Dataset> datasets = editor.datasetsOf(group);
        if (datasets.isEmpty()) {
            datasets = new ArrayList<>(editor.model.getDatasets());
        }
        RelationDialog dialog = new RelationDialog(editor.getShell(), DatasetDialogInputs.of(datasets, editor.availableTables(datasets),
                editor.foreignKeysOf(datasets), editor.lookup, editor::selectTable, datasets.get(0), null, new ArrayList<>(), new ArrayList<>()));
        if (dialog.open() != Dialog.OK) {
            return null;
        }
        TableDataset dataset = tableDataset(dialog.getTable());
        editor.pendingDatasets.put(dataset.getName(), dataset);
        return new FloatingWindow(new Join(dataset, dialog.getDataset().getName(), dialog.getFields()));
    }

    private void editRelation(JoinNode array) {
        Join join = array.getJoin();
        List<Dataset> datasets = new JoinResolver(editor.model).datasetsOf(new JoinResolver(editor.model).resolve(join));
        Dataset parent = datasets.stream().filter(d -> d.getName().equals(join.getAlias())).findFirst().orElse(datasets.isEmpty() ? null : datasets.get(0));
        TableRef table = join.getDataset() instanceof TableDataset ? ((TableDataset) join.getDataset()).getTable() : null;
        RelationDialog dialog = new RelationDialog(editor.getShell(), DatasetDialogInputs.of(datasets, editor.availableTables(datasets),
                editor.foreignKeysOf(datasets), editor.lookup, editor::selectTable, parent, table, join.getKeyColumns(), new ArrayList<>()));
        if (dialog.open() != Dialog.OK) {
            return;
        }
        Dataset dataset = table != null && table.equals(dialog.getTable()) ? join.getDataset() : tableDataset(dialog.getTable());
        Join replaced = new Join(dataset, dialog.getDataset().getName(), dialog.getFields());
        for (JoinCondition condition : join.getConditions()) {
            replaced.getConditions().add(condition);
        }
        array.replaceJoin(replaced);
        if (dataset != join.getDataset()) {
            editor.model.renameDataset(join.getDataset().getName(), dataset.getName());
        }
    }

    /**
     * Attaches a dataset to the join the group is read from and, when asked, adds all its columns
     * to the group.
     */
    private void addOneToOne(GroupNode group) {
        Join join = new JoinResolver(editor.model).joinFor(group);
        if (join == null) {
            join = editor.model.getRoot().getJoin();
        }
        List<Dataset> datasets = editor.datasetsOf(group);
        if (datasets.isEmpty()) {
            datasets = new ArrayList<>(editor.model.getDatasets());
        }
        DatasetPropertiesDialog dialog = new DatasetPropertiesDialog(editor.getShell(), DatasetDialogInputs.of(datasets,
                editor.availableTables(datasets), editor.foreignKeysOf(datasets), editor.lookup, editor::selectTable, datasets.get(0), null,
                new ArrayList<>(), new ArrayList<>()));
        dialog.setTitle("Add one-to-one dataset");
        if (dialog.open() != Dialog.OK) {
            return;
        }
        TableDataset dataset = tableDataset(dialog.getTable());
        join.attach(dataset, dialog.getDataset().getName(), dialog.getFields());
        if (MessageDialog.openQuestion(editor.getShell(), "Add columns", "Add all columns of " + dataset.getName() + " as fields?")) {
            try {
                for (ColumnMetadata md : editor.getMetadataProvider().columnsOf(dataset)) {
                    group.addField(TextUtils.uniqueName(md.getName(), group.getFieldNames()), new ColumnNode(
                            new FieldReference(dataset.getName(), md.getName()),
                            TableMetadataUtils.resolveFieldType(md, TableMetadataUtils.SCALAR_FIELD_TYPES)));
                }
            } catch (Exception ex) {
                editor.showColumnError(ex);
            }
        }
    }

    /**
     * A list to pick one or more entries from.
     */
    private static final class ChoiceDialog extends Dialog {
        private final String title;
        private final List<String> labels;
        private final boolean multiple;
        private final List<Integer> chosen = new ArrayList<>();
        private org.eclipse.swt.widgets.List list;

        ChoiceDialog(Shell parent, String title, List<String> labels, boolean multiple) {
            super(parent);
            this.title = title;
            this.labels = labels;
            this.multiple = multiple;
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText(title);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | (multiple ? SWT.MULTI : SWT.SINGLE));
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.heightHint = 250;
            data.widthHint = 300;
            list.setLayoutData(data);
            labels.forEach(list::add);
            list.addListener(SWT.DefaultSelection, e -> okPressed());
            return area;
        }

        @Override
        protected void okPressed() {
            for (int i : list.getSelectionIndices()) {
                chosen.add(i);
            }
            super.okPressed();
        }
    }
}
