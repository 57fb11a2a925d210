package eldanex.mongodb.app;

import com.mongodb.client.gridfs.GridFSBuckets;

import app.utils.connman.Connection2;
import app.utils.indextree.CollectionInfo;
import t3.utils.y.async.AbstractTask;

class CreateGridFsBucketTask extends AbstractTask {
    final AppController controller;
    final Connection2 connection;
    final CollectionInfo database;

    CreateGridFsBucketTask(AppController controller, Connection2 connection, CollectionInfo database) {
        this.controller = controller;
        this.connection = connection;
        this.database = database;
    }

    @Override
    public void execute() {
        // Only creates the GridFS bucket handle on the database and stores nothing; the bucket's
        // collections appear once files are first written through it.
        GridFSBuckets.create(connection.getDatabase(database.getName()));
    }
}
