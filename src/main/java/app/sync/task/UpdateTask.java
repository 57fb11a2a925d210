/*
 * Scans all captured update batches for the collection and, page by page, loads the current target
 * documents with those ids. For each document found, it applies the captured operations to produce
 * a modified version and records the key. It stores the pair with the modified version first and
 * the current document second, and collects the fields that differ into the summary. Captured ids
 * missing from the collection are skipped.
 */
package app.sync.task;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
import app.sync.SyncContext;
import app.utils.InterruptedTaskException;

public class UpdateTask extends SyncTask
{
  public UpdateTask(final SyncContext context)
  {
    super(context);
  }

  @Override
  protected SyncResult process(ComparisonConfig config, SecureStore source, String collectionName, CaptureId filter, MongoCollection<Document> collection) throws Exception
  {
    final Set<String> fieldsNames = new LinkedHashSet<>();
    final FieldNameCollector collector = new FieldNameCollector();
    final DiffSet diffset = new DiffSet(config);
    final KeySet updated = KeySet.create();
    final KeyPairMap changes = KeyPairMap.create();

    diffset.setCallback(ChangeType.Update);

    try (DocumentCursor captureCursor = source.scanAll(collectionName, filter)) {
      while (captureCursor.hasNext()) {

        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedTaskException();
        }

        final List<Object> idBuffer = new ArrayList<>();
        // Keyed by document key so that each current document finds its batch; if two batches
        // share a key in one page, only the later one is kept.
        final Map<DocumentKey, UpdateBatch> operations = new HashMap<>();

        final List<UpdateBatch> buffer = captureCursor.fetch(1000);

        for (final var item : buffer) {
          // _id of affected element
          final DocumentKey key = item.getCollection();
          operations.put(key, item);
          idBuffer.add(key.getValue());
        }

        final MongoCursor<Document> before = collection
            .find(new Document("_id", new Document("$in", idBuffer))).cursor();

        // Compare captured operations with the current documents
        while (before.hasNext()) {
          final Document after = before.next();

          // Operations are looked up by the key of the returned document, so matching relies on
          // DocumentKey equality between the captured key and one rebuilt from the live document.
          final Document modified = DocumentConverter
              .applyOperations(operations.get(DocumentKey.fromDocument(after)), after);

          updated.add(DocumentKey.fromDocument(after));
          // As in DeleteTask, the live document is the second side; the first side is the document
          // built by applying the captured operations.
          changes.putPair(DocumentKey.fromDocument(after), modified, after);

          final Set<String> changed = collector.collectFieldNames(modified, after);
          fieldsNames.addAll(changed);
        }
      }
    }

    diffset.setRecords(updated);
    diffset.setItems(new LinkedList<>(fieldsNames));
    return new SyncResult(diffset, changes);
  }
}
