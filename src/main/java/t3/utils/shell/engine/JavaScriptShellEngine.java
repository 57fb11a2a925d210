package t3.utils.shell.engine;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyArray;
import org.graalvm.polyglot.proxy.ProxyExecutable;
import org.graalvm.polyglot.proxy.ProxyInstantiable;
import org.graalvm.polyglot.proxy.ProxyObject;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.connman.StatusLogger;
import t3.core.ShellSpec;
import t3.utils.codec.ValueCodec;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;
import t3.utils.jsoneditor.IsoDateUtils;

/**
 * Runs IntelliShell scripts in the built-in JavaScript engine (GraalJS) on the connection's own
 * client. The script sees a mongo-shell-like {@code db} ({@code db.orders.find({...})},
 * {@code db.getCollection("orders")}, {@code db.getSiblingDB("shop")}, {@code use shop},
 * {@code show dbs}, {@code show collections}), {@code load(path)} of a script file, the usual value constructors ({@code ObjectId},
 * {@code ISODate}, {@code NumberInt}, {@code NumberLong}, {@code NumberDecimal}) and {@code print}
 * / {@code printjson}. A find or aggregate left as the script's value is not run here: it is
 * handed back as a command document, for the application to run and page.
 */
public class JavaScriptShellEngine extends ShellEngine {
    private static final Pattern USE = Pattern.compile("^\\s*use\\s+([^\\s;]+)\\s*;?\\s*$", Pattern.MULTILINE);
    private static final Pattern SHOW = Pattern.compile("^\\s*show\\s+(dbs|databases|collections|tables)\\s*;?\\s*$",
            Pattern.MULTILINE);

    private volatile Context context;
    private volatile boolean running;
    private volatile boolean busy;
    private volatile boolean stoppedOnItsOwn;
    private volatile String databaseName;
    private Consumer<String> sink = s -> { };

    public JavaScriptShellEngine(Connection2 client, String name, Runnable onTerminated, ShellSpec spec,
            Supplier<?> databaseSupplier) {
        super(client, name, onTerminated, spec, databaseSupplier);
    }

    @Override
    public void execute(StatusLogger logger) throws Exception {
        logger.log("Starting the JavaScript engine for " + name, false, null, false);
        databaseName = initialDatabase();
        Context created = Context.newBuilder("js")
                .allowHostAccess(HostAccess.newBuilder(HostAccess.ALL).allowMapAccess(true).build()) // doc.name on documents
                .option("engine.WarnInterpreterOnly", "false")
                .build();
        Value bindings = created.getBindings("js");
        bindings.putMember("db", new DatabaseProxy(null));
        bindings.putMember("print", (ProxyExecutable) args -> {
            print(Arrays.stream(args).map(this::display).collect(Collectors.joining(" ")));
            return null;
        });
        bindings.putMember("printjson", (ProxyExecutable) args -> {
            print(args.length == 0 ? "" : ValueCodec.formatValue(toJava(args[0])));
            return null;
        });
        bindings.putMember("__use", (ProxyExecutable) args -> {
            databaseName = args[0].asString();
            print("switched to db " + databaseName);
            return null;
        });
        bindings.putMember("__show", (ProxyExecutable) args -> {
            String what = args[0].asString();
            List<String> names = what.startsWith("d") ? connection.getDatabaseNames()
                    : connection.getDatabase(databaseName).listCollectionNames().into(new ArrayList<>());
            print(String.join("\n", names));
            return null;
        });
        bindings.putMember("load", (ProxyExecutable) args -> {
            Path file = Path.of(args[0].asString());
            try {
                created.eval(Source.newBuilder("js", rewriteShellCommands(Files.readString(file)), file.toString()).build());
            } catch (IOException e) {
                throw new IllegalArgumentException("Could not read " + file + ": " + e.getMessage(), e);
            }
            return true;
        });
        bindings.putMember("ObjectId", (Constructor) args -> args.length == 0 ? new ObjectId() : new ObjectId(args[0].asString()));
        bindings.putMember("ISODate", (Constructor) args -> args.length == 0 ? new Date() : parseDate(args[0].asString()));
        bindings.putMember("NumberInt", (Constructor) args -> Integer.valueOf(number(args).intValue()));
        bindings.putMember("NumberLong", (Constructor) args -> Long.valueOf(number(args).longValue()));
        bindings.putMember("NumberDecimal", (Constructor) args -> new Decimal128(new BigDecimal(args[0].toString().replace("\"", ""))));
        context = created;
        running = true;
        stoppedOnItsOwn = false;
        logger.log("JavaScript engine started on database " + databaseName, false, null, false);
    }

