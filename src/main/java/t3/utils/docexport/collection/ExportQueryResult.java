package t3.utils.docexport.collection;

import t3.utils.codec.docexport.DocumentExportException;
import app.utils.document.Document2;

/**
 * Receives the documents of an export: opened once, written document by document, flushed, and
 * closed. Progress is reported to the given host.
 */
public interface ExportQueryResult {

    void open();

    void write(Document2 document, WriteCounter progress);

    /**
     * Writes out whatever is still buffered.
     */
    void flush(WriteCounter progress) throws DocumentExportException;

    void close();
}
