package t3.utils.codec.docexport.exporter;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.codec.docexport.DocumentExportException;
import t3.utils.codec.docexport.source.DocumentSource;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteProgress;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Moves the documents that a source reads into a target (a collection writer, or a masking
 * pipeline in front of one), counting what the target wrote and skipped.
 */
public class DocumentExporter {

    private final DocumentSource source;
    private final ExportQueryResult target;
    private final WriteProgress progress = new WriteProgress();

    public DocumentExporter(DocumentSource source, ExportQueryResult target) {
        this.source = source;
        this.target = target;
    }

    /**
     * Reads every document of the source and writes it to the target; the target is closed at the
     * end, also after a failure.
     *
     * @return the counts of written and skipped documents
     * @throws DocumentExportException when the source can't be read or the target fails
     */
    public WriteProgress run() {
        target.open();
        try {
            Document2 document;
            while ((document = source.next()) != null) {
                target.write(document, progress);
            }
            target.flush(progress);
        } catch (IOException | InvalidJsonException e) {
            throw new DocumentExportException("Cannot read document " + (source.getCount() + 1), e);
        } finally {
            target.close();
        }
        Logger.info("Exported {} document(s), {} skipped", progress.getWritten(), progress.getSkipped());
        return progress;
    }

    public WriteProgress getProgress() {
        return progress;
    }
}
