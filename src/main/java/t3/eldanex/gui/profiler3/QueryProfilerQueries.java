/*
 * Builds the MongoDB filters, pipeline stages and runnable queries that a query profiler uses to
 * read and replay profiler entries, plus a few helpers for logging and display. Pipeline templates
 * are read from classpath text files on first use and cached in static fields. The stage builders
 * then combine those templates with $match stages for namespace, timespan, query hash, or the
 * exact shape of a row's generatedCommand. createOperationFromCommand turns that same
 * generatedCommand into a FindQuery or AggregateQuery bound to a connection. Profiling-status
 * parsing, telemetry logging and an SWT bold style complete the helpers.
 */
package t3.eldanex.gui.profiler3;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.BsonRegularExpression;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import app.utils.ScriptTextUtils;
import t3.eldanex.gui.profiler2.ProfilerException;
import t3.eldanex.gui.profiler2.ProfilerFilterInspector;
import t3.eldanex.gui.profiler2.ProfilerMessage;
import t3.eldanex.gui.profiler2.Timeframe;
import app.utils.FieldLookup;
import app.utils.FieldTypeResolver;
import app.utils.QueryException;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.jsoneditor.TimeSpanHashtagFormatter;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.store.AppSettings;
import t3.utils.telemetry.TelemetryLogger;

public class QueryProfilerQueries {

	/**
	 * Caches for the template texts, each null until its accessor first reads the resource. A
	 * missing resource caches "" rather than null, so the file is not read again on later calls.
	 */
	private static String groupByQueryText = null;
	private static String groupByQueryHashText = null;
	private static String fetchByQueryHashText = null;
	private static String fetchAggregateByQueryText = null;
	private static String fetchFindQueryByQueryText = null;

	public static final int MAX_RESULTS = 1000;
	
	/**
	 * Every template accessor follows this pattern: read the resource once on the first call, then
	 * return the cached text.
	 */
	public static String groupByQuery() {
		if (groupByQueryText==null)
			groupByQueryText = readResource("/t3/eldanex/queryprofiler/group_by_query.txt");
		return groupByQueryText;
	}
	
	public static String groupByQueryHash() {
		if (groupByQueryHashText==null)
			groupByQueryHashText = readResource("/t3/eldanex/queryprofiler/group_by_query_hash.txt");
		return groupByQueryHashText;
	}
	
	public static String fetchAggregateByQuery() {
		if (fetchAggregateByQueryText==null)
			fetchAggregateByQueryText = readResource("/t3/eldanex/queryprofiler/fetch_aggregate_by_query.txt");
		return fetchAggregateByQueryText;
	}
	
	public static String fetchFindQueryByQuery() {
		if (fetchFindQueryByQueryText==null)
			fetchFindQueryByQueryText = readResource("/t3/eldanex/queryprofiler/fetch_find_query_by_query.txt");
		return fetchFindQueryByQueryText;
	}
	
	/**
	 * This text serves as a String.format pattern in buildQueryHashMatches, where the row's hash
	 * string is the only argument.
	 */
	public static String fetchByQueryHash() {
		if (fetchByQueryHashText==null)
			fetchByQueryHashText = readResource("/t3/eldanex/queryprofiler/fetch_by_query_hash.txt");
		return fetchByQueryHashText;
	}

	/**
	 * Converts JSON text to a Document through the project's JsonReader. Invalid JSON is printed
	 * and yields an empty Document instead of an exception, so callers that only check for null
	 * treat bad text as an empty document.
	 */
	public static Document parseDocument(String text) {
		JsonReader jsr = new JsonReader();
		try {
			return DocumentConverter.toDocument(jsr.read(text, false));
		} catch (InvalidJsonException e) {
			e.printStackTrace();
			return new Document();
		}
	}

	public static String readResource(String fileName) {

		// A blank name, a resource that cannot be found, and an IOException while reading all
		// produce "", so callers cannot tell these cases apart.
		if (StringUtils.isBlank(fileName)) {
			return "";
		}

		String fileContents = "";
		// The resource is resolved against ScriptTextUtils's class, so absolute paths beginning with
		// "/" are needed.
		try (final InputStream in = ScriptTextUtils.class.getResourceAsStream(fileName)) {
			if (in != null) {
				fileContents = IOUtils.toString(in, Charset.forName("UTF-8"));
				// Dropping every carriage return turns CRLF line endings into LF, so a template
				// reads the same whichever line endings the file was stored with.
				fileContents = fileContents.replace("\r", "");
			}
		} catch (IOException e) {
			// do nothing
		}

		return fileContents;
	}

