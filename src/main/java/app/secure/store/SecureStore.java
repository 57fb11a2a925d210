/*
 * Stores per-document actions, change records and update batches in one SQL database, keeping
 * names and payloads encrypted through a CryptoHelper. Each document name is HMAC-hashed and
 * mapped by a namespace table to ids (from getDatabase, getCollection and getDocumentId) that
 * select the tables each operation touches. Those lookups go through lookupMeta, which caches
 * resolved namespaces in a static map shared by all instances and keyed by database name and hash.
 * Public methods resolve ids, run their SQL through the shared TransactionManager, and log and
 * wrap failures in StoreException. ensureCollection must run for a name before the methods that
 * demand an id, or they fail.
 */
package app.secure.store;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import app.history.UncheckedFunction;
import app.capture.CaptureId;
import app.restore.key.DocumentKey;
import app.history.cursor.DocumentCursor;
import app.history.cursor.ResultCursor;
import app.history.cursor.RowCursor;
import app.history.pool.DatabaseKey;
import app.history.pool.DatabaseRegistry;
import app.sync.model.ActionRecord;
import app.sync.model.Namespace;
import app.sync.model.mongo.BinaryChange;
import app.sync.model.mongo.UpdateBatch;
import app.sync.model.sql.DeleteChange;
import app.sync.model.sql.NamedChange;
import app.store.sql.ActionStore;
import app.store.sql.ActionTableStore;
import app.store.sql.CollectionNameMapping;
import app.store.sql.LegacyActionTableStore;
import t3.db.transaction.Transactional;
import t3.db.transaction.SqlCallable;
import t3.db.transaction.TransactionManager;

public class SecureStore {

    /**
     * documents is addressed by the document id, records and series by the collection id, and
     * collections holds the hashed-name namespace rows; all four share connection.
     */
    private final ActionStore documents;
    private final LegacyActionTableStore records;
    private final ActionTableStore series;
    private final CollectionNameMapping collections;
    /**
     * Package-private, so other classes in this package can use the same connection.
     */
    final TransactionManager connection;
    /**
     * Static and raw-typed, so it is shared by every SecureStore and holds Namespace values under
     * cacheKey lists. Entries are removed only by removeAll and rename.
     */
    private static final ConcurrentHashMap entryCache = new ConcurrentHashMap<>();
    /**
     * Part of every cache key, so instances on different databases never share entries.
     */
    private final String databaseName;

    private final CryptoHelper crypto;

