/*
 * Holds one capture's settings and run state as it moves from CaptureBuilder to CaptureManager and
 * then to the CaptureTask thread and its converters. Settings are fixed at construction;
 * CaptureManager.start afterwards sets the id (only if none was given), the start time and the
 * future that the task completes with a CaptureResult. The with-methods change this same object
 * and return it, so no copy is made. Optional settings are kept as raw Optionals that callers cast
 * to the expected type.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import app.utils.connman.Connection2;

// The objects are being passed around tasks and thread -> need to declare volatile
public class CaptureContext {
    private volatile Connection2 connection;
    private volatile String databaseName;
    private volatile String collectionName;
    private volatile ActionType actionType;
    private volatile CaptureId id;
    private volatile LocalDateTime time;
    private volatile CompletableFuture future;    
    private volatile Document query;
    private volatile boolean readOnly;
    private volatile Optional auxDocument;
    private volatile Optional returnNew;
    private volatile Optional upsert;
    private volatile Optional multi;
    private volatile Optional updateType;
    private volatile Optional skip;
    private volatile Optional limit;
    private volatile Optional indexHolder;
    private volatile Optional fieldPair;
    private volatile Optional fieldType;

 
    /**
     * Package-private so contexts come from CaptureBuilder; readOnly is unboxed here, which build
     * makes safe by rejecting a null flag first.
     */
    CaptureContext(Connection2 connection,
                   String databaseName,
                   String collectionName,                   
                   ActionType actionType,
                   Document query,
                   Boolean readOnly,                   
                   Optional auxDocument,
                   Optional returnNew,
                   Optional upsert,
                   Optional multi,
                   Optional updateType,
                   Optional skip,
                   Optional limit,
                   Optional indexHolder,
                   Optional fieldPair,
                   Optional fieldType,
                   CaptureId id, 
                   LocalDateTime time, 
                   CompletableFuture future) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.actionType = actionType;
        this.query = query;
        this.auxDocument = auxDocument;
        this.readOnly = readOnly;
        this.updateType = updateType;        
        this.returnNew = returnNew;
        this.upsert = upsert;
        this.multi = multi;
        this.id = id;
        this.skip = skip;
        this.limit = limit;
        this.indexHolder = indexHolder;
        this.fieldPair = fieldPair;
        this.fieldType = fieldType;
        this.time = time;
        this.future = future;
    }

    /**
     * Replaces the placeholder future; CaptureTask completes whatever future is stored when it
     * runs, so this must be set before the task starts.
     */
    CaptureContext withFuture(CompletableFuture future) {
        this.future = future;
        return this;
    }

    /**
     * Keeps an id that is already set, so contexts built with the same CaptureGroup keep the
     * group's id instead of the fresh one start passes in.
     */
    CaptureContext withId(CaptureId id) {
        if (this.id == null) this.id = id;
        return this;
    }

    CaptureContext withTime(LocalDateTime time) {
        this.time = time;
        return this;
    }

    public CaptureId getId() {
        return id;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public Optional<Document> getUpdateDocument() {
        return auxDocument;
    }

    /**
     * Present whenever there is an update document; true when it holds an update pipeline under
     * "updatePipe".
     */
    public Optional<Boolean> getPipelineMode() {
        return getUpdateDocument().map(update -> update.containsKey("updatePipe"));
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Document getQuery() {
        return query;
    }

    public Optional getUpsert() {
        return upsert;
    }

    public Optional getReturnNew() {
        return returnNew;
    }

    public Optional getMulti() {
        return multi;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public CompletableFuture getFuture() {
        return future;
    }

    /**
     * Returns the same Optional as getUpdateDocument, untyped.
     */
    public Optional getOptionalAuxDocument () {
        return auxDocument;
    }
   
    public Optional getUpdateType() {
        return updateType;
    }

    public Optional getSkip() {
        return skip;
    }

    public Optional getLimit() {
        return limit;
    }
    
    /**
     * Returns the index holder given through CaptureBuilder.withIndexHolder.
     */
    public Optional<IndexHolder> getArrayParams() {
        return indexHolder;
    }
    
    public Optional getFieldType() {
        return fieldType;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * False only for InvalidCaptureContext, the subtype CaptureBuilder.build returns when a
     * required setting is missing; CaptureManager.start checks this first.
     */
    public boolean isReady() {
        return (!(this instanceof InvalidCaptureContext)) ? true : false;
    }

    /**
     * Returns the field pair given through CaptureBuilder.withFieldPair.
     */
    public Optional<FieldPair> getUpdateParams() {
        return fieldPair;
    }

}
