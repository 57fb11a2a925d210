package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableRef;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.KeyPair;
import t3.utils.dataset.TableDataset;
import t3.veltavio.meta.ForeignKeyInfo;

/**
 * Chooses the table of a dataset attached to another one and the keys that join them: the parent
 * dataset, the table (from those offered or picked from the server), and pairs of a parent column
 * and a column of the table. Keys start from the foreign keys between the two tables.
 */
class DatasetPropertiesDialog extends Dialog {

    private final DatasetDialogInputs inputs;
    private String title = "Dataset properties";
    private Combo parentCombo;
    private Combo tableCombo;
    private Composite keysPanel;
    private final List<Combo[]> keyRows = new ArrayList<>();
    private Dataset dataset;
    private TableRef table;
    private final List<KeyPair> fields = new ArrayList<>();

    DatasetPropertiesDialog(Shell parent, DatasetDialogInputs inputs) {
        super(parent);
        this.inputs = inputs;
        // Resizable, because adding key rows makes the dialog grow.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite grid = new Composite(area, SWT.NONE);
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: label, control and a button. The notes and the keys panel span all three.
        grid.setLayout(new GridLayout(3, false));
        for (String note : inputs.notes) {
            Label label = new Label(grid, SWT.WRAP);
            label.setText(note);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        }
        new Label(grid, SWT.NONE).setText("Parent dataset:");
        parentCombo = new Combo(grid, SWT.READ_ONLY);
        parentCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        inputs.datasets.forEach(d -> parentCombo.add(d.getName()));
        // A parent that is not among the datasets selects the first one. With no datasets,
        // select(0) selects nothing.
        int parentIndex = inputs.datasets.indexOf(inputs.dataset);
        parentCombo.select(Math.max(parentIndex, 0));

        new Label(grid, SWT.NONE).setText("Table:");
        tableCombo = new Combo(grid, SWT.READ_ONLY);
        tableCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        inputs.tables.forEach(t -> tableCombo.add(t.toString()));
        // No current table selects the first one. A current table is always in the list, placed
        // first when it was not offered.
        tableCombo.select(Math.max(inputs.table == null ? 0 : inputs.tables.indexOf(inputs.table), 0));
        Button other = new Button(grid, SWT.PUSH);
        other.setText("Other table...");
        other.addListener(SWT.Selection, e -> {
            TableRef picked = inputs.tableSelector.apply(getShell());
            if (picked != null) {
                // A newly picked table is appended to both the list and the combo, so their
                // indices stay the same.
                if (!inputs.tables.contains(picked)) {
                    inputs.tables.add(picked);
                    tableCombo.add(picked.toString());
                }
                tableCombo.select(inputs.tables.indexOf(picked));
                // Choosing another table replaces the keys with suggestions for it, dropping
                // edited rows.
                rebuildKeys(suggestedKeys());
            }
        });

        Label keysLabel = new Label(grid, SWT.NONE);
        keysLabel.setText("Keys (parent column = table column):");
        keysLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Button addKey = new Button(grid, SWT.PUSH);
        addKey.setText("Add key");
        addKey.addListener(SWT.Selection, e -> {
            // Keeps the rows typed so far and adds one empty pair.
            List<KeyPair> keys = currentKeys();
            keys.add(new KeyPair("", ""));
            rebuildKeys(keys);
        });
        keysPanel = new Composite(grid, SWT.NONE);
        keysPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        keysPanel.setLayout(new GridLayout(3, false));
        // Any change of parent or table resets the keys to the suggestions.
        parentCombo.addListener(SWT.Selection, e -> rebuildKeys(suggestedKeys()));
        tableCombo.addListener(SWT.Selection, e -> rebuildKeys(suggestedKeys()));
        // The given keys are shown at first. Suggestions are used only when there are none.
        rebuildKeys(inputs.keys.isEmpty() ? suggestedKeys() : new ArrayList<>(inputs.keys));
        return area;
    }

    private Dataset selectedParent() {
        int index = parentCombo.getSelectionIndex();
        return index < 0 || index >= inputs.datasets.size() ? null : inputs.datasets.get(index);
    }