    /**
     * CryptoHelper is built first, loading or creating the data key before this database is
     * opened. The namespace table is then created so lookups can run, and any failure is logged
     * and wrapped.
     */
    public SecureStore(DatabaseKey databaseKey) throws StoreException {
        try {
            String name = databaseKey.buildKey();
            crypto = new CryptoHelper();
            connection = new TransactionManager(DatabaseRegistry.getDatabase(name));
            databaseName = name;
            documents = new ActionStore(connection);
            records = new LegacyActionTableStore(connection);
            series = new ActionTableStore(connection);
            collections = new CollectionNameMapping(connection);
            connection.execute(() -> {
                collections.createTable();
                return;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }
    /**
     * Same setup, but the database is obtained with a wait limit. A TimeoutException is logged and
     * rethrown as is, while SQL and crypto failures are wrapped without logging.
     */
    public SecureStore(DatabaseKey databaseKey, long timeout, TimeUnit timeUnit) throws TimeoutException, StoreException {
        try {
            String name = databaseKey.buildKey();
            crypto = new CryptoHelper();
            connection = new TransactionManager(DatabaseRegistry.getDatabaseWithTimeout(name, timeout, timeUnit));
            databaseName = name;
            documents = new ActionStore(connection);
            records = new LegacyActionTableStore(connection);
            series = new ActionTableStore(connection);
            collections = new CollectionNameMapping(connection);
            connection.execute(() -> {
                collections.createTable();
                return;
            });
        } catch (TimeoutException e) {
            Logger.error(e);
            throw e;
        } catch (SQLException | CryptoException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Returns the actions whose target equals "success". The list is empty, not an error, when the
     * name has no namespace or its id is not among documents.listTables().
     */
    @Transactional
    public List<ActionRecord> listSuccessful(String documentName) throws StoreException {
        try {
            SqlCallable<List> fetch = () -> {
                List filtered = new ArrayList();
                Optional<String> id = findDocumentId(documentName);
                if (id.isPresent()) {
                    String idv = id.get();
                    if (documents.listTables().contains(idv)) {
                        List<ActionRecord> actions = documents.loadActions(idv);
                        for (ActionRecord action : actions) {
                            if ("success".equals(action.getTarget())) {
                                filtered.add(action);
                            }
                        }
                    }
                }
                return filtered;
            };
            return connection.execute(fetch);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * The table name is encrypted before the transaction and used as the search value. Any
     * matching row is decrypted by decodeRow after the transaction returns, adapted by
     * UncheckedFunction so it fits Optional.map.
     */
    @Transactional
    public Optional<UpdateBatch> findRecord(String documentName, String table, CaptureId id) throws StoreException {
        try {
            byte[] encodedTableName = crypto.encrypt(table.getBytes(StandardCharsets.UTF_8));
            SqlCallable<Optional<BinaryChange>> search = () -> {
                // A name with no namespace ends the call with a RuntimeException, which the catch
                // wraps in StoreException; the same pattern recurs in the methods below.
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                return series.findByDocumentId(databaseId, encodedTableName, id);
            };
            return connection.<Optional<BinaryChange>>execute(search)
                    .map(UncheckedFunction.<BinaryChange, UpdateBatch>toFunction(this::decodeRow));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Not wrapped in execute: ensureOpen runs first, then the lookup and query go straight to the
     * stores, and the returned cursor is given this instance.
     */
    @Transactional
    public RowCursor openStream(String documentName, CaptureId id) throws StoreException {
        try {
            connection.ensureOpen();
            String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
            ResultCursor records1 = records.queryByActionId(databaseId, id);
            return new SafeCursor(this, records1);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Passes limit -1, which scan treats as no limit.
     */
    @Transactional
    public DocumentCursor scanAll(String documentName, CaptureId id) throws StoreException {
        return scan(documentName, id, -1);
    }

    @Transactional
    public DocumentCursor scan(String documentName, CaptureId id, int limit) throws StoreException {
        try {
            connection.ensureOpen();
            String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
            // A limit above zero caps the query; zero or a negative value, such as scanAll's -1,
            // runs the unlimited query.
            app.history.cursor.SafeCursor records = limit > 0 ? series.queryByActionIdWithLimit(databaseId, id, limit) : series.queryByActionId(databaseId, id);
            return new SafeDocumentCursor(this, records);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }


    /**
     * Same flow as findRecord, but against the records store and decoded by decodeEntry.
     */
    @Transactional
    public Optional<NamedChange> findRecordDefault(String documentName, String table, CaptureId id) throws StoreException {
        try {
            byte[] encodedTableName = crypto.encrypt(table.getBytes());
            SqlCallable<Optional<DeleteChange>> search = () -> {
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                return records.findByDocumentId(databaseId, encodedTableName, id);
            };
            return connection.<Optional<DeleteChange>>execute(search)
                    .map(UncheckedFunction.<DeleteChange, NamedChange>toFunction(this::decodeEntry));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Rows are fetched inside the transaction and decrypted afterwards one by one. A single row
     * that fails to decrypt fails the whole call with StoreException.
     */
    @Transactional
    public List<NamedChange> listRecords(String documentName, CaptureId id, int limit) throws StoreException {
        try {
            List<DeleteChange> listing = connection.execute(() -> {
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                return records.queryByActionIdWithLimit(databaseId, id, limit);
            });
            List<NamedChange> list = new ArrayList<>(listing.size());
            for (DeleteChange change : listing) {
                list.add(decodeEntry(change));
            }
            return list;
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Resolves the collection id and calls createTable for it on the legacy records store; it
     * fails when the name has no namespace.
     */
    @Transactional
    public void dropRecords(String documentName) throws StoreException {
        try {
            connection.execute(() -> {
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                records.createTable(databaseId);
                return;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Like dropRecords, but uses the document id on the action store.
     */
    @Transactional
    public void dropDocuments(String documentName) throws StoreException {
        try {
            connection.execute(() -> {
                String documentId =  findDocumentId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                documents.createTable(documentId);
                return;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    @Transactional
    public void putDocument(String documentName, ActionRecord action) throws StoreException {
        try {
            connection.execute(() -> {
                String documentId =  findDocumentId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                documents.insertAction(documentId, action);
                return;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Encoding runs before the try block, so a failure while encrypting is neither logged nor
     * wrapped in StoreException. The count returned is the length of the array the store gives
     * back.
     */
    @Transactional
    public int insertRecords(String documentName, List<NamedChange> changes) throws StoreException {
        List<DeleteChange> encoded = changes.stream().map(this::encodeEntry).toList();
        try {
            return connection.execute(() -> {
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                return records.insertRecords(databaseId, encoded).length;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * series.createTable runs before the insert in the same execute call, and the returned int is
     * what series.insertRecords reports. Encoding here also runs outside the try.
     */
    @Transactional
    public int replaceRecords(String documentName, List<UpdateBatch> batches) throws StoreException {
        List<BinaryChange> encoded = batches.stream().map(this::encodeRow).toList();
        try {
            return connection.execute(() -> {
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                series.createTable(databaseId);
                return series.insertRecords(databaseId, encoded);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns whatever count documents.updateAction reports for the document's action table.
     */
    @Transactional
    public int updateDocument(String documentName, ActionRecord action) throws StoreException {
        try {
            return connection.execute(() -> {
                String documentId =  findDocumentId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                return documents.updateAction(documentId, action);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Both ids come from one cached namespace. A missing namespace throws before any delete, and
     * the three deletes for the capture id run inside one execute call.
     */
    @Transactional
    public void deleteRecord(String documentName, CaptureId id) throws StoreException {
        try {
            connection.execute(() -> {
                String documentId =  findDocumentId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                String databaseId =  findCollectionId(documentName).orElseThrow(() -> new RuntimeException("No collection id for collection name: " + documentName));
                records.deleteByActionId(databaseId, id);
                series.deleteByActionId(databaseId, id);
                documents.deleteAction(documentId, id);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Only the hash reaches the namespace table, and an existing row leaves it unchanged. The
     * cache is not filled here but on the next lookupMeta.
     */
    @Transactional
    public void ensureCollection(String documentName) throws StoreException {
        try {
            String encryptedName = crypto.hashName(documentName);
            connection.execute(() -> {
                Optional<Namespace> existing = collections.findByName(encryptedName);
                if (existing.isEmpty()) {
                    collections.insert(encryptedName);
                }
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Drops the action table by document id and the records table by collection id, then deletes
     * the namespace row by the getDatabase id. Any part whose id is absent is skipped, and
     * everything is skipped when the namespace table does not exist.
     */
    @Transactional
    public void removeAll(String documentName) throws StoreException {
        try {
            connection.execute(() -> {
                if (collections.tableExists()) {
                    Optional documentId = findDocumentId(documentName);
                    if (documentId.isPresent()) {
                        documents.dropTable((String) documentId.get());
                    }
                    Optional collectionId = findCollectionId(documentName);
                    if (collectionId.isPresent()) {
                        records.dropTable((String) collectionId.get());
                    }
                    Optional metaId = findMetaId(documentName);
                    if (metaId.isPresent()) {
                        collections.delete((String) metaId.get());
                    }
                }
            });
            // The cache entry is removed after the transaction, so later lookups miss and read the
            // table again.
            entryCache.remove(cacheKey(crypto.hashName(documentName)));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns true only when exactly one namespace row changed, and only then is the old hash
     * evicted; the new hash is cached on its first lookup.
     */
    @Transactional
    public boolean rename(String oldName, String newName) throws StoreException {
        try {
            String oldEncrypted = crypto.hashName(oldName);
            String newEncrypted = crypto.hashName(newName);
            boolean renamed = connection.execute(() -> {
                if (collections.tableExists()) {
                    return collections.rename(oldEncrypted, newEncrypted) == 1;
                } else {
                    return false;
                }
            });
            if (renamed) {
                entryCache.remove(cacheKey(oldEncrypted));
            }
            return renamed;
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Id from getDatabase, which removeAll uses to delete the namespace row.
     */
    private Optional<String> findMetaId(String documentName) throws SQLException {
        return lookupMeta(documentName).map((e) ->
                e.getDatabase());
    }

    private Optional<String> findCollectionId(String documentName) throws SQLException {
        return lookupMeta(documentName).map((e) ->
                e.getCollection());
    }

    private Optional<String> findDocumentId(String documentName) throws SQLException {
        return lookupMeta(documentName).map((e) ->
                e.getDocumentId());
    }

    /**
     * List.of compares by value, so a fresh list with the same database name and hash finds an
     * existing entry.
     */
    private Object cacheKey(String encryptedName) {
        return List.of(databaseName, encryptedName);
    }

    // Names are stored as HMAC hashes; resolved namespaces are cached by database and that hash.
    private Optional<Namespace> lookupMeta(String documentName) throws SQLException {
        String encryptedName = crypto.hashName(documentName);
        Object key = cacheKey(encryptedName);
        // A cache hit returns without touching the database.
        if (entryCache.containsKey(key)) {
            return Optional.of((Namespace)entryCache.get(key));
        }
        Optional<Namespace> existing = collections.findByName(encryptedName);
        // Misses are not cached, so a namespace inserted later by ensureCollection is found on the
        // next call.
        if(existing.isEmpty()) {
            return Optional.empty();
        } else {
            Namespace entry = existing.get();
            entryCache.put(key, entry);
            return Optional.of(entry);
        }
    }

    /**
     * The capture id and timestamp stay in clear; the document name goes through encryptChars and
     * the data through encrypt.
     */
    private DeleteChange encodeEntry(NamedChange change) {
        CaptureId id = change.getAction();
        LocalDateTime timestamp = change.getTimestamp();
        byte[] encodedName = crypto.encryptChars(change.getDocumentName().toCharArray());
        byte[] encodedData = crypto.encrypt(change.getData());
        return new DeleteChange(id, encodedName, timestamp, encodedData);
    }

    /**
     * Reverse of encodeEntry: the name read from getDocumentId is decrypted to a String and the
     * data to bytes, and any failure surfaces as CryptoException.
     */
    NamedChange decodeEntry(DeleteChange change) throws CryptoException {
        CaptureId id = change.getAction();
        LocalDateTime timestamp = change.getTimestamp();
        String decodedName = crypto.decryptToString(change.getDocumentId());
        byte[] decodedData = crypto.decrypt(change.getData());
        return new NamedChange(id, decodedName, timestamp, decodedData);
    }

    /**
     * Serializes the changes to JSON, encrypts its UTF-8 bytes, and encrypts the collection's
     * value string and display string separately.
     */
    private BinaryChange encodeRow(UpdateBatch update) {
        CaptureId id = update.getAction();
        LocalDateTime timestamp = update.getTimestamp();
        String json = UpdateBatch.toJson(update.getChanges());
        byte[] emcodedValue = json.getBytes(StandardCharsets.UTF_8);
        byte[] encryptedData = crypto.encrypt(emcodedValue);
        byte[] encodedLabel = crypto.encryptChars(update.getCollection().getValue().toString().toCharArray());
        byte[] encodeDisplay = crypto.encryptChars(update.getCollection().toDisplayString().toCharArray());
        return new BinaryChange(encodedLabel, encodeDisplay, id, timestamp, encryptedData);
    }

    /**
     * Only the payload and the string read through getValueData are decrypted. The collection key
     * is rebuilt from that string by DocumentKey.fromString, and the changes are parsed from the
     * decrypted JSON.
     */
    UpdateBatch decodeRow(BinaryChange change) throws CryptoException {
        CaptureId id = change.getAction();
        LocalDateTime timestamp = change.getTimestamp();
        byte[] encryptedData = change.getPayload();
        String emcodedValue = crypto.decryptToString(encryptedData);
        String displayName = crypto.decryptToString(change.getValueData());
        List changes = UpdateBatch.parse(emcodedValue);
        return new UpdateBatch(DocumentKey.fromString(displayName), id, timestamp, changes);
    }
}
