package t3.utils.export.scan;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.codec.DocumentConverter;
import t3.utils.document.SchemaDocument;
import t3.utils.export.SqlColumnMapping;

/**
 * Scans documents for their schema on a thread of its own: every field seen in any of them goes
 * into one {@link SchemaDocument}, each with the number of values of each type it held. The
 * result (or the error) goes to the caller's callbacks; {@link #stop()} ends a running scan early
 * and reports what was read so far.
 */
public class SchemaScanner {

    /** Receives the scanned schema. */
    public interface ScanCallback {
        /**
         * @param document the schema found
         * @param documents the number of documents read
         * @param progress 1 when the scan read all documents, less when it was stopped
         */
        void onScanned(SchemaDocument document, long documents, double progress);
    }

    private volatile boolean stopped;

    public void scan(Iterable<Document> documents, ScanCallback onScanned, Consumer<Throwable> onError) {
        // One flag serves every scan. Starting a scan clears a stop() made before it, and stop()
        // ends whichever scan is running.
        stopped = false;
        new Thread(() -> {
            try {
                SchemaDocument schema = new SchemaDocument();
                long count = 0;
                boolean complete = true;
                for (Document document : documents) {
                    if (stopped) {
                        complete = false;
                        break;
                    }
                    // A document is counted only after its fields were merged.
                    merge(schema, DocumentConverter.toStrictObject(document).getFields());
                    count++;
                }
                // Progress is 0.0 after a stop, however many documents were read. The callback
                // runs on the scanner thread.
                onScanned.onScanned(schema, count, complete ? 1.0 : 0.0);
            } catch (Throwable e) {
                // Everything thrown goes to onError, including what onScanned itself throws.
                Logger.error(e, "Schema scan failed");
                onError.accept(e);
            }
        }, "SchemaScanner").start();
    }

    /** Ends the running scan after the document being read. */
    public void stop() {
        stopped = true;
    }

    private static void merge(ObjectField target, List<DocumentField> fields) {
        for (DocumentField field : fields) {
            DocumentField node = target.getChild(field.getName());
            if (node == null) {
                // Every new node is an ObjectField, even for a plain value, so that children seen
                // in later documents can be merged under it.
                node = new ObjectField(null, field.getName(), field.getFieldType());
                target.addField(node);
            }
            // Counted on every occurrence, the first included: a field that is a string twice and
            // a number once holds 2 and 1.
            SqlColumnMapping.countType(node, field.getFieldType());
            if (field instanceof ObjectField) {
                merge((ObjectField) node, ((ObjectField) field).getFields());
            } else if (field instanceof ArrayField) {
                // Elements stay children of their array, keyed by index, with their own fields below.
                merge((ObjectField) node, ((ArrayField) field).getChildren());
            }
        }
    }
}
