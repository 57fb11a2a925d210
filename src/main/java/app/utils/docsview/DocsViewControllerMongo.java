/*
 * Turns edits, queries and copy requests from a document viewer into MongoDB operations and sends
 * their results back to the view. Most write methods follow one path: check the selected field and
 * its root document's _id, build a filter and an update document, wrap them in an operation,
 * capture the request through CaptureManager, run it through TaskRunner, and queue a result
 * callback on the view's UI thread. The capture result is logged only when the operation reports
 * no error. Query methods wrap a FindQuery or PageRequest in a DocumentsViewState and submit a
 * paging task to a shared executor. They register the task with TaskRegistry and
 * DocumentsViewTasks under that state, which isTaskDone later looks up. The read-only check stored
 * in the controller is read again each time a capture context is built.
 */
package app.utils.docsview;

import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.async.AsyncCapture;
import app.capture.ActionType;
import app.capture.CaptureBuilder;
import app.capture.CaptureContext;
import app.capture.CaptureFlags;
import t3.app.capture.CaptureGroup;
import app.capture.CaptureManager;
import app.capture.CaptureResult;
import app.capture.FieldPair;
import app.capture.IndexHolder;
import app.capture.UpdateType;
import app.history.ui.ConflictResolution;
import app.compare.DocumentDiffer;
import t3.compare.ui.view.CompareView;
import app.utils.FieldLookup;
import app.utils.FormatMode;
import app.utils.NamedThread;
import app.utils.OpsFilter;
import app.utils.QueryResult;
import app.utils.TaskMonitor;
import app.utils.TextResult;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import t3.utils.connman.net.CollectionDescriptor;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.ArrayField;
import app.utils.document.DiffType;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.document.TextValue;
import t3.utils.as.EndpointRole;
import t3.utils.executors.TaskExecutors;
import t3.utils.tasks.TaskRegistry;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.export.InsertionMode;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongo.ValueEncoder;
import t3.utils.mongo.copy.CopyViewsTask;
import t3.utils.mongo.copy.DocumentExporter;
import t3.utils.mongo.importing.ImportTask;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.mongo.paging.NextPageLoadTask;
import t3.utils.mongo.paging.PageListener;
import t3.utils.mongo.paging.PagedQueryTask;
import t3.utils.mongo.paging.SingleDocumentTask;
import t3.utils.y.async.AbstractTask;
import t3.utils.mongo.tasks.ResultHandler;
import t3.utils.mongo.tasks.TaskResult;
import t3.utils.mongo.tasks.TaskRunner;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.stats.UsageStats;
import t3.utils.store.AppSettings;
import t3.utils.jsoneditor.CsvEscaper;
import t3.utils.jsoneditor.JsonDocumentParser;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.swt.UiThread;

/**
 * Holds only two final fields. withReadOnlyCheck makes a new controller that shares the same
 * exporter, so a configured instance is never changed after construction.
 */
public final class DocsViewControllerMongo {
    /**
     * Default check used by the public constructor; its isReadOnly answer is always false.
     */
    private static final WritableCheck NEVER_READ_ONLY = () -> false;
    private static final boolean DEFAULT_ENABLED = true;
    /**
     * Only startCopyOperation calls into the exporter. withReadOnlyCheck passes it unchanged to
     * the new controller.
     */
    private final DocumentExporter delegate;
    /**
     * Read each time a CaptureBuilder is filled and by isReadOnly. A check whose answer changes
     * over time affects the next request, not the ones already captured.
     */
    final WritableCheck readOnlyCheck;

    private DocsViewControllerMongo(DocumentExporter delegate, WritableCheck check) {
        this.delegate = delegate;
        this.readOnlyCheck = check;
    }

    public DocsViewControllerMongo(DocumentExporter delegate) {
        this(delegate, NEVER_READ_ONLY);
    }

    /**
     * Returns a new controller instead of changing this one, so code still holding the current
     * instance keeps its old check.
     */
    public DocsViewControllerMongo withReadOnlyCheck(WritableCheck readOnlyCheck) {
        return new DocsViewControllerMongo(delegate, readOnlyCheck);
    }

    /**
     * Passes no capture data. The boolean only tells whether an update was started, not whether
     * the server accepted it.
     */
    public boolean updateFieldValue(Connection2 conn, String db, String collection, DocumentViewer documentsView, DocumentField node, final FieldType type, Object value) {
        return updateFieldValueAsync(conn, db, collection, documentsView, node, type, value, Optional.empty());
    }

    /**
     * Rejects no-op edits first, then writes the new value and type into the local field and marks
     * it changed before the server has answered. The $set on the field's dotted path is captured
     * and executed off the calling thread. SetValueTask is built with the old value, receives the
     * outcome, and is queued on the view's UI thread in every outcome. Returns true once the
     * update is started, and false when nothing was sent.
     */
    public boolean updateFieldValueAsync(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField field,
        final FieldType type,
        Object value,
        Optional data) {
        Object oldValue = field.getValue();
        // A null value is never written. The method returns false without reporting anything and
        // leaves the field untouched.
        if (value == null) {
            return false;
        }
        // A value that equals the old one, is equivalent by FieldLookup, or is a subset of it
        // counts as unchanged. Each case returns false before the view or the field is touched.
        if (value.equals(oldValue)) {
            return false;
        }
        if (FieldLookup.isEquivalent(oldValue, value)) {
            return false;
        }
        if (FieldLookup.isSubsetOf(oldValue, value)) {
            return false;
        }
        // Without a root document or a visible _id no filter can be built. The view gets the old
        // value back with the reason, and nothing is sent.
        Document2 doc = field.getRootDocument();
        if (doc == null) {
            Logger.debug("updateFieldValue: Empty document root!" + " (" + field.getPath() + ")");
            documentsView.revertField(field, oldValue, new Exception("Internal error"));
            return false;
        }
        if (doc.getIdField() == null) {
            Logger.debug("updateFieldValue: No document id was found" + " (" + field.getPath() + ")");
            documentsView.revertField(field, oldValue, new Exception("_id field is currently excluded."));
            return false;
        }
        // The value encoded from the root document is the only filter term, so the update can
        // match at most one document.
        Object id = doc.encode(new ValueEncoder());
        Document query = new Document("_id", id);
        Document update = new Document("$set", new Document(field.getPath(), value));
        // The tree changes before the server confirms the write. oldValue stays with the callback,
        // so the view still has the previous value when the result comes back.
        field.setValue(value);
        field.setType(type);
        documentsView.markChanged(field);
        SetValueTask setValueCallback = new SetValueTask(this, documentsView, field, oldValue);
        ReadOnlyGuardedOperation operation = newUpdateRequest(conn, db, collection, query, update, false, true);
        // The same query and update documents go to the operation above and to this context, so
        // the captured request matches what is sent.
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(conn)
            .withCollectionName(collection)
            .withDatabaseName(db)
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.FieldUpdate)
            .withReadOnly(readOnlyCheck.isReadOnly())
            .withQuery(query)
            .withUpdate(update)
            .withMulti(false)
            .withUpsert(false)
            .withBypassValidation(false)
            .build();
        // The capture must finish before the update runs, because the update waits on it. The
        // capture result is logged with the operation's duration only for an update without error.
        CompletableFuture future = AsyncCapture.runAsync(() -> {
            Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, data));
            TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
            if (!result.hasError()) {
                pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
            }

