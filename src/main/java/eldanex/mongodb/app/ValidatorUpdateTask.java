/*
 * Builds a `collMod` command from the collection name and the three `ValidationSettings` fields,
 * and runs it on the collection's database through the connection. A response that
 * `AppController.isFailure` rejects becomes an exception.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import t3.eldanex.gui.validation.ValidationSettings;
import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;

/**
 * Sets the validator, validation level and validation action of a collection with the collMod command.
 */
class ValidatorUpdateTask extends AbstractTask {

    final AppController owner;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final ValidationSettings options;

    ValidatorUpdateTask(AppController owner, Connection2 connection, String databaseName, String collectionName, ValidationSettings options) {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.options = options;
    }

    @Override
    public void execute() {
        MongoDatabase db = connection.getDatabase(databaseName);
        Document v = new Document();
        // `collMod` is appended first because MongoDB reads the command name from the first field
        // of the command document.
        v.append("collMod", collectionName);
        v.append("validator", options.validator);
        v.append("validationLevel", options.validationLevel);
        v.append("validationAction", options.validationAction);
        Document response = db.runCommand(v);
        if (AppController.isFailure(response)) {
            // The whole server response is kept as JSON in the exception message, so the error
            // text reaches whoever handles the task's failure.
            throw new IllegalArgumentException(response.toJson());
        }
    }
}
