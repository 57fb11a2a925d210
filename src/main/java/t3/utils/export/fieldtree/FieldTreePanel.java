/*
 * Builds and runs a one-column checkbox tree of CsvFieldTreeEntry nodes for a document's fields,
 * with inline naming of added custom fields and ascending, descending or natural sorting.
 * showDocument turns the document's fields into a tree and passes it to updateNode. updateNode
 * sets the viewer input to the root's children, re-propagates leaf check states, stores the root
 * and notifies the root listener. On the first non-empty tree it also records the natural field
 * order and sorts by it. A check click is applied only to the row under the last mouse-down; other
 * check events only re-propagate the stored state. Adding, removing and sorting all finish through
 * updateNode.
 */
package t3.utils.export.fieldtree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.schema.CheckState;
import t3.utils.docsview.tableview.SortOrder;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.export.node.ExportNode;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import app.utils.gui.CustomCheckboxTreeViewer;
import app.utils.gui.EditorActivationStrategy;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory;

public class FieldTreePanel  extends AbstractFieldTreePanel
{
    /** The tree item under the last mouse-down, or null for empty space. */
    private TreeItem clickedItem;

    /** Field names in the order the first scanned document listed them. */
    private final List<String> naturalOrder = new ArrayList<>();

    /**
     * In all three comparators custom fields sort after regular ones. Within the same kind,
     * ascending order compares display names ignoring case: "age", "Name" and a custom "x" come
     * out as age, Name, x.
     */
    private final Comparator ascendingComparator = (Comparator<TreeEntry>) (s1, s2) -> {
        if (s1.isCustom() && !s2.isCustom())
            return 1;
        if (!s1.isCustom() && s2.isCustom())
            return -1;
        return s1.getDisplayName().compareToIgnoreCase(s2.getDisplayName());
    };


    private final Comparator descendingComparator = (Comparator<TreeEntry>) (s1, s2) -> {
        if (s1.isCustom() && !s2.isCustom())
            return 1;
        if (!s1.isCustom() && s2.isCustom())
            return -1;
        // Uses the same custom-last rule with the name comparison negated, so regular names run Z
        // to A while custom entries still come last.
        return s1.getDisplayName().compareToIgnoreCase(s2.getDisplayName()) * -1;
    };

    /**
     * Orders entries by their field name's first position in naturalOrder. A name missing from the
     * list gets index -1 and so sorts before every listed entry of the same kind.
     */
    private final Comparator naturalComparator = (Comparator<TreeEntry>) (s1, s2) -> {
        if (s1.isCustom() && !s2.isCustom())
            return 1;
        if (!s1.isCustom() && s2.isCustom())
            return -1;
        return Integer.compare(naturalOrder.indexOf(s1.getFieldName()), naturalOrder.indexOf(s2.getFieldName()));
    };



    public FieldTreePanel(Composite parent, ExportNode model, Supplier filterEnabled, Consumer<MappingContext> rootListener,
                          Consumer<TreeEntry> selectionListener, Supplier editingCheck, Runnable cancelRunnable)
    {
        super(parent, model, filterEnabled, rootListener, selectionListener, editingCheck, cancelRunnable);
    }


