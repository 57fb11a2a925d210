package utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import app.utils.document.DocumentField;
import app.utils.sqlexport.SqlTypeRegistry;
import app.veltavio.SqlFormat;
import app.utils.document.FieldType;
import veltavio.tosql.NullValue;
import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;
import veltavio.tosql.SqlValues;
import t3.utils.sqlexport.fieldtypes.AbstractFieldType;
import t3.utils.sqlexport.fieldtypes.ArraySchema;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.model.Database;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

/**
 * Abstract base class for all MongoDB field mapping nodes.
 * <p>
 * A {@code MongoMapping} represents a single MongoDB document field in the mapping
 * tree. It defines how the MongoDB field is converted to SQL columns or
 * relationships.
 * <p>
 * Key aspects of a mapping node:
 * <ul>
 *   <li>It tracks the corresponding {@link MappingContext} (field metadata such as
 *       type, name, and virtuality).</li>
 *   <li>It can be set to <b>ignored</b> so that it is excluded from export.</li>
 *   <li>It optionally holds a {@link RelationalMapping} that determines how the
 *       field is represented in SQL.</li>
 *   <li>It participates in export by writing values through a
 *       {@link SqlRecordSession}.</li>
 *   <li>It supports serialization to and from a map representation.</li>
 * </ul>
 */
public abstract class MongoMapping extends MappingNode {
    /**
     * The context of the mapped MongoDB field, including its name, type, and parent scope.
     */
    private MappingContext mappedField;
    /**
     * When true, this mapping is ignored: no rows are created and no values are written during export.
     */
    private boolean ignored;
    /**
     * Defines how the value of this field is represented in SQL, may be {@code null}.
     */
    private RelationalMapping relationship;
    /**
     * When true, a warning is issued if a value does not match the expected type.
     */
    private boolean warnOnTypeMismatch;

    /**
     * Creates a new mapping node for the given field context.
     *
     * @param field the context descriptor for the mapped MongoDB field, must not be {@code null}
     */
    public MongoMapping(MappingContext field) {
        // A new mapping is not ignored, warns on type mismatches, and has no relationship until
        // one is set or loaded.
        super();
        mappedField = field;
        warnOnTypeMismatch = true;
    }

    /**
     * Copy constructor for creating a new mapping node from an existing one.
     *
     * @param source the original mapping node to copy, must not be {@code null}
     */
    public MongoMapping(MongoMapping source) {
        // The field context is shared with the source. The relationship below is copied instead.
        super(source);
        mappedField = source.mappedField;
        ignored = source.ignored;
        warnOnTypeMismatch = source.warnOnTypeMismatch;
        if (source.relationship != null) {
            // The copied relationship is re-owned by the new node, so it never points back at the
            // source mapping.
            relationship = source.relationship.copyMapping();
            relationship.setParent(this);
        }
    }

    /**
     * Creates a copy of this mapping node, preserving its state.
     * Subclasses must implement this method to return their own type.
     *
     * @return a new mapping node of the same type
     */
    public abstract MongoMapping duplicate();
    
    /**
     * A node counts as bound only if every ancestor up to the root is bound and its parent still
     * lists it. A node without a parent always reports unbound here.
     */
    @Override
    public boolean isBound() {
        MongoObjectMapping parent = getParent4();
        return parent != null && parent.isBound() && parent.containsField(this);
    }
    
