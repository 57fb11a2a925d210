package t3.utils.mongoquery;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import app.utils.FieldLookup;
import app.utils.QueryException;
import app.utils.connman.Connection2;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.jsoneditor.JsonDocumentParser;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongo.ResultChecker;
import t3.utils.mongo.query.MethodCallList;
import t3.utils.mongo.query.MethodCall;

/**
 * A find request on one collection: filter, projection, sort, skip, limit and the find options.
 * <p>
 * The query's own skip and limit ({@link #withSkip}, {@link #withLimit}) define which results it
 * has. {@link #setSkip} and {@link #setLimit} of {@link PageRequest} set the page window that is
 * read next, counted within those results: a page never reaches past the query's own limit.
 */
public class FindQuery extends PageRequest {

    private Document filter;
    private Document projection;
    private Document sort;
    private int querySkip;
    private int queryLimit;
    private boolean allowDiskUse;
    private Collation collation;
    private BsonValue hint;
    private String comment;
    private long maxTimeMs;
    private Document min;
    private Document max;
    private boolean returnKey;
    private boolean showRecordId;
    private boolean noCursorTimeout;

    protected FindQuery(Connection2 connection, String database, String collection) {
        super(connection, database, collection, null);
    }

    public static FindQuery create(Connection2 connection, String database, String collection) {
        return new FindQuery(connection, database, collection);
    }

    public static FindQuery of(Connection2 connection, String database, String collection) {
        return create(connection, database, collection);
    }

    public static FindQuery of(String database, String collection) {
        return create(null, database, collection);
    }

    public static FindQuery forConnection(Connection2 connection, String database, String collection) {
        return create(connection, database, collection);
    }

    public static FindQuery forCollection(String database, String collection) {
        return create(null, database, collection);
    }

    public static FindQuery createFind(String database, String collection) {
        return create(null, database, collection);
    }

    /**
     * The find query that a shell statement such as db.c.find(q, p).sort(s).limit(5) describes:
     * the calls in source order, each with its evaluated arguments. The names the statement
     * referenced were already resolved into the argument values.
     *
     * @throws IllegalArgumentException on a call that a find query cannot take
     */
    public static FindQuery create(String database, String collection, MethodCallList calls, Set referencedNames) {
        FindQuery query = create(null, database, collection);
        for (MethodCall call : calls) {
            query.apply(call);
        }
        return query;
    }

    private void apply(MethodCall call) {
        switch (call.getName()) {
            case "find":
                filter = call.getDocument(0);
                projection = call.getDocument(1);
                break;
            case "sort":
                sort = call.getDocument(0);
                break;
            case "projection":
                projection = call.getDocument(0);
                break;
            case "skip":
                querySkip = call.getNumber(0).intValue();
                break;
            case "limit":
                queryLimit = Math.abs(call.getNumber(0).intValue());
                break;
            case "batchSize":
                setBatchSize(call.getNumber(0).intValue());
                break;
            case "maxTimeMS":
                maxTimeMs = call.getNumber(0).longValue();
                break;
            case "comment":
                comment = String.valueOf(call.getArgument(0));
                break;
            case "hint":
                Object h = call.getArgument(0);
                hint = h instanceof String ? new org.bson.BsonString((String) h) : FieldLookup.toBsonDocument(h);
                break;
            case "collation":
                setCollation(call.getDocument(0));
                break;
            case "allowDiskUse":
                allowDiskUse = call.getArgument(0) == null || Boolean.TRUE.equals(call.getArgument(0));
                break;
            case "min":
                min = call.getDocument(0);
                break;
            case "max":
                max = call.getDocument(0);
                break;
            case "returnKey":
                returnKey = call.getArgument(0) == null || Boolean.TRUE.equals(call.getArgument(0));
                break;
            case "showRecordId":
            case "showDiskLoc":
                showRecordId = call.getArgument(0) == null || Boolean.TRUE.equals(call.getArgument(0));
                break;
            case "noCursorTimeout":
                noCursorTimeout = true;
                break;
            case "pretty":
                break;
            case "readPref":
            case "snapshot":
            case "addOption":
            case "_addSpecial":
                // These choose how the shell reads, not which documents the query has.
                Logger.debug("find query: ignoring " + call);
                break;
            default:
                throw new IllegalArgumentException("Unsupported cursor method for a find query: " + call.getName());
        }
    }

    // ----- fluent setters

