package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

import utils.sqlexport.mongomappings.ColumnMapping;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.MappingListener;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.MongoMappingType;
import utils.sqlexport.mongomappings.MongoObjectMapping;

/**
 * The tree of a unit's mapping: one row per mapped field (field, mapping kind, SQL table or column,
 * SQL type). A double click reports a change to the listeners (the field mapping menu then opens
 * the edit dialog), a click on the mapping kind picks another kind in place
 * ({@link MongoMappingEditingSupport}); the tree carries the context menu the menu fills. The viewer follows the
 * mapping's change notifications.
 */
public class MappingTreeView extends Composite {

    private final TreeViewer viewer;
    private final List<Consumer<MongoMapping>> changeListeners = new ArrayList<>();
    private DatabaseSchemaMapping mapping;
    /**
     * A single listener instance is kept, so setMapping removes the same object it added.
     */
    private final MappingListener refresher = (source, rows) -> refreshLater();

    public MappingTreeView(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        // The context menu is created empty, and the field mapping menu adds its items.
        tree.setMenu(new Menu(tree));
        addColumn("Field", 200, m -> m.getField().getName(), MappingTreeView::icon);
        addColumn("Mapping", 170, m -> {
            MongoMappingType type = MongoMappingType.forClass(m.getClass());
            // Excluded mappings keep their kind with a prefix, and a class with no registered type
            // shows no kind.
            return (m.isIgnored() ? "(excluded) " : "") + (type == null ? "" : type.getDisplayText());
        }, m -> null).setEditingSupport(new MongoMappingEditingSupport(viewer));
        addColumn("SQL table / column", 200, MappingTreeView::target, m -> null);
        // Only column mappings with a type object show an SQL type; every other row is empty.
        addColumn("SQL type", 120, m -> m instanceof ColumnMapping && ((ColumnMapping) m).getTypeObject() != null
                ? String.valueOf(((ColumnMapping) m).getTypeObject().getTypeObject().getSqlType()) : "", m -> null);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // setMapping always passes an array, holding one root or none, and any other input
                // shows nothing.
                return input instanceof Object[] ? (Object[]) input : new Object[0];
            }

            @Override
            public Object[] getChildren(Object element) {
                return element instanceof MongoObjectMapping ? ((MongoObjectMapping) element).getFields().toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                // Lets the viewer walk up from a mapping, for example to reveal or expand it.
                return element instanceof MongoMapping ? ((MongoMapping) element).getParent4() : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        viewer.addDoubleClickListener(e -> {
            MongoMapping selected = getSelectedMapping();
            // Listeners get null when the double click leaves no mapping selected.
            for (Consumer<MongoMapping> listener : changeListeners) {
                listener.accept(selected);
            }
        });
        // Disposal detaches the refresher, so the mapping stops calling into a disposed view.
        addDisposeListener(e -> setMapping(null));
    }

    private interface Text {
        String of(MongoMapping mapping);
    }

    private interface Icon {
        Image of(MongoMapping mapping);
    }

    private TreeViewerColumn addColumn(String title, int width, Text text, Icon icon) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof MongoMapping ? String.valueOf(text.of((MongoMapping) element)) : "";
            }

            @Override
            public Image getImage(Object element) {
                return element instanceof MongoMapping ? icon.of((MongoMapping) element) : null;
            }
        });
        return column;
    }

    private static Image icon(MongoMapping mapping) {
        MongoMappingType type = MongoMappingType.forClass(mapping.getClass());
        return type == null ? null : type.getIconImage();
    }

    /** The column a field is written to, else the table its object goes to. */
    private static String target(MongoMapping mapping) {
        if (mapping instanceof ColumnMapping) {
            return ((ColumnMapping) mapping).getRequestedColumnName();
        }
        String table = mapping.getRelationshipName();
        // For example, relationship "orders" shows "table orders", and no relationship shows an
        // empty cell.
        return table == null ? "" : "table " + table;
    }

    private void refreshLater() {
        // The refresh is posted to the UI thread and skipped if the tree was disposed in the
        // meantime.
        getDisplay().asyncExec(() -> {
            if (!viewer.getTree().isDisposed()) {
                viewer.refresh(true);
            }
        });
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /**
     * Shows the mapping (null clears the tree) and follows its changes.
     */
    public void setMapping(DatabaseSchemaMapping newMapping) {
        // The old mapping is detached first, even when the tree is already disposed, so no
        // listener is left on it.
        if (mapping != null) {
            mapping.removeListener(refresher);
        }
        mapping = newMapping;
        // After disposal only the listener bookkeeping is done, and the viewer is not touched.
        if (viewer.getTree().isDisposed()) {
            return;
        }
        if (mapping != null) {
            mapping.addListener(refresher);
            // The root is wrapped in an array because getElements accepts only arrays.
            viewer.setInput(new Object[] { mapping });
        } else {
            viewer.setInput(new Object[0]);
        }
    }

    public void expandAll() {
        viewer.expandAll();
    }

    /** Called with the selected mapping when the user asks to edit it (double click). */
    public void addChangeListener(Consumer<MongoMapping> listener) {
        changeListeners.add(listener);
    }

    public MongoMapping getSelectedMapping() {
        Object first = viewer.getStructuredSelection().getFirstElement();
        return first instanceof MongoMapping ? (MongoMapping) first : null;
    }

    public List<MongoMapping> getSelectedMappings() {
        List<MongoMapping> selected = new ArrayList<>();
        for (Object element : viewer.getStructuredSelection().toList()) {
            if (element instanceof MongoMapping) {
                selected.add((MongoMapping) element);
            }
        }
        return selected;
    }

    /** Refreshes the tree and selects the mapping. */
    public void setSelection(MongoMapping selected) {
        // Refreshes before selecting, so a newly added mapping is already in the tree. The true
        // reveals the selection.
        viewer.refresh(true);
        viewer.setSelection(selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected), true);
    }

    /** Refreshes the tree, selects the mapping and expands it the given number of levels. */
    public void selectMapping(MongoMapping selected, int expandLevels) {
        setSelection(selected);
        if (selected != null) {
            // Expands the given number of levels below the selected mapping.
            viewer.expandToLevel(selected, expandLevels);
        }
    }
}
