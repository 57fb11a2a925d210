/*
 * Roots a tree that maps document fields to SQL tables, and records which descendant field serves
 * as the table's primary key, plus the SQL database and per-format type registries the export
 * uses. The key is held both as a dotted path and as a mapping reference. setPrimaryKey keeps the
 * two in step, and updateRoot turns them into the root relationship's link: either a reference to
 * the field or an auto-increment seeded from defaultPrimaryKeyValue. Edits arrive through
 * propagateChange, which drops a key that became invalid and then sends freshly collected rows to
 * every registered listener. toMap and fromMap serialize this state, and fromMap loads child
 * fields before it resolves the key path and the reference names.
 */
package utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import app.utils.document.FieldType;
import app.utils.TextUtils;
import app.utils.sqlexport.SqlTypeRegistry;
import t3.utils.sqlexport.fieldtypes.AbstractFieldType;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.model.Database;
import t3.utils.sqlexport.model.Schema;

public class DatabaseSchemaMapping extends GroupMapping {

    // dotted path of the primary key field, relative to this mapping
    private String primaryKeyFieldName;

    /**
     * Resolved mapping of the key, cached beside the path so removal and validity checks can
     * compare by reference without resolving the path again.
     */
    private MongoMapping primaryKeyField;

    /**
     * Every entry receives the source mapping and the collected rows in notifyMappingChanged.
     */
    private List<MappingListener> listeners = new ArrayList<>();

    private Database sqlDatabase;

    /**
     * Raw map keyed by SqlFormat with SqlTypeRegistry values, as toMap casts them; fromMap adds a
     * fresh registry for any available export format that has none.
     */
    private Map sqlFormatRegistries;

    private DropMode dropTableMethod = DropMode.NO_DROP;

    /**
     * Seed for the AutoIncrementMapping link used whenever no key path is set; it is serialized so
     * that a restored mapping keeps it.
     */
    private int defaultPrimaryKeyValue = 0;

    /**
     * registries may be null, as fromMapWithRoot passes; fromMap then builds them before toMap or
     * setSqlFormatRegistries needs them.
     */
    public DatabaseSchemaMapping(String fieldName, IdObjectSchema objectType, Map registries, int defaultPrimaryKeyValue){
        super(new MappingContext(null, fieldName, objectType));

        this.defaultPrimaryKeyValue = defaultPrimaryKeyValue;

        onBind();

        // Each new root starts with an empty default schema named "DB"; fromMap replaces it only
        // when the map holds a database name.
        sqlDatabase = new Database(new Schema(), "DB");
        sqlFormatRegistries = registries;

        // the schema's id field becomes the primary key by default
        MappingContext idAttr = objectType.getIdField();
        if(idAttr != null){
            // An id path such as "a.b" is split into ["a","b"] and looked up from this root; a
            // result that is not a ColumnFieldMapping leaves the key unset.
            MongoMapping mapping = findFieldByPath(TextUtils.split(idAttr.getPath(), "\\."));
            if(mapping instanceof ColumnFieldMapping){
                setPrimaryKeyField((ColumnFieldMapping)mapping);
            }
        }

    }

    /**
     * Only defaultPrimaryKeyValue is copied here: the key path and reference, registries and drop
     * mode keep their field initial values, and the listener list starts empty.
     */
    public DatabaseSchemaMapping(DatabaseSchemaMapping other) {
        super(other);

        this.defaultPrimaryKeyValue = other.defaultPrimaryKeyValue;
    }

    public DatabaseSchemaMapping copy(){
        return new DatabaseSchemaMapping(this);
    }

    /**Create a copy of this mapping whose root field is restored from the serialized form*/
    public DatabaseSchemaMapping copyWithoutRoot() {
        // A null root makes fromMapWithRoot keep the root field resolved from the map.
        return copyWithRoot(null);
    }

    /**Create a copy of this mapping, using the given object field as root*/
    public DatabaseSchemaMapping copyWithRoot(MappingContext objectFieldContext) {
        // Unlike copy, this runs through toMap and fromMap, so the database, registries, key and
        // drop mode are rebuilt from their serialized form.
        return fromMapWithRoot(this.toMap(), objectFieldContext);
    }

