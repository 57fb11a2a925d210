package t3.utils.codec;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

/**
 * Converts between the internal field model and BSON {@link Document} / {@link List} hierarchies,
 * walking the structure breadth-first with a queue.
 */
public class DocumentConverter {

  private DocumentConverter() {

  }

  /**
   * Converts an {@link app.utils.document.ObjectField} to a {@link Document} hierarchy.
   * 
   * @param obj {@link ObjectField} to be converted
   * @return {@link Document} based on the input
   */
  public static Document toDocument(ObjectField obj) {
    if (obj == null) {
      return null;
    }

    Document root = new Document();

    Queue<FieldQueueEntry> queue = new LinkedList<FieldQueueEntry>();
    enqueueFields(queue, obj, root);

    while (!queue.isEmpty()) {
      FieldQueueEntry entry = queue.poll();
      processEntry(entry, queue);
    }

    return root;
  }

  /**
   * Converts a parsed value: an {@link ObjectField} as above; a {@link Document} is returned as is.
   */
  public static Document toDocument(Object obj) {
    return obj instanceof ObjectField ? toDocument((ObjectField) obj) : (Document) obj;
  }

  /**
   * Converts a {@link ArrayField} to a {@link List}.
   * 
   * @param arr {@link ArrayField} to be converted
   * @return {@link List} based on the input
   */
  public static List toList(ArrayField arr) {
    if (arr == null) {
      return null;
    }
    List<Object> result = new ArrayList<Object>();
    Queue<FieldQueueEntry> queue = new LinkedList<FieldQueueEntry>();
    enqueueFields(queue, arr, result);

    while (!queue.isEmpty()) {
      FieldQueueEntry entry = queue.poll();
      processEntry(entry, queue);
    }

    return result;
  }

  /**
   * Parses out each item from a {@link DocumentNode} (an <code>ObjectField</code> or
   * <code>ArrayField</code>) for processing as an instance of {@link FieldQueueEntry}.
   * 
   * @param queue {@link Queue} of <code>FieldQueueEntry</code>
   * @param container the container {@link DocumentNode}
   * @param bsonDoc the {@link Document} or {@link List} that receives the converted values
   */
  private static void enqueueFields(Queue<FieldQueueEntry> queue, DocumentNode container,
      Object bsonDoc) {
    List<DocumentField> fields = container.getFields();
    for (DocumentField kid : fields) {
      if (kid != null) {
        queue.add(new FieldQueueEntry(container, bsonDoc, kid.getName(), kid));
      }
    }
  }

  /**
   * Entries enqueued from object children carry no field, so it is resolved by name from the
   * parent; a missing name yields null and is skipped.
   */
  private static void processEntry(FieldQueueEntry queuedField, Queue<FieldQueueEntry> queue) {
    String field = queuedField.key;
    DocumentNode containerField = queuedField.parent;
    DocumentField field2Process = queuedField.field;

    if (null == field2Process) {
      field2Process = containerField.getField(field);
    }

    convertField(field2Process, queue, queuedField.target, field);
  }

  private static void convertField(DocumentField entry, Queue<FieldQueueEntry> queue,
      Object parent, String fieldName) {
    Object value = null;

    if (entry instanceof ObjectField) {
      value = new Document();
      ObjectField objField = (ObjectField) entry;
      for (DocumentField kid : objField.getFields()) {
        // Children are queued before value is attached, but value is the same Document instance,
        // so children appended later still land in the right place.
        queue.add(new FieldQueueEntry(objField, value, kid.getName()));
      }
    }
    else if (entry instanceof ArrayField) {
      value = new ArrayList<Object>();
      ArrayField arrayField = (ArrayField) entry;
      List<DocumentField> arrayItems = arrayField.getItems();
      int count = arrayItems.size();
      // Array items keep their field objects because the index string alone cannot be resolved by
      // name; items are appended in queue order, which matches index order.
      for (int i = 0; i < count; i++) {
        DocumentField kid = arrayItems.get(i);
        queue.add(new FieldQueueEntry(arrayField, value, Integer.toString(i), kid));
      }
    }
    else {
      // Null entries, such as an unresolved name, add nothing to the parent rather than adding a
      // null value.
      if (entry == null) {
        return;
      }
      value = entry.getValue();
    }

    appendValue(parent, value, fieldName);
  }

  /**
   * Lists ignore fieldName and rely on items arriving in index order, since the queue is first-in
   * first-out.
   */
  private static void appendValue(Object parent, Object value, String fieldName) {
    if (parent instanceof Document) {
      ((Document) parent).append(fieldName, value);
    }
    else if (parent instanceof List) {
      ((List<Object>) parent).add(value);
    }
    else {
      // Only Document and List are built as containers here, so any other parent means a queue
      // entry was built with a wrong target.
      throw new IllegalArgumentException("Unexpected object type as parent");
    }
  }

  /**
   * Method converts a {@link Document} to an {@link Document2}.
   * 
   * @param doc {@link Document} to be converted.
   * @return {@link Document2} which applies strict member key rules.
   * @throws IllegalArgumentException thrown if bad data is passed in during conversion.
   */
  public static Document2 toStrictObject(Document doc) throws IllegalArgumentException {
    return (Document2) convertDocument(doc, true);
  }

