package t3.utils.mongoquery;

import com.google.common.base.Strings;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;

/**
 * A query whose cursor is opened lazily on first read; its connection can be assigned only once.
 */
public abstract class PageRequest extends CollectionQuery {

	private Connection2 connection = null;
	private MongoIterable iterable;
	private MongoCursor cursor = null;
	private String description = null;
	protected int skip = 0;
	protected int limit = 0;
	private boolean autoClose = false;
	protected int batchSize = 0;
	private int start = 0;
	private int pageSize = 0;

	protected PageRequest(Connection2 conn, String database, String collection, StageList steps) {
		super(database, collection, steps);
		if (conn != null) {
			setConnection(conn);
		}
		// This runs inside the constructor, so a subclass's defaultDescription sees none of its
		// own fields initialised. A null result becomes "".
		setDescription(StringUtils.trimToEmpty(defaultDescription()));
	}

	/**
	 * Returns description of the querying task (e.g. aggregation pipeline) specific to this object.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}


	public abstract void execute();

	/**
	 * Counts the results without a time limit.
	 */
	public final long count() {
		// A maxTimeMs of 0 means no time limit.
		return getSize(0);
	}


	public abstract long getSize(long maxTimeMs) throws MongoExecutionTimeoutException;

	public abstract ExplainPlan explain(ExplainVerbosity verbosity);

	public Connection2 getConnection() {
		return connection;
	}

	/**
	 * Assigning the same connection again is allowed. A different one, including null, throws once
	 * a connection is set.
	 */
	public void setConnection(Connection2 conn) {
		if (this.connection != null) {
			if (this.connection!=conn)
				throw new IllegalStateException("a different connection has already been assigned for this query");
		} else
			this.connection = conn;
	}

	protected abstract void runQuery();

	/**
	 * Returns the MongoCollection this query runs against.
	 */
	public MongoCollection getMongoCollection() {
		MongoDatabase database = getMongoDatabase();
		if (Strings.isNullOrEmpty(getCollection()))
			throw new IllegalStateException("Collection name has not been set");

		return database.getCollection(getCollection());
	}

	public MongoDatabase getMongoDatabase() {
		Connection2 conn = getConnection();
		if (conn == null)
			throw new IllegalStateException("Connection has not been set");

		if (StringUtils.isBlank(getDatabase()))
			throw new IllegalStateException("Database name has not been set");

		return conn.getDatabase(getDatabase());
	}

	protected void setIterable(MongoIterable iterable) {
		this.iterable = iterable;
		applyBatchSize();
	}

	/**
	 * runQuery must call setIterable; otherwise iterable stays null here and iterator() fails.
	 */
	protected synchronized MongoCursor createCursor() {
		if (iterable == null) runQuery();
		return iterable.iterator();
	}

	public MongoCursor getCursor() {
		if (cursor == null) cursor = createCursor();
		return cursor;
	}

	/**
	 * Closing the cursor also clears the iterable, so the next read reruns the query with the new
	 * value.
	 */
	public void setSkip(final int skip) {
		this.skip = skip;
		closeCursor();
	}

	public void setLimit(final int limit) {
		this.limit = limit;
		closeCursor();
	}

	public String getDatabaseName() {
		return getDatabase();
	}

	public String getCollectionName() {
		return getCollection();
	}

	/**
	 * The number of documents the query matches.
	 */
	public long getCount() {
		return count();
	}

	/**
	 * Where the page shown in a documents view starts, counted from the first result.
	 */
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * How many documents a documents view shows per page.
	 */
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Non-positive sizes keep the previous batch size.
	 */
	public void setBatchSize(int batchSize) {
		if (batchSize > 0)
			this.batchSize = batchSize;
		applyBatchSize();
	}

	/**
	 * Called from both setIterable and setBatchSize, so the size applies whichever runs first.
	 */
	private void applyBatchSize() {
		if (iterable == null) return;
		if (batchSize > 0) {
			Logger.debug("Mongo Iterable batch size is set to " + batchSize);
			iterable.batchSize(batchSize);
		}
	}

	public synchronized boolean isOpen() {
		return cursor != null;
	}

	public boolean hasNext() {
		return getCursor().hasNext();
	}

	public Document nextDocument() {
		return (Document) getCursor().next();
	}


	/**
	 * Close failures are only logged. Cursor and iterable are always cleared, so the next read
	 * reruns the query.
	 */
	public synchronized void closeCursor() {
		iterable = null;
		if (cursor == null)
			return;

		try {
			Logger.debug(String.format("Closing cursor %s", System.identityHashCode(cursor)));
			cursor.close();
		} catch (Exception e) {
			Logger.debug(e, "Failed to close mongo cursor");
		} finally {
			cursor = null;
			iterable = null;
		}
	}


	/**
	 * The copy starts with no cursor and with skip and limit reset to 0.
	 */
	protected PageRequest copyFresh() throws CloneNotSupportedException {
		PageRequest clone=(PageRequest)super.cloneQuery();
		clone.cursor=null;
		clone.iterable=null;
		clone.skip=clone.limit=0;
		return clone;
	}


	/**
	 * Creates a copy of this object and returns it, or null if it cannot be copied.
	 * The copy shares some objects by reference with the original.
	 */
	public PageRequest copy() {
		try {
			return copyFresh();
		} catch(CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Returns the default description of this page request, used as its
	 * description when it is created.
	 */
	public abstract String defaultDescription();

	protected MongoIterable getIterable() {
		return iterable;
	}

	/**
	 * Verify whether the MongoDB operation described by the page request object
	 * can be executed on current mongo connection.
	 */
	public void checkConnection(Connection2 conn) {
	}

	/**
	 * Gets the required indexes for this request.
	 * @return Collection of required indexes. Null if no required indexes
	 */
	public Set getRequiredIndexes() {
		return null;
	}

	/**
	 * Gets the namespace of this request (i.e. the format is database.collection).
	 * If database and collection are blank, an empty string will be returned.
	 * If the database is blank, it returns the collection only.
	 * If the collection is blank, it returns the database only.
	 */
	public final String getNamespace() {
		final List<String> list = new ArrayList<>();
		if (StringUtils.isNotBlank(getDatabase()))
			list.add(getDatabase());

		if (StringUtils.isNotBlank(getCollection()))
			list.add(getCollection());

		return StringUtils.join(list, ".");
	}

	/**
	 * A flag to indicate whether this query needs to be closed after execution automatically.
	 */
	public boolean isAutoClose() {
		return autoClose;
	}

	/**
	 * Set a flag to tell whether this query is needed to be closed after execution automatically.
	 */
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}


	/**
	 * All clone paths go through copyFresh so that a subclass override covers every one of them.
	 */
	@Override
	protected CollectionQuery cloneQuery() throws CloneNotSupportedException {
		return copyFresh();
	}


	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copyFresh();
	}
}
