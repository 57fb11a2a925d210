package t3.utils.export.node;

import java.util.concurrent.TimeUnit;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import app.utils.FieldLookup;
import app.utils.QueryException;
import t3.utils.pylo.export.CursorExport;
import t3.utils.pylo.export.QueryResultSet;

/**
 * A find query of a view: filter, projection and sort (JSON text), skip, limit, time limit and
 * collation options; the export runs it again.
 */
public class FindQuerySource extends ViewBoundSource {

    private final MongoClient client;
    private final String filter;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;
    private final long maxTimeMs;
    private final Document options;
    /**
     * Set only by the id constructor; null otherwise.
     */
    private String hint;

    public FindQuerySource(MongoClient client, String databaseName, String collectionName, String filter,
            String projection, String sort, int skip, int limit, long maxTimeMs, Document options) {
        // No connection id; the client given is used for every export.
        this(null, client, databaseName, collectionName, filter, projection, sort, skip, limit, maxTimeMs, options);
    }

    /**
     * The query of an open view, run through the view's connection, whose id the source carries.
     */
    public FindQuerySource(app.utils.connman.Connection2 connection, String databaseName, String collectionName,
            String filter, String projection, String sort, int skip, int limit, long maxTimeMs, Document options) {
        // A null connection throws here.
        this(connection.getId(), connection.getClient(), databaseName, collectionName, filter, projection, sort, skip,
                limit, maxTimeMs, options);
    }

    private FindQuerySource(java.util.UUID connectionId, MongoClient client, String databaseName,
            String collectionName, String filter, String projection, String sort, int skip, int limit,
            long maxTimeMs, Document options) {
        super(ExportSourceType.FIND_QUERY, "Query on " + collectionName, connectionId, databaseName, collectionName);
        this.client = client;
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        this.maxTimeMs = maxTimeMs;
        this.options = options;
    }

    /**
     * A find query of a collection of a connection (by its id); the query runs on the connection
     * that is open with that id. The hint names an index, the collation is a collation document.
     */
    public FindQuerySource(java.util.UUID connectionId, String databaseName, String collectionName, String filter,
            String projection, String sort, int skip, int limit, String hint, Document collation) {
        // No client: each export looks up the open connection with this id.
        super(ExportSourceType.FIND_QUERY, "Query on " + collectionName, connectionId, databaseName, collectionName);
        this.client = null;
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        // 0 means no time limit is set.
        this.maxTimeMs = 0;
        // The collation is kept as the options document.
        this.options = collation;
        this.hint = hint;
    }

    public String getFilter() {
        return filter;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public String getHint() {
        return hint;
    }

    public Document getCollation() {
        return options;
    }

    @Override
    public String getQuery() {
        return filter;
    }

    @Override
    public String getDescription() {
        return "The documents the query finds";
    }

    /**
     * The query's paging comes first; the request's own limit, when set, caps it further.
     */
    @Override
    protected QueryResultSet createResultSet(ExportRequestFactory request) {
        // Without a client, the connection is looked up again on every export.
        MongoClient client = this.client != null ? this.client
                : app.eldanex.gui.AppWindow.getInstance().getMongoDbApp().findConnection(getConnectionId(), true).getClient();
        // A blank filter parses to an empty document and matches every document; invalid JSON
        // makes Document.parse throw.
        FindIterable<Document> find = client.getDatabase(getDatabaseName()).getCollection(getCollectionName())
                .find(parse(filter));
        if (StringUtils.isNotBlank(projection)) {
            find.projection(parse(projection));
        }
        if (StringUtils.isNotBlank(sort)) {
            find.sort(parse(sort));
        }
        // The request's offset adds to the query's own skip: skip 10 and offset 5 start at the
        // 16th document.
        find.skip(skip + Math.max(0, request.getOffset()));
        // The smaller of two positive limits wins: 100 and 20 give 20; if one is 0 the other is
        // used; both 0 sets no limit.
        int max = limit > 0 && request.getLimit() > 0 ? Math.min(limit, request.getLimit()) : Math.max(limit, request.getLimit());
        if (max > 0) {
            find.limit(max);
        }
        if (StringUtils.isNotBlank(hint)) {
            find.hintString(hint);
        }
        if (maxTimeMs > 0) {
            find.maxTime(maxTimeMs, TimeUnit.MILLISECONDS);
        }
        // An empty collation document sets none.
        if (options != null && !options.isEmpty()) {
            try {
                find.collation(FieldLookup.toCollation(options));
            } catch (QueryException e) {
                // Rethrown unchecked, since this method declares no checked exceptions.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return new CursorExport(find.iterator());
    }

    private static Document parse(String json) {
        return StringUtils.isBlank(json) ? new Document() : Document.parse(json);
    }
}
