package app.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.eldanex.gui.AppWindow;
import app.tasks.ScheduledTask;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.eldanex.gui.operations.Operation;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.ReschemaSource;
import t3.eldanex.gui.schema.OperationLogger;
import t3.eldanex.gui.schema.Reschema;
import t3.eldanex.gui.schema.ScanMode;
import t3.eldanex.gui.schema.SchemaUnit;
import t3.utils.codec.DocumentConverter;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved Reschema: the reschema job in its saved form (the schema's id and its units, as the
 * Reschema editor saves them).
 */
public final class ReschemaTask extends TaskHandle {

    private static final int VERSION = 1;
    private static final String TYPE = "ReschemaTask";

    private final Map reschema;
    private Reschema editing;

    /**
     * @param reschema The reschema job as a map: its "id" and its "units"
     */
    public ReschemaTask(String name, Map reschema) {
        super(name);
        this.reschema = new HashMap(reschema);
    }

    /**
     * Reads what {@link #toMap()} wrote.
     */
    ReschemaTask(Map map) {
        super(map);
        this.reschema = new HashMap((Map) map.get("reschema"));
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.RESCHEMA;
    }

    /**
     * @return The job's units, each as a map
     */
    public List<Map> getUnits() {
        Object units = reschema.get("units");
        return units instanceof List ? (List<Map>) units : List.of();
    }

    /**
     * @return The job as the Reschema editor edits it; the same object until the task is copied
     */
    public Reschema getReschema() {
        if (editing == null) {
            editing = new Reschema(reschema);
        }
        return editing;
    }

    /**
     * Takes the units as the editor holds them.
     */
    public void setReschema(Reschema edited) {
        editing = edited;
        reschema.put("id", edited.getId());
        reschema.put("units", edited.toMap().get("units"));
    }

    @Override
    public boolean isReady() {
        return !getUnits().isEmpty();
    }

    /**
     * Carries out the units one by one: each source document goes to the unit's first target
     * collection and through the operations in order; the documents they give are written to their
     * collections (replacing those with the same _id).
     */
    @Override
    public void execute(boolean appendResults) {
        for (Map unitMap : getUnits()) {
            SchemaUnit unit = SchemaUnit.fromMap(unitMap);
            ReschemaSource source = unit.getIndexModel();
            Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(source.getConnectionId(), true);
            if (connection == null) {
                Logger.warn("Reschema task " + getName() + ": no connection for " + source.describe());
                continue;
            }
            run(connection, unit);
        }
    }

    private void run(Connection2 connection, SchemaUnit unit) {
        ReschemaSource source = unit.getIndexModel();
        // Read first: the source may also be a target.
        List<Document> read = new ArrayList<>();
        source.buildScan(connection, ScanMode.FULL, 0).forEach(read::add);
        CollectionInfo first = unit.getTargetCollections().isEmpty()
            ? new CollectionInfo(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName())
            : unit.getTargetCollections().get(0);
        // Taken once: a unit with field trees makes new operations (with new counters) on each call.
        List<Operation> operations = unit.getOperations();
        operations.forEach(Operation::reset);
        OperationLogger logger = message -> Logger.info("Reschema " + getName() + ": " + message);
        Map<CollectionInfo, List<Document2>> written = new LinkedHashMap<>();
        for (Document document : read) {
            Document2 original = DocumentConverter.toStrictObject(document);
            Map<CollectionInfo, List<Document2>> documents = new LinkedHashMap<>();
            if (unit.getTargets().isEmpty()) {
                documents.put(first, new ArrayList<>(List.of(DocumentConverter.toStrictObject(document))));
            } else {
                // Units set up in the editor: each target's documents are built from nothing by
                // its field tree's operations.
                unit.getTargets().keySet().forEach(c -> documents.put(c, new ArrayList<>(List.of(original.emptyCopy()))));
            }
            for (Operation operation : operations) {
                List<Document2> inputs = documents.remove(operation.getTargetCollection());
                for (Document2 input : inputs == null ? List.<Document2>of() : inputs) {
                    operation.apply(input, original, logger).getOutputs()
                        .forEach((c, outputs) -> documents.computeIfAbsent(c, k -> new ArrayList<>()).addAll(outputs));
                }
            }
            documents.forEach((c, outputs) -> written.computeIfAbsent(c, k -> new ArrayList<>()).addAll(outputs));
        }
        written.forEach((target, documents) -> {
            MongoCollection<Document> to = connection.getDatabase(target.getDatabaseName()).getCollection(target.getCollectionName());
            for (Document2 output : documents) {
                Document content = output.getContent();
                if (content.containsKey("_id")) {
                    to.replaceOne(Filters.eq("_id", content.get("_id")), content, new ReplaceOptions().upsert(true));
                } else {
                    to.insertOne(content);
                }
            }
            Logger.info("Reschema " + getName() + ": " + documents.size() + " document(s) written to " + target.getLabel());
        });
    }

    @Override
    public String describe() {
        return getReschema().describe();
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("reschema", reschema);
        return map;
    }

    @Override
    public TaskHandle copy() {
        return new ReschemaTask(getName(), reschema);
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        AbstractQueryBuilder state = new AbstractQueryBuilder() {
            @Override
            public String getType() {
                return TYPE;
            }
        };
        state.put("reschemaTaskMap", toMap());
        return state;
    }
}
