/*
 * Background task that deletes every document in each listed collection, in list order, and
 * appends each emptied node to deletedCollections. It throws on the first node that has no
 * database name or no connection. Collections before that node are already emptied and recorded;
 * the ones after it are left untouched.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.y.async.AbstractTask;

class DeleteAllDocumentsTask extends AbstractTask {
    final List collections;
    final List deletedCollections;
    final AppController owner;

    DeleteAllDocumentsTask(AppController owner, List collections,
                           List deletedCollections) {
        this.owner = owner;
        this.collections = collections;
        this.deletedCollections = deletedCollections;
    }

    @Override
    public void execute() {
        for (Object object : collections) {
            // Every element must be a CollectionTreeNode, or this cast throws ClassCastException.
            CollectionTreeNode item = (CollectionTreeNode) object;
            // delete the elements in the collection on the server
            if (Strings.isNullOrEmpty(item.getDatabaseName())) {
                throw new IllegalStateException("Couldn't determine database of collection '" + item.getName() + "'");
            }

            Connection2 connection = item.getConnection();
            if (connection == null) {
                throw new IllegalStateException("No connection available for collection '" + item.getName() + "'");
            }
            // An empty Document is a filter that matches all documents, so deleteMany removes
            // every document but keeps the collection itself.
            connection.getDatabase(item.getDatabaseName())
                    .getCollection(item.getName()).deleteMany(new Document());
            // The node is recorded only after its delete call has returned.
            deletedCollections.add(item);
        }
    }
}
