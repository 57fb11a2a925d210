/*
 * Buffers documents and writes them to a MongoDB collection with unordered bulk writes, so that
 * full batches run on a small thread pool while the caller keeps producing documents. The expected
 * call order is open() first, which connects, drops or clears the collection depending on the
 * mode, and creates it. Then write() is called once per document, flush() waits for the batches in
 * flight and writes the rest, and close() releases the connection and stops the pool. Every batch
 * reports its counts to a WriteCounter. Duplicate _id errors inside a batch are settled according
 * to the InsertionMode, and other failures surface as DocumentExportException. Separate helpers
 * copy or create indexes on the target collection.
 */
package t3.utils.docexport.collection;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.FieldLookup;
import app.utils.NamedThread;
import app.utils.QueryException;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionUnavailableException;
import t3.utils.connman.version.ServerVersion;
import t3.utils.connman.provider.CachedConnectionProvider;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.export.InsertionMode;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.serialization.registry.SerializerRegistry;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codec.docexport.DocumentExportException;
import t3.utils.store.AppSettings;

/**
 * Writes documents to a collection. Creates the collection if it doesn't exist.
 */
public class CollectionWriter implements ExportQueryResult {
    /**
     * Exactly one of connectionProvider and targetConnection is non-null, which the private
     * constructor checks.
     */
    private final CachedConnectionProvider connectionProvider;
    /**
     * Set only when connectToTarget took the connection from the provider. close() relies on it to
     * decide whether to call release().
     */
    private boolean connectionOpened = false;
    /**
     * Not final, because with a provider it stays null until connectToTarget fills it in.
     */
    private Connection2 targetConnection;
    private final String databaseName;
    private final String collectionName;
    private final InsertionMode insertMode;
    /**
     * When true, close() closes targetConnection. Both constructors that take a provider or a bare
     * connection pass false.
     */
    private final boolean ownsConnection;

    /**
     * Remains null until open() runs, so write batches, flush(), clear() and copyIndexes() all
     * need open() to be called first.
     */
    private MongoCollection collection = null;

    private WriteProgress progress;

    /**
     * Unordered bulk writes keep going past individual failures. A batch therefore reports every
     * duplicate-key error it hit in one MongoBulkWriteException, and handleBulkWriteException
     * relies on that.
     */
    private static final BulkWriteOptions bulkWriteOptions = new BulkWriteOptions().ordered(false);

    /*
    Insertion queue status
     */
    private ArrayList pendingDocuments = new ArrayList();
    /**
     * Holds the sum of the encoded BSON sizes of the documents in pendingDocuments. It is reset
     * whenever that list is swapped out or cleared.
     */
    private int pendingBytes = 0;

    private final ThreadPoolExecutor executor;

    /**
     * Futures for bulk document copying.
     */
    private final List pendingFutures = new ArrayList();


    /**
     * Creates a writer with given target connection provider.
     */
    public CollectionWriter(CachedConnectionProvider targetConnectionProvider,
                            String targetDb, String targetCol,
                            InsertionMode insertMode) {
        // No connection is taken here; the provider is asked for one in open().
        this(targetConnectionProvider, null, targetDb, targetCol, insertMode, false);
    }

    /**
     * Creates a writer with a target connection. The connection is left open
     * even after calls to \code{close()}.
     */
    public CollectionWriter(Connection2 targetConnection,
                            String targetDb,
                            String targetCol,
                            InsertionMode insertMode) {
        // The caller keeps ownership, so close() leaves this connection open.
        this(null, targetConnection, targetDb, targetCol, insertMode, false);
    }

    /**
     * Creates a writer with a target connection, optionally allowing the writer
     * to completely own the target connection (closing the connection on a call
     * to close).
     */
    public CollectionWriter(Connection2 targetConnection,
                            String targetDb,
                            String targetCol,
                            InsertionMode insertMode,
                            boolean ownsConnection) {
        this(null, targetConnection, targetDb, targetCol, insertMode, ownsConnection);
    }

