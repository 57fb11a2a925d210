package t3.export.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.tableview.SortOrder;
import t3.utils.export.fieldtree.TreeEntry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Lets the user choose the fields to export: the fields are listed by name, can be narrowed with
 * a filter text and sorted; Apply hands the checked ones on, Refresh reads the fields again.
 */
public class ExportFieldsDialog extends Dialog {

    /** The filter text typed above the list; empty while nothing is typed. */
    final class FilterModel {
        Optional<String> getFilterText() {
            return filterText == null || filterText.isDisposed() ? Optional.empty() : Optional.of(filterText.getText());
        }
    }

    final FilterModel filterModel = new FilterModel();
    Combo sortOrderCombo;

    private final Supplier<List<TreeEntry>> fieldLoader;
    private final Consumer<List<TreeEntry>> onApply;
    private Text filterText;
    private CheckboxTreeViewer fieldViewer;

    public ExportFieldsDialog(Shell shell, Supplier<List<TreeEntry>> fieldLoader, Consumer<List<TreeEntry>> onApply) {
        super(shell);
        this.fieldLoader = fieldLoader;
        this.onApply = onApply;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutFactory.swtDefaults().numColumns(3).create());

        filterText = new Text(area, SWT.BORDER | SWT.SEARCH);
        filterText.setMessage("Filter fields");
        filterText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        filterText.addModifyListener(e -> fieldViewer.refresh());

        sortOrderCombo = new Combo(area, SWT.READ_ONLY);
        Arrays.stream(SortOrder.values()).forEach(order -> sortOrderCombo.add(order.name()));
        sortOrderCombo.select(0);
        sortOrderCombo.addSelectionListener(new SortOrderSelectionListener(this));

        Button refreshButton = new Button(area, SWT.PUSH);
        refreshButton.setText("Refresh");
        refreshButton.addSelectionListener(new OwnerRefreshListener(this));

        fieldViewer = new CheckboxTreeViewer(area, SWT.BORDER | SWT.MULTI);
        fieldViewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(3, 1).hint(300, 300).create());
        fieldViewer.setContentProvider(new FieldNameFilterTreeProvider(this));
        fieldViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TreeEntry) element).getFieldName();
            }
        });
        reload();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button applyButton = createButton(parent, IDialogConstants.CLIENT_ID, "Apply", false);
        applyButton.addSelectionListener(new OwnerApplyListener(this));
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void okPressed() {
        apply();
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Fields to export");
    }

    /** Sorts the fields by name, or shows them in their document order for Natural. */
    void setSortOrder(SortOrder order) {
        fieldViewer.setComparator(order == SortOrder.Natural ? null : new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object first, Object second) {
                int byName = ((TreeEntry) first).getFieldName().compareToIgnoreCase(((TreeEntry) second).getFieldName());
                return order == SortOrder.Descending ? -byName : byName;
            }
        });
    }

    /** Hands the checked fields on. */
    void apply() {
        List<TreeEntry> checked = new ArrayList<>();
        for (Object element : fieldViewer.getCheckedElements()) {
            checked.add((TreeEntry) element);
        }
        onApply.accept(checked);
    }

    /** Reads the fields again; the checks are cleared. */
    void reload() {
        fieldViewer.setInput(new ArrayList<>(fieldLoader.get()));
    }
}