            return result;
        });
        // Three outcomes reach the callback: an exception thrown inside the async block, an error
        // carried in the TaskResult, or the result data. In each case the callback is then queued
        // on the UI thread.
        future.handle((result, error) -> {
            if (error != null) {
                setValueCallback.onError((Throwable) error);
            } else if (((TaskResult) result).hasError()) {
                setValueCallback.onError(((TaskResult) result).getError());
            } else {
                setValueCallback.onSuccess(((TaskResult) result).getResult().getData());
            }

            documentsView.asyncExecOnUiThread(setValueCallback);
            return null;
        });
        return true;
    }

    /**
     * Renames a field in one document. A node without an array index gets a $rename run as a
     * pipeline operation through the capture path. A node with an array index goes to
     * RenameNestedFieldTask, which receives the parent's path parts and the old and new names and
     * paths. Both branches rename the local node and mark it changed before the server round trip.
     */
    public boolean renameField(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField node,
        String newPathName) {
        String title = "Rename failed";
        String name = node.getName();
        String path = node.getPath();
        // Renaming a field to its current name is a no-op. It returns false without any message.
        if (name.equals(newPathName)) {
            return false;
        }
        // A dot would turn the new name into a nested path, so the name is refused before the tree
        // or the server is touched.
        if (newPathName.indexOf((int) '.') >= 0) {
            documentsView.reportError(title, new Exception("Field names cannot contain a '.'"));
            return false;
        }
        Document2 doc = node.getRootDocument();
        if (doc == null) {
            Logger.error("rename field: Empty document root!");
            documentsView.revertField(node, name, new Exception("Internal error"));
            return false;
        }
        if (doc.getIdField() == null) {
            Logger.error("rename field: No document _id was found");
            documentsView.revertField(node, name, new Exception("_id field is currently excluded."));
            return false;
        }
        Object id = doc.encode(new ValueEncoder());
        Document query = new Document("_id", id);
        if (node.getArrayIndex() == null) {
            // Renaming the node first is what makes node.getPath() return the new dotted path.
            // path was read before the rename and newPath after it: for field b under a, path is
            // a.b and a new name c gives a.c.
            node.rename(newPathName);
            documentsView.markChanged(node);
            RenameFieldTask renameFieldCallback = new RenameFieldTask(this, documentsView, title, node, name);
            String newPath = node.getPath();
            Document updater = new Document("$rename", new Document(path, newPath));
            // The new path is passed as the pipeline operation's unsetPath argument, with upsert
            // set.
            ReadOnlyGuardedOperation operation = newPipelineUpdateRequest(conn, db, collection, query, updater, newPath, true);
            CaptureContext ctx = new CaptureBuilder()
                .withConnection(conn)
                .withCollectionName(collection)
                .withDatabaseName(db)
                .withActionType(ActionType.Update)
                .withUpdateType(UpdateType.FieldRename)
                .withReadOnly(readOnlyCheck.isReadOnly())
                .withQuery(query)
                .withUpdate(updater)
                .withMulti(false)
                .withUpsert(false)
                .withBypassValidation(false)
                .build();
            AsyncCapture.runAsync(() -> {
                Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.empty()));
                TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
                if (!result.hasError()) {
                    pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
                }

                return result;
            }).handle((result, error) -> {
                if (error != null) {
                    renameFieldCallback.onError(error);
                } else if (result.hasError()) {
                    renameFieldCallback.onError(result.getError());
                } else {
                    renameFieldCallback.onSuccess(result.getResult().getData());
                }

                documentsView.asyncExecOnUiThread(renameFieldCallback);
                return null;
            });
        } else {
            // An array element needs its parent's path parts for the nested rename. Without a
            // parent the method reports an error before the node is renamed.
            DocumentField parentField = node.getParent();
            if (parentField == null) {
                documentsView.reportError(title, new Exception("Could not find parent of field"));
                return false;
            }
            List pathParts = parentField.getPathParts();
            node.rename(newPathName);
            String newPath = node.getPath();
            documentsView.markChanged(node);
            RenameKeyTask renameKeyCallback = new RenameKeyTask(this, documentsView, title, node);
            // Unlike the object branch, nothing is captured here directly. The task, the view and
            // the callback are handed to TaskRunner.run together.
            TaskRunner
                .run(
                    new RenameNestedFieldTask(this, query, conn, db, collection, id, pathParts, newPathName, name, path, newPath),
                    documentsView,
                    renameKeyCallback);
        }

        return true;
    }

    /**
     * Re-reads one document by its _id on the shared executor. RefreshDocumentCallback gets the
     * state, the id and the document being replaced. An excluded _id is reported, and the method
     * returns null without starting a task.
     */
    public DocumentsViewState refreshDocument(Connection2 connection, String db, String collection, Document2 doc, DocumentViewer documentsView) {
        if (doc.getIdField() == null) {
            String message = "_id field is currently excluded.";
            documentsView.reportError("Failed to retrieve document", new Exception(message));
            Logger.debug("refreshDocument: " + message + " (" + doc.toString());
            return null;
        }
        Object id = doc.encode(new ValueEncoder());
        Document query = new Document("_id", id);
        Logger.debug("q={0}", new Object[] { query });
        // Limit 1, since _id identifies at most one document in a collection.
        FindQuery q = FindQuery.create(connection, db, collection).withFilter(query).withLimit(1);
        DocumentsViewState context = new DocumentsViewState(q);
        RefreshDocumentCallback callback = new RefreshDocumentCallback(this, documentsView, context, id, doc);
        SingleDocumentTask task = new SingleDocumentTask(connection, q, callback);
        Future future = TaskExecutors.executor.submit(task);
        // Registering under the returned state lets isTaskDone and the view's task tracking find
        // this future and task later.
        TaskRegistry.register(context, future, task);
        DocumentsViewTasks.track(documentsView, task, future, context);
        return context;
    }

    /**
     * Inserts a document built from the editor tree. The _id field is excluded in the tree, and a
     * new ObjectId field is added when the document has no _id field. The method returns true
     * before the insert runs. Throwables from the asynchronous insert reach the consumer together
     * with the document.
     */
    public boolean saveDocument(Connection2 conn, String db, String collection, Document2 document, BiConsumer documentsView) throws InvalidJsonException {
        document.excludeField("_id");
        if (document.getIdField() == null) {
            // Always an ObjectId here, whatever id type newId would read from the settings.
            document.addField(new DocumentField("_id", FieldType.OBJECT_ID, new ObjectId()));
        }
        Document bson = DocumentConverter.toDocument(document);
        TaskRunner.runAsync(new DocumentInsertTask(this, conn, db, collection, bson),
            (Consumer<Throwable>) x -> documentsView.accept(x, document));
        return true;
    }

    /**
     * Runs synchronously on the calling thread. The write model comes from the conflict mode. The
     * driver's default ordered bulk write stops at the first failed write, and the failure
     * surfaces as an exception.
     */
    public BulkWriteResult insertDocuments(Connection2 conn,
        String db,
        String collection,
        List docs,
        ConflictResolution mode) {
        List bulk = this.prepareInserts(docs, mode);
        MongoCollection coll = getCollection(conn, db, collection);
        return coll.bulkWrite(bulk);
    }

    /**
     * OVERWRITE_EXISTING_DOCUMENTS replaces by _id with upsert, and ALWAYS_INSERT_AS_NEW_DOCUMENTS
     * gives every document a new _id. Any other mode, null included because the constants are on
     * the left of equals, makes plain inserts that keep the documents' own ids.
     */
    private List prepareInserts(List docs, ConflictResolution mode) {
        if (ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS.equals(mode)) {
            return replaceModels(docs);
        }
        if (ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS.equals(mode)) {
            return withNewIds(docs);
        }
        return insertModels(docs);
    }

    /**
     * Reads the id type from the settings. STRING_OBJECT_ID gives the hex string of a new
     * ObjectId, STRING_UUID a random UUID string, and UUID a random UUID object. Any other setting
     * falls through to a plain ObjectId.
     */
    private Object newId() {
        switch (AppSettings.getInstance().getIdType()) {
            case STRING_OBJECT_ID: {
                return new ObjectId().toString();
            }

            case STRING_UUID: {
                return UUID.randomUUID().toString();
            }

            case UUID: {
                return UUID.randomUUID();
            }
        }

        return new ObjectId();
    }

    /**
     * put overwrites the _id inside each caller's document, so the passed-in documents change too
     * and an existing _id is never kept.
     */
    private List withNewIds(List docs) {
        List list = new ArrayList<>(docs.size());
        for (Document doc : (List<Document>) docs) {
            doc.put("_id", this.newId());
            list.add(new InsertOneModel<>(doc));
        }

        return list;
    }

    /**
     * Documents are inserted as they are. A duplicate _id makes the server reject that insert and
     * fail the bulk write.
     */
    private List insertModels(List docs) {
        List list = new ArrayList<>(docs.size());
        for (Document doc : (List<Document>) docs) {
            list.add(new InsertOneModel(doc));
        }

        return list;
    }

    /**
     * With upsert, each model replaces the document that has the same _id, or inserts it when none
     * matches. A document without _id gets the filter {_id: null}.
     */
    private List replaceModels(List docs) {
        List list = new ArrayList<>(docs.size());
        for (Document doc : (List<Document>) docs) {
            Document filter = new Document("_id", doc.get("_id"));
            ReplaceOneModel model = new ReplaceOneModel<>(filter, doc, new ReplaceOptions().upsert(true));
            list.add(model);
        }

        return list;
    }

    /**
     * Every caller in this class passes true for local.
     */
    private PageListener createPageListener(DocumentViewer documentsView, DocumentsViewState context, boolean local) {
        return new PageListenerImpl(this, documentsView, context, local);
    }

    // Skip value that positions the view on the last page of the result.
    private static int lastPageSkip(long count, int pageSize) {
        // The int casts below need the count to fit in an int. Larger results cannot be paged to
        // the end and raise this message instead.
        if (count > 2147483647L) {
            throw new IllegalArgumentException("Current query returns too many documents (more than 2147483647). Cannot skip to the end.\n\nPlease refine your query.");
        }
        int c = (int) count;
        // Rounds up to whole pages. With count 25 and pageSize 10 there are 2 full pages and a
        // remainder of 5, so 3 pages and a skip of 20. With count 30 there are exactly 3 pages,
        // and the skip is also 20.
        int pages = c / pageSize;
        if (c % pageSize > 0) {
            ++pages;
        }

        return (pages - 1) * pageSize;
    }

    /**
     * Starts a paged find from filter, projection and sort text. A start of -1 means the last
     * page, so q.getCount() then runs on the calling thread before the task is submitted. The
     * returned state is the key under which TaskRegistry and DocumentsViewTasks hold the task and
     * its future.
     */
    public DocumentsViewState runQuery(Connection2 conn,
        String db,
        String collection,
        String query,
        String fields,
        String sort,
        int skip,
        int limit,
        boolean useDiskForSort,
        Collation collation,
        int pageSize,
        int start,
        DocumentViewer documentsView) throws Exception {
        // The logged range is inclusive: start 0 with pageSize 50 prints (0 , 49).
        Logger.debug(String.format("starting new query (%d , %d): query=%s projection=%s sort=%s skip=%d limit=%d", start, start + pageSize - 1, query, fields, sort, skip, limit));
        FindQuery q = FindQuery.create(conn, db, collection)
            .withFilterAndProjection(query, fields)
            .withSort(sort)
            .withSkip(skip)
            .withLimit(limit);
        // allowDiskUse is only set when the connection supports server version 4.4 or later. On
        // older servers the flag is not sent at all.
        if (useDiskForSort && conn.supports(ServerVersion.of(4, 4))) {
            q.withAllowDiskUse(useDiskForSort);
        }

        if (collation != null) {
            q.withCollation(collation);
        }

        int skipTo = start;
        if (start == -1) {
            skipTo = lastPageSkip(q.getCount(), pageSize);
        }

        q.setStart(skipTo);
        q.setPageSize(pageSize);
        DocumentsViewState result = new DocumentsViewState(q);
        final PageListener pageListener = this.createPageListener(documentsView, result, true);
        PagedQueryTask task = new PagedQueryTask(conn, q, 0, pageSize, skipTo, pageListener);
        Future future = TaskExecutors.executor.submit(task);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(documentsView, task, future, result);
        return result;
    }

    public DocumentsViewState resumeQuery(Connection2 conn, PageRequest q, int pageSize, int start, DocumentViewer documentsView) {
        // Raising pageSize to at least 1 keeps the division and remainder below from dividing by
        // zero.
        pageSize = Math.max(pageSize, 1);
        int skipTo = start;
        if (start == -1) {
            long documentCount = q.getCount();
            long max = (long)pageSize;
            long pages = documentCount / max;
            if (documentCount % max > 0L) {
                ++pages;
            }

            // Same rounding as lastPageSkip but in long arithmetic, cast to int at the end. Count
            // 101 with pageSize 20 gives 5 full pages plus a remainder, so 6 pages and skipTo 100.
            skipTo = (int)((pages - 1L) * max);
        }

        q.setPageSize(pageSize);
        q.setStart(skipTo);
        Logger.debug(String.format("starting new query (%d , %d)", skipTo, pageSize));
        DocumentsViewState result = new DocumentsViewState(q);
        final PageListener pageListener = this.createPageListener(documentsView, result, true);
        PagedQueryTask task = new PagedQueryTask(conn, q, 0, pageSize, skipTo, pageListener);
        Future future = TaskExecutors.executor.submit(task);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(documentsView, task, future, result);
        return result;
    }

    /**
     * Loads a further page of an existing request, with start, limit and pageSize passed to
     * NextPageLoadTask as given. A null request returns null and starts nothing. Each call makes a
     * fresh state and listener, so each page load is tracked separately.
     */
    public DocumentsViewState fetchNextPage(Connection2 conn,
        PageRequest page,
        int start,
        int limit,
        int pageSize,
        DocumentViewer documentsView) {
        if (page == null) {
            return null;
        }
        Logger.debug(String.format("retrieving next page (%d , %d)", start, pageSize));
        DocumentsViewState result = new DocumentsViewState(page);
        PageListener pageListener = this.createPageListener(documentsView, result, true);
        NextPageLoadTask task = new NextPageLoadTask(conn, page, start, limit, pageSize, pageListener);
        Future future = TaskExecutors.executor.submit(task);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(documentsView, task, future, result);
        return result;
    }

    /**
     * Reads the documents from start up to end (excluded) that a view doesn't hold yet, skip being
     * how many of the page it holds already; null when there is nothing to read.
     */
    public DocumentsViewState createRangeTask(Connection2 conn, PageRequest page, int start, int end, int skip,
        DocumentViewer documentsView) {
        if (page == null || end <= start) {
            return null;
        }
        Logger.debug(String.format("retrieving range (%d , %d), %d held", start, end, skip));
        // end becomes the limit and the width of the range the page size. Start 40 and end 60 give
        // limit 60 and pageSize 20.
        return fetchNextPage(conn, page, start, end, end - start, documentsView);
    }

    /**
     * Reads the request's page on the calling task's thread and shows it in the view; null without
     * a request.
     */
    public DocumentsViewState fetchDocuments(PageRequest page, DocumentViewer documentsView, app.utils.DocumentsFetchTask caller) {
        if (page == null) {
            return null;
        }
        DocumentsViewState result = new DocumentsViewState(page);
        // Math.max turns a start of -1 into 0, so here it reads from the first document instead of
        // the last page.
        PagedQueryTask task = new PagedQueryTask(page.getConnection(), page, 0, page.getPageSize(), Math.max(0, page.getStart()),
            this.createPageListener(documentsView, result, true));
        // Tracked under the calling task with no future, because task.run() below runs the query
        // on this thread and returns only after it.
        DocumentsViewTasks.track(documentsView, caller, null, result);
        task.run();
        return result;
    }

    /**
     * The filter and projection text are parsed while building the query, so InvalidJsonException
     * is thrown before any task exists.
     */
    public DocumentsViewState queryOne(Connection2 conn,
        String db,
        String collection,
        String query,
        String fields,
        DocumentViewer documentsView) throws InvalidJsonException {
        FindQuery q = FindQuery.create(conn, db, collection).withFilterAndProjection(query, fields).withLimit(1);
        DocumentsViewState result = new DocumentsViewState(q);
        PageListener pageListener = this.createPageListener(documentsView, result, true);
        SingleDocumentTask task = new SingleDocumentTask(conn, q, pageListener);
        Future future = TaskExecutors.executor.submit(task);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(documentsView, task, future, result);
        return result;
    }

    /**
     * Looks up a document by an id supplied by the caller, not one taken from the view. The
     * caller's consumer goes to GetDocumentCallback with the view and the state.
     */
    public DocumentsViewState getDocumentById(Connection2 conn, String db, String collection, Object id, DocumentViewer documentsView, BiConsumer callback) {
        Document filter = new Document("_id", id);
        Logger.debug("getDoc: q={0}", new Object[] { filter });
        FindQuery q = FindQuery.create(conn, db, collection).withFilter(filter).withLimit(1);
        DocumentsViewState result = new DocumentsViewState(q);
        GetDocumentCallback pageListener = new GetDocumentCallback(this, documentsView, result, callback);
        SingleDocumentTask task = new SingleDocumentTask(conn, q, pageListener);
        Future future = TaskExecutors.executor.submit(task);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(documentsView, task, future, result);
        return result;
    }

    /**
     * The filter JSON is parsed on the calling thread, so invalid text throws here and never
     * reaches the receiver.
     */
    public DocumentsViewState runQueryByJson(Connection2 connection,
        String db,
        String collection,
        String json,
        int skip,
        int limit,
        TextResultReceiver receiver,
        TaskMonitor documentsView) throws InvalidJsonException {
        Document query = JsonDocumentParser.parse(json);
        FindQuery q = FindQuery.create(connection, db, collection).withFilter(query).withSkip(skip).withLimit(limit);
        return this.runCountedQuery(q, receiver, documentsView);
    }

    /**
     * The one-element array is handed to both ValueFetchTask and CountCallback, giving them one
     * mutable slot for the count. Only the future is registered, with no task object.
     */
    public DocumentsViewState runCountedQuery(PageRequest page, TextResultReceiver receiver, TaskMonitor documentsView) {
        DocumentsViewState result = new DocumentsViewState(page);
        long[] count = new long[1];
        ValueFetchTask task = new ValueFetchTask(this, count, page);
        CountCallback countFormatter = new CountCallback(this, documentsView, result, count);
        Future countFuture = TaskRunner.submit(TaskExecutors.executor, task, receiver, countFormatter);
        TaskRegistry.register(result, countFuture, null);
        return result;
    }

    /**
     * Uses the same shared-slot pattern: ExplainTask and ArrayAcceptTask both get the one-element
     * ExplainPlan array. Unlike runCountedQuery, the future and the task are also attached to the
     * returned state.
     */
    public DocumentsViewState runAggregation(PageRequest page, ExplainVerbosity verbosity, TextResultReceiver receiver, BiConsumer documentsView) {
        DocumentsViewState result = new DocumentsViewState(page);
        ExplainPlan[] ctx = new ExplainPlan[]{null};
        ExplainTask query = new ExplainTask(this, verbosity, page, ctx);
        ArrayAcceptTask callback = new ArrayAcceptTask(this, documentsView, ctx);
        Future future = TaskRunner.submit(TaskExecutors.executor, query, receiver, callback);
        TaskRegistry.register(result, future, null);
        result.attach(future, query);
        return result;
    }

    /**
     * The database error text is placed between the fixed sentences, with blank lines around it.
     */
    final String currentOpsErrorMessage(String error) {
        return "Could not read current system operations.\n\nDatabase error:  " + error + "\n\nPlease make sure your user's roles include sufficient privileges to view current operations.";
    }

    /**
     * A null db becomes the empty database name in the FindQuery, whose collection is a fixed
     * label, while CurrentOpsTask still receives the original db. The one-element requestToken
     * array and the QueryResult are shared by CurrentOpsTask and TaskMonitorTask. The cancelled
     * runnable goes only to TaskMonitorTask.
     */
    public DocumentsViewState loadCurrentOperations(Connection2 conn,
        String db,
        DocumentViewer documentsView,
        boolean passDebugInfo,
        boolean includeAll,
        OpsFilter filter,
        Runnable cancelled) {
        String[] requestToken = new String[]{null};
        FindQuery query = FindQuery.create(conn, db == null ? "" : db, "Current Operations");
        DocumentsViewState result = new DocumentsViewState(query);
        QueryResult queryResult = new QueryResult(query);
        CurrentOpsTask task = new CurrentOpsTask(this, conn, filter, includeAll, db, requestToken, queryResult, result);
        TaskMonitorTask pageListener = new TaskMonitorTask(this, documentsView, result, requestToken, passDebugInfo, queryResult, cancelled);
        Future future = TaskRunner.submit(TaskExecutors.executor, task, documentsView, pageListener);
        TaskRegistry.register(result, future, null);
        return result;
    }

    /**
     * Always returns true. Reading the documents and handling the outcome are left to
     * ClipboardCopyTask and ClipboardCopyCallback through TaskRunner.run.
     */
    public boolean copyDocuments(Connection2 conn, String db, String collection, String filter, DocumentViewer formatter) {
        TaskRunner.run(new ClipboardCopyTask(this, conn, db, collection, filter, formatter), formatter, new ClipboardCopyCallback(this, formatter));
        return true;
    }

    // Shows "indexSize" values in a human readable form.
    final Document2 applyIndexSizeConverter(Document2 doc) {
        // Only a field whose full path is exactly indexSize gets the attribute, so a nested
        // a.indexSize is left alone. The TextValue reads the field's value each time it is asked
        // for text, so it follows later changes to that value.
        doc.listFields(false).forEach(field -> {
            if (field.getPath().equals("indexSize")) {
                field.putAttribute(TextValue.class, (TextValue) () -> {
                    return TextUtils.format((Number) field.getValue());
                });
            }

        });
        return doc;
    }

    /**
     * Passes every argument unchanged to the exporter given at construction and returns its state.
     */
    public DocumentsViewState startCopyOperation(Connection2 sourceConn,
        String sourceDb,
        String sourceColl,
        OperationLogger documentsView,
        Connection2 targetConn,
        String targetDb,
        String targetColl,
        InsertionMode mode,
        boolean ordered,
        boolean copyIndexes,
        boolean truncate) {
        return delegate.startCopyOperation(sourceConn,
            sourceDb,
            sourceColl,
            documentsView,
            targetConn,
            targetDb,
            targetColl,
            mode,
            ordered,
            copyIndexes,
            truncate);
    }

    /**
     * Runs on the secondary executor. The result callback moves to the UI thread and drops the
     * message when the logger no longer shows this state's session, so a finished old run does not
     * write into a newer one. Errors are shown as errors and anything else as info.
     */
    public DocumentsViewState copyViews(CollectionDescriptor info, OperationLogger documentsView, Connection2 conn, String db, String name) {
        DocumentsViewState context = new DocumentsViewState();
        BiConsumer resultCallback = (BiConsumer<Throwable, String>) (error, message) -> {
            UiThread.runOnUiThread(() -> {
                if (!documentsView.isCurrentSession(context)) {
                    return;
                }
                if (error != null) {
                    documentsView.error("Copy Views", error);
                } else {
                    documentsView.info("Copy View", message);
                }
            });
        };
        CopyViewsTask task = new CopyViewsTask(conn, info, db, name, resultCallback);
        Future future = TaskExecutors.secondaryExecutor.submit(task);
        TaskRegistry.register(context, future, task);
        DocumentsViewTasks.track(documentsView, task, future, context);
        return context;
    }

    /**
     * Generic entry for longer tasks: it runs on the secondary executor and is registered and
     * tracked under a new state.
     */
    public DocumentsViewState submitTask(OperationLogger documentsView, RunnableTask task) {
        DocumentsViewState result = new DocumentsViewState();
        Future future = TaskExecutors.secondaryExecutor.submit(task);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(documentsView, task, future, result);
        return result;
    }

    /**
     * Chooses one of three parses by the text's shape. Text that JsonReader sees as an object is
     * validated. Other text goes through readWithOptions when catchDuplicates is set, or parseText
     * otherwise. Invalid text only shows up as InvalidJsonException; the return value is always
     * true.
     */
    public boolean validateJson(String text, boolean catchDuplicates) throws InvalidJsonException {
        JsonReader v = new JsonReader();
        if (v.isObjectText(text)) {
            v.validateText(text, true);
        } else if (catchDuplicates) {
            v.readWithOptions(text, false, true, true);
        } else {
            v.parseText(text, true);
        }

        return true;
    }

    /**
     * Uses a fresh encoder's formatter and keeps only the text part of the result.
     */
    public String formatField(DocumentField node, FormatMode format) {
        ValueEncoder encoder = new ValueEncoder();
        return encoder.formatter()
            .format(node, format).text;
    }

    /**
     * Copies selected compare items between two endpoints. TaskRunner.wrap binds the runner to the
     * view and CopyDocumentsCallback before the wrapper is submitted. The ImportTask itself, not
     * the wrapper, is what TaskRegistry and DocumentsViewTasks track. The refresh flags reach the
     * callback in target-then-source order.
     */
    public DocumentsViewState copyDocumentsToTarget(List sourceItems,
        List targetItems,
        EndpointRole role,
        boolean replaceExisting,
        Connection2 sourceConn,
        String sourceDb,
        String sourceColl,
        Connection2 targetConn,
        String targetDb,
        String targetColl,
        CompareView view,
        boolean refreshSource,
        boolean refreshTarget) {
        DocumentsViewState result = new DocumentsViewState();
        ImportTask task = new ImportTask(sourceItems, targetItems, role, replaceExisting, sourceConn, sourceDb, sourceColl, targetConn, targetDb, targetColl);
        CopyDocumentsCallback callback = new CopyDocumentsCallback(this, view, result, task, sourceItems, role, targetItems, refreshTarget, refreshSource);
        Runnable runnable = TaskRunner.wrap(new CopyDocumentsRunner(this, task), view, callback);
        Future future = TaskExecutors.executor.submit(runnable);
        TaskRegistry.register(result, future, task);
        DocumentsViewTasks.track(view, task, future, result);
        return result;
    }

    /**
     * Returns false without a root document or an _id field. Otherwise it returns true as soon as
     * the copy is handed to TaskRunner.run. CopyFieldTask gets the _id both as a string and as the
     * encoded value.
     */
    public boolean copyFieldToTarget(DocumentField field,
        EndpointRole role,
        Object value,
        Connection2 sourceConn,
        String sourceDb,
        String sourceColl,
        Connection2 targetConn,
        String targetDb,
        String targetColl,
        CompareView view,
        boolean refresh) {
        Document2 doc = field.getRootDocument();
        if (doc == null) {
            return false;
        }
        if (doc.findIdField() == null) {
            return false;
        }
        String idString = doc.getIdAsString();
        Object id = doc.encode(new ValueEncoder());
        TaskRunner.run(new CopyFieldTask(this, sourceConn, sourceDb, sourceColl, idString, id, field, targetConn, targetDb, targetColl, value), view,
            new CopyFieldCallback(this, view, refresh, field));
        return true;
    }

    /**
     * The first field's root document stands for the whole list, so every field is copied under
     * that document's id. An empty list, a missing root, or a null id or id string returns false
     * with nothing started.
     */
    public boolean copyFieldsToTarget(List fields,
        EndpointRole role,
        Object value,
        Connection2 sourceConn,
        String sourceDb,
        String sourceColl,
        Connection2 targetConn,
        String targetDb,
        String targetColl,
        CompareView view,
        boolean refresh) {
        if (fields.isEmpty()) {
            return false;
        }
        Document2 doc = ((DocumentField) fields.get(0)).getRootDocument();
        if (doc == null) {
            return false;
        }
        Object id = doc.encode(new ValueEncoder());
        String idString = doc.getIdAsString();
        if (id != null && idString != null) {
            TaskRunner.run(new CopyFieldsTask(this, sourceConn, sourceDb, sourceColl, idString, id, fields, targetConn, targetDb, targetColl, value), view,
                new CopyFieldsCallback(this, view, refresh, fields));
            return true;
        }
        return false;
    }

    /**
     * Logs the whole document at debug level and returns the future of DocumentOperationTask's
     * result.
     */
    public CompletableFuture runDocumentTask(Connection2 conn, String db, String collection, Document document) {
        Logger.debug(document);
        return TaskRunner.runForResult(new DocumentOperationTask(this, conn, db, collection, document));
    }

    /**
     * Returns silently, calling neither handler, when the node is null, not BINARY, or its value
     * is neither byte[] nor Binary. The write runs on a new named thread. onDone runs only after a
     * successful write, and any exception goes to errorHandler instead; both run on that thread.
     */
    public void saveBinaryToFile(DocumentField node, File file, Consumer errorHandler, Runnable onDone) {
        if (node == null) {
            return;
        }
        if (node.getFieldType() != FieldType.BINARY) {
            return;
        }
        Object value = node.getValue();
        byte[] bytes;
        if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else {
            if (!(value instanceof Binary)) {
                return;
            }
            bytes = ((Binary) value).getData();
        }
        new NamedThread(() -> {
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(bytes);
            } catch (Exception e) {
                errorHandler.accept(e);
                return;
            }
            onDone.run();
        }, "DocsViewControllerMongo::writeBinaryFieldToFile").start();
    }

    /**
     * Needs the node, its parent and a visible _id to build the filter. Each missing piece is
     * reported to the view and logged, and the method returns false. Reading the file and the
     * update happen in LoadBinaryTask, and TableRefreshTask handles the outcome.
     */
    public boolean loadBinaryFromFile(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField node,
        File file,
        Consumer errorHandler) {
        String title = "Load binary value from file";
        if (node == null) {
            documentsView.reportError(title, new Exception("No field found to edit"));
            Logger.error("No field found to edit.");
            return false;
        }
        String path = node.getPath();
        DocumentField parent = node.getParent();
        if (parent == null) {
            documentsView.reportError(title, new Exception("Field has no parent"));
            Logger.error("The field to edit has no parent.");
            return false;
        }
        ValueEncoder encoder = new ValueEncoder();
        if (parent.findIdField() == null) {
            documentsView.reportError(title, new Exception("_id field is currently excluded."));
            Logger.error("The current document has no _id.");
            return false;
        }
        Object id = parent.encodeDocumentId(encoder);
        Document query = new Document("_id", id);
        Logger.debug("q=" + query.toString());
        TaskRunner.run(new LoadBinaryTask(this, file, errorHandler, node, path, conn, db, collection, query), documentsView,
            new TableRefreshTask(this, documentsView, title, node));
        return true;
    }

    /**
     * Sets a value at a path that may not fully exist yet. pathNodes from startIndex on name the
     * segments below node, and newNode gives the last name and the value. For the current document
     * it walks the existing tree to find where the path stops. If it stops on something that
     * cannot take children, it may ask confirmCreateParent and then prepare a $set of an empty
     * document there. The filter and multi flag follow the scope, and AddValueTask receives both
     * the parent update with its _id query and the main update.
     */
    public boolean addNewValue(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField node,
        List pathNodes,
        int startIndex,
        DocumentField newNode,
        UpdateScope scope,
        String queryText,
        Function confirmCreateParent,
        Optional data) {
        String title = "Set Value";
        if (node.findIdField() == null) {
            String message = "_id field is currently excluded.";
            documentsView.reportError(title, new Exception(message));
            Logger.debug("addNewValue: " + message + ": " + node.getPath());
            return false;
        }
        Object id = node.encodeDocumentId(new ValueEncoder());
        int size = pathNodes.size();
        boolean createParent = false;
        Document parentUpdate;
        if (scope == UpdateScope.CURRENT_DOCUMENT) {
            // Walk down the existing path to find where the new value has to be attached.
            DocumentField current = node;
            for (int i = startIndex; i < size; i++) {
                DocumentField pathNode = (DocumentField) pathNodes.get(i);
                DocumentField child = null;
                // Children of an object are looked up by name.
                if (current instanceof ObjectField) {
                    child = current.getChild(pathNode.getName());
                } else if (current instanceof ArrayField) {
                    // A missing array element with a numeric name would need the array to grow,
                    // which is refused with a message. A non-numeric name makes parseInt throw,
                    // and the catch marks the parent for replacement instead.
                    child = ((ArrayField) current).findElement(pathNode.getName());
                    if (child == null) {
                        try {
                            // Index 4 on a 2-element array asks the user to extend it to at least
                            // 5 elements.
                            int required = Integer.parseInt(pathNode.getName()) + 1;
                            documentsView.reportMessage("Unsupported Operation",
                                "The parent of the selected cell points to an array at '" + current.getPath() + "' with "
                                + ((ArrayField) current).getElements().size()
                                + " element(s).\n\nTo add a value here would require us to extend the array for you, which we currently do not support.\n\nYou can manually extend the array to have at least "
                                + required + " element(s) and then try again.");
                            return false;
                        } catch (Exception e) {
                            createParent = true;
                        }
                    }
                } else {
                    // A scalar on the path cannot hold children, so it is marked to be replaced by
                    // an object.
                    createParent = true;
                }
                // The loop stops at the first missing child or the first node marked for
                // replacement. current is then the deepest existing node on the path.
                if (createParent || child == null) {
                    break;
                }
                current = child;
            }
            // A walk that ended on an existing array or scalar also needs that node replaced by an
            // object before the value can be set below it.
            if (current != null && !(current instanceof ObjectField)) {
                createParent = true;
            }
            if (createParent) {
                // A null confirm function replaces the parent without asking. A false answer
                // cancels the whole edit before anything is sent.
                if (confirmCreateParent != null && !(Boolean) confirmCreateParent.apply(current)) {
                    return false;
                }
                // Replaces whatever sits at current's path with an empty document. For example,
                // a.b holding a number becomes $set {a.b: {}}.
                parentUpdate = new Document("$set", new Document(current.getPath(), new Document()));
            } else {
                parentUpdate = null;
            }
        } else {
            parentUpdate = null;
        }
        // The full path is node's path, each pathNode name from startIndex, then newNode's name.
        // Base a, pathNodes [x, y] from index 0 and the name z give a.x.y.z. An empty base leaves
        // out the leading part and its dot.
        StringBuilder builder = new StringBuilder();
        String basePath = node.getPath();
        if (!basePath.isEmpty()) {
            builder.append(basePath);
            builder.append('.');
        }
        for (int i = startIndex; i < size; i++) {
            builder.append(((DocumentField) pathNodes.get(i)).getName());
            builder.append('.');
        }
        builder.append(newNode.getName());
        String fullPath = builder.toString();
        // idQuery always targets the current document and travels with parentUpdate, while filter
        // may cover many documents.
        Document idQuery = new Document("_id", id);
        Document filter;
        boolean multi;
        // The scopes are the current document by _id; the current query with the field present or
        // absent; the current query alone; all documents; or all documents with the field present
        // or absent. Every scope but CURRENT_DOCUMENT is multi. An unknown scope leaves the filter
        // null and returns false below.
        switch (scope) {
            case CURRENT_DOCUMENT:
                filter = new Document("_id", id);
                multi = false;
                break;
            case RESULT_SET_WITH_FIELD_PRESENT:
                {
                    Document query;
                    try {
                        query = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                    } catch (InvalidJsonException e) {
                        documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                        return false;
                    }
                    // $exists treats 1 as true, so this part matches documents where the full path
                    // is present.
                    Document fieldFilter = new Document(fullPath, new Document("$exists", Integer.valueOf(1)));
                    filter = new Document("$and", Arrays.asList(new Document[]{query, fieldFilter}));
                    multi = true;
                    break;
                }
            case RESULT_SET_WITH_FIELD_NOT_PRESENT:
                {
                    Document query;
                    try {
                        query = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                    } catch (InvalidJsonException e) {
                        documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                        return false;
                    }
                    Document fieldFilter = new Document(fullPath, new Document("$exists", Boolean.valueOf(false)));
                    filter = new Document("$and", Arrays.asList(new Document[]{query, fieldFilter}));
                    multi = true;
                    break;
                }
            case RESULT_SET:
                try {
                    filter = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                    multi = true;
                    break;
                } catch (InvalidJsonException e) {
                    documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                    return false;
                }
            case ALL_DOCUMENTS:
                filter = new Document();
                multi = true;
                break;
            case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
                filter = new Document(fullPath, new Document("$exists", Integer.valueOf(1)));
                multi = true;
                break;
            case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
                filter = new Document(fullPath, new Document("$exists", Boolean.valueOf(false)));
                multi = true;
                break;
            default:
                multi = false;
                filter = null;
                break;
        }
        if (filter == null) {
            return false;
        }
        // The same $set is used for every scope. When the parent had to be replaced, AddValueTask
        // also receives parentUpdate.
        Document update = new Document("$set", new Document(fullPath, newNode.getValue()));
        TaskRunner.run(new AddValueTask(this, conn, db, collection, parentUpdate, idQuery, data, filter, update, multi), documentsView,
            new AddValueCallback(this, documentsView, title, multi, fullPath, node));
        return true;
    }

    /**
     * Sets a field to one value across a scope. Without convertTypes it sends one $set, with
     * upsert only for the single-document scope. With convertTypes a worker thread scans the
     * matching documents and builds one update per distinct current value, or per type that cannot
     * be converted. It captures each update in one CaptureGroup, then runs them all through
     * TaskRunner.executeAll.
     */
    public boolean editValue(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField node,
        String queryText,
        Object value,
        UpdateScope scope,
        boolean convertTypes,
        FieldType type,
        CaptureFlags flags) {
        String title = "Edit Value";
        if (node == null) {
            documentsView.reportError(title, new Exception("No field found to edit"));
            Logger.error("No field found to edit");
            return false;
        }
        String path = node.getPath();
        DocumentField parent = node.getParent();
        if (parent == null) {
            documentsView.reportError(title, new Exception("Field has no parent"));
            Logger.error("edit value: field has no parent");
            return false;
        }
        // A top-level _id cannot be modified in MongoDB, so the edit is refused before any request
        // is built.
        if (node.isRootLevel() && node.getName().equals("_id")) {
            documentsView.reportError(title, new Exception("_id field cannot be changed"));
            return false;
        }
        if (parent.findIdField() == null) {
            documentsView.reportError(title, new Exception("_id field is currently excluded."));
            Logger.error("edit value: document has no ID");
            return false;
        }
        Object id = parent.encodeDocumentId(new ValueEncoder());
        Document filter = null;
        boolean multi;
        // Same scope table as addNewValue, keyed here on the edited field's own path.
        switch (scope) {
            case CURRENT_DOCUMENT:
                filter = new Document("_id", id);
                multi = false;
                break;
            case RESULT_SET_WITH_FIELD_PRESENT:
                {
                    Document query;
                    try {
                        query = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                    } catch (InvalidJsonException e) {
                        documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                        return false;
                    }
                    Document fieldFilter = new Document(path, new Document("$exists", Integer.valueOf(1)));
                    filter = new Document("$and", Arrays.asList(new Document[]{query, fieldFilter}));
                    multi = true;
                    break;
                }
            case RESULT_SET_WITH_FIELD_NOT_PRESENT:
                {
                    Document query;
                    try {
                        query = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                    } catch (InvalidJsonException e) {
                        documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                        return false;
                    }
                    Document fieldFilter = new Document(path, new Document("$exists", Boolean.valueOf(false)));
                    filter = new Document("$and", Arrays.asList(new Document[]{query, fieldFilter}));
                    multi = true;
                    break;
                }
            case RESULT_SET:
                try {
                    filter = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                    multi = true;
                    break;
                } catch (InvalidJsonException e) {
                    documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                    return false;
                }
            case ALL_DOCUMENTS:
                filter = new Document();
                multi = true;
                break;
            case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
                filter = new Document(path, new Document("$exists", Integer.valueOf(1)));
                multi = true;
                break;
            case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
                filter = new Document(path, new Document("$exists", Boolean.valueOf(false)));
                multi = true;
                break;
            default:
                multi = false;
                break;
        }
        // Counted as a bulk update in the usage statistics whenever the edit can reach more than
        // one document.
        if (multi) {
            UsageStats.INSTANCE.markBulkUpdate();
        }
        ResultHandler callback = createEditValueCallback(documentsView, node, title, path, multi);
        if (convertTypes) {
            // An effectively final copy for the worker lambda; filter itself cannot be captured
            // because the switch assigns it.
            final Document conversionFilter = filter;
            // Converts the existing values of the field one distinct value (or type) at a time.
            Runnable runnable = () -> {
                CaptureGroup group = new CaptureGroup();
                List captures = new ArrayList<>();
                List contexts = new ArrayList<>();
                Set convertedValues = new LinkedHashSet<>();
                // Reads every matching document in batches of 1000. count ends as the number of
                // documents scanned.
                FindIterable iterable = getCollection(conn, db, collection).find(conversionFilter);
                iterable.batchSize(1000);
                MongoCursor cursor = iterable.iterator();
                ValueEncoder encoder = new ValueEncoder();
                List operations = new ArrayList<>();
                Set handledTypes = new HashSet<>();
                int count = 0;
                while (cursor.hasNext()) {
                    count++;
                    Object current = nextNestedValue(path, cursor);
                    FieldType currentType = encoder.typeOf(current);
                    // A value whose type cannot be converted is overwritten wholesale. There is
                    // one multi $set per such type, filtered by that type's BSON number, added
                    // only the first time the type shows up.
                    if (!ValueEncoder.isConvertible(currentType)) {
                        if (!handledTypes.contains(currentType)) {
                            handledTypes.add(currentType);
                            Document typeFilter = new Document("$and",
                                Arrays.asList(new Document[]{conversionFilter,
                                new Document(path, new Document("$type", Integer.valueOf(currentType.getMongoTypeId())))}));
                            Document update = new Document("$set", new Document(path, value));
                            boolean multiUpdate = true;
                            ReadOnlyGuardedOperation operation = newUpdateRequest(conn, db, collection, typeFilter, update, multiUpdate, false);
                            CaptureContext ctx = new CaptureBuilder()
                                .withGroup(group)
                                .withConnection(conn)
                                .withCollectionName(collection)
                                .withDatabaseName(db)
                                .withActionType(ActionType.Update)
                                .withUpdateType(UpdateType.FieldUpdate)
                                .withReadOnly(readOnlyCheck.isReadOnly())
                                .withQuery(typeFilter)
                                .withUpdate(update)
                                .withMulti(multiUpdate)
                                .withUpsert(false)
                                .withBypassValidation(false)
                                .build();
                            // join blocks the worker until the capture is ready, so captures,
                            // contexts and operations grow together and stay aligned index by
                            // index.
                            captures.add((Optional) CaptureManager.capture(ctx, Optional.ofNullable(flags)).join());
                            contexts.add(ctx);
                            operations.add(operation);
                        }
                        continue;
                    }
                    // Values already of the target type, and values handled earlier in the scan,
                    // add no request. Each distinct value produces at most one update.
                    if (encoder.typeOf(value).equals(currentType) || convertedValues.contains(current)) {
                        continue;
                    }
                    // Each distinct value is converted once and applied with a filter on that
                    // exact value, so one request covers every document holding it. A null
                    // conversion sets the plain new value instead. Current values 5, 5 and 7 give
                    // two updates, filtered on 5 and on 7.
                    Object converted = encoder.convert(currentType, current, encoder.typeOf(value));
                    convertedValues.add(current);
                    Document update;
                    if (converted != null) {
                        update = new Document("$set", new Document(path, converted));
                    } else {
                        update = new Document("$set", new Document(path, value));
                    }
                    Document valueFilter = new Document(path, current);
                    boolean multiUpdate = true;
                    ReadOnlyGuardedOperation operation = newUpdateRequest(conn, db, collection, valueFilter, update, multiUpdate, false);
                    CaptureContext ctx = new CaptureBuilder()
                        .withGroup(group)
                        .withConnection(conn)
                        .withCollectionName(collection)
                        .withDatabaseName(db)
                        .withActionType(ActionType.Update)
                        .withUpdateType(UpdateType.FieldUpdate)
                        .withQuery(valueFilter)
                        .withUpdate(update)
                        .withMulti(multiUpdate)
                        .withReadOnly(isReadOnly())
                        .withUpsert(false)
                        .withBypassValidation(false)
                        .build();
                    captures.add((Optional) CaptureManager.capture(ctx, Optional.ofNullable(flags)).join());
                    contexts.add(ctx);
                    operations.add(operation);
                }
                ResultHandler conversionCallback = createConversionCallback(documentsView, title, path, count, operations);
                // The three lists are parallel. ConversionSubscriber gets the contexts and
                // captures together with the view, the scanned count and the callback.
                TaskRunner.executeAll(operations).subscribe(new ConversionSubscriber(this, documentsView, count, conversionCallback, contexts, captures));
            };
            // The scan iterates a cursor and joins captures synchronously, so it runs on its own
            // named thread instead of the caller's.
            new NamedThread(runnable, "field_conversion_worker").start();
        } else {
            // upsert is the inverse of multi, so only the current-document edit may insert.
            boolean upsert = !multi;
            Document update = new Document("$set", new Document(path, value));
            ReadOnlyGuardedOperation operation = newUpdateRequest(conn, db, collection, filter, update, multi, upsert);
            CaptureContext ctx = new CaptureBuilder()
                .withConnection(conn)
                .withCollectionName(collection)
                .withDatabaseName(db)
                .withActionType(ActionType.Update)
                .withUpdateType(UpdateType.FieldUpdate)
                .withReadOnly(readOnlyCheck.isReadOnly())
                .withQuery(filter)
                .withUpdate(update)
                .withMulti(multi)
                .withUpsert(false)
                .withBypassValidation(false)
                .withFieldType(type)
                .build();
            // Same capture-then-execute flow as the other single updates. The callback is queued
            // on the UI thread in every outcome.
            AsyncCapture.runAsync(() -> {
                Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.ofNullable(flags)));
                TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
                if (!result.hasError()) {
                    pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
                }
                return result;
            }).handle((result, error) -> {
                if (error != null) {
                    callback.onError(error);
                } else if (result.hasError()) {
                    callback.onError(result.getError());
                } else {
                    callback.onSuccess(result.getResult().getData());
                }
                documentsView.asyncExecOnUiThread(callback);
                return null;
            });
        }
        return true;
    }

    private ResultHandler createEditValueCallback(DocumentViewer documentsView, DocumentField node, String title, String path, boolean multi) {
        return new EditValueCallback(this, documentsView, title, multi, path, node);
    }

    private ResultHandler createConversionCallback(DocumentViewer documentsView, String title, String path, int count, List operations) {
        return new ConversionCallback(this, documentsView, title, path);
    }

    // Reads the next document and follows the dotted path to the nested value.
    private Object nextNestedValue(String path, MongoCursor cursor) {
        Object value = cursor.next();
        // Walks one level per dotted segment and stops with null at the first missing one. Path
        // a.b gives 3 on {a: {b: 3}} and null on {a: {}}. A segment whose value is not a Document
        // makes the cast throw.
        for (String part : path.split("\\.")) {
            value = ((Document) value).get(part);
            if (value == null) {
                break;
            }
        }
        return value;
    }

    /**
     * The database and collection are resolved on the connection for every call; nothing is cached
     * here.
     */
    final MongoCollection getCollection(Connection2 conn, String db, String collection) {
        return conn.getDatabase(db).getCollection(collection);
    }

    /**
     * Renames a field across a scope. Array elements go to renameField and change only the current
     * document. Otherwise one $rename moves the field's path to the parent's path plus the new
     * name. For wider scopes the filter requires the field to exist and the parent not to be an
     * array with elements.
     */
    public boolean renameFieldInScope(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField node,
        String queryText,
        String newName,
        UpdateScope scope,
        CaptureFlags flags) {
        String title = "Rename Field";
        DocumentField parent = node.getParent();
        if (!(parent instanceof ObjectField)) {
            documentsView.reportError(title, new Exception("Field has no Object parent"));
            return false;
        }
        if (parent.findIdField() == null) {
            documentsView.reportError(title, new Exception("_id field is currently excluded."));
            return false;
        }
        boolean inArray = node.getArrayIndex() != null;
        String parentPath = parent.getPath();
        // Parent a.b and the new name d give a.b.d. A root-level field simply gets d.
        String newPath = parentPath.isEmpty() ? newName : parentPath + "." + newName;
        if (node.getName().equals(newName)) {
            return false;
        }
        // Scope is ignored for array elements; only the current document is renamed.
        if (inArray) {
            return renameField(conn, db, collection, documentsView, node, newName);
        }
        Document filter;
        boolean multi;
        if (scope == UpdateScope.CURRENT_DOCUMENT) {
            Object id = parent.encodeDocumentId(new ValueEncoder());
            filter = new Document("_id", id);
            multi = false;
        } else {
            Document fieldExists = new Document(node.getPath(), new Document("$exists", Integer.valueOf(1)));
            // $rename does not work on fields inside array elements, so documents whose parent is
            // a non-empty array are left out.
            Document parentFilter = noArrayElementsFilter(parentPath);
            if (scope == UpdateScope.RESULT_SET) {
                try {
                    filter = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                } catch (InvalidJsonException e) {
                    documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                    return false;
                }
                // Adds the existence and parent conditions as a top-level $and next to the query's
                // other keys.
                filter.put("$and", Arrays.asList(new Document[]{fieldExists, parentFilter}));
            } else {
                filter = new Document("$and", Arrays.asList(new Document[]{fieldExists, parentFilter}));
            }
            multi = true;
        }
        Document update = new Document("$rename", new Document(node.getPath(), newPath));
        // The final argument is true only for the current-document scope.
        TaskRunner.run(new ScopedRenameTask(this, conn, db, collection, filter, update, multi, flags, !multi), documentsView,
            new RenameKeyTask(this, documentsView, title, multi, newPath, node, newName));
        return true;
    }

    /**
     * Returns the new field's dotted path, or null when nothing was sent. The current document
     * gets a pipeline update, and its callback receives the parent and the prepared node. Other
     * scopes get one multi $set limited to documents missing the field, and also matching the
     * query for RESULT_SET, with a bulk callback.
     */
    public String addField(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        ObjectField parent,
        String queryText,
        FieldType type,
        String name,
        Object value,
        UpdateScope scope) {
        String title = "Add Field";
        if (parent.findIdField() == null) {
            documentsView.reportError(title, new Exception("_id field is currently excluded."));
            return null;
        }
        Object id = parent.encodeDocumentId(new ValueEncoder());
        String parentPath = parent.getPath();
        String path = parentPath.isEmpty() ? name : parentPath + "." + name;
        boolean multi;
        Document filter;
        if (scope == UpdateScope.CURRENT_DOCUMENT) {
            multi = false;
            filter = new Document("_id", id);
        } else {
            multi = true;
            // Besides the field being absent, a non-root parent must be an embedded document
            // without array elements, so the $set only creates the field under an object parent.
            filter = missingFieldFilter(parentPath, name);
            if (scope == UpdateScope.RESULT_SET) {
                Document query;
                try {
                    query = DocumentConverter.toDocument(new JsonReader().parseText(queryText, false));
                } catch (InvalidJsonException e) {
                    documentsView.showError(title, "Current query is invalid:\n" + queryText, e);
                    return null;
                }
                // The query's keys are merged into the same filter document at the top level.
                filter.putAll(query);
            }
        }
        Document update = new Document("$set", new Document(path, value));
        if (!multi) {
            // Built before the request so the callback holds the new node together with the parent
            // it belongs under.
            DocumentField newNode = newFieldNode(name, type, value);
            ReadOnlyGuardedOperation operation = newPipelineUpdateRequest(conn, db, collection, filter, update, path, true);
            AddFieldCallback callback = new AddFieldCallback(this, documentsView, title, parent, newNode);
            CaptureContext ctx = new CaptureBuilder()
                .withConnection(conn)
                .withCollectionName(collection)
                .withDatabaseName(db)
                .withActionType(ActionType.Update)
                .withUpdateType(UpdateType.FieldUpdate)
                .withReadOnly(readOnlyCheck.isReadOnly())
                .withQuery(filter)
                .withUpdate(update)
                .withMulti(false)
                .withUpsert(false)
                .withBypassValidation(false)
                .build();
            AsyncCapture.runAsync(() -> {
                Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.empty()));
                TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
                if (!result.hasError()) {
                    pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
                }
                return result;
            }).handle((result, error) -> {
                if (error != null) {
                    callback.onError(error);
                } else if (result.hasError()) {
                    callback.onError(result.getError());
                } else {
                    callback.onSuccess(result.getResult().getData());
                }
                documentsView.asyncExecOnUiThread(callback);
                return null;
            });
        } else {
            boolean multiUpdate = true;
            ReadOnlyGuardedOperation operation = newUpdateRequest(conn, db, collection, filter, update, multiUpdate, false);
            BulkAddFieldCallback callback = new BulkAddFieldCallback(this, documentsView, title, path);
            CaptureContext ctx = new CaptureBuilder()
                .withConnection(conn)
                .withCollectionName(collection)
                .withDatabaseName(db)
                .withActionType(ActionType.Update)
                .withUpdateType(UpdateType.FieldUpdate)
                .withReadOnly(readOnlyCheck.isReadOnly())
                .withQuery(filter)
                .withUpdate(update)
                .withMulti(multiUpdate)
                .withUpsert(false)
                .withBypassValidation(false)
                .build();
            AsyncCapture.runAsync(() -> {
                Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.empty()));
                TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
                if (!result.hasError()) {
                    pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
                }
                return result;
            }).handle((result, error) -> {
                if (error != null) {
                    callback.onError(error);
                } else if (result.hasError()) {
                    callback.onError(result.getError());
                } else {
                    callback.onSuccess(result.getResult().getData());
                }
                documentsView.asyncExecOnUiThread(callback);
                return null;
            });
        }
        return path;
    }

    /**
     * Unsets one field path. A null queryText targets the current document by _id. Any non-null
     * text targets every document it matches, with empty text meaning all documents. queryLimit
     * and timeOut are forwarded to the limited update operation.
     */
    public boolean removeField(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        DocumentField node,
        String queryText,
        int queryLimit,
        int timeOut,
        CaptureFlags flags) {
        String title = "Remove Field";
        if (!(node.getParent() instanceof ObjectField)) {
            documentsView.reportError(title, new Exception("Removed field has no object parent"));
            return false;
        }
        boolean multi = queryText != null;
        Document filter;
        if (queryText == null) {
            if (node.findIdField() == null) {
                documentsView.reportError(title, new Exception("_id field is currently excluded."));
                return false;
            }
            Object id = node.encodeDocumentId(new ValueEncoder());
            filter = new Document("_id", id);
        } else {
            // An empty query becomes {}, which matches every document, so empty text removes the
            // field collection-wide.
            String text = queryText.isEmpty() ? "{}" : queryText;
            try {
                filter = DocumentConverter.toDocument(new JsonReader().parseText(text, false));
            } catch (Exception e) {
                documentsView.showError(title, "error parsing query", e);
                return false;
            }
        }
        // $unset ignores the value given, so the empty string carries no meaning.
        Document update = new Document("$unset", new Document(node.getPath(), ""));
        RemoveDocumentTask callback = new RemoveDocumentTask(this, documentsView, title, multi, node);
        ReadOnlyGuardedOperation operation = newUpdateRequestWithLimits(conn, db, collection, filter, update, multi, true, queryLimit, timeOut);
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(conn)
            .withCollectionName(collection)
            .withDatabaseName(db)
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.FieldRemove)
            .withReadOnly(readOnlyCheck.isReadOnly())
            .withQuery(filter)
            .withUpdate(update)
            .withFieldType(node.getFieldType())
            .withMulti(multi)
            .withUpsert(false)
            .withBypassValidation(false)
            .build();
        AsyncCapture.runAsync(() -> {
            Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.ofNullable(flags)));
            TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
            if (!result.hasError()) {
                pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
            }
            return result;
        }).handle((result, error) -> {
            if (error != null) {
                callback.onError(error);
            } else if (result.hasError()) {
                callback.onError(result.getError());
            } else {
                callback.onSuccess(result.getResult().getData());
            }
            documentsView.asyncExecOnUiThread(callback);
            return null;
        });
        return true;
    }

    /**
     * Builds an $in filter of the selected documents' ids, skipping any whose id encodes to null.
     * When no ids remain the filter is null. nodesByDoc goes to RemoveSelectionTask along with it.
     */
    public CompletableFuture removeSelection(Connection2 conn, String db, String collection, LinkedHashSet docs, LinkedHashMap nodesByDoc) {
        List ids = new ArrayList<>();
        ValueEncoder encoder = new ValueEncoder();
        for (Document2 doc : (LinkedHashSet<Document2>) docs) {
            Object id = doc.encodeDocumentId(encoder);
            if (id != null) {
                ids.add(id);
            }
        }
        Document filter = ids.isEmpty() ? null : new Document("_id", new Document("$in", ids));
        Logger.debug(filter);
        return TaskRunner.runForResult(new RemoveSelectionTask(this, conn, db, collection, filter, nodesByDoc));
    }

    /**
     * supplyAsync runs deleteMany on the common fork-join pool. The caller reads the DeleteResult,
     * or the exception, from the future. An empty filter document deletes every document in the
     * collection.
     */
    public CompletableFuture deleteDocuments(Connection2 conn, String db, String collection, Document filter) {
        return CompletableFuture.supplyAsync(() -> getCollection(conn, db, collection).deleteMany(filter));
    }

    /**
     * With usePipe the change must hold an updatePipe list of stage documents, sent as a pipeline
     * update. Otherwise the change is sent as a plain update document. Either way the write runs
     * on the common pool, and errors surface through the returned future.
     */
    public CompletableFuture updateDocuments(Connection2 conn,
        String db,
        String collection,
        Document query,
        Document change,
        boolean usePipe,
        boolean upsert,
        boolean multi) {
        return CompletableFuture.supplyAsync(() -> {
            MongoCollection coll = getCollection(conn, db, collection);
            if (!usePipe) {
                return runUpdate(coll, multi, upsert, query, change);
            }
            List pipeline;
            try {
                // A value that is not a list of Documents makes getList throw, and the update is
                // refused with IllegalStateException instead.
                pipeline = change.getList("updatePipe", Document.class);
            } catch (Exception e) {
                throw new IllegalStateException("Need an array with valid aggregation stages.");
            }
            return runPipelineUpdate(coll, multi, upsert, query, pipeline);
        });
    }

    /**
     * Parses query and update text on the calling thread, so bad JSON throws before any task
     * exists. UpdateTask runs through TaskRunner, and UpdateCallback wraps the caller's callback
     * and result formatter. If either parse gives null, no task starts and nothing is reported.
     */
    public void executeUpdate(Connection2 conn,
        String db,
        String collection,
        String queryText,
        String updateText,
        boolean usePipe,
        boolean upsert,
        boolean multi,
        TextResultReceiver receiver,
        Function resultFormatter,
        BiConsumer callback) throws InvalidJsonException {
        Document query = JsonDocumentParser.parse(queryText);
        Document update = JsonDocumentParser.parseUpdate(updateText, true);
        Logger.debug("update: q=" + query + " u=" + update + " usePipe=" + usePipe + " upsert=" + upsert + " multi=" + multi);
        if (query != null && update != null) {
            TaskRunner.run(new UpdateTask(this, conn, db, collection, usePipe, multi, upsert, query, update), receiver,
                new UpdateCallback(this, callback, resultFormatter));
        }
    }

    /**
     * Picks the text by copy mode. VALUE_AS_TEXT uses the encoder's plain text and VALUE the
     * value-only format. FIELD and any unknown mode use the full-path format, and FIELD_PATH the
     * CSV-escaped dotted path. A null field, or any exception while formatting, returns null.
     */
    public String copyAs(DocumentField t, FieldCopyMode format) {
        String selectedText;
        if (t == null) {
            return null;
        }
        ValueEncoder encoder = new ValueEncoder();
        try {
            switch (format) {
                case VALUE_AS_TEXT: {
                    selectedText = encoder.toText(t);
                    break;
                }

                case VALUE: {
                    selectedText = encoder.formatter()
                        .format(t, FormatMode.FIELD_VALUE_ONLY).text;
                    break;
                }

                case FIELD: {
                    selectedText = encoder.formatter()
                        .format(t, FormatMode.FIELD_WITH_FULL_PATHNAME).text;
                    break;
                }

                case FIELD_PATH: {
                    selectedText = CsvEscaper.DEFAULT.escape(t.getPath());
                    break;
                }

                default: {
                    // Unknown modes are logged and give the same output as FIELD.
                    Logger.warn("Unhandled copy format {0}, default to JSON with full path", new Object[] { format });
                    selectedText = encoder.formatter()
                        .format(t, FormatMode.FIELD_WITH_FULL_PATHNAME).text;
                }
            }

        }
        catch (Exception e) {
            Logger.error("Failed to serialize to clipboard from tree: " + e.getMessage());
            return null;
        }
        return selectedText;
    }

    /**
     * Whole documents come first, then the loose fields and array elements of the other documents.
     * Grouping comes from collectSelection, which also drops fields whose document is selected
     * whole. Any exception is logged and yields null.
     */
    public String serializeSelection(List selectedItems) {
        LinkedHashSet<Document2> docs = new LinkedHashSet<Document2>();
        LinkedHashMap<Document2, Pair> nodesByDoc = new LinkedHashMap<Document2, Pair>();
        ValueEncoder encoder = new ValueEncoder();
        this.collectSelection(selectedItems, docs, nodesByDoc, null);
        try {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (Document2 doc : docs) {
                TextResult out = encoder.formatter().formatItem(doc);
                // A separator comes before every item except the first overall. Documents are
                // joined by a newline and fields or elements by a comma and newline. Two documents
                // and one field give doc1, newline, doc2, comma and newline, field.
                if (!first) {
                    sb.append('\n');
                }
                sb.append(out.text);
                first = false;
            }

            for (Document2 doc : nodesByDoc.keySet()) {
                Pair pair = nodesByDoc.get(doc);
                for (DocumentField dn : (List<DocumentField>) pair.getFirst()) {
                    TextResult out = encoder.formatter().formatItem(dn);
                    if (!first) {
                        sb.append(",\n");
                    }
                    sb.append(out.text);
                    first = false;
                }

                // Each array's collected indexes are turned back into element nodes with
                // getElement before formatting.
                for (ArrayField ar : (Set<ArrayField>) ((Map) pair.getSecond()).keySet()) {
                    for (Integer idx : (List<Integer>) ((Map) pair.getSecond()).get(ar)) {
                        int index = idx;
                        TextResult out = encoder.formatter().formatItem(ar.getElement(index));
                        if (!first) {
                            sb.append(",\n");
                        }
                        sb.append(out.text);
                        first = false;
                    }
                }
            }

            return sb.toString();
        }
        catch (Exception e) {
            Logger.error("Failed to serialize selected items to clipboard: " + e.getMessage());
            return null;
        }
    }

    /**
     * Removes a document's selected array elements first, array by array, then unsets the
     * remaining fields in one update. An array that reports no modified document, or an unset that
     * modifies nothing, throws IllegalStateException. Arrays already rewritten before the throw
     * stay changed. Every successful path returns 1.
     */
    int removeMixedElements(MongoCollection coll, Object id, Map indexedElements, List remainingFields, Connection2 conn) {
        for (ArrayField arNode : (Set<ArrayField>) indexedElements.keySet()) {
            List indexes = (List)indexedElements.get(arNode);
            // A null index list is skipped. Otherwise the array update must modify at least one
            // document for the loop to continue.
            if (indexes == null || this.removeArrayItems(coll, id, arNode, indexes, conn) >= 1L) continue;
            throw new IllegalStateException("Could not remove array elements");
        }

        if (remainingFields.isEmpty()) {
            return 1;
        }
        // All remaining paths go into one $unset and are removed together. Fields a and b.c give
        // $unset {a: '', b.c: ''}.
        Document fields = new Document();
        for (DocumentField node : (List<DocumentField>) remainingFields) {
            fields.put(node.getPath(), "");
        }

        Document updater = new Document("$unset", fields);
        Document query = new Document("_id", id);
        Logger.debug(query);
        Logger.debug(updater);
        boolean multi = false;
        boolean upsert = false;
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(conn)
            .withCollectionName(coll.getNamespace().getCollectionName())
            .withDatabaseName(coll.getNamespace().getDatabaseName())
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.FieldRemove)
            .withReadOnly(readOnlyCheck.isReadOnly())
            .withQuery(query)
            .withUpdate(updater)
            .withMulti(multi)
            .withUpsert(upsert)
            .withBypassValidation(false)
            .build();
        // The capture is taken before the update runs, and its result is logged only after the
        // update modified something.
        Optional capture = (Optional) CaptureManager.capture(ctx, Optional.empty()).join();
        UpdateResult result = this.runUpdate(coll, multi, upsert, query, updater);
        Logger.debug(result.toString());
        if (result.getModifiedCount() < 1L) {
            throw new IllegalStateException("Could not remove fields");
        }
        capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logUpdateResult(ctx, x, result));
        return 1;
    }

    /**
     * Reads the document, removes the chosen indexes from its array in memory, and writes the
     * whole array back with $set. The caller's index list is sorted in place. Returns the driver's
     * modified count, which removeMixedElements requires to be at least 1.
     */
    long removeArrayItems(MongoCollection coll, Object id, ArrayField arNode, List indexes, Connection2 conn) {
        // Ascending order lets the loop below walk from the last entry, the highest index, down to
        // the first.
        Collections.sort(indexes);
        List ancestors = arNode.getPathParts();
        Document match = new Document("_id", id);
        Document doc = (Document) coll.find(match).first();
        if (doc == null) {
            throw new IllegalArgumentException("Could not find document with id '" + id + "'");
        }
        // getNested follows the array's path parts from the document root. Anything other than a
        // List there is rejected with IllegalArgumentException.
        Object temp = ValueEncoder.getNested(doc, ancestors);
        if (!(temp instanceof List)) {
            throw new IllegalArgumentException("Could not find array in document with id '" + id + "'");
        }
        List arr = (List)temp;
        // Remove from the highest index down so earlier removals do not shift later ones.
        for (int i = indexes.size() - 1; i >= 0; --i) {
            // idx is a primitive int, so List.remove removes by position, not by value. Indexes
            // [3, 1] sort to [1, 3]; removing 3 and then 1 from [a, b, c, d] leaves [a, c].
            int idx = (Integer)indexes.get(i);
            arr.remove(idx);
        }

        Document updater = new Document("$set", new Document(arNode.getPath(), arr));
        Logger.debug(match);
        Logger.debug(updater);
        boolean multi = false;
        boolean upsert = false;
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(conn)
            .withCollectionName(coll.getNamespace().getCollectionName())
            .withDatabaseName(coll.getNamespace().getDatabaseName())
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.FieldUpdate)
            .withReadOnly(readOnlyCheck.isReadOnly())
            .withQuery(match)
            .withUpdate(updater)
            .withMulti(multi)
            .withUpsert(upsert)
            .withBypassValidation(false)
            .build();
        Optional capture = (Optional) CaptureManager.capture(ctx, Optional.empty()).join();
        UpdateResult result = this.runUpdate(coll, multi, upsert, match, updater);
        capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logUpdateResult(ctx, x, result));
        return result.getModifiedCount();
    }

    /**
     * Appends one value to the end of the array with $push on the current document. elementNode is
     * built with an empty name from the type and value, for the callback to use with the array.
     */
    public boolean addArrayElement(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        ArrayField array,
        final FieldType type,
        Object value,
        CaptureFlags flags) {
        String title = "Failed to add element";
        if (array.findIdField() == null) {
            documentsView.reportError(title, new Exception("_id field is currently excluded."));
            return false;
        }
        Object id = array.encodeDocumentId(new ValueEncoder());
        Document query = new Document("_id", id);
        Document update = new Document("$push", new Document(array.getPath(), value));
        DocumentField elementNode = DocsViewControllerMongo.newFieldNode("", type, value);
        ElementAddTask elementAddCallback = new ElementAddTask(this, documentsView, title, array, elementNode);
        boolean multi = false;
        ReadOnlyGuardedOperation operation = newUpdateRequest(conn, db, collection, query, update, multi, true);
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(conn)
            .withCollectionName(collection)
            .withDatabaseName(db)
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.ArrayFieldInsert)
            .withReadOnly(readOnlyCheck.isReadOnly())
            .withQuery(query)
            .withUpdate(update)
            .withMulti(multi)
            .withUpsert(false)
            .withBypassValidation(false)
            .build();
        CompletableFuture future = AsyncCapture.runAsync(() -> {
            Optional pn = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.ofNullable(flags)));
            TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(operation));
            if (!result.hasError()) {
                pn.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
            }

            return result;
        });
        future.handle((result, error) -> {
            if (error != null) {
                elementAddCallback.onError((Throwable) error);
            } else if (((TaskResult) result).hasError()) {
                elementAddCallback.onError(((TaskResult) result).getError());
            } else {
                elementAddCallback.onSuccess(((TaskResult) result).getResult().getData());
            }

            documentsView.asyncExecOnUiThread(elementAddCallback);
            return null;
        });
        return true;
    }

    /**
     * Removes the first or the last element with $pop, where -1 removes the first and 1 the last.
     * Before that, the element at indexStr is read from the server so the capture can record the
     * removed value. If that read fails, the update runs without any capture. A non-numeric
     * indexStr throws NumberFormatException before anything is sent.
     */
    public boolean removeArrayElement(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        ArrayField array,
        boolean first,
        String indexStr,
        CaptureFlags flags) {
        String title = "Failed to remove element";
        if (array.findIdField() == null) {
            documentsView.reportError(title, new Exception("_id field is currently excluded."));
            return false;
        }
        Object id = array.encodeDocumentId(new ValueEncoder());
        Document query = new Document("_id", id);
        Document update = new Document("$pop", new Document(array.getPath(), first ? Integer.valueOf(-1) : Integer.valueOf(1)));
        ArrayPopTask task = new ArrayPopTask(this, documentsView, title, first, array);
        boolean multi = false;
        ReadOnlyGuardedOperation request = newUpdateRequest(conn, db, collection, query, update, multi, true);
        int index = Integer.parseInt(indexStr);
        // A blocking read on the calling thread, made before the removal is queued.
        ArrayElementHolder holder = this.fetchArrayElement(conn, db, collection, array, index, query);
        IndexHolder capturedIndex = new IndexHolder(holder.getValue(), index);
        CaptureContext ctx = new CaptureBuilder()
            .withConnection(conn)
            .withCollectionName(collection)
            .withDatabaseName(db)
            .withActionType(ActionType.Update)
            .withUpdateType(UpdateType.ArrayFieldRemove)
            .withReadOnly(readOnlyCheck.isReadOnly())
            .withQuery(query)
            .withIndexHolder(capturedIndex)
            .withUpdate(update)
            .withMulti(multi)
            .withUpsert(false)
            .withBypassValidation(false)
            .build();
        // Without the prior value there is nothing to capture. The request is executed directly,
        // and only its result reaches the task.
        if (holder.isEmpty()) {
            TaskRunner.execute(request).thenAccept(result -> {
                if (result.hasError()) {
                    task.onError(result.getError());
                } else {
                    task.onSuccess(result.getResult().getData());
                }

                documentsView.asyncExecOnUiThread(task);
            });
        } else {
            CompletableFuture future = AsyncCapture.runAsync(() -> {
                Optional captured = (Optional) AsyncCapture.await(CaptureManager.capture(ctx, Optional.ofNullable(flags)));
                TaskResult result = (TaskResult) AsyncCapture.await(TaskRunner.execute(request));
                if (!result.hasError()) {
                    captured.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logResult(ctx, x, result.getDuration()));
                }

                return result;
            });
            future.handle((result, error) -> {
                if (error != null) {
                    task.onError((Throwable) error);
                } else if (((TaskResult) result).hasError()) {
                    task.onError(((TaskResult) result).getError());
                } else {
                    task.onSuccess(((TaskResult) result).getResult().getData());
                }

                documentsView.asyncExecOnUiThread(task);
                return null;
            });
        }
        return true;
    }

    /**
     * A missing document, a path that is not a list or an index out of range ends in the catch.
     * There the error is logged and an empty holder is returned instead of an exception.
     */
    private ArrayElementHolder fetchArrayElement(Connection2 conn, String db, String collection, ArrayField node, int index, Document query) {
        try {
            MongoCollection coll = getCollection(conn, db, collection);
            Document doc = (Document) coll.find(query).first();
            Object element = ((List) ValueEncoder.getNested(doc, node.getPathParts())).get(index);
            return new ArrayElementHolder(element);
        }
        catch (Exception ex) {
            Logger.error(ex);
            return ArrayElementHolder.empty();
        }
    }

    /**
     * The removal runs in ArrayElementRemoveTask with the document id, the array's path parts and
     * the index text. ElementRemoveTask gets the outcome along with the index and the array node.
     */
    public boolean removeElement(Connection2 conn, String db, String collection, DocumentViewer documentsView, ArrayField node, String indexStr, CaptureFlags flags) {
        String title = "Failed to remove element";
        if (node.findIdField() == null) {
            String message = "_id field is currently excluded.";
            documentsView.reportError(title, new Exception(message));
            Logger.debug("removeElement: " + message + ": " + node.getPath());
            return false;
        }
        Object id = node.encodeDocumentId(new ValueEncoder());
        ElementRemoveTask elementRemoveCallback = new ElementRemoveTask(this, documentsView, title, indexStr, node);
        List ancestors = node.getPathParts();
        TaskRunner.run(
            new ArrayElementRemoveTask(
                this,
                conn,
                db,
                collection,
                id,
                ancestors,
                indexStr,
                node,
                flags
            ),
            documentsView,
            elementRemoveCallback
        );
        return true;
    }

    /**
     * Parses the edited text on the calling thread, so malformed JSON throws InvalidJsonException
     * before any task runs. The parsed document's _id is excluded, and messages from the update go
     * to the view's reportMessage.
     */
    public boolean updateDocumentFromJsonWrapper(Connection2 conn,
        String db,
        String collection,
        DocumentViewer documentsView,
        Document2 originalDoc,
        String text,
        Document original,
        ResultHandler resultHandler,
        Document2[] doc,
        CaptureFlags flags) throws InvalidJsonException {
        Document2 newDoc = new JsonReader().readWithOptions(text, false, true, true);
        newDoc.excludeField("_id");
        BiConsumer messageConsumer = (BiConsumer<String, String>) documentsView::reportMessage;
        TaskRunner.run(new JsonUpdateTask(this, conn, db, collection, originalDoc, newDoc, messageConsumer, flags, original, doc),
            documentsView, resultHandler);
        return true;
    }

    /**
     * Writes an edited document back synchronously and returns the modified count, 0 when nothing
     * was written. With the same _id it diffs old and new trees and sends only $unset for removed
     * fields and $set for added or changed ones. With a new _id it calls replaceOne on the old _id
     * with the whole new document. Problems go to the consumer as a title and a message.
     */
    public long updateDocumentFromJson(Connection2 conn,
        String db,
        String collection,
        Document2 originalDoc,
        Document2 newDoc,
        BiConsumer documentsView,
        CaptureFlags flags) {
        ValueEncoder encoder = new ValueEncoder();
        Object id = originalDoc.encode(encoder);
        Object newId = newDoc.encode(encoder);
        if (originalDoc.findIdField() == null) {
            Logger.debug("updateFromJson: No document id");
            documentsView.accept("Couldn't store document", "_id field is currently excluded.");
            return 0L;
        }
        // Only top-level names are checked. One bad name stops the whole update before anything is
        // sent.
        for (DocumentField n : newDoc.getFields()) {
            String name = n.getName();
            if (this.isValidFieldName(name)) continue;
            documentsView.accept("Updating Document", "Invalid field name: " + name);
            return 0L;
        }
        // A changed _id cannot be updated in place, so the whole document gets replaced.
        boolean replaceDoc = newId != null && !newId.equals(id);
        Document changes;
        if (replaceDoc) {
            changes = DocumentConverter.toDocument(newDoc);
        } else {
            // When the edited text left out _id, the original's _id field is copied in and
            // excluded again, so both trees carry the same _id for the comparison.
            if (!newDoc.hasField("_id")) {
                DocumentField f = originalDoc.getIdField();
                newDoc.addField(new DocumentField("_id", f.getFieldType(), f.getValue()));
                newDoc.excludeField("_id");
            }
            DocumentDiffer differ = new DocumentDiffer(true);
            // A false result from compare is taken as no difference, and nothing is written.
            if (!differ.compare(originalDoc, newDoc)) {
                Logger.info("updateFromJson: No changes found");
                return 0L;
            }
            Document fields = new Document();
            // Fields that exist only on the original side are unset by their dotted path.
            for (DocumentField n : originalDoc.getFields()) {
                if (n.getDiffType() != DiffType.SOURCE_ONLY_SOURCE_SIDE) continue;
                fields.append(n.getPath(), "");
            }
            Document sets = new Document();
            // Added fields and every non-identical field are set by path with the encoded value,
            // and arrays and objects are written whole.
            for (DocumentField n : newDoc.getFields()) {
                if (n.getDiffType() == DiffType.TARGET_ONLY_TARGET_SIDE) {
                    sets.append(n.getPath(), encoder.encodeField(n));
                    continue;
                }
                if (n.getDiffType() == DiffType.IDENTICAL) continue;
                if (n.getFieldType() == FieldType.ARRAY) {
                    sets.append(n.getPath(), encoder.encodeField(n));
                    continue;
                }
                if (n.getFieldType() == FieldType.OBJECT) {
                    sets.append(n.getPath(), encoder.encodeField(n));
                    continue;
                }
                sets.append(n.getPath(), encoder.encodeField(n));
            }
            // Only non-empty operators are added, so the update never carries an empty $unset or
            // $set.
            changes = new Document();
            if (fields.size() > 0) {
                changes.append("$unset", fields);
            }
            if (sets.size() > 0) {
                changes.append("$set", sets);
            }
            if (changes.size() == 0) {
                Logger.error("updateFromJson: Update document is empty");
                return 0L;
            }
        }
        Document query = new Document("_id", id);
        MongoCollection coll = getCollection(conn, db, collection);
        UpdateResult result;
        if (replaceDoc) {
            // The replacement is captured as a Delete action with only the query. The Update
            // capture below records both trees instead.
            CaptureContext capturedIndex = new CaptureBuilder()
                .withConnection(conn)
                .withCollectionName(collection)
                .withDatabaseName(db)
                .withActionType(ActionType.Delete)
                .withQuery(query)
                .withReadOnly(readOnlyCheck.isReadOnly())
                .build();
            Optional capture = (Optional) CaptureManager.capture(capturedIndex, Optional.ofNullable(flags)).join();
            result = coll.replaceOne(query, changes);
            capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logUpdateResult(capturedIndex, x, result));
        } else {
            CaptureContext capturedIndex = new CaptureBuilder()
                .withConnection(conn)
                .withCollectionName(collection)
                .withDatabaseName(db)
                .withActionType(ActionType.Update)
                .withUpdateType(UpdateType.Some)
                .withFieldPair(new FieldPair(originalDoc, newDoc))
                .withQuery(query)
                .withUpdate(changes)
                .withReadOnly(readOnlyCheck.isReadOnly())
                .withMulti(false)
                .withUpsert(false)
                .withBypassValidation(false)
                .build();
            Optional capture = (Optional) CaptureManager.capture(capturedIndex, Optional.ofNullable(flags)).join();
            result = coll.updateOne(query, changes);
            capture.ifPresent((Consumer<CaptureResult>) x -> CaptureManager.logUpdateResult(capturedIndex, x, result));
        }
        // Zero modified documents is reported as an error. That includes a document the server
        // found but did not change.
        long updateCount = result.getModifiedCount();
        if (updateCount < 1L) {
            Logger.error("UpdateFromJson: Unexpected error " + result);
            documentsView.accept("Updating Document", "Encountered an unexpected error when updating the document.");
        } else {
            Logger.debug(result.toString());
        }
        return updateCount;
    }

    // Dots are never allowed; a leading '$' only for DBRef fields.
    private boolean isValidFieldName(String s) {
        // Only the three DBRef keys may start with $, so $foo fails, and a.b fails for its dot. A
        // null name throws instead of returning false.
        List VALID_FIELDS = List.of("$db", "$ref", "$id");
        if (s == null) {
            throw new IllegalArgumentException("Field name can not be null");
        }
        if (s.contains(".")) {
            return false;
        }
        return !s.startsWith("$") || VALID_FIELDS.contains(s);
    }

    /**
     * Both limits are zero here; LimitedUpdateOperation receives them as given.
     */
    private ReadOnlyGuardedOperation newUpdateRequest(Connection2 conn,
        String db,
        String collection,
        Document query,
        Document change,
        boolean multi,
        boolean upsert) {
        return this.newUpdateRequestWithLimits(conn, db, collection, query, change, multi, upsert, 0, 0);
    }

    private ReadOnlyGuardedOperation newUpdateRequestWithLimits(Connection2 conn,
        String db,
        String collection,
        Document query,
        Document change,
        boolean multi,
        boolean upsert,
        int queryLimit,
        int timeOut) {
        Logger.debug("q=" + query.toString());
        Logger.debug("u=" + change.toString());
        return new LimitedUpdateOperation(this, conn, db, collection, queryLimit, timeOut, multi, query, change, upsert);
    }

    /**
     * Used by the current-document rename and add-field paths, where unsetPath receives the
     * field's new path.
     */
    private ReadOnlyGuardedOperation newPipelineUpdateRequest(Connection2 conn,
        String db,
        String collection,
        Document query,
        Document change,
        String unsetPath,
        boolean upsert) {
        Logger.debug("q=" + query.toString());
        Logger.debug("u=" + change.toString());
        return new PipelineUpdateOperation(this, conn, db, collection, query, unsetPath, change, upsert);
    }

    /**
     * multi selects updateMany over updateOne. The upsert option applies either way.
     */
    private UpdateResult runUpdate(MongoCollection coll, boolean multi, boolean upsert, Document query, Document change) {
        UpdateOptions options = new UpdateOptions().upsert(upsert);
        return multi ? coll.updateMany(query, change, options) : coll.updateOne(query, change, options);
    }

    private UpdateResult runPipelineUpdate(MongoCollection coll, boolean multi, boolean upsert, Document query, List change) {
        UpdateOptions options = new UpdateOptions().upsert(upsert);
        return multi ? coll.updateMany(query, change, options) : coll.updateOne(query, change, options);
    }

    /**
     * Matches documents where base.field is absent and, for a non-root base, base is an embedded
     * document without array elements. Base a and field b give {$and: [{a.b: {$exists: 0}}, {$and:
     * [{a: {$type: 3}}, {a: {$not: {$elemMatch: {$exists: 1}}}}]}]}.
     */
    private static Document missingFieldFilter(String base, String field) {
        String path = base.isEmpty() ? field : base + "." + field;
        Document fieldMissingFilter = new Document(path, new Document("$exists", 0));
        if (base.isEmpty()) {
            return fieldMissingFilter;
        }
        Document parentFilter = DocsViewControllerMongo.arrayOrMissingFilter(base);
        return new Document("$and", Arrays.asList(fieldMissingFilter, parentFilter));
    }

    /**
     * The empty-base branch gives a match-all filter. missingFieldFilter never reaches it, because
     * it returns early for an empty base.
     */
    private static Document arrayOrMissingFilter(String base) {
        if (base.isEmpty()) {
            return new Document();
        }
        // BSON type 3 is an embedded document.
        Document arrayCheck = new Document(base, new Document("$type", 3));
        Document elemMatch = DocsViewControllerMongo.noArrayElementsFilter(base);
        return new Document("$and", Arrays.asList(arrayCheck, elemMatch));
    }

    /**
     * $elemMatch only matches arrays, so negating an always-true element condition excludes only
     * arrays with at least one element. Empty arrays, objects, scalars and missing values still
     * match.
     */
    private static Document noArrayElementsFilter(String base) {
        return new Document(base, new Document("$not", new Document("$elemMatch", new Document("$exists", 1))));
    }

    /**
     * The callback factory receives the new state before submission, so the callback can refer to
     * the state its future is registered under.
     */
    public DocumentsViewState runOperation(AbstractTask task, TextResultReceiver receiver, Function callbackFactory) {
        DocumentsViewState result = new DocumentsViewState();
        TaskRegistry.register(result, TaskRunner.submit(TaskExecutors.executor, task, receiver, (ResultHandler) callbackFactory.apply(result)), null);
        return result;
    }

    public boolean isTaskDone(DocumentsViewState context) {
        return TaskRegistry.isDone(context);
    }

    /**
     * TaskRegistry is used statically, so this shuts down registry state that other controllers
     * use too.
     */
    public void shutdownTasks() {
        TaskRegistry.shutdown();
    }

    public boolean isReadOnly() {
        return this.readOnlyCheck.isReadOnly();
    }

    /**
     * For ARRAY and OBJECT the node is created empty and the value is not copied into it. Every
     * other type gets a plain field holding the value.
     */
    private static DocumentField newFieldNode(String name, FieldType type, Object value) {
        switch (type) {
            case ARRAY: {
                return new ArrayField(name);
            }

            case OBJECT: {
                return new ObjectField(name);
            }
        }

        DocumentField node = new DocumentField(name, type);
        node.setValue(value);
        return node;
    }

    /**
     * Sorts a selection into whole documents, in docs, and the other documents it touches, in
     * nodesByDoc, each paired with loose fields and array indexes. Fields whose root is also
     * selected whole are dropped, as are fields with no root. When counters is given, hits gets
     * the whole-document count, misses the loose items and evictions the partial documents.
     */
    public void collectSelection(List selectedItems, LinkedHashSet docs, LinkedHashMap nodesByDoc, ViewCounters counters) {
        LinkedHashMap<Document2, List> tempMap = new LinkedHashMap<Document2, List>();
        for (DocumentField item : (List<DocumentField>) selectedItems) {
            if (item instanceof Document2) {
                Document2 doc = (Document2)item;
                docs.add(doc);
                continue;
            }
            Document2 root = item.getRootDocument();
            if (root == null) continue;
            // LinkedHashMap keeps documents in the order they were first selected.
            tempMap.computeIfAbsent(root, k -> new ArrayList()).add(item);
        }
        for (Document2 doc : (LinkedHashSet<Document2>) docs) {
            tempMap.remove(doc);
        }
        int atomSize = 0;
        for (Document2 docx : tempMap.keySet()) {
            Pair itemAtom = this.partitionFields(tempMap.get(docx));
            nodesByDoc.put(docx, itemAtom);
            // A document with loose fields a and b plus indexes 0 and 2 of one array adds 4 to
            // atomSize.
            atomSize += ((List)itemAtom.getFirst()).size();
            for (ArrayField ar : (Set<ArrayField>) ((Map)itemAtom.getSecond()).keySet()) {
                atomSize += ((List)((Map)itemAtom.getSecond()).get(ar)).size();
            }
        }
        int docSize = docs.size();
        int fragSize = nodesByDoc.size();
        if (counters != null) {
            counters.hits = docSize;
            counters.misses = atomSize;
            counters.evictions = fragSize;
        }
    }

    /**
     * Root documents of the selection, each once, in first-seen order. Null items and items
     * without a root are skipped.
     */
    public static LinkedHashSet distinctDocuments(List selectedItems) {
        return (LinkedHashSet)((List<DocumentField>) selectedItems).stream().filter(Objects::nonNull).map(DocumentField::getRootDocument).filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    // Splits the selected fields into plain fields and array elements grouped by their array.
    private Pair partitionFields(List items) {
        List fields = new ArrayList<>();
        for (DocumentField item : (List<DocumentField>) items) {
            // An item is kept only if covers returns false for every item in the list, the item
            // itself included.
            boolean covered = false;
            for (DocumentField other : (List<DocumentField>) items) {
                if (item.covers(other)) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                fields.add(item);
            }
        }

        // A HashMap, so arrays are visited in no fixed order when the pair is read later.
        Map arrayFields = new HashMap<>();
        int i = 0;
        while (i < fields.size()) {
            DocumentField item = (DocumentField)fields.get(i);
            // Array-element items leave the field list, and their index goes under the parent
            // array. An item whose parent is not an ArrayField, or whose name is not a number, is
            // dropped. i is not advanced after a removal because the next item has moved into
            // position i.
            if (item.isArrayIndex()) {
                fields.remove(i);
                if (!(item.getParent() instanceof ArrayField)) {
                    continue;
                }
                List indexes = (List) arrayFields.computeIfAbsent((ArrayField)item.getParent(),
                    (Function<ArrayField, List>) ar -> new ArrayList<>());
                try {
                    indexes.add(Integer.valueOf(Integer.parseInt(item.getName())));
                    continue;
                }
                catch (NumberFormatException ex) {
                    continue;
                }
            }
            i++;
        }

        return new Pair(fields, arrayFields);
    }
}
