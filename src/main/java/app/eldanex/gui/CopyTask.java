package app.eldanex.gui;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.export.ClashResolution;
import t3.utils.export.InsertionMode;

/**
 * One collection copy as the copy dialog settled it: source collection, target database and
 * collection name, clash handling, and whether indexes and options go along.
 */
public class CopyTask {

    final CollectionCopier owner;
    boolean applyToAll;
    String targetCollectionName;
    private ClashResolution clashResolution;
    private InsertionMode insertionMode;
    private boolean copyIndexes;
    private boolean copyOptions;
    private CollectionTreeNode sourceCollection;
    private DatabaseNode sourceDatabase;
    private Connection2 sourceConnection;
    private DatabaseNode targetDatabase;
    private Connection2 targetConnection;
    private Document copyFilter;

    CopyTask(CollectionCopier owner) {
        this.owner = owner;
    }

    /** A copy of this task that later changes to this one leave alone. */
    CopyTask duplicate() {
        CopyTask copy = new CopyTask(owner);
        copy.applyToAll = applyToAll;
        copy.targetCollectionName = targetCollectionName;
        copy.clashResolution = clashResolution;
        copy.insertionMode = insertionMode;
        copy.copyIndexes = copyIndexes;
        copy.copyOptions = copyOptions;
        copy.sourceCollection = sourceCollection;
        copy.sourceDatabase = sourceDatabase;
        copy.sourceConnection = sourceConnection;
        copy.targetDatabase = targetDatabase;
        copy.targetConnection = targetConnection;
        copy.copyFilter = copyFilter;
        return copy;
    }

    void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public ClashResolution getClashResolution() {
        return clashResolution;
    }

    void setClashResolution(ClashResolution clashResolution) {
        this.clashResolution = clashResolution;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public String getTargetCollectionName() {
        return targetCollectionName;
    }

    void setTargetCollectionName(String targetCollectionName) {
        this.targetCollectionName = targetCollectionName;
    }

    public boolean isCopyIndexes() {
        return copyIndexes;
    }

    void setCopyIndexes(boolean copyIndexes) {
        this.copyIndexes = copyIndexes;
    }

    public boolean isCopyOptions() {
        return copyOptions;
    }

    void setCopyOptions(boolean copyOptions) {
        this.copyOptions = copyOptions;
    }

    public CollectionTreeNode getSourceCollection() {
        return sourceCollection;
    }

    void setSourceCollection(CollectionTreeNode sourceCollection) {
        this.sourceCollection = sourceCollection;
    }

    public DatabaseNode getSourceDatabase() {
        return sourceDatabase;
    }

    void setSourceDatabase(DatabaseNode sourceDatabase) {
        this.sourceDatabase = sourceDatabase;
    }

    public Connection2 getSourceConnection() {
        return sourceConnection;
    }

    void setSourceConnection(Connection2 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public DatabaseNode getTargetDatabase() {
        return targetDatabase;
    }

    void setTargetDatabase(DatabaseNode targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public Connection2 getTargetConnection() {
        return targetConnection;
    }

    void setTargetConnection(Connection2 targetConnection) {
        this.targetConnection = targetConnection;
    }

    /** The query that picks the documents to copy; null copies them all. */
    public Document getCopyFilter() {
        return copyFilter;
    }
}
