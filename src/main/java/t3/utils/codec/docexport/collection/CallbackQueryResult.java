package t3.utils.codec.docexport.collection;

import java.util.function.Consumer;

import app.utils.document.Document2;
import t3.utils.codec.docexport.DocumentExportException;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteCounter;

/**
 * An export target that hands each document to another target, then to a callback (e.g. to record
 * how far the export got).
 */
public class CallbackQueryResult implements ExportQueryResult {

    private final ExportQueryResult target;
    private final Consumer<Document2> afterWrite;

    public CallbackQueryResult(ExportQueryResult target, Consumer<Document2> afterWrite) {
        this.target = target;
        this.afterWrite = afterWrite;
    }

    @Override
    public void open() {
        target.open();
    }

    /** The callback runs only after the target took the document without failing. */
    @Override
    public void write(Document2 document, WriteCounter progress) {
        target.write(document, progress);
        afterWrite.accept(document);
    }

    @Override
    public void flush(WriteCounter progress) throws DocumentExportException {
        target.flush(progress);
    }

    @Override
    public void close() {
        target.close();
    }
}
