package utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.Map;

import app.veltavio.SqlFormat;
import app.utils.sqlexport.SqlObjectDefinition;
import app.utils.sqlexport.SqlTypeRegistry;
import veltavio.tosql.SqlType;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.model.Column;

/**
 * Abstract base class for {@link MongoMapping} nodes that export to a SQL table column.
 * Manages column name, SQL type object, and source mapping.
 */
public abstract class ColumnMapping extends MongoMapping {

    /**
     * The SQL column name as requested by the user or derived from the path.
     */
    private String requestedColumnName;
    /**
     * The requested SQL type of the column.
     */
    private SqlType requestedColumnType;
    /**
     * The selected type object per SQL format.
     */
    private Map<SqlFormat,SqlObjectDefinition> typeObjects;
    /**
     * The original mapping node that provides the column name, transient not serialized.
     */
    private MongoMapping sourceMapping;
    /**
     * Set when the mapping was loaded from a map without type objects.
     */
    private boolean usesLegacyTypeObjects;

    /**
     * Creates a new column mapping for the given field context.
     *
     * @param field the context descriptor for the mapped MongoDB field,
     *              must not be {@code null}
     */
    public ColumnMapping(MappingContext field) {
        // typeObjects stays null until copyChildState, fromMap or the copy constructor fills it.
        super(field);
        usesLegacyTypeObjects = false;
    }

    /**
     * Copy constructor for creating a new column mapping from an existing one.
     *
     * @param source the original mapping to copy, must not be {@code null}
     */
    public ColumnMapping(ColumnMapping source) {
        super(source);
        copyColumnState(source);
    }

     /**
     * Copies column-specific state from the source mapping into this one.
     *
     * @param source the source column mapping, must not be {@code null}
     */
    protected void copyColumnState(ColumnMapping source) {
        requestedColumnName = source.requestedColumnName;
        requestedColumnType = source.requestedColumnType;
        // The type object map is copied, so entry changes through setTypeObject stay local.
        // applySqlType changes the stored objects in place, which both maps still refer to.
        typeObjects = source.typeObjects == null ? null : new HashMap<>(source.typeObjects);
        sourceMapping = source.sourceMapping;
    }
    /**
     * @inheritDoc.
     */
    @Override
    public void copyChildState(MongoMapping src) {
        if (src instanceof ColumnMapping) {
            copyColumnState((ColumnMapping) src);
        } else {
            // Requires a relationship and a format map with a registry for every available export
            // format; otherwise NullPointerException. The SQL type is set before the loop reads
            // it.
            requestedColumnName = computeColumnName();
            typeObjects = new HashMap<>();
            requestedColumnType = getRecommendedSqlType();
            Map<SqlFormat, SqlTypeRegistry> tf =getFormatMap();
            for (SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
                typeObjects.put(format, tf.get(format).getDefaultObject(requestedColumnType));
            }
            refreshSourceMapping();
        }
    }
    @Override
    public void setSqlFormatRegistries(Map<SqlFormat,SqlTypeRegistry> added) {
        // Legacy maps are rebuilt from scratch. Without a requested type, each registry's first
        // default object is used.
        if(usesLegacyTypeObjects){
            //legacy type resolving
            typeObjects = new HashMap<>();
            for(Map.Entry<SqlFormat,SqlTypeRegistry> entry: added.entrySet()){
                SqlFormat format = entry.getKey();
                SqlTypeRegistry registry = entry.getValue();
                if(requestedColumnType != null){
                    typeObjects.put(format, registry.getDefaultObject(requestedColumnType));
                }else{
                    typeObjects.put(format, registry.getDefaultObjects().get(0));
                }
            }
        }else{
            // Only formats in the given map are updated; others keep their entries.
            for(Map.Entry<SqlFormat,SqlTypeRegistry> entry: added.entrySet()){
                SqlFormat format = entry.getKey();
                SqlTypeRegistry newRegistry = entry.getValue();
                SqlObjectDefinition defined = typeObjects.get(format);
                // A format with no entry first gets the default object for the recommended type.
                if(defined == null){
                    defined = added.get(format)
                            .getDefaultObject(getRecommendedSqlType());
                    typeObjects.put(format, defined);
                }
                boolean found = false;
                // The entry is replaced with the registry's object of the same identifier, so the
                // map then refers to that registry's instance.
                for(SqlObjectDefinition checked: newRegistry.getAllObjects()){
                    if(defined.getIdentifier().equals(checked.getIdentifier())){
                        found = true;
                        typeObjects.replace(format,defined, checked);
                        break;
                    }
                }
                 // If the registry has no object with that identifier, the entry falls back to the
                 // default for the recommended type.
                 if(!found){
                    typeObjects.replace(format,defined,
                            added.get(format)
                            .getDefaultObject(getRecommendedSqlType()));
                }
            }
        }
    }
   

    /**
     * Refreshes the cached source mapping from the current relationship.
     */
    protected void refreshSourceMapping() {
        // Throws NullPointerException when no relationship is set.
        sourceMapping = getRelationship().getSourceMapping();
    }

    /**
     * Updates the source mapping and column name if the relationship source
     * has changed since the last update.
     */
    protected void updateSourceMapping() {
        MongoMapping current = getRelationship().getSourceMapping();
        // The name is recomputed only if none is set yet or the source mapping changed. A user-set
        // name survives otherwise.
        if (requestedColumnName == null || current != sourceMapping) {
            requestedColumnName = computeColumnName();
            sourceMapping = current;
        }
    }