	/**
	 * Shapes a profiler row like explain output, so both queryPlanner.winningPlan and
	 * executionStats hold the row's execution-stats field converted to a Document. The namespace
	 * joins dbName and generatedCommand.collection; for example, "shop" and "orders" give
	 * "shop.orders". A null row, or a missing generatedCommand or collection field, returns an
	 * empty Document. The execution-stats field must be an ObjectField, or the cast fails.
	 */
	public static Document buildQueryPlanDocument(String dbName, Document2 doc) {

		final Document document = new Document();

		if (null == doc) {
			return document;
		}

		if (null != doc.getField(ProfilerColumn.GENERATED_COMMAND.getFieldName())
				&& null != doc.getField(ProfilerColumn.GENERATED_COMMAND.getFieldName()).getField("collection")) {
			String namespace = dbName + "." + doc.getField(ProfilerColumn.GENERATED_COMMAND.getFieldName()).getField("collection").getValue();

			document.append("queryPlanner", new Document().append("winningPlan", DocumentConverter.toDocument((ObjectField) doc.getField(ProfilerColumn.EXECUTION_STATS.getFieldName())))
					.append("namespace", namespace)).append("executionStats", DocumentConverter.toDocument((ObjectField) doc.getField(ProfilerColumn.EXECUTION_STATS.getFieldName())));
		}

		return document;

	}

	/**
	 * Chooses which list key to read from a template: "pipeline", or
	 * "pipelineForLowerVersionsOfMongoDB" when the server is below 3.6. A null version keeps
	 * "pipeline". If the chosen key is missing, it falls back to "pipeline". For example, a 3.4
	 * server and a template with only "pipeline" still get that list.
	 */
	public static List getPipeline(ServerVersion version, String query) {

		String label = "pipeline";

		if (null != version) {
			if (version.isLowerThan(ServerVersion.of(3, 6))) {
				label = "pipelineForLowerVersionsOfMongoDB";
			}
		}

		final Document queryDoc = parseDocument(query);
		if (null != queryDoc && queryDoc.containsKey(label)) {
			return queryDoc.getList(label, Document.class);
		} else {

			if (null != queryDoc) {
				return queryDoc.getList("pipeline", Document.class);
			}

		}

		return Collections.emptyList();

	}

	/**
	 * The $sort stage orders entries by ts descending, so the newest profiler entries come first.
	 */
	public static Document sortByTimestamp() {

		final Document sortStage = new Document();
		sortStage.append("$sort", new Document().append("ts", -1));

		return sortStage;
	}

	/**
	 * Returns a bare filter document rather than a $match stage, so callers wrap it themselves.
	 * Its $and requires three conditions together: the entry is a query or carries a find or
	 * aggregation command, its ns does not contain "system.profile" (the regex is unanchored), and
	 * millis is greater than 100.
	 */
	public static Document profilerFilter() {

		final Document matchStage = new Document();

		matchStage.append("$and", Arrays.asList(
				// query or aggregation operations
				new Document().append("$or", Arrays.asList(new Document().append("op", new Document().append("$eq", "query")),
						new Document().append("originatingCommand.find", new Document("$exists", true)), new Document().append("command.aggregation", new Document("$exists", true)),
						new Document().append("originatingCommand.aggregation", new Document("$exists", true)))),

				// exclude the system.profile namespace
				new Document().append("ns", new Document().append("$not", new BsonRegularExpression(".*system\\.profile"))),

				new Document().append("millis", new Document().append("$gt", 100))));

		return matchStage;

	}

