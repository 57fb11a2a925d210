package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Binary;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Stores the bytes of a file as the binary value of a field; a file that cannot be read goes to
 * the error handler.
 */
class LoadBinaryTask extends ReadOnlyGuardedOperation {

    final File file;
    final Consumer errorHandler;
    final DocumentField field;
    final String path;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final Document query;

    LoadBinaryTask(DocsViewControllerMongo owner, File file, Consumer errorHandler, DocumentField field, String path,
                   Connection2 connection, String databaseName, String collectionName, Document query) {
        super(owner);
        this.file = file;
        this.errorHandler = errorHandler;
        this.field = field;
        this.path = path;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.query = query;
    }

    @Override
    public void execute() {
        byte[] bytes;
        try {
            // The whole file is read into memory before any update is sent.
            bytes = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // The handler hears the failure first; the exception then ends the task, so no update
            // runs.
            errorHandler.accept(e);
            throw new DocsViewException("Could not read " + file, e);
        }
        Binary value = new Binary(bytes);
        UpdateResult result = owner.getCollection(connection, databaseName, collectionName)
            .updateOne(query, new Document("$set", new Document(path, value)));
        // The shown field takes the new value and type only after updateOne returns; if the update
        // throws, the field keeps its old value.
        field.setValue(value);
        field.setFieldType(FieldType.BINARY);
        progress = result.getModifiedCount();
        setUpdateResult(result);
    }
}