    /**
     * Null makes both hooks take their default-initialization path. Parent state goes first: for
     * column mappings it sets the relationship, which the child step then reads to derive the
     * column name and source mapping.
     */
    @Override
    protected final void onBind() {
        copyParentState(null);
        copyChildState(null);
    }
    /**
     * Returns the root mapping node of this mapping tree.
     * A node without parent is its own root.
     *
     * @return the root mapping node, never {@code null}
     */
    @Override
    public MongoMapping getRootNode(){
        MongoObjectMapping parent = getParent4();
        if (parent != null) {
            return parent.getRootNode();
        }
        return this;
    }
    /**
     * Copies the state of another mapping node of the same class into this one,
     * then notifies the change. Does nothing if the source is of another class.
     * Subclasses override {@code copyParentState} and {@code copyChildState}
     * to define which properties are transferred.
     *
     * @param src the source mapping node to copy state from
     */
    public final void assignFrom(MongoMapping src) {
        // isInstance also accepts a source of a subclass of this node's class. The ignored flag
        // and the mapped field are not copied.
        Class type = getClass();
        if(type.isInstance(src)){
            MongoMapping mapping = (MongoMapping) type.cast(src);
            warnOnTypeMismatch = mapping.warnOnTypeMismatch;
            copyParentState(mapping);
            copyChildState(mapping);
            notifyChanged();
        }

    }
    /**
     * Returns {@code true} if this mapping is marked as ignored.
     * Ignored mappings produce no rows and write no values on export.
     *
     * @return true if this mapping is ignored
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * Marks this mapping as ignored or not, and notifies listeners of the change.
     * An ignored mapping produces no rows and write no values on export.
     *
     * @param ignore true if this mapping should be ignored
     */
    public void setIgnored(boolean ignore) {
        // Unlike setIgnoredFlag, this also sends a change notification up the tree.
        setIgnoredFlag(ignore);
        notifyChanged();
    }

    /**
     * Changes the flag without sending any notification.
     */
    protected void setIgnoredFlag(boolean ignore) {
        ignored = ignore;
    }

    /**
     * Returns {@code true} if type mismatch warnings are enabled for this mapping.
     *
     * @return true if type mismatch warnings are enabled
     */
    public boolean isWarnOnTypeMismatch() {
        return warnOnTypeMismatch;
    }

    /**
     * Enables or disables type mismatch warnings for this mapping.
     *
     * @param warn true to enable type mismatch warnings
     */
    public void setWarnOnTypeMismatch(boolean warn) {
        warnOnTypeMismatch = warn;
        notifyChanged();
    }
    /**
     * Copies parent-related state from the source mapping node into this one.
     * Paired with {@link #copyChildState(MongoMapping)}. Together these complete
     * a full state assignment between two mapping nodes of the same type.
     * Pass {@code null} only when this mapping has no usable source — the method
     * must handle that case explicitly if it intends full initialization.
     *
     * @param src the source mapping node, or {@code null} if no source is available
     */
    protected abstract void copyParentState(MongoMapping src);

    /**
     * Copies child-related state from the source mapping node into this one.
     * Paired with {@link #copyParentState(MongoMapping)}. Together these complete
     * a full state assignment between two mapping nodes of the same type.
     * Pass {@code null} only when this mapping has no usable source — the method
     * must handle that case explicitly if it intends full initialization.
     *
     * @param src the source mapping node, or {@code null} if no source is available
     */
    protected abstract void copyChildState(MongoMapping src);
    /**
     * Notifies that this mapping has changed.
     * Subclasses should call this method whenever their state is modified.
     */
    protected void notifyChanged(){
        propagateChange(this);
    }

