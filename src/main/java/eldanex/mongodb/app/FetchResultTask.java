/*
 * Background task that looks up index information for one collection through FieldLookup, using
 * the connection's client and the given filter string. It writes the result into element 0 of the
 * result array. The array is the only way the value leaves the task, so the holder reads result[0]
 * once the task has run.
 */
package eldanex.mongodb.app;

import t3.eldanex.gui.index.model.IndexInfo;
import app.utils.FieldLookup;
import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;

class FetchResultTask extends AbstractTask {
    /**
     * Only element 0 is written; the array must have at least one slot.
     */
    final IndexInfo[] result;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final String filter;
    final AppController owner;

    FetchResultTask(AppController owner, IndexInfo[] result, Connection2 connection, String databaseName,
                    String collectionName, String filter) {
        this.owner = owner;
        this.result = result;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
    }

    @Override
    public void execute() {
        result[0] = FieldLookup.lookup(
                connection.getClient(), databaseName,
                collectionName,
                filter
        );
    }
}