    @Override
    protected CheckboxTreeViewer createTree(Composite parent)
    {
        Composite tableComp = new Composite(parent, SWT.NONE);
        tableComp.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, 265).build());

        Tree tree = WidgetFactory.CHECKBOX_TREE.create(tableComp);

        TreeColumn col1 = new TreeColumn(tree, SWT.NONE);
        col1.setText("Field");
        TreeColumnLayout layout = new TreeColumnLayout();
        // With weight 20 on the only column, TreeColumnLayout gives that column the whole width.
        layout.setColumnData(col1, new ColumnWeightData(20));
        tableComp.setLayout(layout);

        CheckboxTreeViewer viewer = new CustomCheckboxTreeViewer(tree);
        // 40: tabbing feature flags of the column viewer editor
        TreeViewerEditor.create(viewer, new EditorActivationStrategy(viewer), 40);


        TreeViewerColumn viewerCol = new TreeViewerColumn(viewer, col1);

        viewer.setContentProvider(new NodeContentProvider(this));
        viewerCol.setLabelProvider(new FieldTreeLabelProvider(this));

        // Inline editing on this column is how a newly added custom field gets its name.
        viewerCol.setEditingSupport(new CustomFieldNameEditingSupport(this, viewer, viewer, tableComp));

        viewer.addTreeListener(new TreeExpandListener(this));

        viewer.addFilter(new FieldTreeFilter(this));


        // A check event changes the model only when its element matches, by isSameAs, the entry
        // under the last mouse-down. In that case the new state is stored, pushed to related
        // entries, reported to the root listener and the viewer is refreshed. For any other
        // element, the entry's existing state is only re-propagated.
        viewer.addCheckStateListener(event -> {
            TreeEntry item = (TreeEntry) event.getElement();
            if (item.isSameAs(clickedItem == null ? null : (TreeEntry)clickedItem.getData())) {
                item.setCheckState(event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED);
                propagateCheck(item, item.getCheckState());
                onCheckedChanged.accept(rootNode);
                viewer.refresh();
            } else {
                propagateCheck(item, item.getCheckState());
            }
        });

        // Toolbar actions are re-evaluated on every selection change.
        viewer.addSelectionChangedListener(e -> refreshToolbar());

        Tree finalTree = viewer.getTree();
        finalTree.addKeyListener(new EscapeDeselectListener(this, finalTree));

        // Records the item under each mouse-down so the check listener can tell which row was
        // clicked. A click on empty space clears the selection.
        finalTree.addListener(SWT.MouseDown, event -> {
            clickedItem = finalTree.getItem(new Point(event.x, event.y));
            if (clickedItem == null) {
                finalTree.deselectAll();
            }
        });
        return viewer;
    }

    @Override
    protected void showDocument(Document2 document) {
        // The document is kept because cancelling the naming of a new field adds that field to
        // this document.
        this.document = document;

        // The root has an empty name and is never shown; each top-level document field becomes one
        // of its children.
        CsvFieldTreeEntry root = new CsvFieldTreeEntry("");

        for (DocumentField docField : document.getFields()) {
            TreeEntry fieldNode = new CsvFieldTreeEntry(docField.getName());
            root.addChild(fieldNode);
            // Walks the nested fields breadth first (pop takes from the front, addAll appends).
            // Direct subfields are attached to the top-level node when first popped. Deeper
            // subfields are created earlier, while their parent is processed, and registered under
            // their tree path, so when popped they are found in nodes instead of being added
            // again. This lookup depends on an entry's tree path matching the field's document
            // path.
            Deque<DocumentField> workQueue = new ArrayDeque<>(docField.getFields());
            // The path-to-node map starts empty for each top-level field.
            Map<String, TreeEntry> nodes = new HashMap<>();
            DocumentField nextField;
            while (!workQueue.isEmpty()) {

                nextField = workQueue.pop();
                TreeEntry newTreeNode = null;
                String key = nextField.getPath();
                if (nodes.containsKey(key)) {
                    newTreeNode = nodes.get(key);
                }
                else {
                    newTreeNode = new CsvFieldTreeEntry(nextField.getName());
                    fieldNode.addChild(newTreeNode);
                    nodes.put(key, newTreeNode);
                }

                if (nextField.hasChildren()) {
                    for (DocumentField childField : nextField.getFields()) {
                        CsvFieldTreeEntry child = new CsvFieldTreeEntry(childField.getName());
                        newTreeNode.addChild(child);
                        nodes.put(child.getPath(), child);
                    }
                    workQueue.addAll(nextField.getFields());
                }
            }
        }

        updateNode(root);

    }

    @Override
    protected void updateNode(TreeEntry root) {

        fieldTree.refresh();
        // The viewer input is the root's children, not the root itself. Every child must be a
        // CsvFieldTreeEntry, or toArray throws ArrayStoreException.
        CsvFieldTreeEntry[] children = (CsvFieldTreeEntry[]) root.getChildren().toArray(new CsvFieldTreeEntry[0]);

        this.fieldTree.setInput(children);

        List<TreeEntry> leaves = root.getLeaves();

        // Re-propagates each leaf's stored check state after the new input is set, so the rebuilt
        // rows show states consistent with the model.
        for (TreeEntry t : leaves) {
            propagateCheck(t, t.getCheckState());
        }

        fieldTree.getTree().redraw();

        this.rootNode = root;

        onCheckedChanged.accept(this.rootNode);

        List children1 = this.rootNode.getAllDescendants();

        // The natural order is captured only once, from the first non-empty tree. Because the list
        // is filled before sortBy, any later updateNode call, including one caused by sorting,
        // skips this block and keeps the first order.
        if (this.naturalOrder.isEmpty() && !children1.isEmpty()) {
            for (TreeEntry child : (List<TreeEntry>)children1) {
                this.naturalOrder.add(child.getFieldName());
            }

            sortBy(SortOrder.Natural);
        }
    }

    @Override
    protected void addCustomField()
    {

        IStructuredSelection selection = fieldTree.getStructuredSelection();
        TreeEntry treeItem;
        TreeEntry newItem;

        // A new custom field goes under the first selected entry, or under the root when nothing
        // is selected.
        if (selection.isEmpty()) {
            treeItem = rootNode;
        }
        else {
            treeItem = (TreeEntry) selection.getFirstElement();
        }

        // The entry starts checked with an empty name; if naming is then cancelled with the name
        // still empty, it is removed again.
        newItem = new CsvFieldTreeEntry("", true);
        newItem.setCheckState(CheckState.CHECKED);
        treeItem.addChild(newItem);

        // Expanded paths are saved and restored around updateNode because resetting the viewer
        // input collapses the tree.
        TreePath[] paths = fieldTree.getExpandedTreePaths();
        updateNode(rootNode);
        fieldTree.setExpandedTreePaths(paths);
        // Opens the inline editor on column 0 so the user names the field straight away.
        fieldTree.editElement(newItem, 0);
    }

    @Override
    protected void removeCustomField() {

        // Selection elements are assumed to be CsvFieldTreeEntry. Only custom entries are removed;
        // selected regular fields stay.
        for (Iterator<CsvFieldTreeEntry> it = fieldTree.getStructuredSelection().iterator(); it.hasNext(); ) {
            CsvFieldTreeEntry obj = it.next();
            if (obj.isCustom())
                obj.removeFromParent();
        }
        TreePath[] paths = fieldTree.getExpandedTreePaths();
        updateNode(rootNode);
        fieldTree.setExpandedTreePaths(paths);
    }


    @Override
    protected void applySort(SortOrder order)
    {
        // Sorts the whole tree from the root with the comparator matching the order, then calls
        // updateNode so the viewer shows the new order. Any other order value leaves the tree
        // unsorted but still refreshes it.
        switch (order)
        {
            case Ascending:
                ((CsvFieldTreeEntry)rootNode).sortRecursively(ascendingComparator);
                break;
            case Natural:
                ((CsvFieldTreeEntry)rootNode).sortRecursively(naturalComparator);
                break;
            case Descending:
                ((CsvFieldTreeEntry)rootNode).sortRecursively(descendingComparator);
                break;
        }
        updateNode(rootNode);
    }

}