    public FindQuery withFilter(Document filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Filter and projection as JSON text; blank text means none.
     */
    public FindQuery withFilterAndProjection(String filter, String projection) throws InvalidJsonException {
        setQuery(filter, projection);
        return this;
    }

    public FindQuery withSort(String sort) throws InvalidJsonException {
        setSort(sort);
        return this;
    }

    public FindQuery withSkip(int skip) {
        this.querySkip = Math.max(skip, 0);
        return this;
    }

    /**
     * 0 means no limit; a negative limit counts as its absolute value, as in the shell.
     */
    public FindQuery withLimit(int limit) {
        this.queryLimit = Math.abs(limit);
        return this;
    }

    public FindQuery withAllowDiskUse(boolean allowDiskUse) {
        this.allowDiskUse = allowDiskUse;
        return this;
    }

    public FindQuery withCollation(Collation collation) {
        this.collation = collation;
        return this;
    }

    public FindQuery filterAndProjection(Document filter, Document projection) {
        setFilterAndProjection(filter, projection);
        return this;
    }

    public FindQuery select(Document filter, Document projection) {
        return filterAndProjection(filter, projection);
    }

    public FindQuery sort(Document sort) {
        this.sort = sort;
        return this;
    }

    public FindQuery skip(int skip) {
        return withSkip(skip);
    }

    public FindQuery limit(int limit) {
        return withLimit(limit);
    }

    public FindQuery allowDiskUse(boolean allowDiskUse) {
        return withAllowDiskUse(allowDiskUse);
    }

    public FindQuery collation(Collation collation) {
        return withCollation(collation);
    }

    /**
     * The index hint: an index name (BsonString) or a key pattern (BsonDocument).
     */
    public FindQuery hint(BsonValue hint) {
        this.hint = hint;
        return this;
    }

    // ----- setters

    public void setFilterAndProjection(Document filter, Document projection) {
        this.filter = filter;
        this.projection = projection;
    }

    /**
     * The filter as JSON text; blank text means none.
     */
    public void setQuery(String filter) throws InvalidJsonException {
        this.filter = parse(filter);
    }

    /**
     * Filter and projection as JSON text; blank text means none.
     */
    public void setQuery(String filter, String projection) throws InvalidJsonException {
        Document f = parse(filter);
        Document p = parse(projection);
        this.filter = f;
        this.projection = p;
    }

    public void setSort(Document sort) {
        this.sort = sort;
    }

    /**
     * The sort as JSON text; blank text means none.
     */
    public void setSort(String sort) throws InvalidJsonException {
        this.sort = parse(sort);
    }

    public void setHint(Document hint) {
        this.hint = hint == null ? null : FieldLookup.toBsonDocument(hint);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMaxTime(long maxTimeMs) {
        this.maxTimeMs = maxTimeMs;
    }

    public void setCollation(Document collation) {
        try {
            this.collation = FieldLookup.toCollation(collation);
        } catch (QueryException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void setMin(Document min) {
        this.min = min;
    }

    public void setMax(Document max) {
        this.max = max;
    }

    public void setReturnKey(boolean returnKey) {
        this.returnKey = returnKey;
    }

    public void setShowRecordId(boolean showRecordId) {
        this.showRecordId = showRecordId;
    }

    public void setNoCursorTimeout(boolean noCursorTimeout) {
        this.noCursorTimeout = noCursorTimeout;
    }

    private static Document parse(String json) throws InvalidJsonException {
        return StringUtils.isBlank(json) ? null : JsonDocumentParser.parse(json);
    }

    // ----- getters

    public Document getFilter() {
        return filter;
    }

    public Document filter() {
        return filter;
    }

    public Document getProjection() {
        return projection;
    }

    public Document projection() {
        return projection;
    }

    public boolean hasProjection() {
        return projection != null && !projection.isEmpty();
    }

    public Document getSort() {
        return sort;
    }

    public Document sort() {
        return sort;
    }

    public boolean hasSort() {
        return sort != null && !sort.isEmpty();
    }

    /**
     * The query's own skip (not the page window).
     */
    public int getSkip() {
        return querySkip;
    }

    public int skip() {
        return querySkip;
    }

    /**
     * The query's own limit, 0 for none (not the page window).
     */
    public int getLimit() {
        return queryLimit;
    }

    public int limit() {
        return queryLimit;
    }

    public boolean isAllowDiskUse() {
        return allowDiskUse;
    }

    public boolean allowDiskUse() {
        return allowDiskUse;
    }

    /**
     * The options that change how documents match the filter: the collation, or null for none.
     */
    public Collation getOptions() {
        return collation;
    }

    public Collation getCollation() {
        return collation;
    }

    public Collation collation() {
        return collation;
    }

    /**
     * The index hint: an index name (BsonString) or a key pattern (BsonDocument).
     */
    public Optional<BsonValue> getHint() {
        return Optional.ofNullable(hint);
    }

    public Optional<BsonValue> hint() {
        return getHint();
    }

    public Optional<BsonValue> findHint() {
        return getHint();
    }

    public String getComment() {
        return comment;
    }

    /**
     * maxTimeMS, 0 for none.
     */
    public long getMaxTime() {
        return maxTimeMs;
    }

    /**
     * The filter as JSON text, "{}" when there is none.
     */
    public String getQueryText() {
        return filter == null ? "{}" : FieldLookup.toJson(filter);
    }

    // ----- running

    @Override
    public void execute() {
    }

    /**
     * Skip and limit sent to the server: the query's own, narrowed to the page window.
     * Returns null when the window lies past the query's limit, so nothing is to be read.
     */
    private int[] effectiveWindow() {
        int s = querySkip + Math.max(skip, 0);
        int l = limit;
        if (queryLimit > 0) {
            int left = queryLimit - Math.max(skip, 0);
            if (left <= 0)
                return null;
            l = l > 0 ? Math.min(l, left) : left;
        }
        return new int[] {s, l};
    }

    @Override
    protected void runQuery() {
        MongoCollection collection = getMongoCollection();
        int[] window = effectiveWindow();
        FindIterable iterable;
        if (window == null) {
            // An _id in an empty list matches no document, so the page is empty.
            iterable = collection.find(new Document("_id", new Document("$in", Collections.emptyList())));
        } else {
            iterable = collection.find(filter == null ? new Document() : filter);
            if (window[0] > 0) iterable.skip(window[0]);
            if (window[1] > 0) iterable.limit(window[1]);
        }
        if (projection != null) iterable.projection(projection);
        if (sort != null) iterable.sort(sort);
        if (allowDiskUse) iterable.allowDiskUse(true);
        if (collation != null) iterable.collation(collation);
        Bson hintObj = buildHint();
        if (hintObj != null) iterable.hint(hintObj);
        if (comment != null) iterable.comment(comment);
        if (maxTimeMs > 0) iterable.maxTime(maxTimeMs, TimeUnit.MILLISECONDS);
        if (min != null) iterable.min(min);
        if (max != null) iterable.max(max);
        if (returnKey) iterable.returnKey(true);
        if (showRecordId) iterable.showRecordId(true);
        if (noCursorTimeout) iterable.noCursorTimeout(true);
        setIterable(iterable);
    }

    private Bson buildHint() {
        if (hint instanceof BsonDocument)
            return (BsonDocument) hint;
        if (hint != null && hint.isString())
            return new Document("$hint", hint.asString().getValue());
        return null;
    }

    /**
     * How many documents the query has, within its own skip and limit.
     */
    @Override
    public long getSize(long maxTimeMs) throws MongoExecutionTimeoutException {
        CountOptions options = new CountOptions();
        if (querySkip > 0) options.skip(querySkip);
        if (queryLimit > 0) options.limit(queryLimit);
        if (maxTimeMs > 0) options.maxTime(maxTimeMs, TimeUnit.MILLISECONDS);
        if (collation != null) options.collation(collation);
        if (hint instanceof BsonDocument) options.hint((BsonDocument) hint);
        else if (hint != null && hint.isString()) options.hintString(hint.asString().getValue());
        return getMongoCollection().countDocuments(filter == null ? new Document() : filter, options);
    }

    @Override
    public ExplainPlan explain(ExplainVerbosity verbosity) {
        Document find = new Document("find", getCollection())
                .append("filter", filter == null ? new Document() : filter);
        if (projection != null) find.append("projection", projection);
        if (sort != null) find.append("sort", sort);
        if (querySkip > 0) find.append("skip", querySkip);
        if (queryLimit > 0) find.append("limit", queryLimit);
        if (collation != null) find.append("collation", FieldLookup.toDocument(collation));
        if (hint != null) find.append("hint", hint);
        if (maxTimeMs > 0) find.append("maxTimeMS", maxTimeMs);
        Document cmd = new Document("explain", find).append("verbosity", verbosity.getVerbosity());
        Document result = getMongoDatabase().runCommand(cmd);
        if (!ResultChecker.isOk(result))
            Logger.warn("Failed to retrieve explain result for find query");
        return ExplainPlan.create(result, getConnection().getConnectionInfo());
    }

    @Override
    public String defaultDescription() {
        return "{ find query }";
    }

    @Override
    public FindQuery copy() {
        return (FindQuery) super.copy();
    }

    @Override
    public String toString() {
        return "FindQuery{" + getNamespace() + ", filter=" + filter + ", projection=" + projection + ", sort=" + sort
                + ", skip=" + querySkip + ", limit=" + queryLimit + "}";
    }
}
