/*
 * Reads one collection's schema validation settings from the server into the ValidationSettings
 * object passed in. It sends listCollections filtered by the collection's name, checks the reply,
 * finds the matching entry in the first batch, and copies its validator, validationAction and
 * validationLevel. Settings missing from the options, or a collection that isn't found, leave the
 * object's earlier values as they were.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.Document;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.validation.ValidationSettings;
import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;

class ReadCollectionOptionsTask extends AbstractTask {
    final AppController controller;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final ValidationSettings viewOptions;

    ReadCollectionOptionsTask(AppController controller, Connection2 connection, String databaseName, String collectionName, ValidationSettings viewOptions) {
        this.controller = controller;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.viewOptions = viewOptions;
    }

    @Override
    public void execute() {
        MongoDatabase db = connection.getDatabase(databaseName);
        // The filter narrows the reply to entries with this exact name, so the first batch
        // normally holds zero or one entry.
        Document filter = new Document("name", collectionName);
        @NotNull BsonDocument result = db.runCommand(
                new Document()
                    .append("listCollections", 1)
                    .append("filter", filter)
                , BsonDocument.class);
        // The reply must have ok equal to 1.0 and a cursor. Any other reply, such as a command
        // error, is thrown with its JSON as the message.
        if (result.containsKey("ok") && result.getDouble("ok").equals(new BsonDouble(1.0)) && result.containsKey("cursor")) {
            @NotNull BsonDocument cursor = result.getDocument("cursor");
            if (cursor.containsKey("firstBatch")) {
                @NotNull BsonArray firstBatch = cursor.getArray("firstBatch");
                int index = -1;
                // Names are still matched here rather than relying on the filter. index stays -1
                // when no entry matches.
                for (int i = 0; i < firstBatch.size(); i++) {
                    @NotNull BsonDocument collection = firstBatch.get(i).asDocument();
                    String name = collection.getString("name").getValue();
                    if (collectionName.equals(name)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    // A collection that doesn't exist ends the task without an error and leaves
                    // viewOptions unchanged.
                    return;
                }
                if (firstBatch.get(index).asDocument().containsKey("options")) {
                    BsonDocument collectionOptions = firstBatch.get(index).asDocument().getDocument("options");
                    if (collectionOptions.containsKey("validator")) {
                        // Example: options holding a validator and validationAction "warn" set
                        // those two fields but leave validationLevel at its earlier value.
                        viewOptions.validator = collectionOptions.getDocument("validator");
                    }
                    if (collectionOptions.containsKey("validationAction")) {
                        viewOptions.validationAction = collectionOptions.getString("validationAction").getValue();
                    }
                    if (collectionOptions.containsKey("validationLevel")) {
                        viewOptions.validationLevel = collectionOptions.getString("validationLevel").getValue();
                    }
                }
            } else {
                // cursor without a first batch
                throw new IllegalStateException(cursor.toJson());
            }
        } else {
            throw new IllegalStateException(result.toJson());
        }
    }
}