  /**
   * Method converts a {@link Document} into ObjectField for internal processing.
   * 
   * @param doc The {@link Document} to use for building an {@link ObjectField}.
   * @return {@link ObjectField} which is generated from the document passed in.
   * @throws IllegalArgumentException thrown if bad data is passed in during conversion.
   */
  public static ObjectField toObject(Document doc) throws IllegalArgumentException {
    return convertDocument(doc, false);
  }

  /**
   * Build a {@link ArrayField}, which is a subclass of {@link DocumentField}, from a list.
   * 
   * @param inList {@link List} to be converted
   * @return {@link ArrayField} baed on the input
   */
  public static ArrayField fromList(List inList) {
    if (inList == null) {
      return null;
    }
    // The root has an empty name because it is not a member of any enclosing object.
    ArrayField root = new ArrayField("");
    Queue<FieldQueueEntry> fieldQueue = new LinkedList<FieldQueueEntry>();

    enqueueListItems(fieldQueue, inList, root);

    while (!fieldQueue.isEmpty()) {
      FieldQueueEntry entry = fieldQueue.poll();
      fillField(entry, fieldQueue);
    }

    return root;

  }

  private static ObjectField convertDocument(Document inDoc, boolean strict)
      throws IllegalArgumentException {
    if (null == inDoc) {
      return null;
    }

    ObjectField root = null;
    if (strict) {
      // Strict conversion roots the tree in Document2; only the root uses it, and nested objects
      // are plain ObjectField.
      root = new Document2();
    }
    else {
      root = new ObjectField("");
    }

    Queue<FieldQueueEntry> fieldQueue = new LinkedList<FieldQueueEntry>();

    enqueueDocumentKeys(fieldQueue, inDoc, root);

    while (!fieldQueue.isEmpty()) {
      FieldQueueEntry entry = fieldQueue.poll();
      fillField(entry, fieldQueue);
    }

    return root;
  }

  private static void fillField(FieldQueueEntry entry, Queue<FieldQueueEntry> fieldQueue)
      throws IllegalArgumentException {
    String fieldKey = entry.key;
    // For lists the key is the decimal index string written at enqueue time, for example "2" reads
    // element 2.
    Object fieldValue = getChild(entry.target, fieldKey);
    DocumentField doc = buildField(fieldValue, entry, fieldQueue);
    attachField(doc, entry.parent);
  }

  private static Object getChild(Object parent, String fieldKey) throws IllegalArgumentException {
    Object refValue = null;

    if (isDocument(parent)) {
      Document contextObject = (Document) parent;
      refValue = contextObject.get(fieldKey);
    }
    else if (isList(parent)) {
      List<Object> contextList = (List<Object>) parent;
      int index = Integer.parseInt(fieldKey);
      refValue = contextList.get(index);
    }
    else {
      throw new IllegalArgumentException("Unknown container type encountered");
    }

    return refValue;
  }

  private static DocumentField buildField(Object fieldValue, FieldQueueEntry entry,
      Queue<FieldQueueEntry> fieldQueue) throws IllegalArgumentException {

    DocumentField newField = null;

    DocumentNode parent = entry.parent;
    String fieldKey = entry.key;

    FieldType type = typeOf(fieldValue);
    // Values of unsupported Java types abort the whole conversion with an exception instead of
    // being dropped.
    if (type.equals(FieldType.UNKNOWN)) {
      throw new IllegalArgumentException("Illegal value type");
    }

    if (type.equals(FieldType.OBJECT)) {
      newField = buildObjectField((Document) fieldValue, fieldKey, fieldQueue);
    }
    else if (type.equals(FieldType.ARRAY)) {
      newField = buildArrayField((List<Object>) fieldValue, fieldKey, fieldQueue);
    }
    else if (type.equals(FieldType.DBREF) && isDocument(fieldValue)) {
      fieldValue = toDbRef(fieldValue);
    }

    if (null == newField) {
      newField = new DocumentField(parent, fieldKey, type, fieldValue);
    }

    return newField;
  }

  private static DBRef toDbRef(Object fieldValue) {
    Document val = (Document) fieldValue;
    String ref = val.getString("$ref");
    Object id = val.get("$id");
    DBRef newDbRef = null;

    // isDbRef lets a third key through only when it is $db, so three keys means a database name is
    // present.
    if (val.keySet().size() == 3) {
      String db = val.getString("$db");
      newDbRef = new DBRef(db, ref, id);
    }
    else {
      newDbRef = new DBRef(ref, id);
    }

    return newDbRef;
  }

  private static void attachField(DocumentField fieldInQuestion, DocumentNode parent)
      throws IllegalArgumentException {

    // ArrayField is checked after ObjectField; children are attached in queue order, so list items
    // keep their positions.
    if (parent instanceof ObjectField) {
      ((ObjectField) parent).addField(fieldInQuestion);
    }
    else if (parent instanceof ArrayField) {
      ((ArrayField) parent).addItem(fieldInQuestion);
    }
    else {
      throw new IllegalArgumentException(
          "Invalid ContainerField (parent) encountered! " + parent.getName() + " class: "
              + parent.getClass());
    }
  }

