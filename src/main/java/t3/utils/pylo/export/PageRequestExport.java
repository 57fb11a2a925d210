package t3.utils.pylo.export;

import com.mongodb.MongoException;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoClient;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.ValueTriple;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongoquery.PageRequest;
import t3.utils.docexport.SyncException;
import t3.utils.pylo.stats.CollectionStats;

/**
 * QueryResultSet implementation for documents from a PageRequest.
 *
 */
public final class PageRequestExport implements QueryResultSet {
    /**
     * Set only by the provider constructor. The connection is acquired in prepare and given back
     * in close.
     */
    private ConnectionProvider connectionProvider;
    /**
     * True only when the connection came from the provider, so close releases only a connection
     * this object acquired.
     */
    private boolean ownsConnection = false;

    public Connection2 server;
    public final PageRequest cursor;
    private final boolean flushOnStart;
    private boolean estimateBatch;

    private boolean started = false;

    /**
     * Export, retrieving documents from a Mongo instance using a connection from a provider
     *
     * @param connectionProvider provider of the connection, acquired on connect
     * @param cursor a PageRequest object
     * @param flushOnStart If set to true, then the query is executed when iteration starts
     * @param estimateBatch If set to true, then the batch size is estimated from collection statistics
     */
    public PageRequestExport(ConnectionProvider connectionProvider, PageRequest cursor, boolean flushOnStart, boolean estimateBatch) {
        this.cursor = cursor;
        this.flushOnStart = flushOnStart;
        this.connectionProvider = connectionProvider;
        this.estimateBatch = estimateBatch;
    }

    /**
     * Export, retrieving documents from a Mongo instance using a pre-acquired Connection
     *
     * @param server a pre-acquired Connection
     * @param cursor a PageRequest object
     * @param flushOnStart If set to true, then the query is executed when iteration starts
     * @param estimateBatch If set to true, then the batch size is estimated from collection statistics
     */
    public PageRequestExport(Connection2 server, PageRequest cursor, boolean flushOnStart, boolean estimateBatch) {
        cursor.checkConnection(server);
        this.server = server;
        this.flushOnStart = flushOnStart;
        this.cursor = cursor;
        this.estimateBatch = estimateBatch;
        this.cursor.setConnection(this.server);
        // With a pre-acquired connection the batch size can be estimated right away. With a
        // provider, connect does this once it has a connection.
        if (this.estimateBatch) {
            this.cursor.setBatchSize(estimateBatchSize());
        }
    }

    /**
     * The number of documents the query reads, counted once the connection is open; null until
     * then or when the count timed out.
     */
    public volatile Long countResult;

    @Override
    public void prepare(Consumer consumer) {
        // Opens the connection. When a connection was passed in, this does nothing.
        connect();
        try {
            long count = size();
            countResult = count >= 0 ? count : null;
        } catch (RuntimeException e) {
            // Without a count the progress shows no percentage; the export itself goes on.
            Logger.debug(e, "Could not count the documents of {}", getDisplayString());
        }
    }

    /**
     * @return The counted number of documents, 0 while not counted
     */
    public long getTotalCount() {
        Long count = countResult;
        return count == null ? 0 : count;
    }

    private void connect() {
        try {
            if (server == null) {
                this.server = this.connectionProvider.getConnection();
                // Set before the null check, so close still releases the provider when no
                // connection came back.
                this.ownsConnection = true;

                if (server == null) {
                    throw new ConnectionException("Connection not available.");
                } else {
                    this.cursor.setConnection(this.server);
                    if (this.estimateBatch) {
                        this.cursor.setBatchSize(estimateBatchSize());
                    }
                }
            }
        }
        catch (MongoSocketException mse) {
            throw new SyncException("Connection error to source database!", mse);
        }
        catch (MongoException me) {
            throw new SyncException("source database error!", me);
        }
        catch (IllegalStateException ise) {
            throw new SyncException("Connection to source database was closed!", ise);
        }
        catch (ConnectionException ce) {
            throw new SyncException("Couldn't connect to source!", ce);
        }
        catch (Exception e) {
            Logger.error(e, "An error occurred while connecting to target database");
            throw new SyncException("An error occurred while connecting to target database", e);
        }
    }

    /**
     * Get the client that is used to connect to the server
     * @return MongoClient
     */
    public MongoClient getClient() {
        return this.server.getClient();
    }

    /**
     * Idempotent. DbCursor.hasNext calls it on every step, but the query executes only once.
     */
    final void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        if (this.flushOnStart) {
            this.cursor.execute();
        }
    }

    private int estimateBatchSize() {
        // The statistics query may run for at most 3000 ms.
        final int maxTimeMs = 3000;
        Pair p = server.getDatabaseHelper().getCollectionStats(this.cursor.getDatabase(), this.cursor.getCollection(), maxTimeMs);
        return computeBatchSize(this.cursor.getDatabase(), this.cursor.getCollection(), p);
    }

    /**
     * Returns 0 when the stats cannot be parsed. Otherwise the speed is 1024 × the estimated rate
     * / average size. For example, rate 64 and size 512 give a speed of 128. That makes 30 × 128 =
     * 3840, under the cap of 16000000 / 512 = 31250, so the result is 3840, and never less than 1.
     */
    public static int computeBatchSize(String dbName, String collName, Pair stats) {
        ValueTriple i = CollectionStats.parse(stats);
        int result = 0;
        if (i == null) {
            return result;
        }
        long docCount = (long) i.first;
        int avgDocSize = (int) i.second;
        int pageSize = CollectionStats.estimateTransferRate((int) i.third);
        Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d", dbName, collName, docCount, avgDocSize));
        double ourEstimateOfAvgSpeed = (double) (1024 * pageSize) / (double) avgDocSize;
        // aim for a batch that takes about timeLimit seconds to fetch, capped by the maximum BSON size
        int timeLimit = 30;
        long val = (long) Math.floor((double) timeLimit * ourEstimateOfAvgSpeed);
        int maxBsonSize = 16000000;
        result = (int) Math.max(Math.min(val, maxBsonSize / avgDocSize), 1L);
        Logger.debug(String.format("by our estimate, %d document(s) = %d byte(s) will take %.03f second(s) to fetch",
                result, result * avgDocSize, (double) result / ourEstimateOfAvgSpeed));
        return result;
    }

    @Override
    public String getDisplayString() {
        // The provider's info takes precedence over the connection's. The name is db.collection,
        // plus "@" and the connection name when known.
        Connection3 connectionInfo = null;
        if (this.connectionProvider != null) {
            connectionInfo = this.connectionProvider.getConnectionInfo();
        }
        else if (this.server != null) {
            connectionInfo = this.server.getConnectionInfo();
        }
        String name = this.cursor.getDatabase() + "." + this.cursor.getCollection();
        if (connectionInfo != null) {
            name += "@" + connectionInfo.getName();
        }
        return name;
    }

    @Override
    public long size() {
        try {
            // The count waits at most 5000 ms. On timeout it returns -2, the same unknown-size
            // value CursorExport reports.
            return this.cursor.getSize(5000L);
        } catch (MongoExecutionTimeoutException e) {
            Logger.debug(e);
            // Return an invalid countable value
            return -2;
        }
    }

    @Override
    public void close() {
        this.cursor.closeCursor();
        // Releases only a connection taken from the provider. A connection that was passed in is
        // left open.
        if (this.ownsConnection && this.connectionProvider != null) {
            this.connectionProvider.release();
        }
    }

    @Override
    public ResultCursor openCursor() {
        return new DbCursor(this);
    }
}
