/*
 * Runs after an index-creation task and applies its result to the explorer tree. `run` finds the
 * collection's tree node and, if asked, selects the node for the indexed field. Then, if the task
 * has no error, it adds an index node, refreshes the tree, asks the connection to reload the
 * collection, and calls `onApplied` with the index name. Otherwise it passes the error to
 * `onError`.
 */
package eldanex.mongodb.app;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import app.utils.connman.Connection2;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.tree.IndexTreeViewer;
import app.utils.indextree.IndexSummary;
import app.utils.indextree.ItemNode;
import t3.utils.y.async.BaseTask;
import t3.utils.swt.UiThread;

class CreateIndexCallback extends BaseTask {

    final AppController owner;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final boolean selectOnSuccess[];
    final String fieldName;
    final String indexName;
    final IndexOptions indexOptions;
    final Function onApplied;
    final Consumer onError;

    CreateIndexCallback(AppController owner, Connection2 connection, String databaseName, String collectionName, boolean selectOnSuccess[], String fieldName, String indexName, IndexOptions indexOptions, Function onApplied, Consumer onError) {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.selectOnSuccess = selectOnSuccess;
        this.fieldName = fieldName;
        this.indexName = indexName;
        this.indexOptions = indexOptions;
        this.onApplied = onApplied;
        this.onError=onError;
    }

    @Override
    public void run() {
        CollectionTreeNode item = owner.findCollection(connection, databaseName, collectionName);
        // `selectOnSuccess` is an array, so its first element is read only when `run` executes,
        // and a change made after construction still counts. Selection happens before the error
        // check, so it is done even when the task failed.
        if (selectOnSuccess[0] && item != null) {
            List items = new ArrayList();
            ItemNode node = item.findNode(fieldName);
            if (node != null) {
                items.add(node);
                owner.appWindow.selectItems(items);
            }
        }

        if (!hasError()) {
            // The node is added only when the collection's children are loaded, and only when no
            // index of that name is listed yet, so a second run adds no duplicate.
            if (item != null && item.isLoaded() && !item.hasIndex(indexName)) {
                // Adds a node for the new index below the collection's indexes node
                new ItemNode(new IndexSummary(indexName, indexOptions.isHidden()), item.getIndexesNode());
                owner.appWindow.getExplorer().getCollectionTree().refresh(item, true);
                owner.appWindow.getExplorer().getCollectionTree().update(item, null);
                // The tree is refreshed at once for the new node and again in this callback once
                // the reload ends, through `UiThread.invokeLater`, whatever error value the
                // callback receives.
                connection.refreshCollection(databaseName, collectionName, Connection2.namespace(databaseName, collectionName), (error) -> {
                    IndexTreeViewer tree = owner.appWindow.getExplorer().getCollectionTree();
                    UiThread.invokeLater(tree, () -> {
                        tree.refresh(item, true);
                        tree.update(item, null);
                    });
                });
            }

            // Called whether or not the collection node was found.
            onApplied.apply(indexName);

        } else {
            onError.accept(getError());
        }
    }
}
