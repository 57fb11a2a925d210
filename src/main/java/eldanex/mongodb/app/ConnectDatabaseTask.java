/*
 * Background task that opens the named database on the given connection. It calls getDatabase and
 * discards the result, so any effect or exception comes from that call alone.
 */
package eldanex.mongodb.app;

import app.utils.connman.Connection2;
import t3.utils.y.async.AbstractTask;

class ConnectDatabaseTask extends AbstractTask {
    final Connection2 connection;
    final String databaseName;
    final AppController owner;

    ConnectDatabaseTask(AppController owner, Connection2 connection, String databaseName) {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    public void execute() {
        connection.getDatabase(databaseName);
    }
}