    @Override
    public boolean isBound() {
        return true;
    }

    @Override
    public Database getTableMapping() {
        return sqlDatabase;
    }

    @Override
    public Map getFormatMap() {
        return sqlFormatRegistries;
    }

    @Override
    public int getDefaultPrimaryKeyValue() {
        return defaultPrimaryKeyValue;
    }

    /**
     * A non-null database is repopulated at once by collectRows into a throwaway list, so its
     * tables match the current tree without notifying listeners.
     */
    public void setSqlDatabase(Database database){
        sqlDatabase = database;

        if(sqlDatabase != null){
            collectRows(new ArrayList<>());
        }
    }

    /**
     * Without a database nothing is sent; otherwise the rows are rebuilt and reported with a null
     * source mapping.
     */
    public void notifyAllListeners() {
        if(sqlDatabase == null){
            return;
        }

        ArrayList<MappingTreeNode> mappings = new ArrayList<>();

        collectRows(mappings);

        notifyMappingChanged(null, mappings);
    }

    @Override
    public void collectRows(List mappings){
        // Tables and generated key names are cleared first because the superclass walk fills them
        // again; rows reach the caller's list deduplicated in encounter order, and nothing is
        // added when no database is set.
        if(sqlDatabase != null){
            sqlDatabase.clearTables();
            sqlDatabase.clearGeneratedKeyNames();

            List<MappingTreeNode> out = new LinkedList<>();
            super.collectRows(out);

            mappings.addAll(out.stream().distinct().collect(Collectors.toList()));
        }
    }

    @Override
    public void setSqlFormatRegistries(Map registries) {
        sqlFormatRegistries = registries;

        // Only the direct fields are queued and nothing is enqueued inside the loop, so whether
        // nested fields are reached depends on each child's own setSqlFormatRegistries.
        Queue queue = new LinkedList();
        queue.addAll(getFields());

        while(!queue.isEmpty()){
            ((MongoMapping)queue.remove()).setSqlFormatRegistries(registries);
        }
    }

    @Override
    public void initChildren(ObjectRelationKind to){
        // Children are rebuilt first so that the id field's path can be found among the new
        // mappings.
        super.initChildren(to);
        refreshPrimaryKeyField();
    }

    @Override
    protected void copyParentState(MongoMapping mapping) {
        // Another schema root passes its state through copyFrom; any other parent gives this root
        // a DetachRelationship.
        if(mapping instanceof DatabaseSchemaMapping){
            copyFrom((DatabaseSchemaMapping) mapping);
        }else{
            setRelationship(new DetachRelationship());
        }
    }

    /**
     * Unlike the constructor, only id fields of the listed numeric, timestamp or date types are
     * picked, and setPrimaryKey is used, so notifyChanged is not called; the root field's first
     * type must be an IdObjectSchema or the cast throws.
     */
    protected void refreshPrimaryKeyField(){
        MappingContext idField = ((IdObjectSchema)getField().getFirstType()).getIdField();

        List<AbstractFieldType> containsAny = Arrays.asList(
                StandardFieldType.NUMBER,
                StandardFieldType.NUMBER_INT,
                StandardFieldType.NUMBER_LONG,
                StandardFieldType.NUMBER_DECIMAL,
                StandardFieldType.TIMESTAMP,
                StandardFieldType.DATE
        );

        // only id fields of these types are taken as primary key automatically
        if(idField != null && containsAny.contains(idField.getFirstType())){
            MongoMapping mapping = findFieldByPath(TextUtils.split(idField.getPath(), "\\."));

            if(mapping instanceof ColumnFieldMapping){
                setPrimaryKey((ColumnFieldMapping)mapping);
            }
        }

    }

    // clears the primary key when its field is removed
    @Override
    protected boolean removeFieldInternal(MongoMapping field){

        // Matched against the cached reference, so the key is cleared before the field leaves the
        // tree.
        if(field.equals(primaryKeyField)){
            setPrimaryKey(null);
        }

        return super.removeFieldInternal(field);
    }

