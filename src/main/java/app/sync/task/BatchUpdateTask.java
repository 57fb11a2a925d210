/*
 * Reads captured update batches for the collection from the store. For each batch it records the
 * filter part as the original document and the update part as the modified one, without querying
 * the target collection. The keys, the pairs and the field names that differ between each pair go
 * into a DiffSet and a change map, which are returned to SyncTask.
 */
package app.sync.task;

import com.mongodb.client.MongoCollection;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import app.comparison.ComparisonConfig;
import export.FieldNameCollector;
import app.history.DiffSet;
import app.capture.CaptureId;
import app.history.cursor.DocumentCursor;
import app.sync.model.ChangeType;
import app.sync.model.mongo.UpdateBatch;
import app.secure.store.SecureStore;
import app.restore.key.DocumentKey;
import app.restore.key.KeyPairMap;
import app.restore.key.KeySet;
import app.restore.convert.DocumentConverter;
import app.restore.convert.DocumentPair;
import app.sync.SyncContext;
import app.utils.InterruptedTaskException;

public class BatchUpdateTask extends SyncTask
{
  public BatchUpdateTask(final SyncContext context)
  {
    super(context);
  }

  @Override
  protected SyncResult process(ComparisonConfig config, SecureStore source, String collectionName, CaptureId filter, MongoCollection<Document> collection) throws Exception
  {
    // The LinkedHashSet keeps each changed field name once, in first-seen order, for the summary's
    // item list.
    final Set<String> fieldsNames = new LinkedHashSet<>();
    final FieldNameCollector collector = new FieldNameCollector();
    final DiffSet diffset = new DiffSet(config);
    final KeySet keys = KeySet.create();
    final KeyPairMap changes = KeyPairMap.create();

    diffset.setCallback(ChangeType.Update);

    // Try-with-resources closes the cursor, including when an interruption ends the loop.
    try (DocumentCursor captureCursor = source.scan(collectionName, filter, context.getBatchSize())) {
      while (captureCursor.hasNext()) {

        // This is checked once per fetched page of up to 1000 batches, so stop takes effect
        // between pages, not inside one.
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedTaskException();
        }

        final List<UpdateBatch> buffer = captureCursor.fetch(1000);

        for (final var next : buffer) {
          final DocumentPair pair = DocumentConverter.splitOperations(next);
          final Document modified = pair.update;
          final Document original = pair.filter;
          final DocumentKey key = next.getCollection();
          changes.putPair(key, original, modified);
          keys.add(key);
          final Set<String> changed = collector.collectFieldNames(original, modified);
          fieldsNames.addAll(changed);
        }
      }

      // Records and items are set only after the whole cursor is read; an empty store yields an
      // empty key set and an empty item list.
      diffset.setRecords(keys);
      diffset.setItems(new LinkedList<>(fieldsNames));
      return new SyncResult(diffset, changes);
    }
  }
}