  private static ObjectField buildObjectField(Document fieldValue, String fieldKey,
      Queue<FieldQueueEntry> fieldQueue) {

    ObjectField newField = new ObjectField(fieldKey);
    enqueueDocumentKeys(fieldQueue, fieldValue, newField);
    return newField;
  }

  private static ArrayField buildArrayField(List<Object> fieldValue, String fieldKey,
      Queue<FieldQueueEntry> fieldQueue) {

    ArrayField arrayField = new ArrayField(fieldKey);
    enqueueListElements(fieldValue, arrayField, fieldQueue);
    return arrayField;
  }

  private static void enqueueListItems(Queue<FieldQueueEntry> fieldQueue, List<Object> source,
      ArrayField root) {
    for (int i = 0; i < source.size(); i++) {
      fieldQueue.add(new FieldQueueEntry(root, source, Integer.toString(i)));
    }

  }

  /**
   * Keys are queued in the document's key order, so the fields are added in that same order.
   */
  private static void enqueueDocumentKeys(Queue<FieldQueueEntry> fieldQueue, Document source,
      ObjectField root) {
    source.keySet().forEach(key -> {
      fieldQueue.add(new FieldQueueEntry(root, source, key));
    });
  }

  private static void enqueueListElements(List<Object> arrayElems, ArrayField newField,
      Queue<FieldQueueEntry> fieldQueue) {
    for (int i = 0; i < arrayElems.size(); i++) {
      fieldQueue.add(new FieldQueueEntry(newField, arrayElems, String.valueOf(i)));
    }
  }

  /**
   * Determines the {@link FieldType} of a BSON value.
   * 
   * @param value the value to inspect
   * @return the matching {@link FieldType}, or {@link FieldType#UNKNOWN} if none applies
   */
  public static FieldType typeOf(Object value) {

    // The order of checks matters: DBREF must come before OBJECT because a reference is also a
    // Document, and CodeWithScope before Code.
    FieldType type = FieldType.UNKNOWN;

    // need to check for nulls first.
    if (value == null) {
      type = FieldType.NULL;
    }
    else if (value instanceof String || value instanceof Character) {
      type = FieldType.STRING;
    }
    else if (isDbRef(value)) {
      type = FieldType.DBREF;
    }
    else if (isDocument(value)) {
      type = FieldType.OBJECT;
    }
    else if (isList(value)) {
      type = FieldType.ARRAY;
    }
    else if (value instanceof Double) {
      type = FieldType.NUMBER;
    }
    else if (value instanceof Integer) {
      type = FieldType.NUMBER_INT;
    }
    else if (value instanceof Long) {
      type = FieldType.NUMBER_LONG;
    }
    else if (value instanceof Decimal128) {
      type = FieldType.NUMBER_DECIMAL;
    }
    else if (isObjectId(value)) {
      type = FieldType.OBJECT_ID;
    }
    else if (value instanceof Boolean) {
      type = FieldType.BOOLEAN;
    }
    else if (value instanceof Date) {
      type = FieldType.DATE;
    }
    else if (value instanceof BsonTimestamp) {
      type = FieldType.TIMESTAMP;
    }
    else if (isBinary(value) || isByteArray(value) || value instanceof UUID) {
      type = FieldType.BINARY;
    }
    else if (value instanceof CodeWithScope) {
      type = FieldType.CODE_WITH_SCOPE;
    }
    else if (value instanceof Code) {
      type = FieldType.CODE;
    }
    else if (value instanceof Pattern || value instanceof BsonRegularExpression) {
      type = FieldType.REGEX;
    }
    else if (value instanceof MinKey) {
      type = FieldType.MIN_KEY;
    }
    else if (value instanceof MaxKey) {
      type = FieldType.MAX_KEY;
    }
    else if (value instanceof Symbol) {
      type = FieldType.SYMBOL;
    }
    else if (value instanceof BsonUndefined) {
      type = FieldType.UNDEFINED;
    }

    return type;
  }

  private static boolean isDocument(Object value) {
    return value instanceof Document;
  }

  private static boolean isList(Object value) {
    return value instanceof List;
  }

  private static boolean isByteArray(Object value) {
    return value instanceof byte[];
  }

  private static boolean isBinary(Object value) {
    return value instanceof Binary;
  }

  private static boolean isDbRef(Object value) {
    if (value instanceof BsonDbPointer || value instanceof DBRef) {
      return true;
    }

    if (isDocument(value)) {
      Document _doc = (Document) value;
      // simple hierarchical check to see if the correct keys exist
      if (_doc.containsKey("$ref") && _doc.containsKey("$id") && isObjectId(_doc.get("$id"))) {
        // A reference document has exactly $ref and an ObjectId $id, plus an optional $db; any
        // other key makes it a plain object.
        return (_doc.keySet().size() == 2 || _doc.keySet().size() == 3 && _doc.containsKey("$db"));
      }

    }

    return false;
  }

  private static boolean isObjectId(Object value) {
    return value instanceof ObjectId;
  }
}