    /**
     * Returns the SQL type recommended for the mapped field type.
     * Delegates to {@link SqlType#getRecommendedSqlTypeForFieldType(app.utils.document.FieldType)}.
     *
     * @return the recommended SQL type
     */
    public SqlType getRecommendedSqlType() {
        return SqlType.getRecommendedSqlTypeForFieldType(getField().getFirstType().getFieldType());
    }

    /**
     * Computes the default column name: the field name, or the path from the
     * source mapping joined by underscores when the source mapping is another node.
     *
     * @return the deduced column name
     */
    private String computeColumnName() {
        // Example: city under address under user, with source mapping user, becomes
        // "address_city". With itself as source, it stays "city". Without a parent, the field name
        // is used.
        String colName = getField().getName();
        if (getParent4() != null) {
            MongoMapping fm = getRelationship().getSourceMapping();
            if (fm != this) {
                colName = buildPath("_",fm);
            }
        }
        return colName;
    }

    /**
     * Writes a warning if the mapped field is a mixed type, value will be
     * serialised as a json, or if the  the recommended SQL type is not used.
     *
     * @param session @inheritDoc
     */
    @Override
    protected void exportDetails(SqlRecordSession session) {
        // These checks only warn; export continues either way.
        MappingContext ctx = getField();
        if (ctx.getFirstType() == StandardFieldType.UNKNOWN
                || ctx.getFirstType() == StandardFieldType.MIXED) {
            session.getLogger().warn(
                    "The mapping has a mixed field type, resulting values will use a JSON representation.");
        }
        // Requires a table mapping and a type object for the current dialect's format.
        SqlObjectDefinition obj = typeObjects.get(getTableMapping().getSchema().getNameGenerator().getFormat());
        if (obj.getTypeObject().getSqlType() != getRecommendedSqlType()) {
            session.getLogger().warn(
                    "The mapping does not use the recommended SQL target type, resulting values might be inaccurate or 'null' without further warnings.");
        }
    }

    /**
     * Returns the column name as requested by the user or derived from the path.
     *
     * @return the requested column name
     */
    public String getRequestedColumnName() {
        return requestedColumnName;
    }

    /**
     * Sets the requested column name.
     *
     * @param requestedColumnName the new column name
     */
    public void setRequestedColumnName(String requestedColumnName) {
        applyColumnName(requestedColumnName);
        notifyChanged();
    }

     protected void applyColumnName( String requestedColumnName) {
        this.requestedColumnName = requestedColumnName;
    }

    /**
     * Returns the type object for the SQL format of the current target.
     * Might be <code>null</code> if not used.
     * @return type objects
     */
    public SqlObjectDefinition getTypeObject(){
        // Returns null when no type object is registered for the current format.
        return typeObjects.get(
                getTableMapping().getSchema()
                        .getNameGenerator()
                        .getFormat());
    }

    public void setTypeObject(SqlObjectDefinition objDef){
        // Map.replace does nothing when the current format has no entry.
        typeObjects.replace(
                getTableMapping().getSchema()
                        .getNameGenerator()
                        .getFormat(),
                objDef);
        notifyChanged();
    }

    public void setRequestedSqlType(SqlType requestedColumnType) {
        applySqlType(requestedColumnType);
        notifyChanged();
    }   

    protected void applySqlType(SqlType requestedColumnType) {
        // This changes the type spec of the stored object in place. requestedColumnType is left
        // unchanged.
        typeObjects
                .get(getTableMapping().getSchema()
                        .getNameGenerator()
                        .getFormat())
                .getTypeObject()
                .setSqlType(requestedColumnType);
    }

    public MongoMapping getCachedSourceMapping() {
        return sourceMapping;
    }

    //**************** serialisation ****************
    /**
     * Returns a map representation of this column mapping for serialization.
     * Adds column name, SQL type, and type objects to the base map.
     *
     * @return the map representation, never {@code null}
     */
    @Override
    protected Map toMap() {
        Map json = super.toMap();
        json.put("requestedColumnName", requestedColumnName);
        // requestedColumnType must be set, or name() throws NullPointerException.
        json.put("requestedColumnType", requestedColumnType.name());
        Map<String,Object> map = new HashMap<>();
        for(Map.Entry<SqlFormat,SqlObjectDefinition> entry: typeObjects.entrySet()){
            map.put(entry.getKey().name(), entry.getValue().toMap());
        }
        json.put("typeObjects", map);
        return json;
    }

    /**
     * Restores column-specific state from the given map.
     * Must be called after the relationship has been set (i.e. after
     * {@code super.fromMap(json)}), because {@link #refreshSourceMapping()}
     * refreshes the source mapping from the relationship.
     *
     * @param json the map representation to restore from
     */
    @Override
    protected void fromMap(Map json) {
        // The base state, including the relationship, must load first, because
        // refreshSourceMapping at the end reads it.
        super.fromMap(json);
        requestedColumnName = (String) json.get("requestedColumnName");
        if(json.containsKey("typeObjects")){
            Map<String,Object> map = (Map<String,Object>) json.get("typeObjects");
            typeObjects =  new HashMap<>();
            for(Map.Entry<String, Object> entry: map.entrySet()){
                typeObjects.put(
                        SqlFormat.fromString(entry.getKey()),
                        SqlObjectDefinition.fromMap((Map)entry.getValue()));
            }
        }else{
            // Without "typeObjects", the map stays as it was until replaceTypeObjects rebuilds it
            // in legacy mode.
            usesLegacyTypeObjects = true;
        }
        // If the key is absent, the current requested type is kept.
        if (json.containsKey("requestedColumnType")) {
            requestedColumnType = SqlType.valueOf((String) json.get("requestedColumnType"));
        }
        refreshSourceMapping();
    }

    public abstract Column getColumn();
}
