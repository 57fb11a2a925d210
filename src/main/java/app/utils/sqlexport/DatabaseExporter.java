package app.utils.sqlexport;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import app.veltavio.SqlFormat;
import app.veltavio.SqlCommand;
import t3.veltavio.connection.MetadataSource;
import t3.veltavio.connection.SqlSource;
import app.utils.NamedThread;
import app.utils.connman.ConnectionManagerException;
import t3.utils.docexport.SyncException;
import t3.utils.docexport.collection.WriteCounter;
import app.utils.document.Document2;
import t3.utils.sqlexport.model.Database;
import t3.utils.sqlexport.model.NameGenerator;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.DropMode;
import utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Buffers SQL statements and runs them in batches on one background thread while the next batch
 * builds up. At most one batch is in flight at a time, because each flush waits for the previous
 * batch before submitting its own.
 */
public class DatabaseExporter implements ExportRun {

  /** Maximum number of SQL characters to accumulate in the buffer before executing a batch. */
  private static final int MAX_PENDING_CHARS = 96 * 1024;

  private final SqlSource connectionPool;
  private final String databaseName;
  private final DatabaseSchemaMapping mapping;

  private MetadataSource connection;
  private final SqlRecordSession session;

  private StatementBuilder batchWriter;

  /**
   * Returned by getListeners. Each flush puts the previous batch's cleanups at the front, and only
   * after that batch has completed without error.
   */
  private final List processedStatements;

  // SQL Statement buffer
  private List pendingStatements;

  // listeners for pending statement buffer
  private List pendingCleanups;

  // listeners for committing of pending statement buffer
  private List carriedCleanups;

  /**
   * Sum of toSqlString() lengths of the statements in pendingStatements. It is reset to 0 whenever
   * a flush is attempted, even if the flush fails.
   */
  private int pendingChars;

  /**
   * Counts mapped documents, not statements. statementCount, executionMillis and updatedRowCount
   * grow only when awaitBatch collects a finished batch.
   */
  private long recordCount;
  private long executionMillis;
  private long statementCount;
  private long updatedRowCount;

  private final boolean dropTables;

  /**
   * Initialize the exporter.
   *
   * @param connectionPool database connection information
   * @param databaseName the name of the SQL database to export to.
   * @param mapping the schema mapping for the NoSQL database structure
   * @param exportFile the file handed to the record session
   * @param dropTables a boolean value indicating whether to drop existing tables
   * @param parameters the parameters handed to the record session
   */
  public DatabaseExporter(
      SqlSource connectionPool,
      String databaseName,
      DatabaseSchemaMapping mapping,
      File exportFile,
      boolean dropTables,
      Map parameters) {
    this.connectionPool = connectionPool;
    this.databaseName = databaseName;
    this.mapping = mapping;

    this.processedStatements = new LinkedList();
    this.batchWriter = null;

    this.recordCount = 0;
    this.executionMillis = 0;
    this.statementCount = 0;
    this.updatedRowCount = 0;
    this.dropTables = dropTables;

    this.session = new SqlRecordSession("Export to Database", exportFile, parameters);
  }

  @Override
  public DatabaseSchemaMapping getMapping() {
    return mapping;
  }

  @Override
  public ExportStats getStats() {
    return new ExportStats(recordCount, executionMillis, statementCount, updatedRowCount);
  }

  @Override
  public SqlRecordSession getRecordSession() {
    return session;
  }

  @Override
  public List getListeners() {
    return processedStatements;
  }

