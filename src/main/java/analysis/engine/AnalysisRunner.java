package analysis.engine;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.ArrayNode;
import app.scheme.analysis.FieldCollector;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ObjectNode;
import app.scheme.analysis.ValueNode;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;
import app.utils.connman.Connection2;
import app.utils.document.FieldType;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongoquery.AggregateQuery;

/**
 * A runnable that performs the actual schema analysis of the documents of a collection.
 */
public class AnalysisRunner implements Runnable {


	private final Analysis analysis;
	/**
	 * Work queue for a single document. Nested values are pushed to the front, so traversal is
	 * depth-first.
	 */
	private final ArrayDeque pending = new ArrayDeque();
	/**
	 * Nodes already counted for the current document. It is cleared for each document, so visits
	 * count documents, not occurrences.
	 */
	private final HashSet visited = new HashSet();

	/**
	 * Written by the analysis thread and read by the progress monitor, hence volatile.
	 */
	private volatile long resultCount = 0b00;
	private volatile int processedCount = 0;

	private final Connection2 connection;
	private final DocumentSelection mode;
	private final String query;
	private final String sort;
	private final long limit;
	private final boolean summaryOnly;
	
	private final AnalysisListener listener;

	private volatile boolean finished = false;
	
	private final FieldCollector collector = new FieldCollector();
	/**
	 * Set from another thread through cancel(). It is checked once per document and again in the
	 * finally block.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Creates a new instance of the analysis runnable.
	 * 
	 * @param source The source (connection and collection) of the documents to analyze
	 * 
	 * @param query A JSON string that represents a MongoDB query filter criteria for retrieving the documents to
	 *              process
	 * 
	 * @param sort A JSON string that represents the sort order of the retrieved documents
	 * 
	 * @param mode The initial set of documents to retrieve. Possible values include:
	 * 
	 *             <ul> <li>{@link DocumentSelection#RANDOM_DOCS} to get a random set (count) of documents</li>
	 *             <li>{@link DocumentSelection#FIRST_DOCS} to get the first documents</li> <li>{@link
	 *             DocumentSelection#LAST_DOCS} to get the last documents </li> </ul>
	 * 
	 * @param limit The maximum size of the initial set of documents received
	 * 
	 * @param summaryOnly Whether array elements are only summarized by their type
	 * 
	 * @param listener A listener that will get called when the analysis ended, failed or was aborted
	 */
	public AnalysisRunner(AnalysisRequest source,
		 String query, String sort, DocumentSelection mode, int limit, boolean summaryOnly, AnalysisListener listener) {
		this.connection = resolveConnection(source);
		this.query = query;
		this.sort = sort;
		this.mode = mode;
		this.limit = limit;
		this.summaryOnly = summaryOnly;
		this.listener = listener;
		analysis = new Analysis(source);
		analysis.setIndex(limit);
		analysis.setScope(mode);
		analysis.setHidden(summaryOnly);
	}