    /**
     * Resolves the stored path on every call instead of returning the cached reference, so the
     * result reflects the current tree.
     */
    public PrimitiveMapping getPrimaryKeyField() {
        if(primaryKeyFieldName == null){
            return null;
        }

        // Returns null if the stored path no longer resolves. A resolved mapping must be an
        // PrimitiveMapping or the cast throws.
        return (PrimitiveMapping) findFieldByPath(TextUtils.split(primaryKeyFieldName, "\\."));
    }

    /**
     * Breadth-first walk over all descendant fields that visits each mapping once, even if it is
     * reached twice, and passes every ReferenceMapping link to the consumer; only
     * MongoObjectMapping nodes are expanded, and the root is not visited, so its own primary-key
     * link is excluded.
     */
    private void forEachAttribute(Consumer<ReferenceMapping> forEach){

        Set<MongoMapping> handledNodes = new HashSet<>();

        Queue<MongoMapping> queue = new LinkedList<>(getFields());

        while(!queue.isEmpty()){
            MongoMapping mapping = queue.remove();

            // The HashSet relies on the mappings' equals and hashCode, so mappings that compare
            // equal are visited only once.
            if(handledNodes.contains(mapping)) {
                continue;
            }

            handledNodes.add(mapping);

            PrimaryKeyStrategy r = mapping.getRelationship().getLink();

            if(r instanceof ReferenceMapping){
                forEach.accept((ReferenceMapping) r);
            }

            if(mapping instanceof MongoObjectMapping){
                queue.addAll(((MongoObjectMapping)mapping).getFields());
            }

        }
    }

    /**convert the name to field reference*/
    public void resolveAttributes(){
        // Only references that have a stored name and no target yet are resolved; a path that does
        // not resolve sets the target to null.
        forEachAttribute((ref) -> {
            if(ref.getReferenceFieldName() != null && ref.getTargetRelation() == null){
                List<String> path = TextUtils.split(ref.getReferenceFieldName(), "\\.");
                MongoMapping mapping = findFieldByPath(path);
                ref.setTarget(mapping);
            }
        });
    }

    /**Collect the primary key field and all referenced fields*/
    public List<PrimitiveMapping> collectAttributes(){
        // The key comes first; entries are null when the key path or a reference target is
        // unresolved, and a target that is not a PrimitiveMapping makes the cast throw.
        List<PrimitiveMapping> out = new ArrayList<>();

        if(primaryKeyFieldName != null){
            out.add(getPrimaryKeyField());
        }

        forEachAttribute((ref) -> {
            out.add((PrimitiveMapping) ref.getTarget());
        });

        return out;
    }

    /**
     * Public entry point that also calls notifyChanged, which setPrimaryKey does not.
     */
    public void setPrimaryKeyField(ColumnFieldMapping mapping) {
        setPrimaryKey(mapping);
        notifyChanged();
    }

    /**
     * null clears the key; a mapping that fails canBePrimaryKey is ignored and the old key stays,
     * yet the root link is rebuilt in every case.
     */
    protected void setPrimaryKey(MongoMapping mapping) {
        if(mapping == null){
            primaryKeyFieldName = null;
            this.primaryKeyField = null;
        }else if(canBePrimaryKey(mapping)){
            // Built with dots from the mapping's root node, for example "address.zip", which is
            // the form getPrimaryKeyField splits again.
            primaryKeyFieldName = mapping.buildPath(".", mapping.getRootNode());
            this.primaryKeyField = mapping;
        }

        updateRoot();
    }

    public boolean canBePrimaryKey(MongoMapping mapping){
        // ignored fields and fields whose relation belongs to another mapping are excluded

        if(mapping.isIgnored()) {
            return false;
        }

        if(mapping.getRelationship().getSourceMapping() != this){
            return false;
        }

        if(mapping instanceof ColumnMapping){
            return true;
        }

        return false;
    }

    private void updateRoot() {
        // Without a relationship there is nothing to link yet; for example, with no key path and
        // the default value 0, the link becomes an AutoIncrementMapping seeded with 0.
        RelationalMapping r = getRelationship();
        if(r == null) {
            return;
        }

        PrimaryKeyStrategy link;
        if(primaryKeyFieldName == null){
            link = new AutoIncrementMapping(defaultPrimaryKeyValue);
        }else{
            link = new ReferenceMapping(primaryKeyFieldName, primaryKeyField);
        }

        r.setLink(link);
    }

