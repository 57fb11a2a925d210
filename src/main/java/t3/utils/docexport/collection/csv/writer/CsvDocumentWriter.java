package t3.utils.docexport.collection.csv.writer;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.docexport.core.query.spec.DocumentValues;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV rows with the export's CSV options. The columns are the options' export
 * paths or, when none are chosen, the top-level fields of the first document; a header row comes
 * first if the options ask for it.
 */
public class CsvDocumentWriter {

    private final CsvOptions options;
    private Writer out;
    private List<String> columns;
    private CSVPrinter printer;

    public CsvDocumentWriter(CsvOptions options) {
        this.options = options;
    }

    public void open(Writer writer) {
        this.out = writer;
        // Cleared so that columns and header are worked out again for the first document of this
        // output.
        this.printer = null;
    }

    public void writeDocument(Document2 document) throws IOException {
        Document bson = DocumentValues.toBson(document);
        if (printer == null) {
            // The columns are fixed by the first document; fields that later documents add are not
            // written.
            columns = new ArrayList<>(options.exportPaths());
            if (columns.isEmpty()) {
                // Only when no export paths are chosen do the first document's top-level fields
                // become the columns.
                columns = DocumentValues.fieldNames(bson);
            }
            CSVFormat.Builder format = CSVFormat.DEFAULT.builder()
                    .setDelimiter(options.delimiter)
                    .setQuote(options.quote)
                    .setRecordSeparator(options.unixLineEnding ? "\n" : "\r\n");
            if (options.escapeWithBackslash) {
                // Without this, nothing is escaped with a backslash, and quotes inside values are
                // doubled instead.
                format.setEscape('\\');
            }
            printer = new CSVPrinter(out, format.build());
            if (options.addHeaders) {
                printer.printRecord(columns);
            }
        }
        List<String> row = new ArrayList<>(columns.size());
        for (String column : columns) {
            Object value = DocumentValues.valueAt(bson, column);
            if (value == null) {
                // A null value is written either empty or as the text "null", as the options
                // choose.
                row.add(options.leaveNullFieldsEmpty ? "" : "null");
            } else if (value instanceof String && options.escapeControlChars) {
                // Backslashes are doubled first, so the ones added for \n, \r and \t are not
                // doubled again. A line break becomes the two characters \n.
                row.add(((String) value).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t"));
            } else {
                row.add(DocumentValues.toText(value));
            }
        }
        printer.printRecord(row);
    }

    public void flush() throws IOException {
        if (printer != null) {
            // There is nothing to flush before the first document, as no printer exists yet.
            printer.flush();
        }
    }
}