	/**
	 * Run the analysis and notify the listener when it has finished, failed or was aborted.
	 * 
	 * <strong>The result of the query is not closed!</strong>
	 */
	@Override
	public void run() {
		analysis.setStartDate(new Date());
		MongoCollection collection = connection.getDatabase(analysis.getFileName()).getCollection(analysis.getSourcePath());
		
		boolean aborted = false;
		
		JsonReader reader = new JsonReader();
		Document filterDocument = null; 
		try {
			// The query is parsed before the server is queried. Invalid JSON ends the run through
			// failed(), never through finished().
			filterDocument  = DocumentConverter.toDocument(reader.parse(query, false));
			Logger.debug(filterDocument.toString());
			analysis.setInputDocument(filterDocument);
			analysis.getSource().setTooltip(query);
		} catch (InvalidJsonException e) {
			String error = label() + " : Invalid JSON in query criteria!";
			analysis.setEndDate(new Date());
			listener.failed(analysis, error, e);
			return;
		}
		
		Document sortDocument = null;
		
		// Random sampling has no order, so the sort text is not parsed and an empty sort document
		// is used.
		if (mode!=DocumentSelection.RANDOM_DOCS) {
			try {
				Object opts = reader.parse(sort, false);
				sortDocument = DocumentConverter.toDocument(opts);
			} catch (InvalidJsonException e) {
				String error = label() + " : Invalid JSON in sort criteria!";
				analysis.setEndDate(new Date());
				listener.failed(analysis, error, e);
				return;
			}
		} else {
			sortDocument = new Document();
		}

		Logger.debug(filterDocument.toString());
		analysis.setOutputDocument(sortDocument);
		analysis.getSource().setCaption(sort);
		
		try {
			
			// Stores the unfiltered document count of the collection.
			analysis.setSizeBytes(collection.countDocuments());
			// Get documents to process from the collection

			MongoIterable aggregate;
			
			FindIterable result;

			if (mode == DocumentSelection.RANDOM_DOCS) {
				List p = new ArrayList();
				// $match comes before $sample, so sampling draws only from matching documents. An
				// empty filter adds no stage.
				if (!filterDocument.isEmpty()) {
	                    p.add(new Document("$match", filterDocument));
	            }
				p.add(new Document("$sample", new Document("size", limit)));
				aggregate = collection.aggregate(p);
				// Lets the server write temporary files for large samples.
				aggregate = AggregateQuery.applyOptions((com.mongodb.client.AggregateIterable) aggregate, AggregationOptions.builder().allowDiskUse(true).build());
				// $sample returns at most limit documents, so limit is taken as the expected
				// total.
				resultCount = limit;
			} else {
				if (query == null && sort==null) {
					result = collection.find(filterDocument);
				} else {
					result = collection.find(filterDocument).sort(sortDocument);
				}

				// The matching count positions LAST_DOCS and feeds the progress display.
				resultCount = collection.countDocuments(filterDocument);

				processedCount = 0;
				// Skips all but the final limit matches, e.g. 1000 matches with limit 100 gives
				// skip(900).
				if (mode == DocumentSelection.LAST_DOCS && limit < resultCount) {
					result = result.skip((int) (resultCount - limit));
				}
				aggregate = result; 
				

			}

			
			// Caps the progress total at limit: 50 matches with limit 100 stay 50, and 5000 become
			// 100.
			if (mode == DocumentSelection.FIRST_DOCS || mode == DocumentSelection.LAST_DOCS
				|| mode == DocumentSelection.RANDOM_DOCS) {
				if (limit < resultCount) {
					resultCount = limit;
				}
			}

			for (Iterator document = aggregate.iterator() ; document.hasNext(); ) {
				Document n = (Document)document.next();
				// Cancellation is checked after a document is fetched. That document is dropped
				// when aborting.
				if (Thread.currentThread().isInterrupted() || cancelled) {
					aborted = true;
					Logger.debug("analysis aborted");
					break;
				}

				analysis.root.addType(FieldType.OBJECT);
				visited.clear();
				
				// Every document is merged into the single root object node.
				pending.add(new QueueItem(this,n, null, analysis.root.getObjectNode()));

				while(!pending.isEmpty()) {
					QueueItem child = (QueueItem)pending.pollFirst();
					if (child.list!=null) {
						walkArray(child.list, (ArrayNode)child.node);
					} else if (child.document!=null) {
						walkDocument(child.document, (ObjectNode)child.node );
					}
				}
				processedCount++;
				// Random mode has no cap here because $sample already bounds the count.
				if (mode == DocumentSelection.FIRST_DOCS || mode == DocumentSelection.LAST_DOCS) {
					if (processedCount >= limit) {
						break;
					}
				}
			}

			// Reached only when iteration ends without an exception, including the break on abort.
			collector.finish();
		} catch (MongoSocketException e) {
			String error = label() + " : Connection error!";
			Logger.error(e,error);
			analysis.setEndDate(new Date());
			listener.failed(analysis, error, e);
			return;
		} catch (MongoInterruptedException e) {
			// Thrown when the analysis thread is interrupted
			aborted = true;
		} catch (MongoException me) {
			String error = label() + " : Database error!";
			Logger.error(me,error);
			analysis.setEndDate(new Date());
			listener.failed(analysis, error, me);
			return;
		} catch (IllegalStateException is) {
			String error = label() + " : Error!";
			Logger.error(is,error);
			analysis.setEndDate(new Date());
			listener.failed(analysis, error, is);
			return;
		} catch (Throwable th) {
			String error = label() + " : An error occurred during the analysis!";
			Logger.error(th,error);
			analysis.setEndDate(new Date());
			listener.failed(analysis, error, th);
			return;
		} finally {
			// Runs on every path, so the monitor always sees finished. On failure paths, failed()
			// has already been called before this refresh and end date.
			finished = true;
			// A cancel that arrives after the last document still reports the run as aborted.
			if (cancelled==true) {
				aborted = true;
			}
			analysis.refreshNodeValues();	
			analysis.setEndDate(new Date());
		}
		
		// Aborted runs keep their partial results and are pinned. Only a complete run reports
		// finished().
		if (aborted) {
			analysis.refreshNodeValues();
			analysis.setPinned(true);
			String error = label() + " : The analysis was aborted";
			listener.aborted(analysis, error);
			
		} else listener.finished(analysis);
	}

