/*
 * Runs one batch of comparisons for a SyncContext. It takes the slice of ids given by skip and
 * limit. For each id it compares the pending change held in the context, or, when there is none,
 * whatever the subclass's processItem supplies. All results go to host.completeWithItems in one
 * call; any failure goes to host.fail instead, and no partial list is delivered.
 */
package app.history.task;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.comparison.ComparisonConfig;
import app.comparison.ComparisonRunner;
import app.comparison.FieldFilterList;
import app.diff.model.ComparisonContext;
import t3.export.dialog.listeners.ComparedDocument;
import t3.export.dialog.listeners.DocPair;
import app.restore.key.DocumentKey;
import app.restore.key.KeyPairMap;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.utils.InterruptedTaskException;

public abstract class HistoryTask implements Runnable {

    protected final SyncContext host;

    public HistoryTask(SyncContext host) {
        this.host = host;
    }

    /**
     * final, so subclasses customise only processItem.
     */
    @Override
    public final void run() {
        try {
            List<ComparisonContext> comparisonContextList = host.getIds();
            int offset = host.getSkip();
            int batchSize = host.getLimit();
            ComparisonConfig config = host.getNamespace();
            KeyPairMap changes = host.getChanges();
            FieldFilterList ignoredFields = config.getIgnoredFields();
            List<DocPair> docPairs = new ArrayList<>();

            // Example: with 10 ids, skip 8 and limit 5, this gives subList(8, 10), which is two
            // items. A skip beyond the list size throws IndexOutOfBoundsException, which reaches
            // host.fail.
            for (ComparisonContext comparisonContext : comparisonContextList.subList(offset, Math.min(offset + batchSize, comparisonContextList.size()))) {
               // Checked once per item, so an interrupt stops the batch before the next id. The
               // exception is caught below and passed to host.fail.
               if(Thread.currentThread().isInterrupted()) throw new InterruptedTaskException();

                Object objectId = comparisonContext.getSourceValue();
                // A runner is created per id and passed into processItem, so the subclass uses the
                // same runner for loading and comparing.
                ComparisonRunner comparisonRunner = new ComparisonRunner(config);
                DocumentKey documentKey = DocumentKey.of(objectId);

                // pending changes take precedence over the stored history
                if (changes.hasKey(documentKey)) {

                    Document replacement = changes.getUpdate(documentKey);
                    Document original = changes.getOriginal(documentKey);
                    ComparedDocument comparedDocument = new ComparedDocument(original, replacement);
                    DocPair docPair = comparisonRunner.compare(comparedDocument, comparisonContext, ignoredFields);

                    docPairs.add(docPair);

                } else {
                    DocPair docPair = processItem(comparisonContext, comparisonRunner);
                    docPairs.add(docPair);
                }
            }
            host.completeWithItems(docPairs);
        } catch (MongoInterruptedException e) {
            // A Mongo driver interrupt is reported as InterruptedTaskException, so the host sees a
            // single interrupt type.
            Logger.error(e);
            host.fail(new InterruptedTaskException());
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error(e);
            host.fail(e);
            // The interrupt flag is set on every failure, not only on interrupts.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Package-private and abstract, so implementations live in this package and may widen it to
     * protected. It is called only for ids with no pending change in the context.
     */
    abstract DocPair processItem(ComparisonContext comparisonContext, ComparisonRunner comparisonRunner) throws StoreException;
}
