/*
 * Handles an update that mixes $set, $unset and $rename by running the matching converter for each
 * operator present, all on the same context and documents. Their batches are concatenated in the
 * order set, unset, rename, so a document touched by several operators appears in several batches,
 * one per converter.
 */
package app.change.update;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.capture.CaptureContext;
import app.sync.model.mongo.UpdateBatch;

/**
 * Converts update operation that combines $set, $unset and $rename by delegating to the matching converters
 *
 */
public class CompositeUpdateConverter extends UpdateConverter {

    public CompositeUpdateConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> argIds) {
        Document updateDocument = updateContext.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));

        List<UpdateBatch> updates = new ArrayList<>();
        // Each check is independent: an operator absent from the update contributes no batches,
        // and an update with none of the three yields an empty list.
        if(updateDocument.containsKey("$set")) {
            List<UpdateBatch> updateBatch = new SetFieldConverter(updateContext).convert(argIds);
            updates.addAll(updateBatch);
        }
        if(updateDocument.containsKey("$unset")) {
            List<UpdateBatch> updateBatch = new UnsetConverter(updateContext).convert(argIds);
            updates.addAll(updateBatch);
        }
        if(updateDocument.containsKey("$rename")) {
            List<UpdateBatch> updateBatch = new RenameConverter(updateContext).convert(argIds);
            updates.addAll(updateBatch);
        }
        return updates;
    }

}
