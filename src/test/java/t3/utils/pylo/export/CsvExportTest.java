package t3.utils.pylo.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.ObjectField;
import t3.utils.export.ColumnType;
import t3.utils.export.StringDataSource;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * CSV text read as documents, as a CSV import reads its source: columns become typed fields,
 * dotted headers nested fields, and an empty cell follows the empty-field strategy.
 */
class CsvExportTest {

    private static List<Document2> read(String csv, CsvOptions options) throws Exception {
        // Here the export is the reader: its cursor yields one document per data row after the
        // header line.
        CsvExport export = new CsvExport(new StringDataSource(csv), options);
        List<Document2> documents = new ArrayList<>();
        ResultCursor cursor = export.openCursor();
        while (cursor.hasNext()) {
            documents.add(cursor.next());
        }
        export.close();
        return documents;
    }

    @Test
    void readsTypedAndNestedFields() throws Exception {
        CsvOptions options = new CsvOptions();
        // Types go by column position: name, qty, address.city. Only qty is read as an int.
        options.fieldTypes = new ColumnType[] {ColumnType.STRING, ColumnType.NUMBER_INT, ColumnType.STRING};

        List<Document2> documents = read("name,qty,address.city\nann,3,Oslo\nbob,12,Rome\n", options);

        assertEquals(2, documents.size());
        assertEquals("ann", documents.get(0).getValue("name"));
        // The cell "3" comes back as the int 3, not as text.
        assertEquals(3, documents.get(0).getValue("qty"));
        // The dotted header "address.city" becomes an object field "address" holding "city".
        assertEquals("Oslo", ((ObjectField) documents.get(0).getField("address")).getValue("city"));
        assertEquals(12, documents.get(1).getValue("qty"));
    }

    @Test
    void emptyCellFollowsTheStrategy() throws Exception {
        CsvOptions options = new CsvOptions();
        options.fieldTypes = new ColumnType[] {ColumnType.STRING, ColumnType.NUMBER_INT};
        // By default an empty cell stays an empty string, even in a NUMBER_INT column.
        assertEquals("", read("name,qty\nbob,\n", options).get(0).getValue("qty"));

        // Fresh options, so only the strategy differs from the case above.
        options = new CsvOptions();
        options.fieldTypes = new ColumnType[] {ColumnType.STRING, ColumnType.NUMBER_INT};
        options.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.EXCLUDE;
        assertFalse(read("name,qty\nbob,\n", options).get(0).hasField("qty"));
    }
}
