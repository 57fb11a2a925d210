/*
 * Creates a GridFS bucket in the named database on the connection and gives its files and chunks
 * collections their indexes up front.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.model.IndexOptions;
import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import t3.utils.y.async.AbstractTask;

class CreateGridFsBucketTask extends AbstractTask {
    final AppController controller;
    final Connection2 connection;
    final DatabaseNode database;
    final String bucketName;

    CreateGridFsBucketTask(AppController controller, Connection2 connection, DatabaseNode database, String bucketName) {
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.bucketName = bucketName;
    }

    @Override
    public void execute() {
        MongoDatabase db = connection.getDatabase(database.getName());
        // GridFSBuckets.create only builds a bucket handle in the driver, so the createIndex calls
        // below are what first make the two collections exist on the server.
        GridFSBuckets.create(db, bucketName);
        // The bucket's two collections are made with the indexes GridFS writes them with.
        db.getCollection(bucketName + ".files").createIndex(new Document("filename", 1).append("uploadDate", 1));
        // The unique index on files_id and n stops two chunks with the same sequence number from
        // being stored for one file.
        db.getCollection(bucketName + ".chunks").createIndex(new Document("files_id", 1).append("n", 1),
                new IndexOptions().unique(true));
    }
}
