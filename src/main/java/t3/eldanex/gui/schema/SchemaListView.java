package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The units of a Reschema as a list: each unit's source and its number of target collections.
 * Choosing a row hands its unit on.
 */
class SchemaListView extends Composite {
    private final Supplier<List<SchemaUnit>> units;
    private final TreeViewer viewer;

    SchemaListView(Composite parent, Supplier<List<SchemaUnit>> units, Consumer<SchemaUnit> onSelect) {
        super(parent, SWT.NONE);
        this.units = units;
        setLayout(new GridLayout(1, false));
        // SINGLE, so the first element of a selection is the only one.
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new FlatListContentProvider(this));
        TreeViewerColumn unitColumn = new TreeViewerColumn(viewer, SWT.NONE);
        unitColumn.getColumn().setText("Unit");
        unitColumn.getColumn().setWidth(260);
        unitColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((SchemaRow) element).getLabel();
            }
        });
        TreeViewerColumn countColumn = new TreeViewerColumn(viewer, SWT.NONE);
        countColumn.getColumn().setText("Targets");
        countColumn.getColumn().setWidth(70);
        countColumn.setLabelProvider(new UnitCountLabelProvider(this));
        viewer.addSelectionChangedListener(e -> {
            Object row = e.getStructuredSelection().getFirstElement();
            // Null when the selection is cleared, and nothing is handed on.
            if (row != null) {
                onSelect.accept(((SchemaRow) row).getUnit());
            }
        });
        Button refresh = new Button(this, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addSelectionListener(new RefreshListener(this));
        // Filled at once, so the list shows the units from the start.
        refresh();
    }

    /** Reads the units again. */
    void refresh() {
        List<SchemaRow> rows = new ArrayList<>();
        List<SchemaUnit> list = units.get();
        // Rows are numbered from 1, like the "Unit n" tabs.
        for (int i = 0; i < list.size(); i++) {
            rows.add(new SchemaRow(i + 1, list.get(i)));
        }
        // A new input each time rebuilds every row; the selection may not survive.
        viewer.setInput(rows);
    }
}
