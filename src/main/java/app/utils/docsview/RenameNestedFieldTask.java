package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.mongo.ValueEncoder;

/**
 * Renames a key of an object that sits inside an array, which $rename cannot reach: the object is
 * read, rebuilt with the key renamed in place, and written back.
 */
class RenameNestedFieldTask extends ReadOnlyGuardedOperation {

    final Document query;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Object id;
    final List parentPath;
    final String newName;
    final String oldName;
    final String path;
    final String newPath;

    RenameNestedFieldTask(DocsViewControllerMongo owner, Document query, Connection2 connection, String databaseName,
                          String collectionName, Object id, List parentPath, String newName, String oldName, String path,
                          String newPath) {
        super(owner);
        this.query = query;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.id = id;
        this.parentPath = parentPath;
        this.newName = newName;
        this.oldName = oldName;
        this.path = path;
        this.newPath = newPath;
    }

    @Override
    public void execute() {
        MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
        Document doc = (Document) collection.find(query).first();
        // A missing document or a parent that is not an object ends the task with an exception
        // before anything is written.
        if (doc == null) {
            throw new IllegalStateException("Could not find document with id '" + id + "'");
        }
        // parentPath addresses the object that holds the key. For example, ["items", 2] holds the
        // key of "items.2.color".
        Object parent = ValueEncoder.getNested(doc, parentPath);
        if (!(parent instanceof Document)) {
            throw new IllegalStateException("Could not find the object holding '" + path + "'");
        }
        Document renamed = new Document();
        for (Map.Entry<String, Object> e : ((Document) parent).entrySet()) {
            // Entries are copied in stored order, so the renamed key keeps its place. If newName
            // is already a key, the later of the two entries sets the value.
            renamed.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        // Path elements may be numbers (array indexes), hence String.valueOf. For example,
        // ["items", 2] gives "items.2".
        String parentKey = (String) parentPath.stream().map(String::valueOf).collect(java.util.stream.Collectors.joining("."));
        // The whole rebuilt object replaces the stored one. The read and the write are two
        // separate calls, both selected by the same query.
        UpdateResult result = collection.updateOne(query, new Document("$set", new Document(parentKey, renamed)));
        // When oldName is not in the object, the rebuilt object equals the stored one and the
        // modified count is 0.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}