    /**
     * Propagates a change notification to the parent mapping node,
     * if this node is bound.
     *
     * @param source the node that changed, never {@code null}
     */
    protected void propagateChange(MongoMapping source){
        // Notifications from unbound nodes are dropped. When isBound is true, the parent is known
        // to be non-null.
        MongoObjectMapping parent = getParent4();
        if (isBound()) {
            parent.propagateChange(source);
        }
    }
    /**
     * Returns the parent mapping node in typed form.
     *
     * @return the parent mapping node, or {@code null} if this is the root node
     */
    public MongoObjectMapping getParent4(){
        // Throws ClassCastException if the parent is not a MongoObjectMapping.
        return (MongoObjectMapping) super.getParent();
    }
    /**
     * Returns the context descriptor for the mapped MongoDB field.
     * Contains the field name, type information, and whether the field is virtual.
     *
     * @return the mapping context of the MongoDB field
     */
    public MappingContext getField(){
        return mappedField;
    }
    /**
     * Returns the fully qualified path of this field within the document,
     * using the given separator between nested field names.
     * Example: {@code .getPath(".")} returns {@code "user.address.city"}.
     *
     * @param separator the separator between path segments
     * @return the path string from root to this field
     */
    public String getPath(String separator){
        // A null stop node walks up to the root, and the root's own name is included.
        return buildPath(separator, null);
    }
    /**
     * Builds the path string from the document root down to this node,
     * stopping at the given stop node.
     * If the parent is null or equal to the stop node, the traversal stops
     * and the accumulated path is returned.
     *
     * @param pathSep  the separator between path segments
     * @param stopNode the node at which traversal stops, may be {@code null}
     * @return the accumulated path string from stop node (exclusive) to this node
     */
    public String buildPath(String pathSep, MongoMapping stopNode){
        // Example: for city under address under user, buildPath("_", user) gives "address_city".
        // The stop node's name is never included. If the stop node is not an ancestor, the path
        // runs up to the root.
        String ret = getField().getName();
        MongoObjectMapping parent = getParent4();
        if (parent != null) {
            if(parent !=  stopNode){
                ret = parent.buildPath(pathSep, stopNode) + pathSep + ret;
            }
        }
        return ret;
    }
    
    /**
     * Traverses up the mapping tree to find the enclosing table mapping.
     * Returns {@code null} if this node has no parent.
     *
     * @return the parent table mapping, or {@code null} if not found
     */
    public Database getTableMapping() {
        // This node adds nothing itself; the value comes from the nearest ancestor that supplies
        // it.
        Database tm = null;
        MongoObjectMapping parent = getParent4();
        if (parent != null) {
            tm = parent.getTableMapping();
        }
        return tm;
    }

    /**
     * Returns a map of SQL formats to type registries.
     * The format map is used to resolve the SQL column type when exporting
     * values to a specific target database.
     * Returns {@code null} if this node has no parent.
     *
     * @return the format-to-type-registry map, or {@code null} if not found
     */
    /**
     * @return The first value of the counter keys of this tree's tables, as the root holds it
     */
    public int getDefaultPrimaryKeyValue() {
        MongoObjectMapping parent = getParent4();
        return parent == null ? 1 : parent.getDefaultPrimaryKeyValue();
    }

    /**
     * Hands the SQL type registries of the target formats to the mapping; mappings with columns
     * choose their column types from them.
     */
    public void setSqlFormatRegistries(Map<SqlFormat, SqlTypeRegistry> registries) {
    }

    public Map getFormatMap() {
        // Same upward delegation as getTableMapping. A parentless node returns null.
        Map tm = null;
        MongoObjectMapping parent = getParent4();
        if (parent != null) {
            tm = parent.getFormatMap();
        }
        return tm;
    }
    /**
     * Returns the relational mapping that governs how this field
     * is represented in SQL.
     * Returns {@code null} if no relationship mapping has been assigned.
     *
     * @return the relational mapping, or {@code null} if not set
     */
    public RelationalMapping getRelationship() {
        return relationship;
    }
    /**
     * Returns the name of the relationship target table.
     *
     * @return the target table name, or {@code null} if there is no target
     */
    public String getRelationshipName() {
        String ret = null;
        SqlTable table = getRelationshipTable();
        if (table != null) {
            ret = table.getName();
        }
        return ret;
    }
    
