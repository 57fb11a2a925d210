package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;

import app.capture.ActionType;
import app.capture.CaptureContext;
import app.capture.CaptureFlags;
import app.capture.CaptureManager;
import app.capture.CaptureResult;
import app.capture.CaptureBuilder;
import app.capture.UpdateType;
import app.utils.connman.Connection2;

/**
 * Sets a new value at a path, in one document or in all that the filter matches; when the path's
 * parent is missing it is first created as an empty object in the document itself. The change is
 * recorded in the collection history.
 */
class AddValueTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Document parentUpdate;
    final Document idQuery;
    final Optional flags;
    final Document filter;
    final Document update;
    final boolean multi;

    AddValueTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                 Document parentUpdate, Document idQuery, Optional flags, Document filter, Document update, boolean multi) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.parentUpdate = parentUpdate;
        this.idQuery = idQuery;
        // A null flags argument becomes an empty Optional, so the capture call below always gets
        // an Optional.
        this.flags = flags == null ? Optional.empty() : flags;
        this.filter = filter;
        this.update = update;
        this.multi = multi;
    }

    @Override
    public void execute() {
        MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
        // The parent is created first, with updateOne on idQuery, so that it exists before the
        // update sets a value beneath it. Only the document of idQuery gets it, even when multi is
        // set. This step is not part of the capture context, so the history records only the value
        // update.
        if (parentUpdate != null) {
            collection.updateOne(idQuery, parentUpdate);
        }
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(connection)
            .withCollectionName(collectionName)
            .withDatabaseName(databaseName)
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.FieldUpdate)
            .withReadOnly(owner.isReadOnly())
            .withQuery(filter)
            .withUpdate(update)
            .withMulti(multi)
            .withUpsert(false)
            .withBypassValidation(false)
            .build();
        // The capture is awaited (join) before the update is sent, so it is taken before the
        // matched documents change.
        Optional capture = (Optional) CaptureManager.capture(ctx, (Optional<CaptureFlags>) flags).join();
        UpdateResult result = multi ? collection.updateMany(filter, update) : collection.updateOne(filter, update);
        // The result is logged against the capture only when one was made.
        capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logUpdateResult(ctx, x, result));
        // Progress counts modified documents, not matched ones: a document that already held the
        // value adds 0.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}