    public DropMode getDropTableMethod() {
        return dropTableMethod;
    }

    public void setDropTableMethod(DropMode dropTableMethod) {
        this.dropTableMethod = dropTableMethod;
    }

    @Override
    protected void propagateChange(MongoMapping mapping){
        // The key is settled before rows are collected, so listeners receive rows built with the
        // final key.
        clearInvalidPrimaryKey(mapping);
        notifyMappingChanged(mapping, collectRows());
    }

    // drops the primary key if it is reached through a non-plain relation or no longer qualifies
    private void clearInvalidPrimaryKey(MongoMapping changedMapping) {
        MongoMapping pk = getPrimaryKeyField();

        // Walks from the key up through getParent4 to this root; for a key at "a.b", both b and a
        // must have an EmbedRelationship, otherwise the key is cleared.
        for(MongoMapping item = pk; item != null && item != this; ){
            if(!(item.getRelationship() instanceof EmbedRelationship)) {
                setPrimaryKey(null);
                return;
            }

            item = item.getParent4();
        }

        // && binds tighter than ||: the key is cleared when a reference is cached but its path no
        // longer resolves, or when the changed mapping is the key and it no longer qualifies.
        if(primaryKeyField != null && pk == null || changedMapping == pk && !canBePrimaryKey(pk)){
            setPrimaryKey(null);
        }
    }

    private void notifyMappingChanged(MongoMapping sourceMapping, List<MappingTreeNode> mapping) {
        if(listeners != null){
            listeners.forEach((l) -> l.mappingChanged(sourceMapping, mapping));
        }
    }

    @Override
    public MappingChecker createChecker(){
        // The root is both owner and root of its checker, which reports every mapping as valid.
        return new SchemaRootChecker(this, this);
    }

    @Override
    public Map toMap() {
        // Database entries and the SQL format are written only when a database is set; formats and
        // registries are written as two lists in the same map iteration order, which fromMap pairs
        // again by index.
        Map m = super.toMap();

        m.put("type", MongoMappingType.SCHEMA.name());
        m.put("primaryKeyFieldMappingName", primaryKeyFieldName);

        if(sqlDatabase != null){
            m.put("sqlDatabase.name", sqlDatabase.getName());
            m.put("sqlDatabase.predefinedTableNames", sqlDatabase.getReservedTableNames());
            m.put("sqlDatabase.predefinedConstraintNames", sqlDatabase.getReservedKeyNames());
            m.put("sqlFormat", sqlDatabase.getSchema().getNameGenerator().getFormat().name());
        }

        m.put("dropTableMethod", dropTableMethod.getDescription());

        m.put("sqlFormats", sqlFormatRegistries.keySet().stream().map(f -> ((SqlFormat) f).name()).collect(Collectors.toList()));
        m.put("registries", sqlFormatRegistries.values().stream().map(s->((SqlTypeRegistry)s).toMap()).collect(Collectors.toList()));

        m.put("defaultPrimaryKeyValue", defaultPrimaryKeyValue);

        return m;
    }

