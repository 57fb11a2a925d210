/*
 * Collects the settings for one data capture through chained with-methods and turns them into a
 * CaptureContext in build. Required settings sit in nullable fields so build can tell an unset
 * value from false; the rest are wrapped in Optionals. A missing required setting does not throw:
 * build logs it and returns an InvalidCaptureContext, which CaptureManager.start rejects with a
 * failed future. An id set here survives CaptureManager.start, while the time and future made here
 * are replaced there.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.app.capture.CaptureGroup;
import app.utils.document.FieldType;

public class CaptureBuilder {
    private Connection2 connection;
    private String databaseName;
    private String collectionName;
    private ActionType actionType;
    private Document query;
    private Document auxDocument;
    /**
     * Boxed so that null means the caller never chose; build treats a null here as missing, while
     * the other boxed flags simply become empty Optionals.
     */
    private Boolean readOnly;
    private Boolean returnNew;
    private Boolean upsert;
    private Boolean multi;
    private Boolean bypassValidation;
    private UpdateType updateType;
    private Integer skip;
    private Integer limit;
    private IndexHolder indexHolder;
    private FieldPair fieldPair;

    /**
     * May stay null; CaptureManager.start then assigns a fresh CaptureId, otherwise the one given
     * here is kept.
     */
    private CaptureId id;
    private FieldType fieldType;

    public CaptureBuilder withId(CaptureId id) {
        this.id = id;
        return this;
    }

    /**
     * Captures built with the same group share its capture id, so they form one history entry.
     */
    public CaptureBuilder withGroup(CaptureGroup group) {
        return withId(group.getId());
    }

    public CaptureBuilder withBypassValidation(boolean bypassValidation) {
        this.bypassValidation = bypassValidation;
        return this;
    }

    public CaptureBuilder withConnection(Connection2 connection) {
        this.connection = connection;
        return this;
    }

    public CaptureBuilder withDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    public CaptureBuilder withCollectionName(String collectionName) {
        this.collectionName = collectionName;
        return this;
    }

    /**
     * Delete and Update are the only action types CaptureManager.start accepts; NotSupported
     * passes build but makes start throw.
     */
    public CaptureBuilder withActionType(ActionType actionType) {
        this.actionType = actionType;
        return this;
    }

    public CaptureBuilder withQuery(Document query) {
        this.query = query;
        return this;
    }

    /**
     * Stored as the context's update document; a key named updatePipe in it makes
     * CaptureContext.getPipelineMode report true.
     */
    public CaptureBuilder withUpdate(Document auxDocument) {
        this.auxDocument = auxDocument;
        return this;
    }

    public CaptureBuilder withFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public CaptureBuilder withUpsert(boolean upsert) {
        this.upsert = upsert;
        return this;
    }

    public CaptureBuilder withMulti(boolean multi) {
        this.multi = multi;
        return this;
    }

    public CaptureBuilder withReturnNew(boolean returnNew) {
        this.returnNew = returnNew;
        return this;
    }

    /**
     * Needed for Update actions: CaptureManager.start throws when an Update context has no update
     * type.
     */
    public CaptureBuilder withUpdateType(UpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    /**
     * Applied by CaptureCursor to the find query when present; null leaves the query without a
     * skip.
     */
    public CaptureBuilder withSkip(Integer skip) {
        this.skip = skip;
        return this;
    }

    public CaptureBuilder withLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public CaptureBuilder withReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public CaptureBuilder withIndexHolder(IndexHolder indexHolder) {
        this.indexHolder = indexHolder;
        return this;
    }

    public CaptureBuilder withFieldPair(FieldPair fieldPair) {
        this.fieldPair = fieldPair;
        return this;
    }

    /**
     * Checks the required settings in a fixed order (connection, database name, collection name,
     * action type, query, read-only flag) and reports only the first missing one. For example, a
     * builder with everything but a query logs the QueryDocument message and yields an
     * InvalidCaptureContext, whose isReady is false.
     */
    public CaptureContext build() {
        CaptureContext captureContext;

        if (connection == null) {
            Logger.error(new IllegalArgumentException("Connection is null"));
            captureContext = new InvalidCaptureContext();
        } else if (databaseName == null) {
            Logger.error(new IllegalArgumentException("DatabaseName is null"));
            captureContext = new InvalidCaptureContext();
        } else if (collectionName == null) {
            Logger.error(new IllegalArgumentException("CollectionName is null"));
            captureContext = new InvalidCaptureContext();
        } else if (actionType == null) {
            Logger.error(new IllegalArgumentException("EventType is null"));
            captureContext = new InvalidCaptureContext();
        } else if (query == null) {
            Logger.error(new IllegalArgumentException("QueryDocument is null"));
            captureContext = new InvalidCaptureContext();
        } else if (readOnly == null) {
            Logger.error(new IllegalArgumentException("isAccessControllerReadOnly is null"));
            captureContext = new InvalidCaptureContext();
        } else {
            // Optional settings left null become empty Optionals; the time and the already
            // completed future are placeholders that CaptureManager.start overwrites before the
            // task runs.
            captureContext = new CaptureContext(connection,
                                                databaseName,
                                                collectionName,                                               
                                                actionType,                                               
                                                query,
                                                readOnly,
                                                Optional.ofNullable(auxDocument),
                                                Optional.ofNullable(returnNew),
                                                Optional.ofNullable(upsert),
                                                Optional.ofNullable(multi),
                                                Optional.ofNullable(updateType),
                                                Optional.ofNullable(skip),
                                                Optional.ofNullable(limit),
                                                Optional.ofNullable(indexHolder),
                                                Optional.ofNullable(fieldPair),
                                                Optional.ofNullable(fieldType),
                                                id,                                                
                                                LocalDateTime.now(),
                                                CompletableFuture.completedFuture(null));
        }
        
        return captureContext;
    }
    
}
