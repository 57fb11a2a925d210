package t3.utils.schema;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.store.SortOrder;

public abstract class SchemaScanner {

	public boolean active = true;

	public int scanCount = 0;

	/**
	 * Scans a database collection for fields and data types contained in a collection's documents.
	 *
	 * @param conn             the connection to use.
	 * @param database         the name of the database containing the collection to scan.
	 * @param collectionName   the name of the collection to scan.
	 * @param scanEntireObject whether to scan arrays, maps, etc. or simply check the existence of fields.
	 * @param callback         the callback to be invoked when the scan is completed.
	 * @param predicates       filter the documents to scan
	 * @param parlevel         How many documents to scan at the same time.
	 * @param sortOrder        the order of the documents to scan.
	 */
	public abstract void scanFields(Connection2 conn, String database, String collectionName, boolean scanEntireObject,
			ScanCallback callback, Collection predicates, int parlevel, SortOrder sortOrder);

	/**
	 * Scans a database collection for fields and data types contained in a collection's documents,
	 * without a timeout limit.
	 *
	 * @param conn            the connection to use.
	 * @param database        the name of the database containing the collection to scan.
	 * @param collectionName  the name of the collection to scan.
	 * @param samples         the number of documents to sample when scanning the collection.
	 * @param randomSampling  whether to randomly sample the collection.
	 * @param scanListener the callback that will be called when schema scan is done
	 */
	public void scanFields(Connection2 conn, String database, String collectionName, int samples,
			boolean randomSampling, SchemaScanListener scanListener) {
		// Integer.MAX_VALUE is passed as the timeout to mean no time limit.
		scanFields(conn, database, collectionName, samples, randomSampling, scanListener, Integer.MAX_VALUE);
	}

	public abstract void scanFields(Connection2 conn, String database, String collectionName, int samples,
			boolean randomSampling, SchemaScanListener scanListener, int timeoutMillis);

	/**
	 * Scans a collection without random sampling.
	 *
	 * @param conn           the connection to use.
	 * @param database       the name of the database containing the collection to scan.
	 * @param collectionName the name of the collection to scan for fields and types.
	 * @param samples        the number of documents to sample when scanning the collection.
	 * @param scanListener   the listener that will be called when the scan is done (i.e. fields discovered);
	 */
	public void scanFields(Connection2 conn, String database, String collectionName, int samples,
			SchemaScanListener scanListener) {
		// Always scans without random sampling.
		scanFields(conn, database, collectionName, samples, false, scanListener);
	}

	public boolean isActive() {
		return active;
	}

	public static Document2 mergeAll(Collection documents, boolean ignoreArrayValues) {
		Document2 schema = new Document2();
		for (Document2 document : (Collection<Document2>) documents) {
			mergeInto(schema, document, ignoreArrayValues);
		}
		return schema;
	}

	/**
	 * The limit counts schema fields newly created across all documents, including intermediate
	 * path fields. The scan stops once the count reaches the limit, so the last document may be
	 * only partly merged. The field that reaches the limit is kept, so a limit of zero or less
	 * still yields one field.
	 */
	public static Document2 mergeAllLimited(Collection documents, boolean ignoreArrayValues, int limit) {
		Document2 schema = new Document2();
		ScanLimit scanLimit = new ScanLimit();
		scanLimit.limit = limit;
		for (Document2 document : (Collection<Document2>) documents) {
			mergeIntoLimited(schema, document, ignoreArrayValues, scanLimit);
			if (scanLimit.count >= limit) {
				break;
			}
		}
		return schema;
	}

	/**
	 * Merges the fields in source into schema, handling type merging and recursively iterating through objects.
	 *
	 * @param target            the schema being built by the scan operation.
	 * @param source            the source to merge into the target schema.
	 * @param ignoreArrayValues whether to ignore fields declared inside of arrays.
	 */
	public static void mergeInto(Document2 target, Document2 source, boolean ignoreArrayValues) {
		// A null ScanLimit disables the field limit.
		mergeIntoLimited(target, source, ignoreArrayValues, null);
	}

	private static void mergeIntoLimited(Document2 target, Document2 source, boolean ignoreArrayValues,
			ScanLimit scanLimit) {
		// Walk all fields of the source breadth-first, starting with the top-level ones.
		LinkedList queue = new LinkedList();
		for (DocumentField child : (Iterable<DocumentField>) source.getChildren()) {
			queue.addLast(child);
		}

		while (!queue.isEmpty()) {
			DocumentField schildField = (DocumentField) queue.pop();

			// Find or create the matching field in the target, following the field's path.
			List names = schildField.getPathNames();
			// Walks from the root of the target by path names. Any missing name is created on the
			// way with a type taken from the source field, even for intermediate names.
			ObjectField tchild = target;
			String path = "";
			for (int i = 0; i < names.size(); i++) {
				String key = (String) names.get(i);
				path += key;
				if (tchild.hasChild(key)) {
					tchild = (ObjectField)tchild.getChild(key);
				} else {
					FieldType ftype = FieldType.UNDEFINED;
					if (schildField instanceof ArrayField) {
						ftype = FieldType.ARRAY;
					}
					// Checked after ArrayField, so OBJECT wins if a field is both.
					if (schildField instanceof ObjectField) {
						ftype = FieldType.OBJECT;
					}
					ObjectField nchild = new ObjectField(tchild, key, ftype);
					tchild.addChild(nchild);
					tchild = nchild;
					if (scanLimit != null) {
						scanLimit.count++;
						// Returns mid-document. Fields still queued are neither merged nor
						// counted.
						if (scanLimit.count >= scanLimit.limit) {
							return;
						}
					}
				}
				if (i < names.size() - 1) {
					path += ".";
				}
			}
			// Stats are counted per occurrence. A field seen in three documents, twice as a string
			// and once as an int, gets counts 2 and 1.
			FieldStats stats = (FieldStats) tchild.getOrCreateAttribute(FieldStats.class, FieldStats::new);

			stats.countsByType.compute(schildField.getFieldType(),
					(BiFunction<FieldType, Long, Long>) (fieldType, fieldTypeCount) -> fieldTypeCount == null ? 1L : fieldTypeCount + 1L);
			stats.countsByParentType.compute(schildField.getParent().getFieldType(),
					(BiFunction<FieldType, Long, Long>) (fieldType, fieldTypeCount) -> fieldTypeCount == null ? 1L : fieldTypeCount + 1L);

			if (schildField instanceof ObjectField) {
				for (DocumentField schildChild : (Iterable<DocumentField>) ((ObjectField)schildField).getChildren()) {
					queue.addLast(schildChild);
				}
			} else if (!ignoreArrayValues && schildField instanceof ArrayField) {
				for (DocumentField element : ((ArrayField)schildField).getElements()) {
					queue.addLast(element);
				}
			}
		}
	}
}
