package standins;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.QueryParameters;
import de.bwaldvogel.mongo.backend.aggregation.Aggregation;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;
import io.netty.channel.Channel;

/**
 * Stands in for the parts of a MongoDB server that the in-memory server (mongo-java-server) lacks
 * and that the program's jobs send: users and roles ({@link UserRoleCommands}), mapReduce (run with
 * GraalJS, {@link MapReduceCommand}), collMod (validator and index options, returned by
 * listCollections/listIndexes), the system.js and system.profile collections (a find's entry with
 * its execStats; aggregations over it read the stored commands as data), profile and
 * currentOp/killOp, explain of find and aggregate (a collection scan, or an index scan when an
 * index's first key is in the filter) and views (create with viewOn/pipeline; find, count and
 * aggregate on a view run its pipeline). Everything is kept in memory, as the data is.
 */
public class CommandBackend extends MemoryBackend {

    /** System collections that MongoDB lets clients write, kept under these names in the memory backend. */
    private static final Map<String, String> SYSTEM = Map.of("system.js", "__system.js", "system.profile",
            "__system.profile");

    private final UserRoleCommands usersAndRoles = new UserRoleCommands();
    /** database -> collection -> validator options given by create/collMod. */
    private final Map<String, Map<String, Document>> collectionOptions = new ConcurrentHashMap<>();
    /** database -> view name -> {viewOn, pipeline}. */
    private final Map<String, Map<String, Document>> views = new ConcurrentHashMap<>();
    private final Map<String, Document> profiling = new ConcurrentHashMap<>();
    private final AtomicInteger opIds = new AtomicInteger();
    /** What a "$" at the start of a key or string in a system.profile entry becomes while a stage evaluates it. */
    private static final String ESCAPED = "\uFF04";

    @Override
    public Document handleCommand(Channel channel, String db, String command, Document query) {
        Document answer = usersAndRoles.handle(db, command, query);
        if (answer != null) {
            return answer;
        }
        Object target = query.get(command);
        String name = target instanceof String ? (String) target : null;
        switch (command) {
            case "mapReduce":
            case "mapreduce":
                return mapReduce(channel, db, query);
            case "collMod":
                return collMod(db, name, query);
            case "currentOp":
                return currentOp(channel, query);
            case "killOp":
                // Nothing is killed here: the reply is always ok, whereas MongoDB ends the named
                // operation.
                return new Document("info", "attempting to kill op").append("ok", 1.0);
            case "profile":
                return profile(db, query);
            case "explain":
                return explain(channel, db, (Document) target, String.valueOf(query.getOrDefault("verbosity",
                        "allPlansExecution")));
            case "listCollections":
                return listCollections(channel, db, query);
            default:
                break;
        }
        if ("dropDatabase".equals(command)) {
            views.remove(db);
            collectionOptions.remove(db);
            profiling.remove(db);
        }
        if (name != null && view(db, name) != null) {
            return onView(channel, db, command, name, query);
        }
        if ("aggregate".equals(command) && Boolean.TRUE.equals(query.get("explain"))) {
            return explain(channel, db, query, "queryPlanner");
        }
        if ("create".equals(command) && query.containsKey("viewOn")) {
            if (resolveCollection(db, name) != null) {
                throw new MongoServerError(48, "NamespaceExists", "Collection already exists. NS: " + db + "." + name);
            }
            views.computeIfAbsent(db, d -> new LinkedHashMap<>()).put(name, new Document("viewOn",
                    query.get("viewOn")).append("pipeline", query.getOrDefault("pipeline", new ArrayList<>())));
            return new Document("ok", 1.0);
        }
        if ("aggregate".equals(command) && "system.profile".equals(name)) {
            return aggregateProfile(db, query);
        }
        Document forward = query;
        if (name != null && SYSTEM.containsKey(name)) {
            forward = query.clone();
            forward.put(command, SYSTEM.get(name));
        }
        long start = System.nanoTime();
        Document result = super.handleCommand(channel, db, command, forward);
        if ("create".equals(command)) {
            storeOptions(db, name, query);
        } else if ("drop".equals(command)) {
            collectionOptions.getOrDefault(db, new HashMap<>()).remove(name);
        }
        if (forward != query && result.get("cursor") instanceof Document) {
            ((Document) result.get("cursor")).put("ns", db + "." + name);
        }
        record(channel, db, command, name, query, result, start);
        return result;
    }