    private TableRef selectedTable() {
        int index = tableCombo.getSelectionIndex();
        return index < 0 || index >= inputs.tables.size() ? null : inputs.tables.get(index);
    }

    /**
     * @return The column pairs of the foreign keys between the parent's table and the chosen one,
     *         as (parent column, table column); one empty pair when there are none
     */
    private List<KeyPair> suggestedKeys() {
        List<KeyPair> keys = new ArrayList<>();
        Dataset parent = selectedParent();
        TableRef chosen = selectedTable();
        // Suggestions need a parent backed by a table. Any other parent gets one empty pair.
        if (parent instanceof TableDataset && chosen != null) {
            TableRef parentTable = ((TableDataset) parent).getTable().resolve();
            for (ForeignKeyInfo fk : inputs.foreignKeys) {
                // A key from the chosen table to the parent has its columns swapped to read
                // (parent, table). For example, a key child.parent_id to parent.id becomes ("id",
                // "parent_id").
                if (fk.getFrom().equals(chosen.resolve()) && fk.getTo().equals(parentTable)) {
                    fk.getColumns().forEach(k -> keys.add(new KeyPair(k.getForeignField(), k.getLocalField())));
                } else if (fk.getFrom().equals(parentTable) && fk.getTo().equals(chosen.resolve())) {
                    keys.addAll(fk.getColumns());
                }
                // Only the first matching foreign key is used.
                if (!keys.isEmpty()) {
                    break;
                }
            }
        }
        if (keys.isEmpty()) {
            keys.add(new KeyPair("", ""));
        }
        return keys;
    }

    private List<KeyPair> currentKeys() {
        List<KeyPair> keys = new ArrayList<>();
        for (Combo[] row : keyRows) {
            keys.add(new KeyPair(row[0].getText(), row[1].getText()));
        }
        return keys;
    }

    private void rebuildKeys(List<KeyPair> keys) {
        // All rows are rebuilt from the given keys. Rows typed before are lost unless passed in.
        for (Control c : keysPanel.getChildren()) {
            c.dispose();
        }
        keyRows.clear();
        Dataset parent = selectedParent();
        TableRef chosen = selectedTable();
        List<String> parentColumns = parent == null ? new ArrayList<>() : inputs.lookup.columnNames(parent);
        List<String> tableColumns = chosen == null ? new ArrayList<>()
                : inputs.lookup.columnNames(new TableDataset(chosen.getName(), chosen.getCatalog(), chosen.getSchema(), chosen.getName()));
        for (KeyPair key : keys) {
            // DROP_DOWN, not READ_ONLY, so a column that is not listed can still be typed.
            Combo left = new Combo(keysPanel, SWT.DROP_DOWN);
            parentColumns.forEach(left::add);
            left.setText(key.getLocalField());
            left.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(keysPanel, SWT.NONE).setText("=");
            Combo right = new Combo(keysPanel, SWT.DROP_DOWN);
            tableColumns.forEach(right::add);
            right.setText(key.getForeignField());
            right.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // Index 0 is the parent column and index 1 the table column. currentKeys reads them in
            // that order.
            keyRows.add(new Combo[] { left, right });
        }
        keysPanel.getParent().layout(true, true);
        // Packs only once the shell is shown, so the first build leaves the sizing to the dialog
        // and later rebuilds fit new rows.
        if (getShell() != null && getShell().isVisible()) {
            getShell().pack();
        }
    }

    @Override
    protected void okPressed() {
        dataset = selectedParent();
        table = selectedTable();
        fields.clear();
        // Rows with a blank side are dropped. The keys are taken even when OK is then refused.
        currentKeys().stream().filter(k -> !k.getLocalField().isBlank() && !k.getForeignField().isBlank()).forEach(fields::add);
        // Without a parent or a table the dialog stays open.
        if (dataset == null || table == null) {
            return;
        }
        super.okPressed();
    }

    /**
     * @return The parent dataset chosen
     */
    Dataset getDataset() {
        return dataset;
    }

    TableRef getTable() {
        return table;
    }

    /**
     * @return The keys, as (parent column, column of the table) pairs
     */
    List<KeyPair> getFields() {
        return fields;
    }
}
