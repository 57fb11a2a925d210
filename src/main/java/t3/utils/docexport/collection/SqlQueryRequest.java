package t3.utils.docexport.collection;

import java.io.IOException;
import java.io.Writer;

import app.utils.document.Document2;
import t3.utils.codec.docexport.DocumentExportException;
import t3.utils.docexport.core.query.spec.QuerySpec;
import t3.utils.tasks.docexport.io.target.ExportTarget;

/**
 * Writes the documents of an export as text into a target (file or clipboard), in the format of
 * the given spec (CSV, JSON, SQL).
 */
public class SqlQueryRequest implements ExportQueryResult {

    private final QuerySpec spec;
    private final ExportTarget target;
    private Writer writer;
    private long count;

    public SqlQueryRequest(QuerySpec spec, ExportTarget target) {
        this.spec = spec;
        this.target = target;
    }

    @Override
    public void open() {
        try {
            writer = target.openWriter();
            count = 0;
            spec.begin(writer);
        } catch (IOException e) {
            throw new DocumentExportException("Could not open " + target.describe() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void write(Document2 document, WriteCounter progress) {
        try {
            spec.write(writer, document, count++);
            progress.addWritten(1);
        } catch (IOException e) {
            throw new DocumentExportException("Could not write to " + target.describe() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void flush(WriteCounter progress) throws DocumentExportException {
        try {
            writer.flush();
        } catch (IOException e) {
            throw new DocumentExportException("Could not write to " + target.describe() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Ends the output and closes the target; a target that was never opened is left alone.
     */
    @Override
    public void close() {
        if (writer == null) {
            return;
        }
        try {
            spec.end(writer, count);
            writer.close();
        } catch (IOException e) {
            throw new DocumentExportException("Could not close " + target.describe() + ": " + e.getMessage(), e);
        } finally {
            writer = null;
        }
    }
}
