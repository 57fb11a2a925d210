/*
 * Builds and runs a MongoDB aggregation pipeline as a pageable query. The pipeline is a plain list
 * of stage Documents. The constructor also stores it, with the options, as the first "aggregate"
 * stage of the inherited stage list, and isValidState requires that stage to stay first. Stages
 * are added through addOperatorStage, addRawStage or the named add*Stage helpers, which also
 * record them in stagesByName. runQuery turns the list plus the inherited skip and limit into an
 * iterable that createCursor reads, while getSize, explain and the clone methods work on copies or
 * on commands built from the same pipeline and options.
 */
package t3.utils.mongoquery;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.OperatorDef;
import app.utils.FieldLookup;
import app.utils.QueryException;
import app.utils.connman.Connection2;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.connman.version.ServerVersion;
import t3.utils.mongo.ResultChecker;

/**
 * A utility class for representing mongoDb Aggregate request.
 */
public class AggregateQuery extends PageRequest {

	/**
	 * Shared empty options used by create, and used as the base by setCollation when no options
	 * are set.
	 */
	private static final AggregationOptions defaultOptions = AggregationOptions.builder().build();

	/**
	 * Save the list of pipeline objects in this field for easier access for current process
	 */
	private List pipeline;
	/**
	 * Maps helper names such as "query" or "sort" to the Document each helper last added; calling
	 * a helper twice adds a second stage to the pipeline, but the map keeps only the newer one.
	 */
	private Map stagesByName = new HashMap<>();
	/**
	 * Applied to the iterable in runQuery and getSize and merged into the explain command; getSize
	 * expects it to be non-null.
	 */
	private AggregationOptions options;
	/**
	 * Only stored, reported by isExplainOnly and carried into clones.
	 */
	private boolean explainOnly;

	// explicit definition of what index should be used to execute the aggregation query.
	private BsonValue hint;

	/**
	 * Static factory method for constructing an empty aggregation pipeline
	 */
	public static AggregateQuery create(String database, String collection) {
		return new AggregateQuery(database, collection, new ArrayList<>(), defaultOptions, false, null);
	}

	/**
	 * Static factory method for constructing an aggregation query.
	 * Use carefully since the pipeline collection or array is assumed to be read only and the reference is shared.
	 */
	public static AggregateQuery of(String database, String collection, List pipeline, AggregationOptions options) {
		return new AggregateQuery(database, collection, pipeline, options, false, null);
	}

	/**
	 * Internal constructor for aggregation query.
	 */
	protected AggregateQuery(String database, String collection, List pipeline, AggregationOptions options,
						  boolean explain_only, StageList stages) {
		// Passing null as the connection leaves it unset, so setConnection must be called before
		// running, since getMongoDatabase throws without a connection.
		super(null, database, collection, new StageList(
				new Stage("aggregate", pipeline, FieldLookup.optionsToDocument(options))));
		this.pipeline = pipeline;
		this.options = options;
		this.explainOnly = explain_only;
		// Extra stages are appended after the aggregate stage, and each append re-checks that the
		// aggregate stage is still first.
		if (stages != null)
			stages.forEach(this::appendStage);
		setDescription("Aggregate Query");
	}


	public BsonValue getHint() {
		return hint;
	}

	/**
	 * Puts the hint in the form applyOptions and buildCommand take: an index name becomes {$hint:
	 * name}, a document is used as is, null gives null, and any other BSON type throws.
	 */
	public Bson buildHint() {
		Bson hintObj = null;
		if (hint instanceof BsonString) {
			hintObj = new Document("$hint", hint);
		} else if (hint instanceof BsonDocument) {
			hintObj = (BsonDocument) hint;
		} else if (hint != null) {
			throw new IllegalArgumentException(
					"The hint must either be an index name or an index specification document");
		}
		return hintObj;
	}

	public void setHint(BsonValue hint) {
		this.hint = hint;
	}

	public AggregationOptions getOptions() {
		return options;
	}

	public void setOptions(AggregationOptions options) {
		this.options = options;
	}

	/**
	 * The collation of the options, or null for none.
	 */
	public com.mongodb.client.model.Collation getCollation() {
		return options == null ? null : options.getCollation();
	}

	/**
	 * Sets the collation of the options: a collation document, or null for none.
	 */
	public void setCollation(BsonValue collation) throws QueryException {
		// Rebuilds the options with every copied setting kept and only the collation replaced;
		// passing null clears it.
		this.options = toBuilder(options == null ? defaultOptions : options)
				.collation(collation == null ? null : FieldLookup.toCollation(collation))
				.build();
	}

	public boolean isExplainOnly() {
		return explainOnly;
	}

	/**
	 * Returns the pipeline held by this object. The list is shared, not copied.
	 */
	public List getPipeline() {
		return pipeline;
	}