    /**
     * Returns the relationship target SQL table.
     * @return the relationship target SQL table, or {@code null} if no relationship is set.
     */
    public SqlTable getRelationshipTable(){
        SqlTable ret = null;
        if (relationship != null) {
            ret = relationship.getRelationshipTarget();
        }
        return ret;
    }
    /**
     * Returns the depth of this node as reported by its parent.
     * A node without parent has depth {@code 0}.
     *
     * @return the depth of this node
     */
    public int depth(){
        // This node does not add a level, so it reports exactly what its parent reports.
        if (getParent4() != null) {
            return getParent4().depth();
        }
        return 0;
    }
    /**
     * Collects the rows exported by this mapping node
     * into the given list. Does nothing if this mapping is ignored or not yet bound
     * to a parent.
     *
     * @param rows the list to collect rows into, must not be {@code null}
     */
    @Override
    public void collectRows(List rows) {
        // Order: relationship rows first, then child rows, then linked rows.
        if (!isIgnored() && isBound()) {
            collectRelationshipFields(rows);
            collectChildFields(rows);
            collectRelationshipRows(rows);
        }
    }

    /**
     * Assigns a new relational mapping to describe how this field
     * is handled in SQL.
     * If this mapping was previously in {@link EmbedRelationship} mode and the new
     * relationship is a different mode, the nearest non-embedded ancestor whose
     * reference link targets this mapping is switched to an auto-increment link.
     *
     * @param relationship the new relational mapping, may be {@code null}
     */
    protected void setRelationship(RelationalMapping relationship) {
        // This block runs only when the mapping leaves embed mode. It climbs past every ancestor
        // that embeds, starting with this node, to reach the first owner that does not.
        if (getRelationship() != null 
                && getRelationship() instanceof EmbedRelationship 
                && !(relationship instanceof EmbedRelationship)) {
            MongoMapping parent = this;
            while(parent != null 
                    && (parent.getRelationship() instanceof EmbedRelationship)){
                parent = parent.getParent4();
            }
            if (parent != null && parent.getRelationship() != null) {
                PrimaryKeyStrategy linkMapping = parent.getRelationship().getLink();
                if (linkMapping instanceof ReferenceMapping) {
                    ReferenceMapping fk = (ReferenceMapping) linkMapping;
                    //parent was owner and i'm the target of that foreign key
                    if (fk.getTargetRelation() == this) {
                        // That owner's foreign key targeted this node. It is replaced by an
                        // auto-increment link at this node's depth.
                        parent.getRelationship().setLink(new AutoIncrementMapping(depth()));
                    }
                }
            }
        }
        // The old relationship loses its owner before being replaced. Reassigning the same object
        // keeps its owner.
        if (this.relationship != null && this.relationship != relationship) {
            this.relationship.setParent(null);
        }
        this.relationship = relationship;
        if (this.relationship != null) {
            this.relationship.setParent(this);
        }
    }
    /**
     * Collects the rows of this field's relationship mapping into the given list.
     * Does nothing if no relationship mapping is set.
     *
     * @param rows the list to collect rows into, must not be {@code null}
     */
    protected void collectRelationshipFields(List rows) {
        if (getRelationship() != null) {
            getRelationship().collectRows(rows);
        }
    }

    /**
     * Collects the linked rows of this field's relationship mapping into the
     * given list. Does nothing if no relationship mapping is set.
     *
     * @param rows the list to collect rows into, must not be {@code null}
     */
    protected void collectRelationshipRows(List rows) {
        if (getRelationship() != null) {
            getRelationship().collectLinkedRows(rows);
        }
    }
    /**
     * Collects the rows of all child mappings of this node into the given list.
     * Called by {@link #collectRows(java.util.List)} after
     * {@link #collectRelationshipFields} has been called.
     * Nodes with no children may leave this method empty.
     *
     * @param rows the list to collect rows into, must not be {@code null}
     */
    protected abstract void collectChildFields(List rows);
    /**
     * Exports this mapping node through the given {@link SqlRecordSession}.
     * If this mapping is ignored or not yet bound to a parent, the call
     * completes without side effects. Otherwise, the session enters this mapping,
     * node-specific export details are written via {@link #exportDetails(SqlRecordSession)},
     * and the session leaves the mapping again.
     *
     * @param export the export session to write to, must not be {@code null}
     */
    public final void exportTo(SqlRecordSession export) {
        // beginMapping and endMapping bracket exportDetails. Ignored or unbound nodes write
        // nothing.
        if (!isIgnored() && isBound()) {
            export.beginMapping(this, null);
            exportDetails(export);
            export.endMapping();
        }
    }
    /**
     * Writes node-specific export details to the given {@link SqlRecordSession}.
     * The default implementation does nothing. Subclasses override this method to
     * add their own export information.
     *
     * @param export the export session to write to, must not be {@code null}
     */
    protected void exportDetails(SqlRecordSession export) {
        //do nothing
    }
    
