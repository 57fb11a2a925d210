package app.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.codec.DocumentConverter;

/**
 * Helpers for MongoDB documents: reading, removing and clearing fields by dotted path, turning
 * documents, options, collations and hints into one another and into JSON, and comparing values.
 */
public final class FieldLookup {

    /**
     * Stands for a field whose value is null, since an Optional cannot hold null.
     */
    public static final Object NULL_VALUE = new Object() {
        // equals is not overridden, so this single instance is recognised by identity; it prints
        // as "null".
        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * Relaxed mode prints numbers plainly: a long 5 prints as 5 rather than in a $numberLong
     * wrapper.
     */
    private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
    /**
     * The same output mode with indentation.
     */
    private static final JsonWriterSettings PRETTY = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

    private FieldLookup() {
    }

    // ---- fields by path

    /**
     * The value at the dotted path ("a.b.0.c": numbers index arrays), or empty when the path does
     * not exist. A null value gives {@link #NULL_VALUE}, or empty when treatNullAsMissing is set.
     */
    public static Optional<Object> find(Map<String, Object> document, String path, boolean treatNullAsMissing) {
        Object current = document;
        // split drops trailing empty parts, so "a." is read as "a", while "a..b" looks up an empty
        // key.
        for (String part : path.split("\\.")) {
            if (current instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) current;
                // containsKey rather than get, so a key holding null is found and reported instead
                // of treated as missing.
                if (!map.containsKey(part)) {
                    return Optional.empty();
                }
                current = map.get(part);
            } else if (current instanceof List && isIndex(part)) {
                List<?> list = (List<?>) current;
                int index = Integer.parseInt(part);
                if (index >= list.size()) {
                    return Optional.empty();
                }
                current = list.get(index);
            } else {
                return Optional.empty();
            }
        }
        // Both Java null and BsonNull count as a null value.
        if (current == null || current instanceof org.bson.BsonNull) {
            return treatNullAsMissing ? Optional.empty() : Optional.of(NULL_VALUE);
        }
        return Optional.of(current);
    }

    /** The value at the dotted path, or null when it is missing or null. */
    public static Object getValue(Map<String, Object> document, String path) {
        // Missing and null give the same result here; find tells them apart.
        return find(document, path, true).orElse(null);
    }