	private String label() {
		return "[" + analysis.getFileName() + "." + analysis.getSourcePath() + "@"
			+ analysis.getSourceLabel() + "]";
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Analyze the fields and values of a MongoDB document by walking through them
	 */
	private void walkDocument(Document d, ObjectNode objectNode) {
		Set keys = d.keySet();

		for (Iterator i = keys.iterator(); i.hasNext();) {
			String name = (String) i.next();
			Object value = d.get(name);
			
			FieldType kind = DocumentConverter.typeOf(value);
			
			ValueNode newNode = objectNode.getOrCreateChild(name, kind);
			
			collector.collect(newNode, value);
			
			FieldNode field = newNode.getField();
			
			// The field and its per-type value node are each counted at most once per document.
			if (!visited.contains(field)) {
				field.incrementVisits();
				visited.add(field);
			}
			if (!visited.contains(newNode)) {
				newNode.incrementVisits();
				visited.add(newNode);
			}

			// Nested values are queued rather than recursed into, so deep nesting does not grow
			// the call stack.
			if (kind == FieldType.OBJECT) {
				pending.push(new QueueItem(this,(Document)value, null, newNode));
			} else if (kind == FieldType.ARRAY) {
				pending.push(new QueueItem(this,null, (List)value, newNode));
			}
		}
	}

	/**
	 * Analyze the content of an array by walking through its elements. If elements are BSON document, they are
	 * also processed as other document fields.
	 */
	private void walkArray(List array, ArrayNode arrayNode) {
		// Store the types and structure of an array
		int index = 0;


		Iterator i = array.iterator();

		while (i.hasNext()) {
			Object element =  i.next();

			FieldType elementType = DocumentConverter.typeOf(element);

			// In summary mode only element types are recorded. Elements are not indexed, collected
			// or descended into.
			if (summaryOnly) {
				arrayNode.setElementType(elementType);
			} else {
				// The position index advances only in non-summary mode, so [1, "a"] gives elements
				// at index 0 and 1.
				ValueNode valueNode = arrayNode.elementAt(elementType, index++);
				
				collector.collect(valueNode, element);
				
				if (!visited.contains(valueNode)) {
					valueNode.incrementVisits();
					// The parent is counted along with the element's first visit in this document.
					valueNode.getParent().incrementVisits();
					visited.add(valueNode);
				}

				if (elementType == FieldType.OBJECT) {
					pending.push(new QueueItem(this,(Document)element, null, valueNode));
				} else if (elementType == FieldType.ARRAY) {
					pending.push(new QueueItem(this, null, (List)element, valueNode));
				}
			}
		}
	}

	/**
	 * A bound connection takes precedence over the id. With neither, the constructor throws
	 * IllegalArgumentException.
	 */
	private Connection2 resolveConnection(AnalysisRequest source) {
		Connection2 result;
		Optional bound = source.getBound();
		if (bound.isPresent()) {
			result = (Connection2) bound.get();
		} else {
			Optional id = source.getSourceId();
			if (!id.isPresent()) throw new IllegalArgumentException("No valid connection or connection id could be found in 'source'");
			result = AppWindow.getInstance().getMongoDbApp().findConnection((UUID) id.get());
		}
		return result;
	}

	
	/**
	 * Returns the number of query results
	 */
	public long getResultCount() {
		return resultCount;
	}

	/**
	 * Returns the number of documents processed
	 */
	public int getProcessedCount() {
		return processedCount;
	}
	
	public void cancel() {
		cancelled = true;
	}
}