    /**
     * Returns an empty statement, never null, for ignored or unbound nodes.
     */
    @Override
    public final SqlStatement execute(SqlRecordSession session, DocumentField val) {
        SqlStatement ret = SqlStatement.empty();
        if(!isIgnored() && isBound()){
            session.beginMapping(this, val);
            ret = executeBound(session, val);
            session.endMapping();
        }
        return ret;
    }

    /**
     * Requires a relationship; callers reach this only after their null and type checks.
     */
    protected SqlStatement relationshipValue(SqlRecordSession session, DocumentField value){
        return relationship.execute(session,value);
    }
    /**
     * Tests if a value can be stored in this mapping. For primitive mappings also tests
     * if the types are compatible
     * @param val the value to test.
     * @return true if this value can be stored with this mapping. false otherwise.
     */
    protected boolean isTypeCompatible(DocumentField val){
        // Null and undefined values fit every mapping. Unknown and mixed mapping types accept any
        // value.
        if(isNullValue(val)){
            return true;
        }
        FieldType fieldType = val.getValueType();
        AbstractFieldType missionType = getField().getFirstType();
        if(missionType != StandardFieldType.UNKNOWN
                && missionType != StandardFieldType.MIXED){
            FieldType mappingType = missionType.getFieldType();
            // An object mapping accepts both OBJECT and DOCUMENT values. Every other type must
            // match exactly.
            if(mappingType != fieldType 
                    && mappingType == FieldType.OBJECT){
                //sub document.
                return fieldType == FieldType.DOCUMENT;
            }
            return fieldType == mappingType;
        }
        return true;
    }
    /**
     * Tests if a value is a <code>null</code> value.
     * @param val the value to test
     * @return true if this values represents a null. 
     */
    protected static boolean isNullValue(DocumentField val){
      // A missing value, NULL and UNDEFINED are all treated as null.
      return val == null 
                || val.getValueType() == FieldType.NULL 
                || val.getValueType() == FieldType.UNDEFINED;
    }
    /**
     * Tests if a value can be stored in this mapping. If not, warns that
     * 'null' is used, when type mismatch warnings are enabled.
     * @param ctx the export session
     * @param val the value to test.
     * @return true if this value can be stored with this mapping. false otherwise.
     */
    protected boolean acceptOrNull( SqlRecordSession ctx, DocumentField val){
        // Only warns; the caller decides what to store. No warning is logged when warnings are
        // disabled.
        if(isTypeCompatible(val)){
            return true;
        }else if(warnOnTypeMismatch) {
            warnUnexpectedType(ctx, val, "Using 'null'.");
        }
        return false;   
    }
    /**
     * Tests if a value can be stored in this mapping. If not, warns that
     * the value is skipped, when type mismatch warnings are enabled.
     * @param ctx the export session
     * @param val the value to test.
     * @return true if this value can be stored with this mapping. false otherwise.
     */
    protected boolean acceptOrSkip( SqlRecordSession ctx, DocumentField val){
        if(isTypeCompatible(val)){
            return true;
        }else if(warnOnTypeMismatch) {
            warnUnexpectedType(ctx, val, "Skipping it.");
        }
        return false;   
    }
    