    @Override
    protected void fromMap(Map map) {

        String sqlDatabaseName = (String) map.get("sqlDatabase.name");
        if(sqlDatabaseName != null){
            String db = (String) map.get("sqlFormat");
            // A missing sqlFormat falls back to a default Schema, and with no database name the
            // constructor's "DB" database stays.
            sqlDatabase = new Database(db != null ? new Schema(SqlFormat.fromString(db)) : new Schema(), sqlDatabaseName);
            // Both reserved-name values are cast to Set, so the map must hold sets for them.
            Set<String> set = (Set<String>) map.get("sqlDatabase.predefinedTableNames");
            sqlDatabase.setReservedTableNames(set);
            Set<String> set2 = (Set<String>) map.get("sqlDatabase.predefinedConstraintNames");
            sqlDatabase.setReservedKeyNames(set2);
        }

        sqlFormatRegistries = new HashMap<>();

        // Both lists must be present; each format takes the registry at its own index, so there
        // must be at least as many registries as formats.
        if(map.containsKey("sqlFormats") && map.containsKey("registries")){
            List<SqlFormat> formats = (List<SqlFormat>)((List)map.get("sqlFormats")).stream().map(f -> SqlFormat.valueOf((String)f)).collect(Collectors.toList());

            List<SqlTypeRegistry> regs = (List<SqlTypeRegistry>)((List)map.get("registries")).stream().map(s -> SqlTypeRegistry.fromMap((Map)s)).collect(Collectors.toList());

            int index = 0;
            for(SqlFormat sqlFormat : formats){
                sqlFormatRegistries.put(sqlFormat, regs.get(index));
                index++;
            }

            //check if all registries for each format available
            List<SqlFormat> formatsAvailable = SqlFormat.availableMigrationExportFormats();
            // Any available export format without a stored registry gets a fresh one, so the map
            // covers every available format.
            for(SqlFormat f : formatsAvailable){
                boolean notFound = true;

                for(Map.Entry entry : (Set<Map.Entry>)sqlFormatRegistries.entrySet()){
                    if(((SqlFormat)entry.getKey()).equals(f)){
                        notFound = false;
                        break;
                    }
                }

                if(notFound){
                    sqlFormatRegistries.put(f, new SqlTypeRegistry(f));
                }
            }

        }else{
            // With no stored registries, each available export format gets a fresh one.
            List<SqlFormat> formatsAvailable = SqlFormat.availableMigrationExportFormats();
            for(SqlFormat f : formatsAvailable){
                sqlFormatRegistries.put(f, new SqlTypeRegistry(f));
            }
        }


        super.fromMap(map);

        // the primary key is resolved once all fields are loaded
        {
            String primKeyPath = (String) map.get("primaryKeyFieldMappingName");
            if(primKeyPath != null){
                ColumnFieldMapping mapping = null;
                // The path is split on dots, so "a.b" becomes ["a","b"]; a result that is not a
                // ColumnFieldMapping gives null, which clears the key.
                MongoMapping mappingField = findFieldByPath(Arrays.stream(primKeyPath.split("\\.")).toList());

                if(mappingField instanceof ColumnFieldMapping){
                    mapping = (ColumnFieldMapping) mappingField;
                }

                setPrimaryKey(mapping);
                primaryKeyField = mapping;
            }
        }

        // References are resolved only after the children and the key exist, so their names can be
        // found in the tree.
        resolveAttributes();

        // An absent or null drop mode keeps the current value, NO_DROP for a freshly built root.
        if(map.containsKey("dropTableMethod")){
            String name = (String) map.get("dropTableMethod");
            if(name != null){
                dropTableMethod = DropMode.fromDescription(name);
            }
        }
    }

    public static DatabaseSchemaMapping fromMap5(Map map) {
        // Keeps the root field that is stored in the map.
        return fromMapWithRoot(map, null);
    }

    /**Restore a mapping from its serialized form; an object field, if given, replaces the stored root field*/
    public static DatabaseSchemaMapping fromMapWithRoot(Map map, MappingContext objectField) {
        MappingContext field = MongoMapping.resolveField( null, map );

        // The given field replaces the stored one only when its first type is OBJECT; otherwise it
        // is ignored.
        if(objectField != null && objectField.getFirstType().getFieldType() == FieldType.OBJECT){
            field = objectField;
        }

        String fieldName = field.getName();

        int defaultPrimaryKeyValue = 0;
        if(map.containsKey("defaultPrimaryKeyValue")){
            // The cast needs an Integer value under this key.
            defaultPrimaryKeyValue = (int)map.get("defaultPrimaryKeyValue");
        }

        // Wraps the root's object schema as an IdObjectSchema so the constructor can look up an id
        // field.
        IdObjectSchema schema = new IdObjectSchema((ObjectSchema) field.getFirstType());
        DatabaseSchemaMapping schemaMapping = new DatabaseSchemaMapping(fieldName, schema, null, defaultPrimaryKeyValue);
        schemaMapping.fromMap(map);
        return schemaMapping;
    }

    public void addListener(MappingListener listener){
        listeners.add(listener);
    }

    public void removeListener(MappingListener listener){
        listeners.remove(listener);
    }

    @Override
    public MongoMapping duplicate() {
        // Delegates to the copy constructor, not to the map round trip that copyWithRoot uses.
        return copy();
    }

    @Override
    public MappingTreeNode copyNode() {
        return copy();
    }
}