    /**
     * Removes the field at the dotted path; returns whether there was one.
     */
    public static boolean remove(Map<String, Object> document, String path) {
        int dot = path.lastIndexOf('.');
        // The parent is looked up with null treated as missing; a null or list parent, as for
        // "a.0", removes nothing and gives false.
        Optional<Object> parent = dot < 0 ? Optional.of(document) : find(document, path.substring(0, dot), true);
        String name = path.substring(dot + 1);
        if (parent.isPresent() && parent.get() instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) parent.get();
            if (map.containsKey(name)) {
                map.remove(name);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the field at the dotted path wherever it occurs, also inside the documents of
     * arrays on the way.
     */
    public static void removeAll(Object container, String path) {
        // Arrays are walked at every level, so "a.b" removes b from each document of array a, and
        // from documents in nested arrays too.
        if (container instanceof List) {
            for (Object element : (List<?>) container) {
                removeAll(element, path);
            }
            return;
        }
        if (!(container instanceof Map)) {
            return;
        }
        Map<?, ?> map = (Map<?, ?>) container;
        int dot = path.indexOf('.');
        // Unlike remove, parts are only keys: "a.0" removes the key "0" from each document in
        // array a, not the first element.
        if (dot < 0) {
            map.remove(path);
        } else {
            // A missing value or one that is neither a document nor an array ends the walk without
            // error.
            removeAll(map.get(path.substring(0, dot)), path.substring(dot + 1));
        }
    }

    /**
     * Removes the named field, given as a dotted path, from the document.
     */
    public static void clearField(Map<String, Object> document, String path) {
        // Whether a field was removed is dropped.
        remove(document, path);
    }

    /**
     * Whether the name can be the name of a field.
     */
    public static NameStatus checkName(String name) {
        if (name == null || name.isEmpty()) {
            return NameStatus.EMPTY;
        }
        // Checked in this order, so "$a.b" reports STARTS_WITH_DOLLAR, not CONTAINS_DOT.
        if (name.startsWith("$")) {
            return NameStatus.STARTS_WITH_DOLLAR;
        }
        if (name.contains(".")) {
            return NameStatus.CONTAINS_DOT;
        }
        if (name.indexOf('\0') >= 0) {
            return NameStatus.CONTAINS_NULL;
        }
        return NameStatus.IS_VALID;
    }

    private static boolean isIndex(String part) {
        return !part.isEmpty() && part.chars().allMatch(Character::isDigit);
    }

    // ---- comparing values

    /**
     * Whether two values mean the same: equal numbers of any type, and documents and arrays whose
     * entries are equivalent, whatever the order of the documents' keys.
     */
    public static boolean isEquivalent(Object a, Object b) {
        // Equal values and two nulls return here.
        if (Objects.equals(a, b)) {
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare by value across types: Integer 1, Long 1 and Double 1.0 are
            // equivalent, and so are 2 and 2.0.
            return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b)) == 0;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            // Equal sizes plus a one-way subset test mean the same keys, so key order does not
            // matter.
            return ma.size() == mb.size() && isSubsetOf(a, b);
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            // Arrays are order-sensitive: [1, 2] and [2, 1] are not equivalent.
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!isEquivalent(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Values of different kinds, such as the number 1 and the string "1", are never
        // equivalent.
        return false;
    }

    /**
     * Whether every entry of document a is in document b with an equivalent value; for values
     * other than documents, whether they are equivalent.
     */
    public static boolean isSubsetOf(Object a, Object b) {
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mb = (Map<?, ?>) b;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) a).entrySet()) {
                // containsKey separates a key holding null from a missing one; b may hold extra
                // keys.
                if (!mb.containsKey(e.getKey()) || !isEquivalent(e.getValue(), mb.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        // Arrays are not subset-tested: [1] is not a subset of [1, 2].
        return isEquivalent(a, b);
    }

    /**
     * The same conversion as ComparableNumber, so a Double 0.1 equals a BigDecimal 0.1.
     */
    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof org.bson.types.Decimal128) {
            return ((org.bson.types.Decimal128) n).bigDecimalValue();
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return BigDecimal.valueOf(n.longValue());
    }

    // ---- documents and JSON

    /**
     * A document of the given keys and values, in order: of("a", 1, "b", 2).
     */
    public static Document of(Object... keysAndValues) {
        // An odd count would leave a key without a value, so it is rejected before anything is
        // built.
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        Document document = new Document();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys go through String.valueOf, so a null key becomes "null"; a repeated key keeps
            // its first position with the later value.
            document.append(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return document;
    }

    public static CodecRegistry getCodecRegistry() {
        return MongoClientSettings.getDefaultCodecRegistry();
    }

    public static DocumentCodec getDocumentCodec() {
        return new DocumentCodec(getCodecRegistry());
    }

    /**
     * The value as a BSON document: documents, maps and other BSON values.
     */
    public static BsonDocument toBsonDocument(Object value) {
        if (value instanceof BsonDocument) {
            return (BsonDocument) value;
        }
        if (value instanceof Bson) {
            // Other Bson values, such as filters built with the driver's helpers, are encoded
            // through the default registry.
            return ((Bson) value).toBsonDocument(BsonDocument.class, getCodecRegistry());
        }
        if (value instanceof Map) {
            // A plain map is wrapped in a Document so the default registry can encode it.
            return new Document(castMap(value)).toBsonDocument(BsonDocument.class, getCodecRegistry());
        }
        // Anything else, null included, is rejected.
        throw new IllegalArgumentException("Not a document: " + value);
    }

    /**
     * The value as a BSON value, as the driver encodes it.
     */
    public static BsonValue toBsonValue(Object value) {
        if (value instanceof BsonValue) {
            return (BsonValue) value;
        }
        // A lone value cannot be encoded by itself, so it is put under a placeholder key and read
        // back out.
        return new Document("v", value).toBsonDocument(BsonDocument.class, getCodecRegistry()).get("v");
    }

    public static Document bsonToDocument(BsonDocument bson) {
        // Null stays null.
        return bson == null ? null : getDocumentCodec().decode(bson.asBsonReader(), org.bson.codecs.DecoderContext.builder().build());
    }

    public static Document convertBsonDocument(BsonDocument bson) {
        return bsonToDocument(bson);
    }

    public static Document toHint(BsonDocument hint) {
        return bsonToDocument(hint);
    }

    /**
     * The value (a document, a BSON value or a map) as relaxed extended JSON.
     */
    public static String toJson(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Document) {
            return ((Document) value).toJson(RELAXED);
        }
        // A string is taken to be JSON already and returned unquoted.
        if (value instanceof String) {
            return (String) value;
        }
        // Other values go through toBsonDocument, so a value that is not a document throws
        // IllegalArgumentException.
        return toBsonDocument(value).toJson(RELAXED);
    }

    public static String toJsonString(BsonDocument document) {
        return document.toJson(RELAXED);
    }

    public static String toPrettyJson(Object value) {
        // Unlike toJson, null and strings are not handled specially here and throw.
        if (value instanceof Document) {
            return ((Document) value).toJson(PRETTY);
        }
        return toBsonDocument(value).toJson(PRETTY);
    }

    /**
     * A document's JSON text, the form in which custom values are kept.
     */
    public static Object fromDocument(Document document) {
        return document == null ? null : document.toJson(RELAXED);
    }

    /**
     * A filter in which no empty clause remains: empty documents inside $and, $or and $nor are
     * dropped, and an operator left without clauses is removed.
     */
    public static Document sanitize(Document filter) {
        Document result = new Document();
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            Object value = e.getValue();
            // Only these three operators take arrays of clauses; other entries are copied, with
            // nested documents sanitized too.
            if (value instanceof List && ("$and".equals(e.getKey()) || "$or".equals(e.getKey()) || "$nor".equals(e.getKey()))) {
                List<Object> clauses = new ArrayList<>();
                for (Object clause : (List<?>) value) {
                    // Clauses are sanitized first, so one that becomes empty, like {$or: [{}]}, is
                    // dropped as well.
                    Object c = clause instanceof Document ? sanitize((Document) clause) : clause;
                    if (!(c instanceof Map && ((Map<?, ?>) c).isEmpty())) {
                        clauses.add(c);
                    }
                }
                // {$and: [{}], a: 1} becomes {a: 1}.
                if (!clauses.isEmpty()) {
                    result.put(e.getKey(), clauses);
                }
            } else {
                // Only Document values are recursed into; other maps are kept as they are.
                result.put(e.getKey(), value instanceof Document ? sanitize((Document) value) : value);
            }
        }
        return result;
    }