  /** Export the database schema and prepare to export records. */
  @Override
  public void open() {
    // The connection must be open before initRestrictions reads its metadata.
    openConnection();
    connection.setAutoCommit(false);  // suppress implicit COMMIT events
    resetBuffers();

    // Naming restrictions go onto the table mapping's schema before the StatementBuilder is built from
    // that same mapping.
    initRestrictions();
    createBatchWriter();
    mapping.exportTo(session);

    // export database structure
    if (dropTables) {
      DropMode mode = mapping.getDropTableMethod();
      if (!mode.equals(DropMode.NO_DROP)) {
        boolean cascaded = mode.equals(DropMode.DROP_CASCADE);
        List dropStmts = batchWriter.buildDropStatements(cascaded);
        queueStatements(dropStmts, true);
      }
      List createStmts = batchWriter.buildCreateTableStatements();
      queueStatements(createStmts, true);
      List keyStmts = batchWriter.buildForeignKeyStatements();
      queueStatements(keyStmts, true);
    } else {
      List createStmts = batchWriter.buildCreateTableStatements();
      List keyStmts = batchWriter.buildForeignKeyStatements();
    }
  }

  /**
   * Pool or database-selection failures surface as an unchecked SyncException.
   */
  private void openConnection() {
    try {
      this.connection = connectionPool.acquire();
      connection.useDatabase(databaseName);
    } catch (InterruptedException | ConnectionManagerException ex) {
      throw new SyncException(ex);
    }
  }

  private void resetBuffers() {
    this.pendingStatements = new ArrayList();
    this.pendingCleanups = new ArrayList();
    this.pendingChars = 0;
    this.carriedCleanups = new ArrayList();
  }

  private void initRestrictions() {
    SqlFormat format = connection.getFormat();
    DatabaseMetaData metadata = connection.getMetaData();
    NameGenerator restrictions = RestrictionsFactory.fromMetadata(format, metadata);
    mapping.getTableMapping().getSchema().setNameGenerator(restrictions);

    // Listeners are notified after the name generator has been replaced.
    mapping.notifyAllListeners();
  }

  private void createBatchWriter() {
    Database database = mapping.getTableMapping();
    this.batchWriter = new StatementBuilder(mapping);
  }

  /**
   * Export a mapped database record as a set of SQL INSERT statement(s).
   *
   * @param document the document to export
   */
  @Override
  public void write(Document2 document, WriteCounter record) {
    // get inserts
    t3.utils.sqlexport.model.SqlStatement insert = mapping.execute(session, document);
    // A record's inserts run only once the buffer reaches MAX_PENDING_CHARS or close() flushes, so
    // errors for this record can surface during a later call.
    List insertStmts = batchWriter.buildInsertStatements(insert);

    // queue statements for batch execution
    queueStatements(insertStmts, false);
    recordCount++;
  }

  /**
   * Submits the buffered statements with a commit; close waits for them.
   */
  @Override
  public void flush(WriteCounter progress) {
    flushBatch(true);
  }

