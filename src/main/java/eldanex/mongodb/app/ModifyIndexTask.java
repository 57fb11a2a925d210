/*
 * Sets the hidden flag of one index by running a collMod command on its database, shaped as {
 * collMod: <collection>, index: { name: <index>, hidden: <flag> } }. Only the first element of the
 * list is used, and an empty list makes get(0) throw.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;
import app.utils.indextree.ItemNode;

class ModifyIndexTask extends AbstractTask {
    final List indexes;
    final Connection2 connection;
    final boolean hidden;
    final AppController controller;

    ModifyIndexTask(AppController controller, List indexes, Connection2 connection, boolean hidden) {
        this.controller = controller;
        this.indexes = indexes;
        this.connection = connection;
        this.hidden = hidden;
    }

    @Override
    public void execute() {
        String db = ((ItemNode) indexes.get(0)).getDatabaseName();
        String index = ((ItemNode) indexes.get(0)).getIndexName();
        String coll = ((ItemNode) indexes.get(0)).getCollectionName();
        com.mongodb.client.MongoDatabase database = connection.getDatabase(db);

        Document indexDoc = new Document();
        indexDoc.append("name", index);
        indexDoc.append("hidden", hidden);

        Document collModDoc = new Document();
        collModDoc.append("collMod", coll);
        collModDoc.append("index", indexDoc);
        {
            Document doc = database.runCommand(collModDoc);
            // A response that AppController.isFailure rejects is thrown as
            // IllegalArgumentException carrying the response as JSON.
            if (AppController.isFailure(doc))
                throw new IllegalArgumentException(doc.toJson());
        }
    }
}