    /*
     * validate args, init fields, create thread pool executor
     */
    private CollectionWriter(CachedConnectionProvider connectionProvider,
                             Connection2 targetConnection,
                             String targetDb, String targetCol,
                             InsertionMode insertMode,
                             boolean ownsConnection) {
        // != binds tighter than ^, so this is (provider set) XOR (connection set). Passing both or
        // neither fails with IllegalArgumentException.
        Validate.isTrue( connectionProvider != null ^ targetConnection != null,
                "Exactly one of the arguments 'connectionProvider' and 'targetConnection' must be non-null" );
        Validate.notNull(targetDb);
        Validate.notNull(targetCol);
        Validate.notNull(insertMode);
        this.connectionProvider = connectionProvider;
        this.targetConnection = targetConnection;
        this.databaseName = targetDb;
        this.collectionName = targetCol;

        this.insertMode = insertMode;
        // Each writer has its own pool, and close() shuts it down.
        this.executor = createExecutor();
        this.ownsConnection = ownsConnection;

        this.progress = new WriteProgress();
    }

    public WriteProgress getProgress() {
        return this.progress;
    }

    /*
     * Create thread pool executor for bulk-writing
     */
    private ThreadPoolExecutor createExecutor() {
        // There are three core threads and three maximum threads, and the SynchronousQueue holds
        // no tasks. A fourth batch submitted while three are running is therefore rejected, and
        // CallerRunsPolicy runs it on the submitting thread, which slows the producer down.
        return new ThreadPoolExecutor(
                3, 3,
                0L,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(),
                (Runnable r) -> new NamedThread(r, "Acme bulk insertion thread"),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Initializes a collection for receiving data from DocumentExporter
     */
    @Override
    public void open() {
        // Reset before connecting, so release() is only tied to a connection taken during this
        // open().
        connectionOpened = false;
        try {
            connectToTarget();
            createTargetCollection();
        } catch (Exception e) {
            DocumentExportException ex =  new DocumentExportException(e);
            throw ex;
        }
    }

    /**
     * Subclasses can override this to create the collection with other options. createCollection
     * itself is final.
     */
    protected void createTargetCollection() {
        // the default implementation creates the target collection if not exists
         createCollection(new CreateCollectionOptions());
    }

    protected final void createCollection(CreateCollectionOptions options){
        targetConnection.createCollection(options, databaseName, collectionName);
    }

    private void connectToTarget() {
        try {
            // The provider is only asked when no connection was supplied or fetched earlier. A
            // null result is turned into ConnectionUnavailableException.
            if (this.targetConnection == null) {
                this.targetConnection = this.connectionProvider.getConnection();
                if( this.targetConnection == null ){
                    throw new ConnectionUnavailableException("Connection not available.");
                }
                this.connectionOpened = true;
            }
            MongoDatabase database = this.targetConnection.getDatabase(this.databaseName);

            // DROP_EXISTING_COLLECTION drops the whole collection, indexes included.
            // CLEAR_EXISTING_COLLECTION deletes every document with an empty filter and keeps the
            // collection. Other modes leave existing data in place.
            if (this.insertMode == InsertionMode.DROP_EXISTING_COLLECTION) {
                database.getCollection(this.collectionName).drop();
            } else if (this.insertMode == InsertionMode.CLEAR_EXISTING_COLLECTION) {
                database.getCollection(this.collectionName).deleteMany(new Document());
            }
            // The handle is fetched after a possible drop, and open() then recreates the
            // collection through createTargetCollection.
            this.collection = database.getCollection(collectionName);

        } catch (MongoSocketException msex) {
            throw new DocumentExportException("Connection error to target database!", msex);
        } catch (MongoException mex) {
            throw new DocumentExportException("Target database error!", mex);
        } catch (IllegalStateException isex) {
            throw new DocumentExportException("Connection to target database was closed!", isex);
        } catch (ConnectionUnavailableException cuex) {
            throw new DocumentExportException("Couldn't connect to target!", cuex);
        } catch (Exception ex) {
            // Only this catch-all case is logged here; the other cases are only rethrown with a
            // message.
            Logger.error(ex, "An error occurred while connecting to target database");
            throw new DocumentExportException("An error occurred while connecting to target database", ex);
        }


    }

    /**
     * Settles a failed unordered batch. Every model without an error is counted as written. If any
     * error is not a duplicate _id, the exception is raised with that error's message. Otherwise
     * the clashing documents go through writeDocuments under the insertion mode. Example: a batch
     * of 1000 with 3 duplicate _id errors adds 997 written, and in SKIP mode writeDocuments then
     * adds 3 skipped. The catch-all wraps any throwable again, DocumentExportException included.
     */
    private void handleBulkWriteException(MongoBulkWriteException mbwex, List batch, WriteCounter cda) throws DocumentExportException {
        try {
            // Each model without a write error wrote its document; the clashing ones are counted
            // by their insertion mode below.
            cda.addWritten(batch.size() - mbwex.getWriteErrors().size());
            Optional fatalError = mbwex.getWriteErrors().stream()
                    .filter(error -> !isDuplicateIdError(error))
                    .findFirst();

            if (fatalError.isPresent()) {
                throw new DocumentExportException(((BulkWriteError) fatalError.get()).getMessage());
            } else {
                List duplicates = mbwex.getWriteErrors().stream()
                        .map(error -> batch.get(error.getIndex())).collect(Collectors.toList());

                writeDocuments(duplicates, cda);
            }
        } catch (Throwable throwable) {
            // fatal error
            DocumentExportException ex = new DocumentExportException(throwable);
            throw ex;
        }
    }

    /**
     * Documents a bulk write inserted, replaced or upserted: a replace counts as matched or as
     * upserted, never both.
     */
    private static long written(BulkWriteResult result) {
        return result.getInsertedCount() + result.getMatchedCount() + result.getUpserts().size();
    }

    private boolean isDuplicateIdError(BulkWriteError error) {
        // 11000 is MongoDB's duplicate key error code. Any other code is never treated as a
        // recoverable clash.
        if (error.getCode() != 11000) {
            return false;
        }
        try {
            String indexName = extractIndexName(error.getMessage());
            // Only a clash on the _id index can be resolved. A duplicate on any other unique index
            // is fatal.
            return "_id_".equals(indexName);
        } catch (Exception ex) {
            Logger.debug(ex);
            // A message that cannot be parsed is treated as an _id clash, so the batch goes on to
            // writeDocuments rather than failing.
            return true;
        }
    }

    //Notes:
    // Error message structure is as follows:
    // E11000 duplicate key error collection: [database].[collection].$ [index name] dup key: { : [value] }

    //extract index name for BulkWriteException
    static String extractIndexName(String errorMessage) {
        // Group 1 optionally takes a "db.collection." or "db.collection.$" prefix, and group 2
        // takes the index name up to " dup key: {". Example: "... index: _id_ dup key: { _id: 5 }"
        // has no dots after "index: ", so group 1 is skipped and group 2 is "_id_". A message
        // without " index: " throws.
        Pattern pattern = Pattern.compile(".* index: ([^.]+[.][^.]+[.][$]?)?(.*) dup key: \\{ .* \\}.*");
        Matcher matcher = pattern.matcher(errorMessage);
        if (matcher.matches()) {
            return matcher.group(2);
        } else {
            throw new IllegalArgumentException(String.format("Could not parse error message: %s", errorMessage));
        }
    }

    /**
     * Deletes all documents from the collection specified on construction.
     */
    public void clear() {
        // Uses the handle set by open(), with an empty filter that matches every document.
        this.collection.deleteMany(new Document());

    }


    /**
     * Copies indexes from given collection to target collection.
     *
     * @param indexCollection
     */
    protected void copyIndexes(MongoCollection indexCollection) {
        // An index is skipped when the target already has its name or its key document, because
        // creating either one would fail on the server.
        Set<Document> indexes = new LinkedHashSet<>();
        collection.listIndexes().into(indexes);
        Set<String> existingIndexNames = indexes.stream()
                .map(index -> index.getString("name"))
                .collect(Collectors.toSet());
        //indexes with the same spec but not the same index name will raise an error as well
        Set<Document> existingIndexKeyDocuments = indexes.stream().map(index -> ((Document) index.get("key")))
                .collect(Collectors.toSet());

        Logger.debug("Already existing indexes: {0}", existingIndexNames);

        Set<Document> indexesToCopy = new LinkedHashSet<>();
        indexCollection.listIndexes().into(indexesToCopy);
        // The LinkedHashSet keeps the source's listing order, so indexes are created in that
        // order.
        createIndexes(indexesToCopy.stream()
                .filter(index -> !existingIndexNames.contains(index.getString("name")) && !existingIndexKeyDocuments.contains(index.get("key")))
                .collect(Collectors.toList()));
    }

    /**
     * Create indexes on the target collection.
     *
     * @param indexes
     */
    public void createIndexes(List<Document> indexes) {
        // A null or empty list does nothing.
        if( indexes == null || indexes.isEmpty() )
            return;

        // Index format version 2 is requested on servers 3.4 and newer, and version 1 otherwise.
        int desiredVersion = 1;
        if (this.targetConnection.isVersionAtLeast(ServerVersion.of(3, 4))) {
            desiredVersion = 2;
        }

        for (Document index : indexes) {
            try {
                // clustered indexes are skipped
                if(index.containsKey(("clustered")))
                    continue;

                // Any index definition containing a "clustered" key was skipped just above.
                createIndex(collection, index, desiredVersion);
            } catch (Exception e) {
                try {
                    // When a featureCompatibilityVersion error occurs, the index is retried at
                    // version 1. desiredVersion then stays at 1 for every later index in the list.
                    if (e.getMessage().contains("featureCompatibilityVersion") && desiredVersion > 1) {
                        Logger.debug(e, "failed to create an index with version {0}, downgrading to version 1 and retrying", desiredVersion);
                        desiredVersion = 1;
                        createIndex(collection, index, desiredVersion);
                    } else {
                        // This rethrow is precise. A QueryException is caught just below, while
                        // runtime exceptions leave createIndexes and skip the remaining indexes.
                        throw e;
                    }
                } catch (QueryException qe) {
                    // Only this index is lost; the loop goes on with the next one.
                    Logger.error("Unexpected collation parsing error when copying existing indices");
                }
            }
        }

    }

    private void createIndex(MongoCollection collection, Document key, int version) throws QueryException {
        IndexDefinition spec = buildIndexSpec(key, version);
        collection.createIndex(DocumentConverter.toDocument(spec.getKeys()), spec.getOptions());
    }

    private IndexDefinition buildIndexSpec(Document key, int version) {
        // The raw definition is converted into a Document2 so that its fields can be edited before
        // the spec is loaded.
        Document2 document = DocumentConverter.toStrictObject(key);
        final DocumentField field = document.getField("v");
        if (field != null) {
            // Whatever version the source index had, the "v" field is overwritten with the chosen
            // one.
            field.setVersion(version);
        }
        if (document.getField("2dsphereIndexVersion") != null) {
            Object maxVersion = document.getValue("2dsphereIndexVersion");
            // A 2dsphereIndexVersion of exactly 3 is removed, so that option is left out of the
            // spec. Any other value is kept.
            if (maxVersion instanceof Number && ((Number) maxVersion).intValue() == 3) {
                document.remove("2dsphereIndexVersion");
            }
        }
        IndexDefinition spec = new IndexDefinition();
        spec.loadFrom(document);
        document.remove("ns");
        spec.setLegacy(true);

        WriterRegistry writerRegistry = SerializerRegistry.getDefaultSerializer();
        Logger.debug("creating index: {0}", writerRegistry.describe(document));
        return spec;
    }

    /**
     * @param documents
     * @throws DocumentExportException
     */
    private void writeDocuments(List documents, WriteCounter cda) throws DocumentExportException {
        // Receives documents that clashed on _id. ABORT throws with the first clashing _id.
        // OVERWRITE_EXISTING counts them as written and replaces them with upserts. SKIP counts
        // them as skipped and writes nothing. INSERT_WITH_NEW_ID_ON_CLASH gives each one a fresh
        // _id, counts it and inserts it again.
        if (documents.isEmpty()) {
            return;
        }

        if (this.insertMode == InsertionMode.ABORT) {
            String message = "The target collection already contains object with _id:\n"
                    + ((Document) documents.get(0)).get("_id");
            throw new DocumentExportException(message, null);

        } else if (this.insertMode == InsertionMode.OVERWRITE_EXISTING) {
            cda.addWritten(documents.size());
        } else if (this.insertMode == InsertionMode.SKIP) {
            cda.addSkipped(documents.size());
            return;
        } else if (this.insertMode == InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH) {
            // New ids come from newId(), so they follow the configured id scheme.
            documents.forEach((Consumer<Document>) doc -> doc.put("_id", newId()));
            cda.addWritten(documents.size());
        }

        // OVERWRITE_EXISTING produces replace-upserts; every other mode produces plain inserts.
        List models = toWriteModels(documents);

        if (models == null || models.isEmpty()) {
            Logger.debug("Null or empty write option, bulk write will not start");
            return;
        }


        try {
            // This retry is not sent back through handleBulkWriteException. Any failure, including
            // a new clash, becomes a DocumentExportException.
            this.collection.bulkWrite(models, bulkWriteOptions);
        } catch (Throwable e) {
            throw new DocumentExportException(e);
        }
    }

    private List insertModels(List documents) {
        List models = new ArrayList(documents.size());
        for (Document doc : (List<Document>) documents) {
            models.add(new InsertOneModel(doc));
        }
        return models;
    }

    /**
     * Creates a list of document replace actions with the upsert option set
     * for given documents.
     *
     * @param documents
     * @return
     */
    private List replaceModels(List documents) {
        List models = new ArrayList(documents.size());
        for (Document doc : (List<Document>) documents) {
            // The filter matches on _id alone, and upsert inserts the document when nothing
            // matches.
            Document query = new Document("_id", doc.get("_id"));
            models.add(new ReplaceOneModel(query, doc, new ReplaceOptions().upsert(true)));
        }
        return models;
    }

    private List toWriteModels(List documents) {
        // OVERWRITE_EXISTING uses replace-upserts from the first batch on, so a document whose _id
        // already exists is replaced rather than reported as a duplicate.
        return InsertionMode.OVERWRITE_EXISTING.equals(insertMode) ? replaceModels(documents) : insertModels(documents);
    }

    /**
     * Queues given document for writing to the target collection.
     *
     * @param document
     * @param cda      counts number of written documents
     */
    @Override
    public void write(Document2 document, WriteCounter cda) {
        // Batches that have already finished are collected first, so a failed batch throws on the
        // next write() instead of waiting for flush().
        Iterator itr = pendingFutures.iterator();
        while (itr.hasNext()) {
            CompletableFuture cf = (CompletableFuture) itr.next();
            if (cf.isDone()) {
                itr.remove();
                awaitFuture(cf);
            }
        }
        Document bson = DocumentConverter.toDocument(document);
        // ALWAYS_INSERT_WITH_NEW_ID replaces any _id. Other modes only add an _id when it is
        // missing, which gives every buffered document an _id for clash handling.
        if (insertMode == InsertionMode.ALWAYS_INSERT_WITH_NEW_ID || !bson.containsKey("_id")) {
            bson.put("_id", newId());
        }

        // enqueue returns an already completed future when no batch was submitted. Those futures
        // are also collected here and removed on the next write().
        pendingFutures.add(enqueue(bson, cda));
    }

    private Object newId() {
        // The id type comes from the application's id scheme. Any type not listed here gets a
        // plain ObjectId.
        switch (AppSettings.getIdScheme().getIdType()) {
            case STRING_OBJECT_ID:
                return new ObjectId().toString();
            case STRING_UUID:
                return UUID.randomUUID().toString();
            case UUID:
                return UUID.randomUUID();
            default:
                return new ObjectId();
        }
    }

    private int documentSize(Document doc) {
        DocumentCodec codec = FieldLookup.getDocumentCodec();
        // Encodes the document to raw BSON and measures the bytes left in the buffer.
        return new RawBsonDocument(doc, codec).getByteBuffer().remaining();
    }

    /**
     * Amends given document futures to previous futures and
     * sends a batch for bulk writing if reached criteria of overall batch size
     * or number of queued documents.
     *
     * @param document
     * @param cda
     * @return
     */
    private CompletableFuture enqueue(Document document, WriteCounter cda) {

        final int MAX_DOCS = 1000;
        final int MAX_BYTES = 8388608; // 8MB
        final int MAX_DOC_SIZE = 16777216; // 16MB
        // This is returned unchanged when this call does not submit a batch.
        CompletableFuture cf = CompletableFuture.completedFuture(null);
        int docSize;
        try {
            docSize = documentSize(document);
        } catch (IllegalArgumentException maex) {
            // A document that fails to encode is given the 16 MB size. Since 16777216 is greater
            // than 8388608, it always forces a flush of what is already pending.
            docSize = MAX_DOC_SIZE;
        }
        // The buffer is flushed before adding this document once it holds 1000 documents, or when
        // this document would push the total over 8388608 bytes. Example: with 8000000 bytes
        // pending, a 500000-byte document makes 8500000, so the pending batch is sent first. With
        // an empty buffer nothing is sent, so a single document over 8 MB still goes in.
        if (pendingDocuments.size() >= MAX_DOCS || pendingBytes + docSize > MAX_BYTES) {
            // need to flush docs at this point
            if (!pendingDocuments.isEmpty()) {
                // The full list is handed to the task and replaced with a fresh one, so later
                // documents never end up in a batch that is already running.
                final ArrayList docs = pendingDocuments;

                pendingDocuments = new ArrayList();
                pendingBytes = 0;

                // The batch runs on the pool. When all three threads are busy, CallerRunsPolicy
                // runs it right here on the calling thread.
                cf = CompletableFuture.runAsync(() -> {
                    List models = toWriteModels(docs);
                    Logger.debug("Submitting bulkWrite operation");
                    try {
                        final BulkWriteResult bulkWriteResult = this.collection.bulkWrite(models, bulkWriteOptions);
                        cda.addWritten(written(bulkWriteResult));
                    } catch (DocumentExportException dee) {
                        throw dee;
                    } catch (MongoBulkWriteException mbwex) {
                        // Duplicate-key failures are settled inside the batch task itself, which
                        // may again throw DocumentExportException.
                        handleBulkWriteException(mbwex, docs, cda);
                    } catch (MongoSocketException msex) {
                        throw new DocumentExportException("Connection error to target database!", msex);
                    } catch (MongoException mex) {
                        throw new DocumentExportException("Target database error!", mex);
                    } catch (IllegalStateException isex) {
                        throw new DocumentExportException("Connection to target database was closed!", isex);
                    } catch (Exception e) {
                        throw new DocumentExportException("An error occurred while writing to target database", e);
                    }
                }, executor);
            }
        }
        pendingDocuments.add(document);
        pendingBytes += docSize;
        return cf;
    }

    /**
     * Writes all pending documents in the buffer,
     * no-op if no pending documents.
     *
     * @throws DocumentExportException on any failure
     */
    @Override
    public void flush(WriteCounter cda) throws DocumentExportException {
        // Every batch in flight is awaited first. The first failure throws before the remaining
        // buffer is written.
        pendingFutures.forEach((Consumer<CompletableFuture>) CollectionWriter::awaitFuture);
        if (pendingDocuments.isEmpty()) {
            return;
        }
        // The remaining buffer is written synchronously on the caller's thread.
        List models = toWriteModels(pendingDocuments);
        try {
            BulkWriteResult bulkWriteResult = this.collection.bulkWrite(models, bulkWriteOptions);
            cda.addWritten(written(bulkWriteResult));
        } catch (DocumentExportException dee) {
            throw dee;
        } catch (MongoBulkWriteException mbwex) {
            handleBulkWriteException(mbwex, pendingDocuments, cda);
        } catch (MongoSocketException msex) {
            throw new DocumentExportException("Connection error to target database!", msex);
        } catch (MongoException mex) {
            throw new DocumentExportException("Target database error!", mex);
        } catch (IllegalStateException isex) {
            throw new DocumentExportException("Connection to target database was closed!", isex);
        } catch (IllegalArgumentException iaex) {
            throw new DocumentExportException("Illegal argument", iaex);
        } catch (Exception ex) {
            throw new DocumentExportException("An error occurred while writing to target database", ex);
        } finally {
            // The buffer is emptied even when the write fails, so calling flush() again does not
            // resend the same documents.
            pendingDocuments.clear();
            pendingBytes = 0;
        }
    }

    /**
     * Closes target connection if owned, releases a connection obtained
     * from the provider and shuts down the executor.
     */
    @Override
    public void close() {
        // Only a connection handed over with ownsConnection set to true is closed.
        if (this.ownsConnection) {
            Logger.debug("DocumentExporterToCollection: closing target connection");
            this.targetConnection.close();
        }

        // A connection is released only when it was taken from the provider during open().
        if (this.connectionOpened && this.connectionProvider != null) {
            this.connectionProvider.release();
        }

        if (this.executor != null) {
            // shutdown() accepts no new batches and does not wait for running ones, so flush()
            // should be called before close().
            this.executor.shutdown();
        }

    }

    private static void awaitFuture(CompletableFuture cf) throws DocumentExportException {
        try {
            // join() wraps a task's exception in CompletionException. The cause is unwrapped so
            // that a DocumentExportException thrown inside a batch reaches the caller unchanged.
            cf.join();
        } catch (CancellationException cex) {
            throw new DocumentExportException("Operation cancelled", cex);
        } catch (CompletionException cex) {
            Throwable cause = cex.getCause();
            if (cause instanceof DocumentExportException)
                throw (DocumentExportException) cause;
            // Any other cause is wrapped. When there is no cause, the CompletionException itself
            // is wrapped.
            throw new DocumentExportException(cause != null ? cause : cex);
        } catch (DocumentExportException dee) {
            throw dee;
        } catch (Exception e) {
            DocumentExportException dex = new DocumentExportException(e);
            throw dex;
        }
    }

    /*
     * Builds clustered index options on the _id field if given
     * collection has a clustered index.
     */
    protected ClusteredIndexOptions getClusteredIndexOptions(MongoCollection col) {
        // not needed for servers from 5.3 on
        if (targetConnection.getServerVersion().isAtLeast(ServerVersion.of(5, 3))) {
            // Servers 5.3 and newer always get null here.
            return null;
        }
        // The first index with a "clustered" key produces unique clustered options on ascending
        // _id, and its name is copied when present.
        Iterator iterator = col.listIndexes().iterator();
        while (iterator.hasNext()) {
            Document doc = (Document) iterator.next();
            if (doc.containsKey("clustered")) {
                // build index options from this definition
                ClusteredIndexOptions options = new ClusteredIndexOptions(
                        new BsonDocument("_id", new BsonInt32(1)), true);
                if (doc.containsKey("name")) {
                    options.name(doc.getString("name"));
                }
                return options;
            }
        }
        // null is returned when the collection has no clustered index.
        return null;
    }
}