	/**
	 * Unknown operators are logged but still added. A $merge whose value is a bare collection name
	 * is handed to addRawStage to be expanded; anything else is wrapped as {name: value} and
	 * appended.
	 */
	public Document addOperatorStage(String stage_name, Object stage_value) {
		if (OperatorDef.fromOperatorName(stage_name)==null) Logger.warn("unknown operator: "+stage_name);

		if (stage_name.equals("$merge") && stage_value instanceof String)
			return addRawStage(new Document().append(stage_name, stage_value));

		final Document doc=new Document(stage_name, stage_value);
		pipeline.add(doc);

		return doc;
	}

	public boolean removeOperatorStage(String stage_name) {
		Objects.requireNonNull(stage_name, "Cannot remove a null stage");

		if (OperatorDef.fromOperatorName(stage_name)==null) Logger.warn("unknown operator: "+stage_name);

		// Remove all stages with the given stage name
		return pipeline.removeIf((Predicate<Document>) it -> it.get(stage_name)!=null);
	}

	public Document addRawStage(Document payload) {
		// Only a payload that is exactly {$merge: "coll"} is expanded, through the driver's
		// Aggregates.merge, into a full $merge document; any other payload is appended and
		// returned unchanged.
		if (payload.keySet().size() == 1 && payload.containsKey("$merge") && payload.get("$merge") instanceof String) {
			Bson mergeStage = Aggregates.merge((String) payload.get("$merge"));
			payload = FieldLookup.bsonToDocument(mergeStage.toBsonDocument(BsonDocument.class, FieldLookup.getCodecRegistry()));
		}
		pipeline.add(payload);

		return payload;
	}

	/**
	 * Adds the stage through addOperatorStage and keeps the resulting Document under stage_name
	 * for getStage.
	 */
	public void putStage(String stage_name, String key, Object value) {
		Document o = addOperatorStage(key, value);
		stagesByName.put(stage_name, o);
	}

	/**
	 * Gets the Document by stage name if exists otherwise return null.
	 * @param stageName name of stage to retrieve
	 * @return null if the stage name does not exist, otherwise a Document
	 */
	public Document getStage(String stageName) {
		return (Document) stagesByName.get(stageName);
	}

	public AggregateQuery addMatchStage(Document query) {
		// A null or empty query adds no $match stage but still maps "query" to an empty Document,
		// so getStage("query") returns non-null after this call.
		if (query == null || query.isEmpty()) {
			stagesByName.put("query", new Document());
		} else {
			putStage("query", "$match", query);
		}
		return this;
	}

	public AggregateQuery addProjectStage(Document projection) {
		if (projection != null) {
			putStage("projection", "$project", projection);
		}
		return this;
	}

	public AggregateQuery addSortStage(Document sort) {
		if (sort != null) {
			putStage("sort", "$sort", sort);
		}
		return this;
	}

	public AggregateQuery addSkipStage(int skip) {
		// Zero or negative values add no stage, here and in addLimitStage.
		if (skip > 0) {
			putStage("skip", "$skip", skip);
		}
		return this;
	}

	public AggregateQuery addLimitStage(int limit) {
		if (limit > 0) {
			putStage("limit", "$limit", limit);
		}
		return this;
	}

	/**
	 * Do nothing for this class since the operation will be executed as part of the sequence call
	 * of {@link #runQuery}.
	 */
	@Override
	public void execute() {
	}

	@Override
	protected void runQuery() {
		MongoCollection collection = getMongoCollection();
		// The page window (setSkip, setLimit) is read after the pipeline's own stages; none may
		// follow a last $out or $merge, whose output createCursor reads past the skip.
		List stages = new ArrayList<>(pipeline);
		// Example: pipeline [$match] with skip 20 and limit 10 runs as [$match, $skip 20, $limit
		// 10]; only the copy is extended, so the stored pipeline keeps one stage.
		if (skip > 0 && !writesOutput()) stages.add(new Document("$skip", skip));
		if (limit > 0 && !writesOutput()) stages.add(new Document("$limit", limit));
		AggregateIterable iterable = collection.aggregate(stages);
		final BsonDocument hintObj;
		// Unlike buildHint, a hint of any other type is ignored here rather than rejected.
		if (hint instanceof BsonString) {
			hintObj = new BsonDocument("$hint", hint);
		} else if (hint instanceof BsonDocument) {
			hintObj = (BsonDocument) hint;
		} else {
			hintObj = null;
		}

		iterable = applyOptions(iterable, options, hintObj);

		// Storing the iterable lets createCursor skip runQuery until closeCursor clears it, which
		// setSkip and setLimit both do.
		setIterable(iterable);
	}

