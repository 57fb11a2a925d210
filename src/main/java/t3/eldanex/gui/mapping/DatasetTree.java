package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.dataset.Dataset;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Join;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.JoinResolver;
import t3.utils.dataset.Model;
import t3.utils.dataset.ModelNode;
import t3.utils.dataset.RootNode;
import t3.utils.dataset.TableDataset;

/**
 * The mapping editor's datasets view: the root dataset, the datasets of linked arrays (one-to-many)
 * and the datasets attached to each by one-to-one relationships. A double click (or Edit) changes
 * the selected dataset; the context menu also renames datasets and removes unused ones.
 */
class DatasetTree extends Composite {

    /**
     * A dataset of the tree: a join node's own dataset, or a dataset attached to it.
     */
    private static final class Item {
        final JoinNode node;
        final JoinCondition condition;

        Item(JoinNode node, JoinCondition condition) {
            this.node = node;
            this.condition = condition;
        }

        Dataset dataset() {
            return condition == null ? node.getJoin().getDataset() : condition.getDataset();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).node == node && ((Item) o).condition == condition;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(node) + System.identityHashCode(condition);
        }
    }

    private final TreeViewer viewer;
    private Consumer<Runnable> changeApplier = Runnable::run;
    private Model model;
    private BiConsumer<Join, JoinCondition> joinEditHandler = (p, j) -> { };
    private Consumer<Join> rootSelectHandler = j -> { };
    private Consumer<JoinNode> relationChangeHandler = r -> { };
    private Runnable refreshHandler = () -> { };
    private BiConsumer<String, String> renameHandler = (o, n) -> { };

    DatasetTree(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return new Object[] { new Item(((Model) input).getRoot(), null) };
            }

            @Override
            public Object[] getChildren(Object element) {
                return childrenOf((Item) element).toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return !childrenOf((Item) element).isEmpty();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                Item item = (Item) element;
                Dataset ds = item.dataset();
                String source = ds instanceof TableDataset ? ((TableDataset) ds).getTitle() : "(no table)";
                String kind = item.condition != null ? "one-to-one" : item.node instanceof RootNode ? "root" : "one-to-many";
                return ds.getName() + " : " + source + "  (" + kind + ")";
            }
        });
        viewer.addDoubleClickListener(e -> edit());
        Menu menu = new Menu(viewer.getTree());
        MenuItem editItem = new MenuItem(menu, SWT.PUSH);
        editItem.setText("Edit...");
        editItem.addListener(SWT.Selection, e -> edit());
        MenuItem renameItem = new MenuItem(menu, SWT.PUSH);
        renameItem.setText("Rename dataset...");
        renameItem.addListener(SWT.Selection, e -> rename());
        MenuItem cleanItem = new MenuItem(menu, SWT.PUSH);
        cleanItem.setText("Remove unused datasets");
        cleanItem.addListener(SWT.Selection, e -> changeApplier.accept(refreshHandler));
        viewer.getTree().setMenu(menu);
    }

    /**
     * The datasets under a join node's item: those attached to it, then the linked arrays in its
     * fields.
     */
    private static List<Item> childrenOf(Item item) {
        List<Item> list = new ArrayList<>();
        if (item.condition != null) {
            return list;
        }
        for (JoinCondition condition : item.node.getJoin().getConditions()) {
            list.add(new Item(item.node, condition));
        }
        collectArrays(item.node.getChild(), list);
        return list;
    }

    private static void collectArrays(ModelNode node, List<Item> list) {
        if (node instanceof JoinNode) {
            list.add(new Item((JoinNode) node, null));
        } else if (node instanceof GroupNode) {
            for (Pair<String, ModelNode> pair : ((GroupNode) node).getEntries()) {
                collectArrays(pair.getValue(), list);
            }
        }
    }

    private Item selected() {
        Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return (Item) o;
    }

    private void edit() {
        Item item = selected();
        if (item == null) {
            return;
        }
        if (item.condition != null) {
            changeApplier.accept(() -> joinEditHandler.accept(item.node.getJoin(), item.condition));
        } else if (item.node instanceof RootNode) {
            changeApplier.accept(() -> rootSelectHandler.accept(item.node.getJoin()));
        } else {
            changeApplier.accept(() -> relationChangeHandler.accept(item.node));
        }
    }

    private void rename() {
        Item item = selected();
        if (item == null) {
            return;
        }
        String oldName = item.dataset().getName();
        InputDialog dialog = new InputDialog(getShell(), "Rename dataset", "New name of the dataset:", oldName, null);
        if (dialog.open() == Window.OK) {
            changeApplier.accept(() -> renameHandler.accept(oldName, dialog.getValue()));
        }
    }

    void setSourceFactory(Consumer<Runnable> changeApplier) {
        this.changeApplier = changeApplier;
    }

    void setModel(Model model) {
        this.model = model;
        viewer.setInput(model);
        viewer.expandAll();
    }

    void onJoinEdit(BiConsumer<Join, JoinCondition> handler) {
        this.joinEditHandler = handler;
    }

    void onRootSelect(Consumer<Join> handler) {
        this.rootSelectHandler = handler;
    }

    void onRelationChange(Consumer<JoinNode> handler) {
        this.relationChangeHandler = handler;
    }

    void onRefresh(Runnable handler) {
        this.refreshHandler = handler;
    }

    void onRename(BiConsumer<String, String> handler) {
        this.renameHandler = handler;
    }

    void refresh() {
        viewer.refresh();
        viewer.expandAll();
    }

    /**
     * Selects the dataset of the join that the first of the given schema nodes is read from.
     */
    void select(List<ModelNode> nodes) {
        if (nodes.isEmpty() || model == null) {
            return;
        }
        Join join = new JoinResolver(model).joinFor(nodes.get(0));
        List<Item> all = new ArrayList<>();
        Item root = new Item(model.getRoot(), null);
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            all.addAll(childrenOf(all.get(i)));
        }
        all.stream().filter(i -> i.condition == null && i.node.getJoin() == join).findFirst()
                .ifPresent(i -> viewer.setSelection(new StructuredSelection(i), true));
    }
}