    @Override
    public ShellOutput execute(ShellCommand command, Consumer<String> output, BooleanSupplier cancelled,
            TriConsumer<String, String, Throwable> errors) {
        Context current = context;
        StringBuilder text = new StringBuilder();
        if (current == null) {
            return new ShellOutput("Error: the shell is not running", null, databaseName);
        }
        busy = true;
        sink = line -> {
            text.append(line).append('\n');
            output.accept(line + "\n");
        };
        ScheduledExecutorService watcher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "IntelliShell cancel watcher");
            thread.setDaemon(true);
            return thread;
        });
        watcher.scheduleWithFixedDelay(() -> {
            if (cancelled.getAsBoolean()) {
                // A script can't be stopped half way: the context goes, and the shell restarts.
                stoppedOnItsOwn = true;
                shutdown(true);
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
        Document redirect = null;
        try {
            Value result = current.eval("js", rewriteShellCommands(command.getCommandText()));
            if (result.isProxyObject() && result.asProxyObject() instanceof CursorProxy) {
                redirect = ((CursorProxy) result.asProxyObject()).toCommand();
            } else if (!result.isNull() && !(result.isHostObject() && result.asHostObject() == null)
                    && !"undefined".equals(result.toString())) {
                print(display(result));
            }
        } catch (PolyglotException e) {
            if (e.isCancelled() || !running) {
                print("Interrupted");
            } else if (e.isHostException()) {
                print("Error: " + e.asHostException().getMessage());
            } else {
                print(e.getMessage());
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "IntelliShell command failed");
            errors.accept("IntelliShell", "The command failed: " + e.getMessage(), e);
            print("Error: " + e.getMessage());
        } finally {
            watcher.shutdownNow();
            busy = false;
            sink = s -> { };
            // The end of the command's output: the batcher flushes and stops.
            output.accept(null);
        }
        ShellOutput result = new ShellOutput(text.toString(), redirect, databaseName);
        setLastOutput(result);
        return result;
    }

    /** Turns the shell's own commands ({@code use db}, {@code show dbs}) into calls the script can run. */
    static String rewriteShellCommands(String script) {
        Matcher use = USE.matcher(script);
        String rewritten = use.replaceAll(m -> Matcher.quoteReplacement("__use(\"" + m.group(1) + "\");"));
        Matcher show = SHOW.matcher(rewritten);
        return show.replaceAll(m -> Matcher.quoteReplacement("__show(\"" + m.group(1) + "\");"));
    }

    @Override
    public void sendInput(String text, boolean newLine) {
        setLastOutput(execute(new ShellCommand(text), s -> { }, () -> false, (title, message, e) -> { }));
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isReady() {
        return running && !busy;
    }

    @Override
    public boolean needsRestart() {
        return stoppedOnItsOwn;
    }

    @Override
    public String getShellVersion() {
        Context current = context;
        return current == null ? "" : "GraalJS " + current.getEngine().getVersion();
    }

    @Override
    public boolean isVersionKnown() {
        return context != null;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public void shutdown(boolean force) {
        Context current;
        // Only the context is taken under the lock: terminated() waits for the UI thread, which may be shutting down too.
        synchronized (this) {
            current = context;
            context = null;
        }
        if (current == null) {
            return;
        }
        running = false;
        try {
            current.close(force);
        } catch (RuntimeException e) {
            Logger.debug(e, "Closing the JavaScript context");
        }
        terminated();
    }

    private void print(String line) {
        sink.accept(line);
    }

    private String display(Value value) {
        if (value.isNumber() || value.isBoolean()) {
            return value.toString();
        }
        Object java = toJava(value);
        return java instanceof String ? (String) java : ValueCodec.formatValue(java);
    }

    private static Number number(Value[] args) {
        if (args.length == 0) {
            return 0;
        }
        return args[0].isNumber() ? args[0].asDouble() : new BigDecimal(args[0].asString());
    }

    private static Date parseDate(String text) {
        Date date = IsoDateUtils.parseDate(text);
        if (date == null) {
            throw new IllegalArgumentException("Invalid ISO date: " + text);
        }
        return date;
    }

    /** The script's value as a value of the driver: documents, lists, numbers, strings, dates ... */
    static Object toJava(Value value) {
        if (value == null || value.isNull()) {
            return null;
        } else if (value.isHostObject()) {
            return value.asHostObject();
        } else if (value.isProxyObject() && !value.hasArrayElements()) {
            Object proxy = value.asProxyObject();
            return proxy instanceof CursorProxy ? ((CursorProxy) proxy).toArray() : proxy.toString();
        } else if (value.isBoolean()) {
            return value.asBoolean();
        } else if (value.isString()) {
            return value.asString();
        } else if (value.isNumber()) {
            if (value.fitsInInt()) {
                return value.asInt();
            }
            return value.fitsInLong() ? (Object) value.asLong() : (Object) value.asDouble();
        } else if (value.isDate() && value.isTime() && value.isTimeZone()) {
            return Date.from(value.asInstant());
        } else if (value.hasArrayElements()) {
            List<Object> list = new ArrayList<>();
            for (long i = 0; i < value.getArraySize(); i++) {
                list.add(toJava(value.getArrayElement(i)));
            }
            return list;
        } else if (value.canExecute()) {
            return value.toString();
        } else if (value.hasMembers()) {
            Document document = new Document();
            for (String key : value.getMemberKeys()) {
                document.put(key, toJava(value.getMember(key)));
            }
            return document;
        }
        return value.toString();
    }

    private static Document document(Value[] args, int index) {
        Object value = args.length > index ? toJava(args[index]) : null;
        return value instanceof Document ? (Document) value : new Document();
    }

    private static Value arg(Value[] args, int index) {
        return args.length > index ? args[index] : null;
    }

    /** A function the script may also call with {@code new}. */
    @FunctionalInterface
    private interface Constructor extends ProxyExecutable, ProxyInstantiable {
        @Override
        default Object newInstance(Value... arguments) {
            return execute(arguments);
        }
    }

    /** An object whose members are the given functions. */
    private abstract static class MethodsProxy implements ProxyObject {
        protected final Map<String, ProxyExecutable> methods = new HashMap<>();

        @Override
        public Object getMember(String key) {
            return methods.get(key);
        }

        @Override
        public Object getMemberKeys() {
            return ProxyArray.fromArray(methods.keySet().toArray());
        }

        @Override
        public boolean hasMember(String key) {
            return methods.containsKey(key);
        }

        @Override
        public void putMember(String key, Value value) {
            throw new UnsupportedOperationException("Read-only object: " + key);
        }
    }

    /** {@code db}: a database, the current one when no name is given; any other member is a collection. */
    private final class DatabaseProxy extends MethodsProxy {
        private final String fixedName;

        DatabaseProxy(String fixedName) {
            this.fixedName = fixedName;
            methods.put("getName", args -> name());
            methods.put("getCollection", args -> new CollectionProxy(name(), args[0].asString()));
            methods.put("getSiblingDB", args -> new DatabaseProxy(args[0].asString()));
            methods.put("getCollectionNames", args -> ProxyArray.fromList(new ArrayList<>(
                    database().listCollectionNames().into(new ArrayList<>()))));
            methods.put("runCommand", args -> database().runCommand(document(args, 0)));
            // The stored functions of system.js become global functions of the script, as in the mongo shell.
            methods.put("loadServerScripts", args -> {
                for (Document stored : database().getCollection("system.js").find()) {
                    Object code = stored.get("value");
                    String source = code instanceof org.bson.types.Code ? ((org.bson.types.Code) code).getCode()
                            : String.valueOf(code);
                    context.getBindings("js").putMember(String.valueOf(stored.get("_id")), context.eval("js", "(" + source + ")"));
                }
                return null;
            });
            methods.put("dropDatabase", args -> {
                database().drop();
                return new Document("ok", 1);
            });
        }

        private String name() {
            return fixedName != null ? fixedName : databaseName;
        }

        private MongoDatabase database() {
            return connection.getDatabase(name());
        }

        @Override
        public Object getMember(String key) {
            Object method = super.getMember(key);
            return method != null ? method : new CollectionProxy(name(), key);
        }

        @Override
        public boolean hasMember(String key) {
            return true;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /** {@code db.orders}: one collection. */
    private final class CollectionProxy extends MethodsProxy {
        private final String database;
        private final String collection;

        CollectionProxy(String database, String collection) {
            this.database = database;
            this.collection = collection;
            methods.put("getName", args -> collection);
            methods.put("find", args -> new CursorProxy(database, collection,
                    new Document("find", collection).append("filter", document(args, 0))
                            .append("projection", document(args, 1))));
            methods.put("aggregate", args -> {
                Object pipeline = args.length > 0 ? toJava(args[0]) : new ArrayList<>();
                return new CursorProxy(database, collection, new Document("aggregate", collection)
                        .append("pipeline", pipeline instanceof List ? pipeline : List.of(pipeline))
                        .append("cursor", new Document()));
            });
            methods.put("findOne", args -> collection(database, collection).find(document(args, 0))
                    .projection(document(args, 1)).first());
            methods.put("countDocuments", args -> collection(database, collection).countDocuments(document(args, 0)));
            methods.put("count", methods.get("countDocuments"));
            methods.put("insertOne", args -> {
                Document doc = document(args, 0);
                collection(database, collection).insertOne(doc);
                return new Document("acknowledged", true).append("insertedId", doc.get("_id"));
            });
            methods.put("insertMany", args -> {
                Object docs = toJava(arg(args, 0));
                List<Document> list = new ArrayList<>();
                if (docs instanceof List) {
                    ((List<?>) docs).stream().filter(Document.class::isInstance).map(Document.class::cast).forEach(list::add);
                }
                collection(database, collection).insertMany(list);
                return new Document("acknowledged", true).append("insertedIds",
                        list.stream().map(d -> d.get("_id")).collect(Collectors.toList()));
            });
            methods.put("updateOne", args -> updateResult(collection(database, collection)
                    .updateOne(document(args, 0), document(args, 1))));
            methods.put("updateMany", args -> updateResult(collection(database, collection)
                    .updateMany(document(args, 0), document(args, 1))));
            methods.put("deleteOne", args -> new Document("acknowledged", true).append("deletedCount",
                    collection(database, collection).deleteOne(document(args, 0)).getDeletedCount()));
            methods.put("deleteMany", args -> new Document("acknowledged", true).append("deletedCount",
                    collection(database, collection).deleteMany(document(args, 0)).getDeletedCount()));
            methods.put("drop", args -> {
                collection(database, collection).drop();
                return true;
            });
        }

        private MongoCollection<Document> collection(String database, String collection) {
            return connection.getDatabase(database).getCollection(collection);
        }

        /** Any other member is a collection below this one's name ({@code db.system.js}). */
        @Override
        public Object getMember(String key) {
            Object method = super.getMember(key);
            return method != null ? method : new CollectionProxy(database, collection + "." + key);
        }

        @Override
        public boolean hasMember(String key) {
            return true;
        }

        private Document updateResult(com.mongodb.client.result.UpdateResult result) {
            return new Document("acknowledged", result.wasAcknowledged())
                    .append("matchedCount", result.getMatchedCount())
                    .append("modifiedCount", result.getModifiedCount());
        }
    }

    /**
     * A find or aggregate not run yet. Left as the script's value it becomes the command handed
     * back; {@code toArray()} and {@code count()} run it here.
     */
    private final class CursorProxy extends MethodsProxy {
        private final String database;
        private final String collection;
        private final Document command;

        CursorProxy(String database, String collection, Document command) {
            this.database = database;
            this.collection = collection;
            this.command = command;
            methods.put("sort", args -> set("sort", document(args, 0)));
            methods.put("limit", args -> set("limit", args[0].asInt()));
            methods.put("skip", args -> set("skip", args[0].asInt()));
            methods.put("projection", args -> set("projection", document(args, 0)));
            methods.put("toArray", args -> ProxyArray.fromList(new ArrayList<>(toArray())));
            methods.put("forEach", args -> {
                for (Document document : toArray()) {
                    args[0].execute(document);
                }
                return null;
            });
            methods.put("count", args -> command.containsKey("aggregate") ? (long) toArray().size()
                    : connection.getDatabase(database).getCollection(collection)
                    .countDocuments(command.get("filter", new Document())));
        }

        private CursorProxy set(String key, Object value) {
            if (command.containsKey("aggregate")) {
                throw new IllegalArgumentException(key + "() is not available on an aggregation");
            }
            command.put(key, value);
            return this;
        }

        List<Document> toArray() {
            MongoCollection<Document> coll = connection.getDatabase(database).getCollection(collection);
            if (command.containsKey("aggregate")) {
                @SuppressWarnings("unchecked")
                List<Document> pipeline = (List<Document>) command.get("pipeline");
                return coll.aggregate(pipeline).into(new ArrayList<>());
            }
            var find = coll.find(command.get("filter", new Document())).projection(command.get("projection", new Document()));
            if (command.get("sort") instanceof Document) {
                find = find.sort(command.get("sort", Document.class));
            }
            if (command.get("skip") instanceof Integer) {
                find = find.skip(command.getInteger("skip"));
            }
            if (command.get("limit") instanceof Integer) {
                find = find.limit(command.getInteger("limit"));
            }
            return find.into(new ArrayList<>());
        }

        Document toCommand() {
            Document result = new Document(command);
            result.put("$db", database);
            return result;
        }
    }
}
