package t3.utils.docexport.core.query.spec;

import java.io.IOException;
import java.io.Writer;

import app.utils.document.Document2;
import t3.utils.docexport.collection.csv.writer.CsvDocumentWriter;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV rows through the export's {@link CsvDocumentWriter}.
 */
public class CsvQuerySpec extends QuerySpec {

    private final CsvDocumentWriter writer;

    public CsvQuerySpec(CsvOptions options) {
        this.writer = new CsvDocumentWriter(options);
    }

    @Override
    public void begin(Writer out) throws IOException {
        writer.open(out);
    }

    @Override
    public void write(Writer out, Document2 document, long index) throws IOException {
        writer.writeDocument(document);
    }

    @Override
    public void end(Writer out, long count) throws IOException {
        writer.flush();
    }
}