    // ---- indexes

    /**
     * The name MongoDB gives an index of the given keys: "a_1_b_-1".
     */
    public static String generateIndexName(Object keys) {
        StringBuilder name = new StringBuilder();
        for (Map.Entry<String, BsonValue> e : toBsonDocument(keys).entrySet()) {
            // An underscore separates pairs and another separates key from value: {a: 1, b: -1}
            // gives "a_1_b_-1".
            if (name.length() > 0) {
                name.append('_');
            }
            name.append(e.getKey()).append('_');
            BsonValue v = e.getValue();
            if (v.isNumber()) {
                // Numbers are cut to int: 1.0 and 1.5 both give 1.
                name.append(v.asNumber().intValue());
            } else if (v.isString()) {
                // Index types given as text appear as they are: {t: "text"} gives "t_text".
                name.append(v.asString().getValue());
            } else {
                name.append(v);
            }
        }
        return name.toString();
    }

    public static String indexNameFor(Object keys) {
        return generateIndexName(keys);
    }

    // ---- collation and aggregation options

    /**
     * The collation a document such as {locale: "en", strength: 2} describes.
     *
     * @throws QueryException when it is not a document or holds an unknown option
     */
    public static Collation toCollation(Object spec) throws QueryException {
        // No collation gives null, not a default collation.
        if (spec == null) {
            return null;
        }
        BsonDocument doc;
        try {
            // A string is parsed as JSON; anything else must convert to a document.
            doc = spec instanceof String ? BsonDocument.parse((String) spec) : toBsonDocument(spec);
        } catch (RuntimeException e) {
            throw new QueryException("The collation is not a document: " + spec, e);
        }
        Collation.Builder b = Collation.builder();
        try {
            for (Map.Entry<String, BsonValue> e : doc.entrySet()) {
                BsonValue v = e.getValue();
                // Keys are matched exactly and with case; any other key fails the whole collation
                // instead of being ignored.
                switch (e.getKey()) {
                    case "locale":
                        b.locale(v.asString().getValue());
                        break;
                    case "caseLevel":
                        b.caseLevel(v.asBoolean().getValue());
                        break;
                    case "caseFirst":
                        b.collationCaseFirst(CollationCaseFirst.fromString(v.asString().getValue()));
                        break;
                    case "strength":
                        // Any number type is accepted and cut to int, so 2.9 gives strength 2.
                        b.collationStrength(CollationStrength.fromInt(v.asNumber().intValue()));
                        break;
                    case "numericOrdering":
                        b.numericOrdering(v.asBoolean().getValue());
                        break;
                    case "alternate":
                        b.collationAlternate(CollationAlternate.fromString(v.asString().getValue()));
                        break;
                    case "maxVariable":
                        b.collationMaxVariable(CollationMaxVariable.fromString(v.asString().getValue()));
                        break;
                    case "normalization":
                        b.normalization(v.asBoolean().getValue());
                        break;
                    case "backwards":
                        b.backwards(v.asBoolean().getValue());
                        break;
                    default:
                        throw new QueryException("Unknown collation option: " + e.getKey());
                }
            }
        } catch (org.bson.BsonInvalidOperationException | IllegalArgumentException e) {
            throw new QueryException("Invalid collation: " + doc.toJson(), e);
        }
        return b.build();
    }

