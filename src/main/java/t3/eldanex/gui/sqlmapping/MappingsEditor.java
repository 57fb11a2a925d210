package t3.eldanex.gui.sqlmapping;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.DurationCombo;
import app.utils.sqlexport.SqlObjectDefinition;
import app.utils.sqlexport.SqlTypeRegistry;
import app.veltavio.SqlFormat;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.TreeCellEditor;
import veltavio.tosql.SqlType;

/**
 * The SQL types of a migration, per SQL dialect: the registry's default type of each SQL type and
 * the custom types, which can be added (INT32 at first, then any SQL type) and removed. Edits go
 * straight to the registries the job keeps and saves.
 */
class MappingsEditor extends BaseDialog {

    /** The job's registries, by SQL dialect. */
    final Map<SqlFormat, SqlTypeRegistry> registries;
    DurationCombo formatSelector;
    TableViewer viewer;
    private Button removeButton;
    private final SqlFormat initialFormat;

    MappingsEditor(Shell shell, Map<SqlFormat, SqlTypeRegistry> registries, SqlFormat format) {
        super(shell, true);
        this.registries = registries;
        this.initialFormat = format;
        setDialogTitle("SQL Types");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite content = new Composite(area, SWT.NONE);
        content.setLayout(new GridLayout(3, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(content, SWT.NONE).setText("SQL dialect:");
        // Lists only dialects that are offered for migration export and have a registry in the
        // job. The initial dialect is preselected only if it has a registry.
        formatSelector = new DurationCombo<>(content, SqlFormat.availableMigrationExportFormats().stream()
                .filter(registries::containsKey).toList(), registries.containsKey(initialFormat) ? initialFormat : null,
                SqlFormat::getDisplayName);
        formatSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        viewer = new TableViewer(content, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        // The table spans two columns and two rows, so Add and Remove stack in the third column
        // beside it.
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
        tableData.heightHint = 240;
        viewer.getTable().setLayoutData(tableData);
        // The rows are read from the selected dialect's registry on each refresh.
        viewer.setContentProvider((IStructuredContentProvider) input -> registry().getAllObjects().toArray());
        TableViewerColumn type = new TableViewerColumn(viewer, SWT.NONE);
        type.getColumn().setText("SQL type");
        type.getColumn().setWidth(200);
        type.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> ((SqlObjectDefinition) e).getTypeObject().toString()));
        type.setEditingSupport(new TreeCellEditor<SqlType>(viewer) {
            @Override
            protected SqlType[] getChoices(Object element) {
                // Default types get no choices, so their SQL type cannot be changed, while custom
                // types can take any SQL type.
                return ((SqlObjectDefinition) element).isDefaultType() ? new SqlType[0] : SqlType.values();
            }

            @Override
            protected SqlType getSelectedChoice(Object element) {
                return ((SqlObjectDefinition) element).getTypeObject().getSqlType();
            }

            // Writes straight into the registry's definition, and this dialog has no step to undo
            // it.
            @Override
            protected void applyChoice(Object element, SqlType value) {
                ((SqlObjectDefinition) element).getTypeObject().setSqlType(value);
            }

            @Override
            protected String getChoiceLabel(SqlType value) {
                return value.name();
            }
        });
        TableViewerColumn kind = new TableViewerColumn(viewer, SWT.NONE);
        kind.getColumn().setText("Kind");
        kind.getColumn().setWidth(100);
        kind.setLabelProvider(new DefaultCustomLabelProvider(this));

        Button addButton = new Button(content, SWT.PUSH);
        addButton.setText("Add");
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        addButton.addSelectionListener(new AddMappingListener(this));
        removeButton = new Button(content, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        removeButton.addSelectionListener(new RemoveItemListener(this));

        viewer.addSelectionChangedListener(e -> refreshState());
        formatSelector.addChangeListener(new TreeRefreshConsumer(this));
        // The content provider ignores the input and asks registry() again on each refresh, so a
        // dialect switch needs only a refresh.
        viewer.setInput(registry().getAllObjects());
        refreshState();
        return area;
    }

    private SqlTypeRegistry registry() {
        // Follows the combo's current selection on every call.
        return registries.get(formatSelector.getSelectedValue());
    }

    /** Only a selected custom type can be removed. */
    void refreshState() {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        // Runs on each selection change and once at start with nothing selected, which leaves
        // Remove disabled.
        removeButton.setEnabled(selected instanceof SqlObjectDefinition && !((SqlObjectDefinition) selected).isDefaultType());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close with the OK id, since edits are already applied and there is
        // nothing to cancel.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