  @Override
  public void close() {
    try {
      // Submits any remaining statements with a forced commit. If the buffer is empty, nothing is
      // submitted and no commit happens here.
      flushBatch(true);

      // wait for batch completion
      awaitBatch();
      this.batchExecutor.shutdown();
    } finally {
      if (connection != null) {
        try {
          connection.setAutoCommit(true);
        } catch (SqlExecutionException exception) {
          Logger.error(exception, "Could not reset autocommit.");
        }
      }
      if (connectionPool != null) {
        try {
          connectionPool.release();
        } catch (Exception ex) {
          Logger.error(ex, "Could not detach SQL connection.");
        }
      }
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * Read and written only on the batch executor thread.
   */
  private int batchCounter = 0;
  private Future pendingBatch;
  /**
   * A single thread keeps batches in submission order and stops two batches from using the shared
   * connection at once.
   */
  private final ExecutorService batchExecutor =
      Executors.newSingleThreadExecutor(r -> new NamedThread(r, "SQL Export Batch Executor Thread"));

  private void flushBatch(boolean checkpoint) {
    // Nothing is submitted and no commit is made, even when checkpoint is true.
    if (pendingStatements.isEmpty()) {
      return;
    }

    try {
      // wait for completion and merge results
      awaitBatch();

      // add any carried over cleanups from previous batch
      processedStatements.addAll(0, carriedCleanups);

      // execute batch of statements
      List batch = new ArrayList(pendingStatements);
      pendingBatch = batchExecutor.submit(() -> {
        WriteProgress state = new WriteProgress(this);
        state.tableCount = batch.size();
        long startTime = System.currentTimeMillis();
        try {
          // A SQL error is stored rather than thrown, so the commit below still runs. awaitBatch
          // rethrows the error on the caller's thread. retryCount receives the executeBatch
          // result, which is added to updatedRowCount.
          state.rowCount = connection.executeBatch(batch);
        } catch (SqlExecutionException failure) {
          state.status = failure;
        }
        // keep track of number commits to checkpoint every 10 batches
        batchCounter++;
        // Without a checkpoint, a commit follows the 10th, 20th, 30th batch and so on.
        if (checkpoint || batchCounter >= 10) {
          connection.commit();
          batchCounter = 0;
        }
        // startTime holds the elapsed duration, not a timestamp, and is added to executionMillis.
        state.elapsedMillis = System.currentTimeMillis() - startTime;
        return state;
      });

      // reverse the order of pending cleanups and create a backup for next commit
      Collections.reverse(pendingCleanups);
      carriedCleanups = new ArrayList<>(pendingCleanups);
    } catch (SqlExecutionException failure) {
      // The message is flattened to one log line. The buffer is still cleared in finally, so the
      // unsent statements are discarded.
      session.getLogger().logError("SQL Exception: " + failure.getMessage().replace("\n", " "));
      // abort processing
      throw failure;
    } finally {
      // empty queued statements
      pendingStatements.clear();
      pendingCleanups.clear();
      pendingChars = 0;
    }
  }

  /**
   * Wait for last executed batch to finish and accumulate its statistics.
   *
   * @throws SqlExecutionException if the batch failed or the wait was interrupted.
   */
  private void awaitBatch() throws SqlExecutionException {
    // Returns at once when no batch has been submitted yet.
    if (pendingBatch == null) {
      return;
    }
    try {
      // synchronous wait
      WriteProgress state = (WriteProgress) pendingBatch.get();
      executionMillis += state.elapsedMillis;
      statementCount += state.tableCount;
      updatedRowCount += state.rowCount;
      if (state.status != null) {
        // rethrow the batch's SQL error
        throw state.status;
      }
    } catch (ExecutionException ex) {
      throw new SqlExecutionException("Exception during batch execution.", ex);
    } catch (InterruptedException ie) {
      // Restores the interrupt flag before converting the interrupt into SqlExecutionException.
      Thread.currentThread().interrupt();
      throw new SqlExecutionException("Interrupt during batch execution.", ie);
    }
  }

  /**
   * Queues a list of SQL statements to execute.
   *
   * @param statements a list SQL statements for the batch
   * @param flush true if the current queue contents should be executed immediately
   */
  private void queueStatements(List statements, boolean flush) {
    // Statements with a null listener queue SQL but add no cleanup.
    for (SqlStatement statement : (List<SqlStatement>) statements) {
      // get statement contents
      SqlCommand sqlStmt = statement.getStatement();
      SqlCommand commit = statement.getListener();

      // add to pending buffers
      pendingStatements.add(sqlStmt);
      if (commit != null) {
        // add cleanup in reverse order
        pendingCleanups.add(0, commit);
      }
      String rawSql = sqlStmt.toSqlString();
      pendingChars += rawSql.length();
      // The size is checked after each statement, so a batch can exceed the limit by one
      // statement. For example, 98,000 chars plus a 500-char insert gives 98,500, which is at
      // least 98,304, so the buffer flushes mid-list and one list can span batches.
      if (pendingChars >= MAX_PENDING_CHARS) {
        // execute once the buffer is full
        flushBatch(false);
      }
    }
    // Submits whatever remains, even below the size limit. It passes false, so no commit is
    // forced.
    if (flush) {
      // execute
      flushBatch(false);
    }
  }
}