    public static Document toDocument(Collation collation) {
        // Null stays null.
        return collation == null ? null : bsonToDocument(collation.asDocument());
    }

    public static Document collationToDocument(Collation collation) {
        return toDocument(collation);
    }

    /**
     * The options of an aggregate command as the document that the command holds.
     */
    public static Document optionsToDocument(AggregationOptions options) {
        Document document = new Document();
        if (options == null) {
            return document;
        }
        if (options.getAllowDiskUse() != null) {
            document.put("allowDiskUse", options.getAllowDiskUse());
        }
        if (options.getBatchSize() != null) {
            // batchSize goes under cursor, where the aggregate command expects it.
            document.put("cursor", new Document("batchSize", options.getBatchSize()));
        }
        // Only a positive max time is written; 0 stands for no limit.
        long maxTime = options.getMaxTime(TimeUnit.MILLISECONDS);
        if (maxTime > 0) {
            document.put("maxTimeMS", maxTime);
        }
        if (options.getBypassDocumentValidation() != null) {
            document.put("bypassDocumentValidation", options.getBypassDocumentValidation());
        }
        if (options.getCollation() != null) {
            document.put("collation", toDocument(options.getCollation()));
        }
        return document;
    }

    public static Document toDocument(AggregationOptions options) {
        return optionsToDocument(options);
    }

    /**
     * The aggregation options that an aggregate command document holds.
     *
     * @throws QueryException when an option cannot be read
     */
    public static AggregationOptions getAggregationOptions(Document command) throws QueryException {
        AggregationOptions.Builder b = AggregationOptions.builder();
        try {
            // getBoolean casts, so a non-boolean value throws ClassCastException, turned into
            // QueryException below.
            if (command.get("allowDiskUse") != null) {
                b.allowDiskUse(command.getBoolean("allowDiskUse"));
            }
            Object cursor = command.get("cursor");
            // A batchSize that is missing or not a number is ignored rather than rejected; 100.7
            // is cut to 100.
            if (cursor instanceof Map && ((Map<?, ?>) cursor).get("batchSize") instanceof Number) {
                b.batchSize(((Number) ((Map<?, ?>) cursor).get("batchSize")).intValue());
            }
            if (command.get("maxTimeMS") instanceof Number) {
                // Likewise, a maxTimeMS that is not a number is ignored.
                b.maxTime(((Number) command.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
            }
            if (command.get("bypassDocumentValidation") != null) {
                b.bypassDocumentValidation(command.getBoolean("bypassDocumentValidation"));
            }
            if (command.get("collation") != null) {
                // toCollation throws its own QueryException, which is passed on as it is.
                b.collation(toCollation(command.get("collation")));
            }
        } catch (ClassCastException e) {
            throw new QueryException("Invalid aggregation options: " + command.toJson(), e);
        }
        return b.build();
    }

    /**
     * The collation an aggregate command document holds, as BSON.
     */
    public static Optional<BsonValue> getCollation(Document command) {
        Object collation = command.get("collation");
        // The collation is passed on as stored, a document or a string, without checking it.
        return collation == null ? Optional.empty() : Optional.of(toBsonValue(collation));
    }

    /**
     * A copy of the options.
     *
     * @throws QueryException when the options cannot be read back
     */
    public static AggregationOptions copyOptions(AggregationOptions options) throws QueryException {
        // The copy goes through the command document, so only the options optionsToDocument writes
        // are kept.
        return options == null ? null : getAggregationOptions(optionsToDocument(options));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    /**
     * The index of the collection with the given name, as listIndexes describes it; an empty
     * description when the collection has no index of that name.
     */
    public static IndexInfo lookup(MongoClient client, String database, String collection, String indexName) {
        IndexInfo info = new IndexInfo();
        // listIndexes asks the server on each call; the first index with a matching name is used.
        for (Document index : client.getDatabase(database).getCollection(collection).listIndexes()) {
            if (Objects.equals(indexName, index.getString("name"))) {
                info.populate(DocumentConverter.toStrictObject(index));
                break;
            }
        }
        return info;
    }
}