	/**
	 * "All collections" is a sentinel value. It expands to an $in over "db.coll" for each element
	 * of collectionsList, and each element is cast to String. For example, "shop" with ["a","b"]
	 * gives $in ["shop.a","shop.b"], and an empty list gives $in [], which matches nothing. Any
	 * other non-null name gives a single $eq. A null name returns null, which callers must handle.
	 */
	public static Document buildNamespaceMatch(List collectionsList, String selectedDb, String selectedCollection) {

		if (null != selectedCollection && "All collections".equals(selectedCollection)) {

			final List namespaces = new ArrayList<>();
			for (Object coll : collectionsList) {
				namespaces.add(selectedDb + "." + (String) coll);
			}

			return new Document().append("$match", new Document().append("ns", new Document().append("$in", namespaces)));

		} else if (null != selectedCollection) {
			return new Document().append("$match", new Document().append("ns", new Document().append("$eq", selectedDb + "." + selectedCollection)));
		}

		return null;

	}

	/**
	 * This is the same stage as the single-collection branch above, but it takes an already joined
	 * namespace.
	 */
	public static Document buildNamespaceEqualsMatch(String namespace) {
		return new Document().append("$match", new Document().append("ns", new Document().append("$eq", namespace)));
	}

	/**
	 * The duration comes from the Timeframe entry for the label. It is prefixed with "#" and
	 * expanded by TimeSpanHashtagFormatter with the current JSON settings, and the result is
	 * parsed as the ts condition. Text that is not valid JSON gives an empty Document from
	 * parseDocument, so the stage becomes {$match: {ts: {}}} rather than null.
	 */
	public static Document buildDurationMatch(String selectedTimeLabel) {

		final TimeSpanHashtagFormatter jsonExporter = new TimeSpanHashtagFormatter(AppSettings.getInstance().getJsonSettings());
		final String intDuration = Timeframe.getDurationFilter(selectedTimeLabel).getDuration();
		final String durationString = jsonExporter.format("#" + intDuration);

		final Document durationDoc = parseDocument(durationString);
		if (null != durationDoc) {
			return new Document().append("$match", new Document().append("ts", durationDoc));
		}

		return null;

	}

	public static List buildQueryHashMatches(ServerVersion version, Document2 doc) {

		final List pipeline = new ArrayList<>();

		String queryHashValue = "";
		// The queryHash value is cast to String, so the field must hold a string. A row without a
		// hash matches entries that have no queryHash, and "" is then passed to the format
		// pattern.
		if (null != doc.getField("queryHash")) {
			queryHashValue = (String) doc.getField("queryHash").getValue();
			pipeline.add(new Document().append("$match", new Document().append("queryHash", new Document().append("$eq", queryHashValue))));
		} else {
			pipeline.add(new Document().append("$match", new Document().append("queryHash", new Document().append("$exists", false))));
		}

		// The template stages are added after the hash $match, so they run only on entries that
		// share the row's hash.
		pipeline.addAll(getPipeline(version, String.format(QueryProfilerQueries.fetchByQueryHash(), queryHashValue)));

		return pipeline;

	}

	/**
	 * Returns null when buildCommandMatches returns null, or when the row's category is neither
	 * "aggregation" nor "query". Otherwise it returns the command $match followed by the matching
	 * fetch template. The category field is read without a null check, so the row must contain it.
	 */
	public static List buildOperationMatches(ServerVersion version, Document2 doc) {

		final List pipeline = new ArrayList<>();

		final List commandMatches = buildCommandMatches(version, doc);
		if (commandMatches == null) {
			return null;
		} else {
			pipeline.addAll(commandMatches);
		}

		final String operationCategory = (String) doc.getField(ProfilerColumn.OPERATION_CATEGORY.getFieldName()).getValue();

		if ("aggregation".equals(operationCategory)) {
			pipeline.addAll(getPipeline(version, QueryProfilerQueries.fetchAggregateByQuery()));
		} else if ("query".equals(operationCategory)) {
			pipeline.addAll(getPipeline(version, QueryProfilerQueries.fetchFindQueryByQuery()));
		} else {
			return null;
		}

		return pipeline;

	}

