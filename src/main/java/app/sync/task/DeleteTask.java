/*
 * Streams captured delete rows for the collection, converts each row to a Document, and looks up
 * which of their _id values still exist in the target collection. Each captured document whose id
 * is found is recorded as removed and paired with its current version, and the fields that differ
 * between the two are collected. The result goes back to SyncTask as a DiffSet marked for deletes,
 * plus the change map.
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
import app.history.cursor.RowCursor;
import app.sync.model.ChangeType;
import app.sync.model.sql.NamedChange;
import app.secure.store.SecureStore;
import app.restore.key.DocumentKey;
import app.restore.key.KeyPairMap;
import app.restore.key.KeySet;
import app.restore.convert.DocumentMapper;
import app.sync.SyncContext;
import app.utils.InterruptedTaskException;

public class DeleteTask extends SyncTask
{
  public DeleteTask(final SyncContext context)
  {
    super(context);
  }

  @Override
  protected SyncResult process(ComparisonConfig config, SecureStore source, String collectionName, CaptureId filter, MongoCollection<Document> collection) throws Exception
  {
    final Set<String> fieldsNames = new LinkedHashSet<>();
    final FieldNameCollector collector = new FieldNameCollector();
    final DiffSet diffset = new DiffSet(config);
    final KeySet removed = KeySet.create();
    final KeyPairMap changes = KeyPairMap.create();

    diffset.setCallback(ChangeType.Delete);

    try (RowCursor captureCursor = source.openStream(collectionName, filter)) {
      while (captureCursor.hasNext()) {

        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedTaskException();
        }

        // Both buffers are rebuilt for each page, so lookups match only rows from the same fetch;
        // if a key appears twice in one page, the map keeps the last row.
        final Map<DocumentKey, Document> buffer = new HashMap<>();
        final List<Object> idBuffer = new ArrayList<>();

        // Fetch captured rows -> convert into Documents & map
        final List<NamedChange> changeList = captureCursor.fetch(1000);

        for(final var item : changeList) {
          final Document doc = DocumentMapper.toDocument(item);

          // Map key -> captured document
          final DocumentKey key = DocumentKey.fromDocument(doc);
          buffer.put(key, doc);
          idBuffer.add(key.getValue());
        }

        // One $in query per page fetches only those captured ids that are still present; ids no
        // longer in the collection return nothing and are left out of the result.
        final MongoCursor<Document> before = collection
            .find(new Document("_id", new Document("$in", idBuffer))).cursor();

        // Compare captured documents with the current ones
        while (before.hasNext()) {
          final Document after = before.next();
          final DocumentKey afterKey = DocumentKey.fromDocument(after);
          // Removing the entry, rather than reading it, pairs each captured document with at most
          // one current document.
          final Document original = buffer.remove(afterKey);
          final DocumentKey originalKey = DocumentKey.fromDocument(original);
          removed.add(originalKey);
          // The captured row is stored as the first side and the live document as the second, and
          // the field comparison below uses the same order.
          changes.putPair(originalKey, original, after);
          final Set<String> changed = collector.collectFieldNames(original, after);
          fieldsNames.addAll(changed);
        }
      }
    }

    diffset.setRecords(removed);
    diffset.setItems(new LinkedList<>(fieldsNames));
    return new SyncResult(diffset, changes);
  }
}
