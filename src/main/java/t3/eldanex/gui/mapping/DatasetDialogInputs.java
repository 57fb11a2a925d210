package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableRef;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.KeyPair;
import t3.utils.mapping.ColumnLookup;
import t3.veltavio.meta.ForeignKeyInfo;

/**
 * What the dataset and relationship dialogs offer and start from: the datasets a new dataset can
 * hang from, the tables it can read, the known foreign keys, a column lookup, a way to pick
 * another table, and the current parent dataset, table and keys.
 */
final class DatasetDialogInputs {

    final List<Dataset> datasets;
    final List<TableRef> tables;
    final List<ForeignKeyInfo> foreignKeys;
    final ColumnLookup lookup;
    final Function<Shell, TableRef> tableSelector;
    final Dataset dataset;
    final TableRef table;
    final List<KeyPair> keys = new ArrayList<>();
    final List<String> notes = new ArrayList<>();

    private DatasetDialogInputs(List<Dataset> datasets, List<TableRef> tables, List<ForeignKeyInfo> foreignKeys, ColumnLookup lookup,
            Function<Shell, TableRef> tableSelector, Dataset dataset, TableRef table) {
        this.datasets = datasets;
        // A copy, because the current table may be added here and the dialog appends tables picked
        // later.
        this.tables = new ArrayList<>(tables);
        this.foreignKeys = foreignKeys;
        this.lookup = lookup;
        this.tableSelector = tableSelector;
        this.dataset = dataset;
        this.table = table;
    }

    /**
     * @param fields the current keys (elements other than key pairs are not keys and are skipped)
     * @param notes lines shown above the dialog's fields
     */
    static DatasetDialogInputs of(List<Dataset> datasets, List<TableRef> tables, List<ForeignKeyInfo> foreignKeys, ColumnLookup lookup,
            Function<Shell, TableRef> tableSelector, Dataset dataset, TableRef table, List<?> fields, List<String> notes) {
        DatasetDialogInputs inputs = new DatasetDialogInputs(datasets, tables, foreignKeys, lookup, tableSelector, dataset, table);
        // The current table is offered first, even when it was not among the tables given.
        if (table != null && !inputs.tables.contains(table)) {
            inputs.tables.add(0, table);
        }
        // Only key pairs are kept; other elements are dropped.
        for (Object field : fields) {
            if (field instanceof KeyPair) {
                inputs.keys.add((KeyPair) field);
            }
        }
        inputs.notes.addAll(notes);
        return inputs;
    }
}