	/**
	 * Builds one $match that selects profiler entries whose command has exactly the same shape as
	 * the row's generatedCommand. Two $and lists are built side by side: one tests
	 * originatingCommand.*, and the other tests the command itself. They are combined with $or, so
	 * an entry matches when either copy agrees. Keys absent from the generated command must also
	 * be absent in the entry. The result is null for a row without generatedCommand or with
	 * neither a filter nor a pipeline field.
	 */
	public static List buildCommandMatches(ServerVersion version, Document2 doc) {

		if (!doc.hasField(ProfilerColumn.GENERATED_COMMAND.getFieldName())) {
			return null;
		}

		final List<DocumentField> fields = doc.getField(ProfilerColumn.GENERATED_COMMAND.getFieldName()).getFields();

		String operationType = null;

		// Go through generatedCommand fields, find query or aggregation
		for (DocumentField field : fields) {
			// The loop stops at the first filter or pipeline field, so when both are present,
			// whichever comes first in field order decides the type.
			if ("filter".equals(field.getName())) {
				operationType = "query";
				break;

			} else if ("pipeline".equals(field.getName())) {
				operationType = "aggregate";
				break;
			}
		}

		if (null == operationType) {
			return null;
		}

		// servers older than 3.6 keep the command under "query"
		final String operationPrefix = null != version && version.isLowerThan(ServerVersion.of(3, 6)) ? "query" : "command";

		if ("aggregate".equals(operationType)) {

			final List orCauseMatches1 = new ArrayList<>();
			final List orCauseMatches2 = new ArrayList<>();

			final List matchedOnKeys = new ArrayList<>();

			for (DocumentField field : fields) {

				// The generated command stores the collection under "collection", but profiler
				// entries store it under "aggregate", so the match and matchedOnKeys use
				// "aggregate". A collection value that is not a String adds no match, and the key
				// is then required to be absent.
				if ("collection".equals(field.getName())) {

					final Object value = field.getValue();

					if (value instanceof String) {
						final String actualValue = (String) value;
						orCauseMatches1.add(new Document().append("originatingCommand.aggregate", new Document().append("$eq", actualValue)));
						orCauseMatches2.add(new Document().append("command.aggregate", new Document().append("$eq", actualValue)));
						matchedOnKeys.add("aggregate");
					}
				}

				// Every pipeline stage is converted and compared as a whole array with $eq, so
				// stage order matters. For example, [$match, $group] does not match [$group,
				// $match].
				if ("pipeline".equals(field.getName()) && (field.getValue() instanceof ArrayList)) {
					final ArrayList<ObjectField> list = (ArrayList<ObjectField>) field.getValue();
					final List<Document> docList = list.stream().map(f -> DocumentConverter.toDocument(f)).collect(Collectors.toList());

					orCauseMatches1.add(new Document().append("originatingCommand.pipeline", new Document().append("$eq", docList)));
					orCauseMatches2.add(new Document().append("command.pipeline", new Document().append("$eq", docList)));
					matchedOnKeys.add("pipeline");
				}

				if ("allowDiskUse".equals(field.getName())) {

					final Object value = field.getValue();

					if (value instanceof Boolean) {
						final Boolean actualValue = (Boolean) value;
						orCauseMatches1.add(new Document().append("originatingCommand.allowDiskUse", new Document().append("$eq", actualValue)));
						orCauseMatches2.add(new Document().append("command.allowDiskUse", new Document().append("$eq", actualValue)));
						matchedOnKeys.add("allowDiskUse");
					}

				}

				if ("collation".equals(field.getName()) && (field instanceof ObjectField)) {

					final Document collationDoc = DocumentConverter.toDocument((ObjectField) field);

					orCauseMatches1.add(new Document().append("originatingCommand.collation", new Document().append("$eq", collationDoc)));
					orCauseMatches2.add(new Document().append("command.collation", new Document().append("$eq", collationDoc)));
					matchedOnKeys.add("collation");
				}

				// A hint can be a document (key pattern) or a plain value such as an index name,
				// and either form is converted to a BsonValue. A conversion failure is swallowed,
				// which leaves "hint" unmatched, so the entry is then required to have no hint.
				if ("hint".equals(field.getName())) {

					Object hintDoc = null;

					if (field instanceof ObjectField) {
						hintDoc = DocumentConverter.toDocument((ObjectField) field);
					} else {
						hintDoc = field.getValue();
					}

					if (null != hintDoc) {
						try {
							final BsonValue actualHintDoc = FieldLookup.toBsonValue(hintDoc);

							orCauseMatches1.add(new Document().append("originatingCommand.hint", new Document().append("$eq", actualHintDoc)));
							orCauseMatches2.add(new Document().append("command.hint", new Document().append("$eq", actualHintDoc)));
							matchedOnKeys.add("hint");
						} catch (Exception e) {
						}

					}

				}

			} // end for

			// keys not present in the command must be absent in the profile entry as well
			final Collection<String> differenceCollection = Arrays.asList("pipeline", "aggregate", "allowDiskUse", "collation", "hint");
			// The subtraction keeps the fixed keys that were not matched. For example, a command
			// with only collection and pipeline yields allowDiskUse, collation and hint as keys
			// that must not exist. Every fixed key ends up either matched or required absent, so
			// neither $and array is ever empty.
			CollectionUtils.subtract(differenceCollection, matchedOnKeys).forEach((key) -> {

				orCauseMatches1.add(new Document().append("originatingCommand." + key, new Document().append("$exists", false)));
				orCauseMatches2.add(new Document().append(operationPrefix + "." + key, new Document().append("$exists", false)));

			});

			// The result is a single-element list of the form [{$match: {$or: [{$and:
			// originating...}, {$and: command...}]}}].
			return Arrays.asList(new Document().append("$match", new Document().append("$or", Arrays.asList(new Document().append("$and", orCauseMatches1), new Document().append("$and", orCauseMatches2)))));

		} else if ("query".equals(operationType)) {

			final List orCauseMatches1 = new ArrayList<>();
			final List orCauseMatches2 = new ArrayList<>();

			final List matchedOnKeys = new ArrayList<>();

			for (DocumentField field : fields) {

				// $eq against a document compares field order as well as values, so a filter
				// matches only when its keys appear in the same order. An empty filter matches
				// only entries whose filter is {}.
				if ("filter".equals(field.getName()) && (field instanceof ObjectField)) {

					final Document filterDoc = DocumentConverter.toDocument((ObjectField) field);

					orCauseMatches1
							.add(new Document().append("originatingCommand.filter", new Document().append("$eq", (filterDoc.size() == 0 ? new Document() : filterDoc))));
					orCauseMatches2.add(
							new Document().append(operationPrefix + ".filter", new Document().append("$eq", (filterDoc.size() == 0 ? new Document() : filterDoc))));

					matchedOnKeys.add("filter");
				}

				// In find entries the collection name sits under "find", so that is the key
				// recorded in matchedOnKeys.
				if ("collection".equals(field.getName())) {

					final Object value = field.getValue();

					if (value instanceof String) {
						final String actualValue = (String) value;
						orCauseMatches1.add(new Document().append("originatingCommand.find", new Document().append("$eq", actualValue)));
						orCauseMatches2.add(new Document().append(operationPrefix + ".find", new Document().append("$eq", actualValue)));
						matchedOnKeys.add("find");
					}
				}

				if ("sort".equals(field.getName()) && (field instanceof ObjectField)) {

					final Document sortDoc = DocumentConverter.toDocument((ObjectField) field);

					orCauseMatches1.add(new Document().append("originatingCommand.sort", new Document().append("$eq", sortDoc)));
					orCauseMatches2.add(new Document().append(operationPrefix + ".sort", new Document().append("$eq", sortDoc)));
					matchedOnKeys.add("sort");
				}

				// Limit and skip are compared as stored. MongoDB's $eq compares numbers across
				// numeric types, so an int 10 and a long 10 still match.
				if ("limit".equals(field.getName())) {
					orCauseMatches1.add(new Document().append("originatingCommand.limit", new Document().append("$eq", (field.getValue()))));
					orCauseMatches2.add(new Document().append(operationPrefix + ".limit", new Document().append("$eq", (field.getValue()))));
					matchedOnKeys.add("limit");
				}

				if ("skip".equals(field.getName())) {
					orCauseMatches1.add(new Document().append("originatingCommand.skip", new Document().append("$eq", (field.getValue()))));
					orCauseMatches2.add(new Document().append(operationPrefix + ".skip", new Document().append("$eq", (field.getValue()))));
					matchedOnKeys.add("skip");
				}

				if ("allowDiskUse".equals(field.getName()) && (field.getValue() instanceof Boolean)) {

					final boolean booleanvalue = (Boolean) field.getValue();

					orCauseMatches1.add(new Document().append("originatingCommand.allowDiskUse", new Document().append("$eq", booleanvalue)));
					orCauseMatches2.add(new Document().append(operationPrefix + ".allowDiskUse", new Document().append("$eq", booleanvalue)));
					matchedOnKeys.add("allowDiskUse");
				}

				if ("projection".equals(field.getName()) && (field instanceof ObjectField)) {
					final Document projectionDoc = DocumentConverter.toDocument((ObjectField) field);
					orCauseMatches1.add(new Document().append("originatingCommand.projection", new Document().append("$eq", projectionDoc)));
					orCauseMatches2.add(new Document().append(operationPrefix + ".projection", new Document().append("$eq", projectionDoc)));
					matchedOnKeys.add("projection");
				}

				if ("collation".equals(field.getName()) && (field instanceof ObjectField)) {

					final Document collationDoc = DocumentConverter.toDocument((ObjectField) field);

					orCauseMatches1.add(new Document().append("originatingCommand.collation", new Document().append("$eq", collationDoc)));
					orCauseMatches2.add(new Document().append(operationPrefix + ".collation", new Document().append("$eq", collationDoc)));
					matchedOnKeys.add("collation");
				}

				if ("hint".equals(field.getName())) {

					Object hintDoc = null;

					if (field instanceof ObjectField) {
						hintDoc = DocumentConverter.toDocument((ObjectField) field);
					} else {
						hintDoc = field.getValue();
					}

					if (null != hintDoc) {
						try {
							final BsonValue actualHintDoc = FieldLookup.toBsonValue(hintDoc);
							orCauseMatches1.add(new Document().append("originatingCommand.hint", new Document().append("$eq", actualHintDoc)));
							orCauseMatches2.add(new Document().append(operationPrefix + ".hint", new Document().append("$eq", actualHintDoc)));
							matchedOnKeys.add("hint");
						} catch (Exception e) {
						}

					}

				}

			} // end for

			// keys not present in the command must be absent in the profile entry as well
			final Collection<String> differenceCollection = Arrays.asList("filter", "find", "sort", "limit", "skip", "allowDiskUse", "projection", "collation", "hint");
			// Nine keys are checked here, and each is either matched above or required absent, so
			// both $and lists always have at least nine entries.
			CollectionUtils.subtract(differenceCollection, matchedOnKeys).forEach((key) -> {

				orCauseMatches1.add(new Document().append("originatingCommand." + key, new Document().append("$exists", false)));
				orCauseMatches2.add(new Document().append(operationPrefix + "." + key, new Document().append("$exists", false)));

			});

			return Arrays.asList(new Document().append("$match", new Document().append("$or", Arrays.asList(new Document().append("$and", orCauseMatches1), new Document().append("$and", orCauseMatches2)))));

		} // end query

		return null;

	}