	@Override
	protected synchronized MongoCursor createCursor() {
		MongoCursor cursor = super.createCursor();
		// For a pipeline ending in $out or $merge, the skip is applied here by reading and
		// dropping documents; skip 3 discards the first three results, or fewer if the cursor ends
		// first. In this case no limit is applied.
		for (int i = 0; writesOutput() && i < skip && cursor.hasNext(); i++) cursor.next();
		return cursor;
	}

	/** Whether the last stage is a $out or $merge. */
	private boolean writesOutput() {
		// Only the last stage counts; an $out earlier in the list does not.
		Document last = pipeline.isEmpty() ? null : (Document) pipeline.get(pipeline.size() - 1);
		return last != null && (last.containsKey("$out") || last.containsKey("$merge"));
	}

	@Override
	public ExplainPlan explain(ExplainVerbosity verbosity) {
		MongoDatabase cdb = getMongoDatabase();

		Connection2 conn = getConnection();
		// Uses the stored pipeline with the current options and hint, so the page's skip and limit
		// do not appear in the explain.
		Document cmd = buildCommand(getCollection(), pipeline, verbosity, getOptions(),
				buildHint(), conn.getServerVersion());

		Document res_obj = cdb.runCommand(cmd);

		// A failed command is only logged; the plan is still built from whatever the server
		// returned.
		if (!ResultChecker.isOk(res_obj)) {
			Logger.warn("Failed to retrieve explain result for aggregation pipeline");
		}

		return ExplainPlan.create(res_obj, conn.getRenderSettings());
	}

	public static Document buildCommand(String collectionName, List pipeline, ExplainVerbosity verbosity,
										AggregationOptions options, Bson hint, ServerVersion server_version) {
		Objects.requireNonNull(pipeline);
		Objects.requireNonNull(collectionName);
		Objects.requireNonNull(verbosity);

		Document cmd = new Document("aggregate", collectionName)
				.append("pipeline", pipeline);

		if (options != null)
			cmd.putAll(FieldLookup.optionsToDocument(options));
		if (hint != null)
			cmd.put("hint", hint);
		// putIfAbsent keeps any cursor setting already present in the options document.
		cmd.putIfAbsent("cursor", new Document());

		Document explainCommand;
		// starting 3.6, aggregation has explain built in.
		if (server_version.isAtLeast(ServerVersion.ofMajorMinor(3, 6))) {
			cmd.put("explain", true);
			explainCommand = cmd;
		} else {
			explainCommand = new Document("explain", cmd);
			explainCommand.append("verbosity", verbosity.getVerbosity());
		}

		return explainCommand;
	}

	@Override
	public long getSize(long maxTimeMs) throws MongoExecutionTimeoutException {
		long n = 0;
		Connection2 connection = getConnection();
		try {
			// Counts on a clone so this query's pipeline is not altered; the clone starts with
			// skip and limit at zero, so the count covers the whole result rather than the current
			// page.
			AggregateQuery clone = cloneAggregate();
			final String COUNT = "count";
			// Either stage yields a single document {count: n}; an empty result yields no document
			// at all.
			if (connection.isServerVersionAtLeast(ServerVersion.ofMajorMinor(3,4))) {
				clone.addOperatorStage("$count", COUNT);
			} else {
				clone.addOperatorStage("$group", new Document("_id", null).append(COUNT, new Document("$sum", 1)));
			}
			// The write stages are removed so that counting writes no output; the count stage
			// added above has neither key, so it stays.
			if (clone.removeOperatorStage("$out")) {
				Logger.debug("AggregateQuery::getSize: Removed $out operator from aggregation pipeline");
			}
			if (clone.removeOperatorStage("$merge")) {
				Logger.debug("AggregateQuery::getSize: Removed $merge operator from aggregation pipeline");
			}

			MongoCollection col = getMongoCollection();
			AggregationOptions op = getOptions();
			long opTimeoutMs = op.getMaxTime(TimeUnit.MILLISECONDS);
			// The caller's limit is used when the options have none, or when the caller's limit is
			// nonzero and smaller: options 5000 ms with maxTimeMs 2000 give 2000, options 5000
			// with maxTimeMs 0 keep 5000, and options 0 with 2000 give 2000.
			if (opTimeoutMs == 0 || (maxTimeMs != 0 && maxTimeMs < opTimeoutMs))
				op = toBuilder(op)
						.maxTime(maxTimeMs, TimeUnit.MILLISECONDS)
						.build();
			AggregateIterable iterable = applyOptions(col.aggregate(clone.getPipeline()), op, buildHint());
			MongoCursor ito = iterable.iterator();
			if (ito.hasNext()) {
				Document doc = (Document) ito.next();
				if (doc.containsKey(COUNT))
					n = ((Number) doc.get(COUNT)).longValue();
			}
		} catch (CloneNotSupportedException e) {
			// Should NEVER happen
		}

		// Stays 0 when no count document comes back or when cloning fails.
		return n;
	}

