package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.InsertionMode;

/**
 * One unit of a data masking job: a source collection, the target collection that receives the
 * masked documents, and the masking rules applied on the way. Its options say how the masked
 * values are written (format, mask character) and how they go into the target (mode).
 */
public class DataMaskUnit {

    /**
     * A database and collection.
     */
    public static class Location {

        private String database;
        private String collection;

        public Location(String database, String collection) {
            this.database = database;
            this.collection = collection;
        }

        public String getDatabase() {
            return database;
        }

        public String getCollection() {
            return collection;
        }

        Map toMap() {
            Map map = new LinkedHashMap();
            map.put("database", database);
            map.put("collection", collection);
            return map;
        }

        static Location fromMap(Map map) {
            return map == null ? new Location("", "") : new Location((String) map.get("database"), (String) map.get("collection"));
        }
    }

    /**
     * Told when a rule is added to the unit.
     */
    public interface Listener {
        void onChanged(Object parameter);
    }

    private final DataMaskingJob job;
    private final List<Listener> listeners = new ArrayList<>();
    private Location source;
    private Location target;
    private UUID connectionId;
    private final List<MaskingRule> rules = new ArrayList<>();
    private Map options = new LinkedHashMap();
    private Object fieldSpecs;

    private DataMaskUnit(DataMaskingJob job, Location source, Location target) {
        this.job = job;
        this.source = source;
        this.target = target;
    }

    /**
     * @return A unit without rules that masks the collection into a collection of the same name
     */
    public static DataMaskUnit create(DataMaskingJob job, String database, String collection) {
        return new DataMaskUnit(job, new Location(database, collection), new Location(database, collection));
    }

    public static DataMaskUnit restore(DataMaskingJob job, Map map) {
        DataMaskUnit unit = new DataMaskUnit(job, Location.fromMap((Map) map.get("source")),
                Location.fromMap((Map) map.get("target")));
        Object connectionId = map.get("connectionId");
        unit.connectionId = connectionId == null ? null : UUID.fromString(connectionId.toString());
        List ruleMaps = (List) map.get("rules");
        if (ruleMaps != null) {
            for (Object ruleMap : ruleMaps) {
                unit.rules.add(MaskingRule.fromMap((Map) ruleMap));
            }
        }
        if (map.get("options") != null) {
            unit.options = new LinkedHashMap((Map) map.get("options"));
        }
        return unit;
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("source", source.toMap());
        map.put("target", target.toMap());
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        List ruleMaps = new ArrayList();
        for (MaskingRule rule : rules) {
            ruleMaps.add(rule.toMap());
        }
        map.put("rules", ruleMaps);
        map.put("options", new LinkedHashMap(options));
        return map;
    }

    public DataMaskUnit copy(DataMaskingJob newJob) {
        return restore(newJob, toMap());
    }

    public DataMaskingJob getJob() {
        return job;
    }

    public Location getSource() {
        return source;
    }

    public void setSource(String database, String collection) {
        this.source = new Location(database, collection);
    }

    public Location getTarget() {
        return target;
    }

    public void setTarget(String database, String collection) {
        this.target = new Location(database, collection);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    /**
     * Takes the database, collection and connection the event names as the unit's source.
     */
    public void post(DataMaskEvent event) {
        this.source = new Location(event.database, event.collection);
        this.connectionId = event.connectionId;
    }

    public List<MaskingRule> getRules() {
        return rules;
    }

    public List<MaskingRule> getMaskingRules() {
        return rules;
    }

    /**
     * @return The rules applied by one masking pass
     */
    public List<MaskingRule> getGroups() {
        return rules;
    }

    public void addRule(MaskingRule rule) {
        rules.add(rule);
        new ArrayList<>(listeners).forEach(listener -> listener.onChanged(rule));
    }

    /** A scan's field list adds no rule: it becomes the unit's field specs. */
    public void addRule(FieldSpecList fieldSpecs) {
        setFieldSpecs(fieldSpecs);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The unit holds its rules itself.
     */
    public DataMaskUnit getMasking() {
        return this;
    }

    public DataMaskUnit getConfig() {
        return this;
    }

    public Map getOptions() {
        return options;
    }

    /** The format the masked values are written in (option "format"). */
    public MaskFormat getFormat() {
        return formatOf(options);
    }

    public void setFormat(MaskFormat format) {
        options.put("format", format.name());
    }

    /** How the masked documents go into the target collection (option "mode"). */
    public InsertionMode getMode() {
        Object mode = options.get("mode");
        return mode == null ? InsertionMode.OVERWRITE_EXISTING : InsertionMode.valueOf(mode.toString());
    }

    public void setMode(InsertionMode mode) {
        options.put("mode", mode.name());
    }

    /** The character hidden characters are written as (option "maskChar"). */
    public String getMaskChar() {
        return maskCharOf(options);
    }

    public void setMaskChar(String maskChar) {
        options.put("maskChar", maskChar);
    }

    static MaskFormat formatOf(Map options) {
        Object format = options.get("format");
        return format == null ? MaskFormat.SAME_TYPE : MaskFormat.valueOf(format.toString());
    }

    static String maskCharOf(Map options) {
        Object maskChar = options.get("maskChar");
        return maskChar == null ? SubstitutionType.MASK_CHAR : maskChar.toString();
    }

    public Object getFieldSpecs() {
        return fieldSpecs;
    }

    /**
     * The field tree that the masking editor offers for new rules.
     */
    public void setFieldSpecs(Object fieldSpecs) {
        this.fieldSpecs = fieldSpecs;
    }
}