	/**
	 * Returns null when the row has no generatedCommand. Otherwise the field is cast to
	 * ObjectField and passed on.
	 */
	public static PageRequest createOperation(Connection2 connection, String dbName, Document2 doc) {

		PageRequest aggregateQuery = null;

		if (null != doc.getField(ProfilerColumn.GENERATED_COMMAND.getFieldName())) {
			aggregateQuery = createOperationFromCommand(dbName, connection, (ObjectField) doc.getField(ProfilerColumn.GENERATED_COMMAND.getFieldName()));
		}

		return aggregateQuery;

	}

	/**
	 * Makes two passes over the command fields. The first pass finds the operation type and
	 * collection name. Because it uses continue rather than break, the last filter or pipeline
	 * field decides the type, unlike buildCommandMatches, where the first decides. The second pass
	 * collects the options for that type. Without a filter or pipeline field the result is null.
	 */
	public static PageRequest createOperationFromCommand(String dbName, Connection2 connection, ObjectField commandField) {

		String operationType = null;
		String collectionName = null;
		PageRequest aggregateQuery = null;

		if (null == commandField) {
			return null;
		}

		final List<DocumentField> fields = commandField.getFields();

		// Go through generatedCommand fields, find query or aggregation
		for (DocumentField field : fields) {
			if ("filter".equals(field.getName())) {
				operationType = "query";
				continue;
			}

			if ("pipeline".equals(field.getName())) {
				operationType = "aggregate";
				continue;
			}

			// Any of find, aggregate or collection sets the collection name, and the last one seen
			// wins. The value is cast to String, so a non-String value throws. If none is present,
			// collectionName stays null and is passed on as it is.
			if ("find".equals(field.getName()) || "aggregate".equals(field.getName()) || "collection".equals(field.getName())) {
				collectionName = (String) field.getValue();
			}

		}

		if (null == operationType) {
			return null;
		}

		if ("aggregate".equals(operationType)) {

			final List pipelineOps = new ArrayList<>();

			AggregationOptions.Builder aggregationOptions = AggregationOptions.builder();
			BsonValue hintValue = null;

			for (DocumentField field : fields) {

				// Only an ArrayList pipeline is read, and each element is cast to ObjectField
				// before conversion.
				if ("pipeline".equals(field.getName()) && (field.getValue() instanceof ArrayList)) {

					final ArrayList<ObjectField> pipeline = (ArrayList<ObjectField>) field.getValue();

					for (ObjectField subfield : pipeline) {
						pipelineOps.add(DocumentConverter.toDocument(subfield));
					}
				}

				if ("allowDiskUse".equals(field.getName())) {

					final Object value = field.getValue();

					if (value instanceof Boolean) {
						final Boolean actualValue = (Boolean) value;

						aggregationOptions.allowDiskUse(actualValue);
					}

				}

				if ("collation".equals(field.getName()) && (field instanceof ObjectField)) {

					final ObjectField actualField = (ObjectField) field;

					Collation collation = null;
					final Document collationDoc = DocumentConverter.toDocument(actualField);
					try {
						// An invalid collation throws QueryException and is dropped, so the
						// aggregation then runs without a collation option.
						collation = FieldLookup.toCollation(collationDoc);

						aggregationOptions.collation(collation);

					} catch (QueryException e) {
						// Do nothing
					}

				}

				if ("hint".equals(field.getName())) {

					Object hintDoc = null;

					if (field instanceof ObjectField) {
						hintDoc = DocumentConverter.toDocument((ObjectField) field);
					} else {
						hintDoc = field.getValue();
					}

					if (null != hintDoc) {
						try {
							final BsonValue actualHintDoc = FieldLookup.toBsonValue(hintDoc);

							// An unconvertible hint is ignored. If several hint fields appear, the
							// last convertible one wins.
							hintValue = actualHintDoc;
						} catch (Exception e) {
						}

					}
				}

			}

			// The hint is set on the built query afterwards because it is not part of
			// AggregationOptions. The connection must be set before the query can be run against
			// the right server.
			final AggregateQuery aggregate = AggregateQuery.of(dbName, collectionName, pipelineOps, aggregationOptions.build());

			aggregate.setConnection(connection);

			if (null != hintValue) {
				aggregate.setHint(hintValue);
			}

			return aggregate;

		} else if ("query".equals(operationType)) {

			// These defaults cover keys that are missing from the command: empty filter, sort and
			// projection, limit and skip of 0, and allowDiskUse false.
			Document filterDoc = new Document();
			Document sortDoc = new Document();
			Document projectionDoc = new Document();
			int limitValue = 0;
			int skipValue = 0;
			boolean allowDiskUse = false;
			BsonValue hintValue = null;
			Collation collationDoc = null;

			for (DocumentField field : fields) {

				if ("filter".equals(field.getName()) && (field instanceof ObjectField)) {
					filterDoc = DocumentConverter.toDocument((ObjectField) field);
				}

				if ("projection".equals(field.getName()) && (field instanceof ObjectField)) {
					projectionDoc = DocumentConverter.toDocument((ObjectField) field);
				}

				if ("sort".equals(field.getName()) && (field instanceof ObjectField)) {
					sortDoc = DocumentConverter.toDocument((ObjectField) field);
				}

				if ("limit".equals(field.getName())) {
					// The value is cast to Number and then converted to Integer, so a long 50
					// becomes 50. A value that is not numeric throws ClassCastException.
					final Number number = (Number) field.getValue();
					limitValue = FieldTypeResolver.convert(Integer.class, number);
				}

				if ("skip".equals(field.getName())) {
					final Number number = (Number) field.getValue();
					skipValue = FieldTypeResolver.convert(Integer.class, number);
				}

				if ("allowDiskUse".equals(field.getName()) && (field.getValue() instanceof Boolean)) {
					allowDiskUse = (Boolean) field.getValue();
				}

				if ("collation".equals(field.getName()) && (field instanceof ObjectField)) {

					final Document collationDocument = DocumentConverter.toDocument((ObjectField) field);
					try {
						collationDoc = FieldLookup.toCollation(collationDocument);

					} catch (QueryException e) {
						// Do nothing
					}

				}

				if ("hint".equals(field.getName())) {

					Object hintDoc = null;

					if (field instanceof ObjectField) {
						hintDoc = DocumentConverter.toDocument((ObjectField) field);
					} else {
						hintDoc = field.getValue();
					}

					if (null != hintDoc) {
						try {
							final BsonValue actualHintDoc = FieldLookup.toBsonValue(hintDoc);

							hintValue = actualHintDoc;
						} catch (Exception e) {
						}

					}

				}

			}

			// The builder applies filter, projection, sort, limit, skip and allowDiskUse together.
			// Collation and hint are added afterwards, and only when a valid one was found.
			final FindQuery query = FindQuery.forCollection(dbName, collectionName).filterAndProjection(filterDoc, projectionDoc).sort(sortDoc).limit(limitValue).skip(skipValue).allowDiskUse(allowDiskUse);

			if (null != collationDoc) {
				query.collation(collationDoc);
			}

			if (null != hintValue) {
				query.hint(hintValue);
			}

			query.setConnection(connection);

			return query;

		}

		return aggregateQuery;

	}