	/**
	 * Adds to the base check that the first stage is the "aggregate" stage made by the
	 * constructor; appendStage and removeStage throw when this fails.
	 */
	@Override
	protected boolean isValidState() {
		// must be "aggregation" first
		return super.isValidState() && getFirstStage().isAggregate();
	}

	public AggregateQuery cloneAggregate() throws CloneNotSupportedException {
		// super.copyFresh gives a field-by-field copy with a copied stage list, no cursor or
		// iterable, and skip and limit reset to 0; connection, hint and description are copied by
		// reference.
		AggregateQuery clone = (AggregateQuery) super.copyFresh();
		try {
			// A parsing failure while copying options is reported as CloneNotSupportedException.
			clone.options = FieldLookup.copyOptions(this.options);
		} catch (QueryException prex) {
			Logger.error("Unexpected parsing error when cloning aggregation options.");
			throw new CloneNotSupportedException();
		}

		clone.explainOnly = this.explainOnly;

		// Shallow copies: the clone can add and remove stages freely, but the stage Documents are
		// shared. stagesByName must be a HashMap, or its cast throws.
		clone.pipeline = new ArrayList<>(this.pipeline);
		clone.stagesByName = (Map) ((HashMap) this.stagesByName).clone();

		return clone;
	}


	@Override
	public String defaultDescription() {
		return "{ aggregation pipeline }";
	}

	@Override
	public void checkConnection(Connection2 connection) {
		// enforce that all "pipeline" items can be supported by this server version.
		for (Document stage : (List<Document>) pipeline) {
			// The first key of each stage is taken as its operator. Unknown operators are logged
			// and skipped, and the first known operator this server version cannot run throws a
			// RuntimeException naming the minimum version.
			String op=stage.keySet().iterator().next();
			OperatorDef opdef= OperatorDef.fromOperatorName(op);
			if (opdef==null) {
				Logger.warn("unknown operator: "+op);
				continue;
			}
			if (opdef.isInCompatibleVersion(connection.getServerVersion())) {
				ServerVersion mvn = opdef.getMinMongoServerVersion();
				throw new RuntimeException(String.format("This query can only be executed on MongoDB server version %s or later.", mvn.toVersionString()));
			}
		}
	}

	public String getRequiredServerVersion() {
		// Starts at 2.0 and raises the version to the highest minimum of any known operator;
		// unknown operators are ignored. Stages needing 3.4 and 4.2 give the string for 4.2.
		ServerVersion stuff=ServerVersion.ofMajorMinor(2,0);
		for (Document stage : (List<Document>) pipeline) {
			OperatorDef opdef= OperatorDef.fromOperatorName(stage.keySet().iterator().next());
			if (opdef!=null && opdef.getMinMongoServerVersion().isGreaterThan(stuff))
				stuff=opdef.getMinMongoServerVersion();
		}
		return stuff.toVersionString();
	}

	public boolean isEmpty() {
		return pipeline.isEmpty();
	}

	/**
	 * Same as the three-argument form, with no hint.
	 */
	public static AggregateIterable applyOptions(final AggregateIterable iterable, final AggregationOptions options) {
		return applyOptions(iterable, options, null);
	}

	public static AggregateIterable applyOptions(final AggregateIterable iterable, final AggregationOptions options, final Bson hint) {
		Objects.requireNonNull(iterable);
		Objects.requireNonNull(options);
		// allowDiskUse and maxTime are always set. The other settings and the hint are set only
		// when non-null, leaving the driver's defaults otherwise, and the same iterable is
		// returned.
		iterable.allowDiskUse(options.getAllowDiskUse())
				.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);

		if (options.getBatchSize()!=null)
			iterable.batchSize(options.getBatchSize());
		if (options.getBypassDocumentValidation() != null)
			iterable.bypassDocumentValidation(options.getBypassDocumentValidation());
		if (options.getCollation() != null)
			iterable.collation(options.getCollation());
		if (hint!=null)
			iterable.hint(hint);
		return iterable;
	}

	private static AggregationOptions.Builder toBuilder(AggregationOptions options) {
		// Copies these five settings into a fresh builder so a caller can replace one of them and
		// build new options.
		return AggregationOptions.builder()
				.batchSize(options.getBatchSize())
				.allowDiskUse(options.getAllowDiskUse())
				.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
				.bypassDocumentValidation(options.getBypassDocumentValidation())
				.collation(options.getCollation());
	}

	/**
	 * All three copy paths go through cloneAggregate, so any copy gets its own options, pipeline
	 * list and stage map.
	 */
	@Override
	public PageRequest copyFresh() throws CloneNotSupportedException {
		return cloneAggregate();
	}


	@Override
	public CollectionQuery cloneQuery() throws CloneNotSupportedException {
		return cloneAggregate();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return cloneAggregate();
	}
}
