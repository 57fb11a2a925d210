package t3.utils.docexport.core.query.spec;

import java.io.IOException;
import java.io.Writer;

import app.utils.document.Document2;

/**
 * The text format of a document export (CSV, JSON, SQL): what comes before the first document,
 * how each document is written, and what closes the output.
 */
public abstract class QuerySpec {

    /**
     * Writes what precedes the documents; nothing by default.
     */
    public void begin(Writer out) throws IOException {
    }

    /**
     * Writes one document; {@code index} counts the documents written before it.
     */
    public abstract void write(Writer out, Document2 document, long index) throws IOException;

    /**
     * Writes what follows the documents; nothing by default.
     */
    public void end(Writer out, long count) throws IOException {
    }
}
