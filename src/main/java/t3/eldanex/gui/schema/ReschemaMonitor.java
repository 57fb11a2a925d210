package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.eldanex.gui.operations.Operation;
import t3.utils.codec.DocumentConverter;

/**
 * Follows a Reschema unit as it is edited: for each target collection it keeps the operations
 * that fill it and shows, in the target's log, what they do to a sample document of the source
 * (the first one). General messages go to the unit's log.
 */
public class ReschemaMonitor {
    private final Connection2 connection;
    private final ReschemaSource source;
    private final Consumer<String> log;
    private final Map<CollectionInfo, List<Operation>> operations = new LinkedHashMap<>();
    private final Map<CollectionInfo, Consumer<String>> subscribers = new LinkedHashMap<>();
    private volatile Document2 sample;
    private volatile boolean running;

    public ReschemaMonitor(Connection2 connection, ReschemaSource source, Consumer<String> log) {
        this.connection = connection;
        this.source = source;
        this.log = log;
    }

    /** Reads the sample document of the source, off the UI thread. */
    public void start() {
        running = true;
        if (connection == null || source == null) {
            log.accept("Not connected: no sample document of the source.");
            return;
        }
        new Thread(() -> {
            try {
                for (Document document : source.buildScan(connection, ScanMode.FIRST, 1)) {
                    sample = DocumentConverter.toStrictObject(document);
                }
                if (running) {
                    log.accept("Sample document read from " + source.describe());
                    showAll();
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "No sample document of {}", source.describe());
                log.accept("Cannot read a sample document of " + source.describe() + ": " + e.getMessage());
            }
        }, "ReschemaMonitor").start();
    }

    public void stop() {
        running = false;
    }

    public synchronized void clear() {
        operations.values().forEach(List::clear);
    }

    public synchronized void addCollection(CollectionInfo collection) {
        operations.computeIfAbsent(collection, c -> new ArrayList<>());
    }

    public synchronized void removeCollection(CollectionInfo collection) {
        operations.remove(collection);
        subscribers.remove(collection);
    }

    public synchronized void addOperation(Operation operation) {
        operations.computeIfAbsent(operation.getTargetCollection(), c -> new ArrayList<>()).add(operation);
    }

    /** The target's log: its operations and the sample document they give, now and after each change. */
    public void subscribeLogs(CollectionInfo collection, Consumer<String> consumer) {
        synchronized (this) {
            subscribers.put(collection, consumer);
        }
        show(collection);
    }

    /** Ends the target's log; its operations are dropped, as the editor adds them again. */
    public synchronized void unsubscribeLogs(CollectionInfo collection) {
        subscribers.remove(collection);
        List<Operation> list = operations.get(collection);
        if (list != null) {
            list.clear();
        }
    }

    private void showAll() {
        List<CollectionInfo> collections;
        synchronized (this) {
            collections = new ArrayList<>(subscribers.keySet());
        }
        collections.forEach(this::show);
    }

    private void show(CollectionInfo collection) {
        Consumer<String> consumer;
        List<Operation> list;
        synchronized (this) {
            consumer = subscribers.get(collection);
            list = new ArrayList<>(operations.getOrDefault(collection, List.of()));
        }
        if (consumer == null || !running) {
            return;
        }
        list.forEach(o -> consumer.accept(o.getDescription()));
        Document2 original = sample;
        if (original == null) {
            return;
        }
        List<Document2> documents = new ArrayList<>(List.of(original.emptyCopy()));
        List<String> problems = new ArrayList<>();
        for (Operation operation : list) {
            operation.reset();
            List<Document2> next = new ArrayList<>();
            for (Document2 document : documents) {
                List<Document2> out = operation.apply(document, original, problems::add).getOutputs().get(collection);
                if (out != null) {
                    next.addAll(out);
                }
            }
            documents = next;
        }
        problems.forEach(consumer);
        documents.forEach(d -> consumer.accept("Sample: " + d.getContent().toJson()));
    }
}