	/**
	 * Reads a profiling-status response. "was" is converted to an Integer level, and "filter"
	 * becomes the inspector's filter, with an empty Document2 when absent. Any level of 1 or more
	 * counts as enabled, so {was: 2} gives true with an empty filter and {was: 0} gives false. A
	 * null input returns null, and a response without "was" throws ProfilerException.
	 */
	public static ProfilerFilterInspector parseProfilingStatus(final Document profilingStatusDoc) {

		if (null == profilingStatusDoc) {
			return null;
		}

		final Document2 prfSttDoc = DocumentConverter.toStrictObject(profilingStatusDoc);

		Integer status = null;
		Document2 filter = new Document2();

		if (prfSttDoc.hasField("was")) {
			final Number number = (Number) prfSttDoc.getField("was").getValue();
			status = FieldTypeResolver.convert(Integer.class, number);
		}

		if (prfSttDoc.hasField("filter")) {
			filter = prfSttDoc.getField("filter").asDocument();
		}

		if (null == status) {
			throw new ProfilerException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
		}

		return new ProfilerFilterInspector(status >= 1, filter);

	}

	/**
	 * Logs exactly one telemetry event per call. The ViewFlags tests run in order and the first
	 * that passes decides; when none pass, the no-permission event is logged.
	 */
	public static void logProfilerPermission(byte accessLevel) {
		if (ViewFlags.hasViewAndEdit(accessLevel)) {
			TelemetryLogger.INSTANCE.logQueryProfilerWithViewAndEdit();
		} else if (ViewFlags.hasViewOnly(accessLevel)) {
			TelemetryLogger.INSTANCE.logQueryProfilerWithViewOnly();
		} else if (ViewFlags.hasEditOnly(accessLevel)) {
			TelemetryLogger.INSTANCE.logQueryProfilerWithEditOnly();
		} else {
			TelemetryLogger.INSTANCE.logQueryProfilerWithNoPermission();
		}
	}

	/**
	 * The replica-set checks run before the sharded check, so a connection reporting both is
	 * logged as a replica set, direct or not. A null connection logs nothing.
	 */
	public static void logConnectionKind(final Connection2 connection) {

		if (null != connection && connection.isReplicaSet() && !connection.isDirectConnection()) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenedInReplicaset();
		} else if (null != connection && connection.isReplicaSet() && connection.isDirectConnection()) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenedInReplicasetDirectConnection();
		} else if (null != connection && connection.isShardedCluster()) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenedInShardedCluster();
		} else if (null != connection) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenedInStandaloneServer();
		}

	}
	
	/**
	 * Returns a bold range covering the whole string from offset 0. For null, the StyleRange keeps
	 * its default start and length of 0, so applying it highlights nothing.
	 */
	public static StyleRange createHighlightStyle(final String str) {

		final StyleRange sr = new StyleRange();
		if (null != str) {
			sr.start = 0;
			sr.length = str.length();
			sr.fontStyle = SWT.BOLD;
		}

		return sr;
	}

}