    protected void warnUnexpectedType(
            SqlRecordSession ctx, 
            DocumentField val,
            String solution){
        String warning = "Value has unexpected type '" 
                + val.getValueType()+ "'.";
        if(solution != null){
            warning += " " + solution;
        }
        ctx.getLogger()
                .warn(warning);
    }
    /**
     * Tries to convert a value to a SQL value.
     * If the conversion fails, a null value of the target type is returned.
     * @param ctx the export session
     * @param val the value to convert
     * @param fieldType the target type
     * @return the converted value, or a null value of the target type
     */
    protected SqlValue convertValue( SqlRecordSession ctx, 
            DocumentField val,
            SqlType fieldType){
        // Only IllegalArgumentException is turned into a typed NullValue, so the column still
        // receives a value of the target type. Other exceptions propagate.
        SqlValue ret;
        try {
            ret = SqlValues.toSqlValue(
                    fieldType,
                    val);
        } catch (IllegalArgumentException ex) {
            if(warnOnTypeMismatch) {
                warnConversion(ctx, val, fieldType, "Skipping it.");
            }
            ret = new NullValue(fieldType);
        }
        return ret;
    }
    
    protected void warnConversion(
            SqlRecordSession ctx, 
            DocumentField val,
            SqlType target,
            String solution){
        String warning = "Cannot convert value of MongoDB type '" 
                + val.getValueType()+ "' to SQL type '"+target+"'.";
        if(solution != null){
            warning += " " + solution;
        }
        ctx.getLogger()
                .warn(warning);
    }
    /**
     * Returns a map representation of this mapping for serialization.
     * The default implementation includes the field name, field type, virtual flag,
     * ignore flag, warn-on-mismatch flag, and the relationship map if present.
     * Subclasses override this method and call {@code super.toMap()} to include
     * their own additional properties.
     *
     * @return the map representation, never {@code null}
     */
    @Override
    protected Map toMap(){
        // These keys must match those read by fromMap and resolveField. The field type is read
        // back with FieldType.valueOf, so toEnumString must yield the constant's name.
        Map json = new HashMap();
        json.put("fieldName", mappedField.getName());
        json.put("fieldType", mappedField.getFirstType().getFieldType().toEnumString());
        // The "fieldVirtual" key stores isMultiple().
        json.put("fieldVirtual",mappedField.isMultiple());
        json.put("ignore", ignored);
        json.put("warnOnFieldTypeMismatch", warnOnTypeMismatch);
        if(relationship != null){
            json.put("relationship",relationship.toMap());
        }
        return json;
    }

    /**
     * Repopulates this mapping from a map.
     * Subclass implementations should call {@code super.fromMap(json)}.
     *
     * @param json the map representation to repopulate from
     */
    @Override
    protected void fromMap(Map json){
        resolveField(getParent4(),json);
        // Unboxing throws NullPointerException if "ignore" or "warnOnFieldTypeMismatch" is
        // missing.
        ignored = (Boolean) json.get("ignore");
        warnOnTypeMismatch = (Boolean) json.get("warnOnFieldTypeMismatch");
        Map relationshipJson = (Map) json.get("relationship");   
        // The relationship is assigned directly, not through setRelationship, so no owner reset or
        // embed transition runs. If the key is absent, the current relationship is kept.
        if(relationshipJson != null){
            RelationalMapping relationship = AbstractMapping.create(this, relationshipJson);
            this.relationship = relationship;
        }
    }

     /**
     * Resolves or creates a {@link MappingContext} from the given JSON descriptor.
     * <p>
     * Attempts to locate the field by name within the parent mapping's
     * fields. If a matching field is found and its type is the same,
     * the existing context is returned. Otherwise a new context is created.
     *
     * @param parent the parent mapping node, used to look up the field, may be
     *               {@code null}
     * @param json   the map describing the field name, type, and virtual flag
     * @return the resolved or newly created mapping context, never {@code null}
     */
    protected static MappingContext resolveField(MongoObjectMapping parent, Map json) {
        // Unknown "fieldType" names throw IllegalArgumentException, and a missing "fieldVirtual"
        // throws NullPointerException.
        String fk = (String) json.get("fieldName");
        FieldType fieldType = FieldType.valueOf((String) json.get("fieldType"));
        boolean fieldVirtual = (Boolean) json.get("fieldVirtual");
        if(parent != null){
            Optional<MappingContext> found = parent.getChildContexts().stream()
                    .filter(f->fk.equals(f.getName()))
                    .findFirst();
            // The first child with the same name is reused only if its first type has the same
            // field type. Otherwise a new context is created under the parent's field context.
            if(found.isPresent()){
                if(found.get().getFirstType().getFieldType().equals(fieldType)){
                    return found.get();
                }
            }
        }
        AbstractFieldType serializer = MappingContext.resolveRootType(
                new DocumentField(fk, fieldType), 
                false);
        MappingContext ctx = parent != null ? parent.getField() : null;
        return new MappingContext(ctx, fk, serializer,fieldVirtual);
    }
   
