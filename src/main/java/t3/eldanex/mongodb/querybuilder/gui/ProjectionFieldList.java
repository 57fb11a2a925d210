package t3.eldanex.mongodb.querybuilder.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.mongodb.query.Projection;

/**
 * The projection list of the query builder: one {@link ProjectionFieldEditor} row per field, in
 * the order of the projection; rows are moved by dragging and removed by their delete button.
 */
public class ProjectionFieldList extends Composite {

    /**
     * The query builder that holds the list: it knows the collection's field names and shows the
     * query built from the rows.
     */
    public interface Model {

        String[] getFieldNames();

        void refreshPreview();

        void refreshTree();

        void onFieldKey();
    }

    private final Model model;
    private final Supplier<String[]> lookup;
    private final List<ProjectionRow> rows = new ArrayList<>();
    private ProjectionRow dropTarget;
    private boolean dirty;

    public ProjectionFieldList(Composite parent, Model model, Supplier<String[]> lookup) {
        super(parent, SWT.NONE);
        this.model = model;
        this.lookup = lookup;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 2;
        setLayout(layout);
    }

    public Model getModel() {
        return model;
    }

    /** The field names the rows' autocompletion proposes. */
    public Supplier<String[]> getLookup() {
        return lookup;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public ProjectionFieldEditor addField(Projection projection) {
        ProjectionFieldEditor row = new ProjectionFieldEditor(this, this, projection);
        rows.add(row);
        // The name combo offers the collection's fields; it shows the name once they are its items.
        row.refreshFieldNames();
        row.setFieldName(projection.getFieldName());
        layout(true, true);
        model.refreshPreview();
        markDirty();
        return row;
    }

    public void removeField(ProjectionRow row) {
        rows.remove(row);
        dropTarget = null;
        row.dispose();
        layout(true, true);
        model.refreshTree();
        model.refreshPreview();
        markDirty();
    }

    public List<ProjectionRow> getRows() {
        return rows;
    }

    /**
     * Called twice on a drop: first with the row dropped on, then with the dragged row, which is
     * moved to the place of the first.
     */
    public void reorderField(ProjectionRow row) {
        if (dropTarget == null) {
            dropTarget = row;
            return;
        }
        ProjectionRow target = dropTarget;
        dropTarget = null;
        if (row == target || !rows.contains(row) || !rows.contains(target)) {
            return;
        }
        rows.remove(row);
        rows.add(rows.indexOf(target), row);
        row.moveAbove(target);
        layout(true, true);
        model.refreshPreview();
        markDirty();
    }

    /** The projection the included rows make, e.g. { "name": 1, "tags": { "$slice": 2} }; null if none. */
    public String getProjectionText() {
        List<String> parts = new ArrayList<>();
        for (ProjectionRow row : rows) {
            if (row.isIncluded() && !row.isEmpty()) {
                parts.add(row.toProjectionString());
            }
        }
        return parts.isEmpty() ? null : "{ " + String.join(", ", parts) + " }";
    }
}