    /** As on MongoDB, the admin database (which holds the users and roles) is always listed. */
    @Override
    protected Set<String> listDatabaseNames() {
        Set<String> names = new LinkedHashSet<>(super.listDatabaseNames());
        names.add("admin");
        return names;
    }

    private MongoCollection<?> resolveCollection(String db, String name) {
        MongoDatabase database = resolveDatabase(db);
        return database == null ? null : database.resolveCollection(SYSTEM.getOrDefault(name, name), false);
    }

    private Document view(String db, String name) {
        return views.getOrDefault(db, Map.of()).get(name);
    }

    // ---- views

    /** A command on a view: find, count and aggregate run the view's pipeline on its source. */
    @SuppressWarnings("unchecked")
    private Document onView(Channel channel, String db, String command, String name, Document query) {
        List<Object> pipeline = new ArrayList<>();
        String source = name;
        while (view(db, source) != null) {
            pipeline.addAll(0, (List<Object>) view(db, source).get("pipeline"));
            source = (String) view(db, source).get("viewOn");
        }
        switch (command) {
            case "drop":
                views.get(db).remove(name);
                return new Document("ns", db + "." + name).append("ok", 1.0);
            case "aggregate":
                pipeline.addAll((List<Object>) query.get("pipeline"));
                Document agg = query.clone();
                agg.put("aggregate", source);
                agg.put("pipeline", pipeline);
                return super.handleCommand(channel, db, "aggregate", agg);
            case "find":
            case "count":
                if (query.get(command.equals("find") ? "filter" : "query") instanceof Document) {
                    pipeline.add(new Document("$match", query.get(command.equals("find") ? "filter" : "query")));
                }
                for (String[] stage : new String[][]{{"sort", "$sort"}, {"skip", "$skip"}, {"limit", "$limit"},
                        {"projection", "$project"}}) {
                    Object value = query.get(stage[0]);
                    if (value != null && !(value instanceof Document && ((Document) value).isEmpty())
                            && !(value instanceof Number && ((Number) value).intValue() == 0)) {
                        pipeline.add(new Document(stage[1], value));
                    }
                }
                if ("count".equals(command)) {
                    pipeline.add(new Document("$count", "n"));
                }
                Document cursor = query.get("batchSize") == null ? new Document()
                        : new Document("batchSize", query.get("batchSize"));
                Document result = super.handleCommand(channel, db, "aggregate", new Document("aggregate", source)
                        .append("pipeline", pipeline).append("cursor", cursor));
                if ("count".equals(command)) {
                    List<Document> batch = (List<Document>) ((Document) result.get("cursor")).get("firstBatch");
                    return new Document("n", batch.isEmpty() ? 0 : batch.get(0).get("n")).append("ok", 1.0);
                }
                ((Document) result.get("cursor")).put("ns", db + "." + name);
                return result;
            default:
                throw new MongoServerError(166, "CommandNotSupportedOnView",
                        "Namespace " + db + "." + name + " is a view, not a collection");
        }
    }

    @SuppressWarnings("unchecked")
    private Document listCollections(Channel channel, String db, Document query) {
        // mongo-java-server answers only a few commands on admin; as on MongoDB, admin lists its collections too.
        Document result = "admin".equals(db) ? resolveDatabase(db).handleCommand(channel, "listCollections", query,
                this::resolveDatabase, oplog) : super.handleCommand(channel, db, "listCollections", query);
        List<Document> batch = (List<Document>) ((Document) result.get("cursor")).get("firstBatch");
        for (Document collection : batch) {
            String name = (String) collection.get("name");
            SYSTEM.forEach((real, kept) -> {
                if (kept.equals(name)) {
                    collection.put("name", real);
                }
            });
            Document options = collectionOptions.getOrDefault(db, Map.of()).get(collection.get("name"));
            if (options != null) {
                ((Document) collection.get("options")).putAll(options);
            }
        }
        views.getOrDefault(db, Map.of()).forEach((name, view) -> batch.add(new Document("name", name)
                .append("type", "view").append("options", view.clone()).append("info", new Document("readOnly", true))));
        if (query.get("filter") instanceof Document) {
            batch.removeIf(c -> !new DefaultQueryMatcher().matches(c, (Document) query.get("filter")));
        }
        return result;
    }

