package app.utils.docsview;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;

import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;

import app.capture.ActionType;
import app.capture.CaptureBuilder;
import app.capture.CaptureContext;
import app.capture.CaptureFlags;
import app.capture.CaptureManager;
import app.capture.CaptureResult;
import app.capture.UpdateType;
import app.utils.connman.Connection2;

/**
 * Runs a $rename in one document or in all that the filter matches, recorded in the collection
 * history.
 */
class ScopedRenameTask extends ReadOnlyGuardedOperation {

    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Document filter;
    final Document update;
    final boolean multi;
    final CaptureFlags flags;
    final boolean upsert;

    ScopedRenameTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                     Document filter, Document update, boolean multi, CaptureFlags flags, boolean upsert) {
        super(owner);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
        this.update = update;
        this.multi = multi;
        this.flags = flags;
        this.upsert = upsert;
    }

    @Override
    public void execute() {
        MongoCollection collection = owner.getCollection(connection, databaseName, collectionName);
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(connection)
            .withCollectionName(collectionName)
            .withDatabaseName(databaseName)
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.FieldRename)
            .withReadOnly(owner.isReadOnly())
            .withQuery(filter)
            .withUpdate(update)
            .withMulti(multi)
            .withUpsert(upsert)
            .withBypassValidation(false)
            .build();
        // join waits for the capture, so it is always taken before the update runs. With null
        // flags an empty Optional is passed on.
        Optional capture = (Optional) CaptureManager.capture(ctx, Optional.ofNullable(flags)).join();
        UpdateOptions options = new UpdateOptions().upsert(upsert);
        // multi selects updateMany, which touches every document the filter matches. Otherwise
        // updateOne touches the first match only.
        UpdateResult result = multi ? collection.updateMany(filter, update, options) : collection.updateOne(filter, update, options);
        // The update result is logged against the capture only when a capture was made.
        capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logUpdateResult(ctx, x, result));
        // The modified count leaves out matched documents that $rename did not change, such as
        // ones without the field.
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}
