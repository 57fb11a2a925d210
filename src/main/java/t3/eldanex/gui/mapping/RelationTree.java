package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.Model;
import t3.utils.dataset.ModelNode;
import t3.utils.dataset.TableDataset;

/**
 * The mapping editor's schema view: the fields of the model's documents as a tree (columns,
 * embedded objects, arrays of linked tables and their content), and the edits its selection
 * allows.
 */
class RelationTree extends Composite {

    /**
     * A field of the tree: the object holding it (null for an array's content), its name and node.
     */
    static final class Entry {
        final GroupNode parent;
        final String name;
        final ModelNode node;
        final JoinNode array;

        Entry(GroupNode parent, String name, ModelNode node, JoinNode array) {
            this.parent = parent;
            this.name = name;
            this.node = node;
            this.array = array;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Entry && ((Entry) o).node == node && ((Entry) o).parent == parent;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(node);
        }
    }

    /**
     * Renames a field of an object.
     */
    interface RenameHandler {
        void rename(ModelNode parent, String oldName, String newName);
    }

    private final TreeViewer viewer;
    private final List<Runnable> changeListeners = new ArrayList<>();
    private Consumer<Runnable> changeApplier = Runnable::run;
    private RenameHandler renameHandler;
    private Model model;

    RelationTree(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return entriesOf(((Model) input).getRootFields()).toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                return childrenOf((Entry) element).toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return !childrenOf((Entry) element).isEmpty();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return describe((Entry) element);
            }
        });
        viewer.addSelectionChangedListener(e -> fireChange());
    }

    private static List<Entry> entriesOf(GroupNode group) {
        List<Entry> list = new ArrayList<>();
        if (group != null) {
            for (Pair<String, ModelNode> pair : group.getEntries()) {
                list.add(new Entry(group, pair.getKey(), pair.getValue(), null));
            }
        }
        return list;
    }

    private static List<Entry> childrenOf(Entry entry) {
        if (entry.node instanceof GroupNode) {
            return entriesOf((GroupNode) entry.node);
        }
        if (entry.node instanceof JoinNode) {
            ModelNode child = ((JoinNode) entry.node).getChild();
            if (child instanceof GroupNode) {
                return entriesOf((GroupNode) child);
            }
            if (child != null) {
                List<Entry> list = new ArrayList<>();
                list.add(new Entry(null, "[content]", child, (JoinNode) entry.node));
                return list;
            }
        }
        return new ArrayList<>();
    }

    private static String describe(Entry entry) {
        ModelNode node = entry.node;
        if (node instanceof ColumnNode) {
            return entry.name + "  \u2190 " + ((ColumnNode) node).getReference().getDatasetName() + "."
                    + ((ColumnNode) node).getReference().getFieldName();
        }
        if (node instanceof JoinNode) {
            Object dataset = ((JoinNode) node).getJoin().getDataset();
            String source = dataset instanceof TableDataset ? ((TableDataset) dataset).getTitle() : ((JoinNode) node).getJoin().getDataset().getName();
            return entry.name + "  [ ] " + source;
        }
        return entry.name + "  { }";
    }

    void setReportFactory(Consumer<Runnable> changeApplier) {
        this.changeApplier = changeApplier;
    }

    void setModel(Model model) {
        this.model = model;
    }

    void setListener(IDoubleClickListener listener) {
        viewer.addDoubleClickListener(listener);
    }

    void onChange(Runnable listener) {
        changeListeners.add(listener);
    }

    void setRenameHandler(RenameHandler renameHandler) {
        this.renameHandler = renameHandler;
    }

    private void fireChange() {
        changeListeners.forEach(Runnable::run);
    }

    /**
     * Shows the model afresh, all expanded.
     */
    void reload() {
        viewer.setInput(model);
        viewer.expandAll();
        fireChange();
    }

    /**
     * Shows the model's current fields, keeping the expansion where it can.
     */
    void refresh() {
        viewer.refresh();
        viewer.expandAll();
        fireChange();
    }

    List<Entry> getSelectedEntries() {
        List<Entry> list = new ArrayList<>();
        for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
            list.add((Entry) o);
        }
        return list;
    }

    /**
     * @return The selected fields' nodes
     */
    List<ModelNode> getSelection() {
        List<ModelNode> list = new ArrayList<>();
        getSelectedEntries().forEach(e -> list.add(e.node));
        return list;
    }

    /**
     * Renames the field through the rename handler, as a change of the editor's host.
     */
    void rename(Entry entry, String newName) {
        if (renameHandler != null && entry.parent != null) {
            changeApplier.accept(() -> renameHandler.rename(entry.parent, entry.name, newName));
        }
    }

    /**
     * @return The edits the selection allows, each with the selected fields it applies to
     */
    Map<ActionKind, List<Entry>> getAllowedActions() {
        Map<ActionKind, List<Entry>> actions = new EnumMap<>(ActionKind.class);
        List<Entry> selection = getSelectedEntries();
        if (selection.isEmpty()) {
            actions.put(ActionKind.ADD_FINAL_FIELD, selection);
            actions.put(ActionKind.ADD_ARRAY_FIELD, selection);
            actions.put(ActionKind.ADD_OBJECT_FIELD, selection);
            actions.put(ActionKind.ADD_ONE_TO_ONE, selection);
            return actions;
        }
        if (selection.size() > 1) {
            if (selection.stream().allMatch(e -> e.parent != null)) {
                actions.put(ActionKind.REMOVE_MULTIPLE_FIELDS, selection);
            }
            return actions;
        }
        Entry entry = selection.get(0);
        actions.put(ActionKind.ADD_ONE_TO_ONE, selection);
        if (entry.parent != null) {
            actions.put(ActionKind.RENAME, selection);
            actions.put(ActionKind.REMOVE_ONE_FIELD, selection);
            List<String> names = entry.parent.getFieldNames();
            if (names.indexOf(entry.name) > 0) {
                actions.put(ActionKind.MOVE_FIELD_UP, selection);
            }
            if (names.indexOf(entry.name) < names.size() - 1) {
                actions.put(ActionKind.MOVE_FIELD_DOWN, selection);
            }
        }
        if (entry.node instanceof ColumnNode) {
            actions.put(ActionKind.EDIT, selection);
        } else if (entry.node instanceof GroupNode) {
            actions.put(ActionKind.ADD_FINAL_FIELD, selection);
            actions.put(ActionKind.ADD_ARRAY_FIELD, selection);
            actions.put(ActionKind.ADD_OBJECT_FIELD, selection);
        } else if (entry.node instanceof JoinNode) {
            actions.put(ActionKind.EDIT, selection);
            ModelNode child = ((JoinNode) entry.node).getChild();
            if (child == null) {
                actions.put(ActionKind.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, selection);
                actions.put(ActionKind.SET_ARRAY_AS_CONTENT_OF_ARRAY, selection);
                actions.put(ActionKind.SET_OBJECT_AS_CONTENT_OF_ARRAY, selection);
            } else {
                actions.put(ActionKind.CLEAR_ARRAY, selection);
                if (child instanceof GroupNode) {
                    actions.put(ActionKind.ADD_FINAL_FIELD, selection);
                    actions.put(ActionKind.ADD_ARRAY_FIELD, selection);
                    actions.put(ActionKind.ADD_OBJECT_FIELD, selection);
                }
            }
        }
        return actions;
    }
}