    // ---- collMod

    private void storeOptions(String db, String name, Document query) {
        for (String key : List.of("validator", "validationLevel", "validationAction")) {
            if (query.get(key) != null) {
                collectionOptions.computeIfAbsent(db, d -> new ConcurrentHashMap<>())
                        .computeIfAbsent(name, n -> new Document()).put(key, query.get(key));
            }
        }
    }

    private Document collMod(String db, String name, Document query) {
        Document view = view(db, name);
        if (view != null) {
            view.putAll(new Document("viewOn", query.getOrDefault("viewOn", view.get("viewOn")))
                    .append("pipeline", query.getOrDefault("pipeline", view.get("pipeline"))));
            return new Document("ok", 1.0);
        }
        if (resolveCollection(db, name) == null) {
            throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + db + "." + name);
        }
        storeOptions(db, name, query);
        Document result = new Document();
        if (query.get("index") instanceof Document) {
            Document index = (Document) query.get("index");
            MongoCollection<?> indexes = resolveDatabase(db).resolveCollection("system.indexes", true);
            Document selector = new Document("ns", db + "." + name);
            if (index.containsKey("name")) {
                selector.put("name", index.get("name"));
            } else {
                selector.put("key", index.get("keyPattern"));
            }
            Document old = null;
            for (Document d : indexes.handleQuery(selector)) {
                old = d;
            }
            if (old == null) {
                throw new MongoServerError(27, "IndexNotFound", "cannot find index " + index + " for ns " + db + "." + name);
            }
            Document set = new Document();
            for (String key : List.of("hidden", "expireAfterSeconds")) {
                if (index.containsKey(key)) {
                    result.put(key + "_old", old.get(key) == null && "hidden".equals(key) ? false : old.get(key));
                    result.put(key + "_new", index.get(key));
                    set.put(key, index.get(key));
                }
            }
            if (!set.isEmpty()) {
                indexes.updateDocuments(selector, new Document("$set", set), ArrayFilters.empty(), false, false,
                        NoopOplog.get());
            }
        }
        return result.append("ok", 1.0);
    }

    // ---- map-reduce

    @SuppressWarnings("unchecked")
    private Document mapReduce(Channel channel, String db, Document query) {
        long start = System.currentTimeMillis();
        String name = (String) query.get(query.containsKey("mapReduce") ? "mapReduce" : "mapreduce");
        List<Document> input = new ArrayList<>();
        MongoCollection<?> collection = resolveCollection(db, name);
        if (collection != null) {
            Document filter = query.get("query") instanceof Document ? (Document) query.get("query") : new Document();
            Document sort = query.get("sort") instanceof Document ? (Document) query.get("sort") : null;
            Document selector = sort == null ? filter : new Document("$query", filter).append("$orderby", sort);
            collection.handleQuery(new QueryParameters(selector, 0,
                    query.get("limit") instanceof Number ? ((Number) query.get("limit")).intValue() : 0))
                    .forEach(input::add);
        }
        Object out = query.get("out");
        String mode = "replace";
        String target = null;
        String targetDb = db;
        if (out instanceof String) {
            target = (String) out;
        } else if (out instanceof Document && !((Document) out).containsKey("inline")) {
            Document o = (Document) out;
            mode = o.keySet().iterator().next();
            target = (String) o.get(mode);
            targetDb = o.get("db") == null ? db : (String) o.get("db");
        }
        Map<Object, Object> previous = new HashMap<>();
        if (target != null && !"replace".equals(mode) && resolveCollection(targetDb, target) != null) {
            for (Document d : resolveCollection(targetDb, target).queryAll()) {
                previous.put(d.get("_id"), d.get("value"));
            }
        }
        Document counts = new Document();
        List<Document> results = new MapReduceCommand((Document) query.get("scope")).run(input, query.get("map"),
                query.get("reduce"), query.get("finalize"), "reduce".equals(mode) ? previous : Map.of(), counts);
        Document response = new Document();
        if (target == null) {
            response.put("results", results);
        } else {
            if ("replace".equals(mode) && resolveCollection(targetDb, target) != null) {
                super.handleCommand(channel, targetDb, "drop", new Document("drop", target));
            } else if (!"replace".equals(mode)) {
                List<Object> ids = new ArrayList<>();
                results.forEach(r -> ids.add(r.get("_id")));
                super.handleCommand(channel, targetDb, "delete", new Document("delete", target).append("deletes",
                        List.of(new Document("q", new Document("_id", new Document("$in", ids))).append("limit", 0))));
            }
            if (!results.isEmpty()) {
                super.handleCommand(channel, targetDb, "insert", new Document("insert", target)
                        .append("documents", results));
            }
            response.put("result", targetDb.equals(db) ? target
                    : new Document("db", targetDb).append("collection", target));
        }
        return response.append("timeMillis", (int) (System.currentTimeMillis() - start)).append("counts", counts)
                .append("ok", 1.0);
    }

    // ---- profiler and current operations

    private Document profile(String db, Document query) {
        // sampleRate is kept only for the reply; record never applies it, while MongoDB samples
        // slow operations at that rate.
        Document current = profiling.computeIfAbsent(db, d -> new Document("was", 0).append("slowms", 100)
                .append("sampleRate", 1.0));
        Document reply = current.clone().append("ok", 1.0);
        int level = ((Number) query.get("profile")).intValue();
        if (level >= 0) {
            current.put("was", level);
        }
        // slowms is kept per database here; on MongoDB it is one setting for the whole server.
        if (query.get("slowms") instanceof Number) {
            current.put("slowms", ((Number) query.get("slowms")).intValue());
        }
        return reply;
    }

    /**
     * An aggregation over system.profile, run stage by stage on the entries. As on MongoDB, the
     * commands kept in the entries are data: the in-memory server would read their operators
     * ({$gt: 20}) and "$" strings as expressions again once a stage such as $addFields or $group
     * takes them, so those stages get them escaped, while $match stages see them as stored.
     */
    @SuppressWarnings("unchecked")
    private Document aggregateProfile(String db, Document query) {
        MongoCollection<?> profile = resolveCollection(db, "system.profile");
        List<Document> entries = new ArrayList<>();
        if (profile != null) {
            profile.queryAll().forEach(entries::add);
            for (Document stage : (List<Document>) query.get("pipeline")) {
                boolean match = stage.containsKey("$match");
                entries = Aggregation.fromPipeline(List.of(stage), this::resolveDatabase, resolveDatabase(db), profile,
                        NoopOplog.get()).runStages(entries.stream()
                        .map(e -> match ? e : (Document) escape(e, "$", ESCAPED)));
                entries = match ? entries : entries.stream().map(e -> (Document) escape(e, ESCAPED, "$")).toList();
            }
        }
        return new Document("cursor", new Document("id", 0L).append("ns", db + ".system.profile")
                .append("firstBatch", entries)).append("ok", 1.0);
    }

    /** The value with the keys and strings that begin with from beginning with to instead. */
    @SuppressWarnings("unchecked")
    private static Object escape(Object value, String from, String to) {
        if (value instanceof Document) {
            Document escaped = new Document();
            ((Document) value).forEach((key, v) -> escaped.put(key.startsWith(from) ? to + key.substring(from.length())
                    : key, escape(v, from, to)));
            return escaped;
        }
        if (value instanceof List) {
            return ((List<Object>) value).stream().map(v -> escape(v, from, to)).toList();
        }
        return value instanceof String && ((String) value).startsWith(from)
                ? to + ((String) value).substring(from.length()) : value;
    }

    /** Writes an operation into system.profile when the database's profiling level asks for it. */
    @SuppressWarnings("unchecked")
    private void record(Channel channel, String db, String command, String name, Document query, Document result,
            long start) {
        Document level = profiling.get(db);
        int millis = (int) ((System.nanoTime() - start) / 1_000_000);
        if (level == null || name == null || SYSTEM.containsKey(name) || !List.of("find", "insert", "update",
                "delete", "count", "aggregate", "distinct", "findAndModify").contains(command)) {
            return;
        }
        int was = ((Number) level.get("was")).intValue();
        if (was == 0 || was == 1 && millis < ((Number) level.get("slowms")).intValue()) {
            return;
        }
        Document command2 = query.clone();
        command2.remove("lsid");
        command2.remove("$clusterTime");
        String op = "find".equals(command) ? "query" : "delete".equals(command) ? "remove"
                : "insert".equals(command) || "update".equals(command) ? command : "command";
        Document entry = new Document("op", op).append("ns", db + "." + name).append("command", command2);
        if (result.get("cursor") instanceof Document) {
            Object batch = ((Document) result.get("cursor")).get("firstBatch");
            entry.put("nreturned", batch instanceof List ? ((List<Object>) batch).size() : 0);
        }
        if (result.get("n") instanceof Number) {
            entry.put("insert".equals(command) ? "ninserted" : "delete".equals(command) ? "ndeleted" : "nModified",
                    result.get("n"));
        }
        if ("find".equals(command)) {
            entry.put("execStats", ((Document) explain(channel, db, query, "executionStats").get("executionStats"))
                    .get("executionStages"));
        }
        entry.append("millis", millis).append("ts", Instant.now()).append("client", client(channel))
                .append("user", "");
        super.handleCommand(channel, db, "insert", new Document("insert", SYSTEM.get("system.profile"))
                .append("documents", List.of(entry)));
    }

    private static String client(Channel channel) {
        if (channel != null && channel.remoteAddress() instanceof InetSocketAddress) {
            InetSocketAddress address = (InetSocketAddress) channel.remoteAddress();
            return address.getAddress().getHostAddress() + ":" + address.getPort();
        }
        return "";
    }

    /**
     * The operations running now that match the command's filter fields: on this stand-in, the
     * currentOp command itself.
     */
    private Document currentOp(Channel channel, Document query) {
        Document command = query.clone();
        command.remove("lsid");
        command.remove("$clusterTime");
        Document op = new Document("type", "op").append("host", "127.0.0.1").append("desc", "conn")
                .append("active", true).append("currentOpTime", Instant.now().toString())
                .append("opid", opIds.incrementAndGet()).append("secs_running", 0L).append("microsecs_running", 0L)
                .append("op", "command").append("ns", "admin.$cmd.aggregate").append("command", command)
                .append("client", client(channel)).append("numYields", 0).append("waitingForLock", false);
        Document filter = new Document();
        query.forEach((key, value) -> {
            if (!key.startsWith("$") && !"currentOp".equals(key) && !"lsid".equals(key)) {
                filter.put(key, value);
            }
        });
        boolean matches = new DefaultQueryMatcher().matches(op, filter);
        return new Document("inprog", matches ? List.of(op) : List.of()).append("ok", 1.0);
    }

    // ---- explain

    /** How the stand-in runs a find or aggregate, in MongoDB's explain shape. */
    @SuppressWarnings("unchecked")
    private Document explain(Channel channel, String db, Document inner, String verbosity) {
        if (inner.containsKey("aggregate")) {
            List<Document> pipeline = (List<Document>) inner.get("pipeline");
            Document filter = new Document();
            int first = 0;
            if (!pipeline.isEmpty() && pipeline.get(0).containsKey("$match")) {
                filter = (Document) pipeline.get(0).get("$match");
                first = 1;
            }
            Document find = new Document("find", inner.get("aggregate")).append("filter", filter);
            List<Document> stages = new ArrayList<>();
            stages.add(new Document("$cursor", explain(channel, db, find, verbosity)));
            stages.addAll(pipeline.subList(first, pipeline.size()));
            return new Document("stages", stages).append("ok", 1.0);
        }
        String name = (String) inner.get(inner.containsKey("find") ? "find" : "count");
        Document filter = inner.get("filter") instanceof Document ? (Document) inner.get("filter")
                : inner.get("query") instanceof Document ? (Document) inner.get("query") : new Document();
        MongoCollection<?> collection = resolveCollection(db, name);
        int total = collection == null ? 0 : collection.count();
        int skip = inner.get("skip") instanceof Number ? ((Number) inner.get("skip")).intValue() : 0;
        int limit = inner.get("limit") instanceof Number ? Math.abs(((Number) inner.get("limit")).intValue()) : 0;
        long start = System.nanoTime();
        int returned = 0;
        if (collection != null) {
            for (Document ignored : collection.handleQuery(filter, skip, limit)) {
                returned++;
            }
        }
        int millis = (int) ((System.nanoTime() - start) / 1_000_000);

        Document index = null;
        if (collection != null) {
            for (Document d : resolveDatabase(db).resolveCollection("system.indexes", true)
                    .handleQuery(new Document("ns", db + "." + SYSTEM.getOrDefault(name, name)))) {
                String firstKey = ((Document) d.get("key")).keySet().iterator().next();
                // The first unhidden index whose first key is a filter field is taken, with no
                // cost comparison; MongoDB's planner tries candidate plans and picks among them.
                if (index == null && filter.containsKey(firstKey) && !Boolean.TRUE.equals(d.get("hidden"))) {
                    index = d;
                }
            }
        }
        Document plan;
        Document stats;
        if (index == null) {
            plan = new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward");
            stats = new Document("stage", "COLLSCAN").append("nReturned", returned)
                    .append("executionTimeMillisEstimate", millis).append("docsExamined", total);
        } else {
            String firstKey = ((Document) index.get("key")).keySet().iterator().next();
            int keys = collection.count(new Document(firstKey, filter.get(firstKey)), 0, 0);
            Document rest = filter.clone();
            rest.remove(firstKey);
            Document scan = new Document("stage", "IXSCAN").append("keyPattern", index.get("key"))
                    .append("indexName", index.get("name")).append("direction", "forward");
            plan = new Document("stage", "FETCH").append("filter", rest).append("inputStage", scan);
            stats = new Document("stage", "FETCH").append("nReturned", returned)
                    .append("executionTimeMillisEstimate", millis).append("docsExamined", keys)
                    .append("inputStage", scan.clone().append("nReturned", keys).append("keysExamined", keys));
            total = keys;
        }
        for (String[] wrap : new String[][]{{"sort", "SORT"}, {"skip", "SKIP"}, {"limit", "LIMIT"},
                {"projection", "PROJECTION_DEFAULT"}}) {
            Object value = inner.get(wrap[0]);
            if (value != null && !(value instanceof Document && ((Document) value).isEmpty())
                    && !(value instanceof Number && ((Number) value).intValue() == 0)) {
                String key = "sort".equals(wrap[0]) ? "sortPattern" : "projection".equals(wrap[0]) ? "transformBy"
                        : wrap[0] + "Amount";
                plan = new Document("stage", wrap[1]).append(key, value).append("inputStage", plan);
                stats = new Document("stage", wrap[1]).append(key, value).append("nReturned", returned)
                        .append("executionTimeMillisEstimate", millis).append("inputStage", stats);
            }
        }
        Document response = new Document("queryPlanner", new Document("namespace", db + "." + name)
                .append("parsedQuery", filter).append("winningPlan", plan).append("rejectedPlans", new ArrayList<>()));
        if (!"queryPlanner".equals(verbosity)) {
            response.put("executionStats", new Document("executionSuccess", true).append("nReturned", returned)
                    .append("executionTimeMillis", millis)
                    .append("totalKeysExamined", index == null ? 0 : total)
                    .append("totalDocsExamined", total).append("executionStages", stats));
        }
        return response.append("ok", 1.0);
    }
}