    /**
     * Creates a mapping from the given map representation.
     * The node type is determined by the {@code "type"} key of the map.
     * Returns {@code null} if the type is unrecognized.
     *
     * @param parent the parent mapping node, may be {@code null}
     * @param json   the map representation of the mapping to restore
     * @return the restored mapping node, or {@code null} if the type is unknown
     */
    public static MongoMapping createFromMap(MongoObjectMapping parent, Map json){
        // valueOf throws for a missing or unknown "type". Null is returned only for a declared
        // kind without a branch below.
        MongoMappingType mappingType = MongoMappingType.valueOf((String)json.get("type"));
        if(MongoMappingType.SCHEMA == mappingType){
            return  DatabaseSchemaMapping.fromMapWithRoot(json, null);
        }else  if(MongoMappingType.PRIMITIVE == mappingType){
            return PrimitiveMapping.parsePrimitive(parent, json);
        }else  if(MongoMappingType.OBJECT == mappingType){
            return ObjectFieldsMapping.fromMap(parent, json);
        }else  if(MongoMappingType.ARRAY_ELEMENTS_TO_ROWS == mappingType){
            return ArrayElementsMapping.fromMap(parent, json);
        }else  if(MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS == mappingType){
            return ArrayToColumnsMapping.create(parent, json);
        }
        return null;
    }
    
    /**
     * Creates the default mapping kind for the given field context.
     *
     * @param child the field context
     * @return the new mapping
     */
    public static MongoMapping createForField(MappingContext child){
        AbstractFieldType root = child.getFirstType();
        MongoMapping ret;
        // Generic types and any type not listed below get PrimitiveMapping. Object schemas get
        // ObjectFieldsMapping, and array schemas get ArrayElementsMapping.
        if (root instanceof StandardFieldType) {
            ret = new PrimitiveMapping(child);
        }else if (root instanceof ObjectSchema){
            ret = new ObjectFieldsMapping(child);            
        }else if (root instanceof ArraySchema){
            ret = new ArrayElementsMapping(child);  
        }else{
            ret = new PrimitiveMapping(child);
        }
        return ret;
    }
    /**
     * Assigns the relationship matching the given relation kind to an object mapping.
     * Other mappings are left unchanged.
     * @param ret the mapping to update
     * @param relationKind the relation kind to use
     */
    public static void applyRelationshipMode(MongoMapping ret, ObjectRelationKind relationKind) {
        // Relation kinds not handled here leave the relationship unchanged.
        if (ret instanceof ObjectFieldsMapping) {
            if (ObjectRelationKind.EMBED_OBJECTS == relationKind) {
                ret.setRelationship(new EmbedRelationship());
            } else if (ObjectRelationKind.LINK_OBJECTS_ON_CHILD == relationKind) {
                ret.setRelationship(new LinkOnChildRelationship());
            } else if (ObjectRelationKind.LINK_OBJECTS_ON_PARENT == relationKind) {
                ret.setRelationship(new ForeignKeyMapping());
            }
        }
    }

    @Override
    public MappingTreeNode getParent() {
       return getParent4(); 
    }
    @Override
    public MappingTreeNode copyNode() {
       return duplicate(); 
    }
}
