package standins;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyExecutable;

import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Stands in for a MongoDB server's JavaScript engine in the mapReduce command: runs the map
 * function on each document (as {@code this}, with {@code emit}), the reduce function on the values
 * emitted under one key and the finalize function on each result, with GraalJS. {@link
 * CommandBackend} reads the input and writes the output.
 */
final class MapReduceCommand {

    private final Context context;
    private final Value emptyObject;
    private final Value emptyArray;
    private final Value dateOf;
    private final Map<Object, List<Object>> emitted = new LinkedHashMap<>();
    private int emits;
    private int reduces;

    MapReduceCommand(Document scope) {
        context = Context.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build();
        Value bindings = context.getBindings("js");
        bindings.putMember("emit", (ProxyExecutable) args -> {
            emits++;
            emitted.computeIfAbsent(toJava(args[0]), k -> new ArrayList<>())
                    .add(toJava(args.length > 1 ? args[1] : null));
            return null;
        });
        context.eval("js", "Array.sum = function (a) { var s = 0; for (var i = 0; i < a.length; i++) s += a[i]; return s; };"
                + "Array.avg = function (a) { return a.length ? Array.sum(a) / a.length : null; };");
        emptyObject = context.eval("js", "(function () { return {}; })");
        emptyArray = context.eval("js", "(function () { return []; })");
        dateOf = context.eval("js", "(function (ms) { return new Date(ms); })");
        if (scope != null) {
            scope.forEach((k, v) -> bindings.putMember(k, toJs(v)));
        }
    }

    /**
     * The results as {_id, value} documents in key order; counts go into {@code counts}. A key of
     * {@code previous} (an output collection's earlier values, out: {reduce: ...}) is reduced with
     * its earlier value before finalize runs.
     */
    List<Document> run(Iterable<Document> input, Object map, Object reduce, Object finalize,
            Map<Object, Object> previous, Document counts) {
        try {
            Value mapFn = function(map);
            Value call = context.eval("js", "(function (f, doc) { return f.call(doc); })");
            int inputCount = 0;
            for (Document doc : input) {
                inputCount++;
                call.execute(mapFn, toJs(doc));
            }
            Value reduceFn = function(reduce);
            Value finalizeFn = finalize == null || "".equals(codeOf(finalize)) ? null : function(finalize);
            List<Document> results = new ArrayList<>();
            for (Map.Entry<Object, List<Object>> entry : emitted.entrySet()) {
                Object value = entry.getValue().size() == 1 ? entry.getValue().get(0)
                        : reduce(reduceFn, entry.getKey(), entry.getValue());
                if (previous.containsKey(entry.getKey())) {
                    value = reduce(reduceFn, entry.getKey(), java.util.Arrays.asList(previous.get(entry.getKey()), value));
                }
                if (finalizeFn != null) {
                    value = toJava(finalizeFn.execute(toJs(entry.getKey()), toJs(value)));
                }
                results.add(new Document("_id", entry.getKey()).append("value", value));
            }
            results.sort((a, b) -> de.bwaldvogel.mongo.backend.ValueComparator.asc().compare(a.get("_id"), b.get("_id")));
            counts.append("input", inputCount).append("emit", emits).append("reduce", reduces)
                    .append("output", results.size());
            return results;
        } catch (org.graalvm.polyglot.PolyglotException e) {
            throw new MongoServerError(139, "JSInterpreterFailure", e.getMessage());
        } finally {
            context.close();
        }
    }

    private Object reduce(Value reduceFn, Object key, List<Object> values) {
        reduces++;
        Value array = emptyArray.execute();
        for (Object v : values) {
            array.setArrayElement(array.getArraySize(), toJs(v));
        }
        return toJava(reduceFn.execute(toJs(key), array));
    }

    private Value function(Object code) {
        return context.eval("js", "(" + codeOf(code) + ")");
    }

    private static String codeOf(Object code) {
        return code instanceof BsonJavaScript ? ((BsonJavaScript) code).getCode() : String.valueOf(code);
    }

    private Value toJs(Object value) {
        if (value instanceof Document) {
            Value obj = emptyObject.execute();
            ((Document) value).forEach((k, v) -> obj.putMember(k, toJs(v)));
            return obj;
        }
        if (value instanceof List) {
            Value array = emptyArray.execute();
            for (Object v : (List<?>) value) {
                array.setArrayElement(array.getArraySize(), toJs(v));
            }
            return array;
        }
        if (value instanceof Instant) {
            return dateOf.execute(((Instant) value).toEpochMilli());
        }
        if (value instanceof java.util.Date) {
            return dateOf.execute(((java.util.Date) value).getTime());
        }
        // An ObjectId reaches the map, reduce and finalize functions as its hex string, so an
        // emitted _id comes back as a string. MongoDB's own JavaScript keeps it an ObjectId.
        if (value instanceof ObjectId) {
            return context.asValue(((ObjectId) value).getHexData());
        }
        // A long becomes a plain double here, so values beyond 2^53 lose precision. MongoDB's
        // JavaScript passes it as a NumberLong object instead.
        if (value instanceof Long) {
            return context.asValue(((Long) value).doubleValue());
        }
        if (value instanceof Number || value instanceof String || value instanceof Boolean || value == null) {
            return context.asValue(value);
        }
        return context.asValue(String.valueOf(value));
    }

    /** A JavaScript value as BSON: numbers are doubles, as in MongoDB's JavaScript. */
    private static Object toJava(Value v) {
        if (v == null || v.isNull()) {
            return null;
        }
        if (v.isBoolean()) {
            return v.asBoolean();
        }
        if (v.isString()) {
            return v.asString();
        }
        if (v.isNumber()) {
            return v.asDouble();
        }
        if (v.isInstant()) {
            return v.asInstant();
        }
        if (v.hasArrayElements()) {
            List<Object> list = new ArrayList<>();
            for (long i = 0; i < v.getArraySize(); i++) {
                list.add(toJava(v.getArrayElement(i)));
            }
            return list;
        }
        if (v.hasMembers() && !v.canExecute()) {
            Document doc = new Document();
            for (String key : v.getMemberKeys()) {
                doc.put(key, toJava(v.getMember(key)));
            }
            return doc;
        }
        return v.toString();
    }
}
