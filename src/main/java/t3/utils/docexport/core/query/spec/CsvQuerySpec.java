package t3.utils.docexport.core.query.spec;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV rows. The columns are the options' field paths or, when none are chosen,
 * the top-level fields of the first document; a header row comes first if the options ask for it.
 */
public class CsvQuerySpec extends QuerySpec {

    private final CsvOptions options;
    private List<String> columns;
    private CSVPrinter printer;

    public CsvQuerySpec(CsvOptions options) {
        this.options = options;
    }

    @Override
    public void write(Writer out, Document2 document, long index) throws IOException {
        Document bson = DocumentValues.toBson(document);
        if (printer == null) {
            columns = new ArrayList<>();
            for (Object path : options.fieldPaths) {
                columns.add(String.valueOf(path));
            }
            if (columns.isEmpty()) {
                columns = DocumentValues.fieldNames(bson);
            }
            CSVFormat.Builder format = CSVFormat.DEFAULT.builder()
                    .setDelimiter(options.delimiter)
                    .setQuote(options.quote)
                    .setRecordSeparator(options.unixLineEnding ? "\n" : "\r\n");
            if (options.escapeWithBackslash) {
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
                row.add(options.leaveNullFieldsEmpty ? "" : "null");
            } else {
                row.add(DocumentValues.toText(value));
            }
        }
        printer.printRecord(row);
    }

    @Override
    public void end(Writer out, long count) throws IOException {
        if (printer != null) {
            printer.flush();
        }
    }
}
