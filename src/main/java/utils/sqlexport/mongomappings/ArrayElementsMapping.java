/*
 * Turns each element of an array field into an exported row of its own. Children are made one per
 * item type of the array schema, and each element is sent to the child whose type matches it.
 * elementColumnNames maps an item type to its child's field name; insertAfter, removeFieldInternal
 * and fromMap keep it in step with the children. collectChildFields must run before executeBound,
 * because it creates the index column that every row carries. Each row joins the relationship
 * value, the child's output and the element's position.
 */
package utils.sqlexport.mongomappings;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;
import app.utils.TextUtils;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.fieldtypes.AbstractFieldType;
import t3.utils.sqlexport.fieldtypes.ArraySchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;

/**
 * Maps the elements of an array field to rows of their own, numbered by an
 * index column.
 */
public class ArrayElementsMapping extends LinkableMapping {

    private String indexColumnName;

    private Column indexColumn;

    /**
     * Keyed by AbstractFieldType, so a lookup only finds a child when the type built from a
     * document element equals the type stored when that child was inserted.
     */
    Map elementColumnNames; // abgespeichert wird der Feldname

    public ArrayElementsMapping(MappingContext f) {
        super(f);
        elementColumnNames = new HashMap();
    }

    public ArrayElementsMapping(ArrayElementsMapping pn) {
        super(pn);
        this.indexColumnName = pn.indexColumnName;
        // The type-to-name map starts empty and is filled only as children are inserted or
        // restored.
        this.elementColumnNames = new HashMap();
    }

    public ArrayElementsMapping copy() {
        return new ArrayElementsMapping(this);
    }

    @Override
    public List getChildContexts() {
        MappingContext f = getField();
        // One context per item type, named by the type's string form and sorted by that name, so
        // the result does not follow the schema's item order.
        return ((ArraySchema) f.getFirstType()).getItemTypes().stream().map(t -> new MappingContext(f, typeName(t), t, true)).sorted(Comparator.comparing(MappingContext::getName)).collect(Collectors.toList());
    }

    @Override
    public void initChildren(ObjectRelationKind strategy) {
        createChildMappings(strategy);
    }

    protected void copyFrom(ArrayElementsMapping pn) {
        indexColumnName = pn.indexColumnName;
    }

    @Override
    protected void copyChildState(MongoMapping other) {
        if (other instanceof ArrayElementsMapping) {
            copyFrom((ArrayElementsMapping) other);
        } else {
            // Taking state from a mapping of another kind falls back to the column name INDEX.
            indexColumnName = "INDEX";
        }
    }

    public String getIndexColumnName() {
        return this.indexColumnName;
    }

    public void setIndexColumnName(String newColumnName) {
        setIndexColumnNameRaw(newColumnName);
        // Unlike setIndexColumnNameRaw, this also notifies listeners of the change.
        notifyChanged();
    }

    protected void setIndexColumnNameRaw(String newColumnName) {
        this.indexColumnName = newColumnName;
    }

    @Override
    protected void collectChildFields(List result) {
        // The index column is created here and kept in indexColumn; executeBound reads it, so
        // calling executeBound first would meet a null column.
        indexColumn = getRelationshipTable().addColumn(indexColumnName, SqlType.INT32, new SqlObject(SqlType.INT32));
        for (MongoMapping f : getFields()) {
            f.collectRows(result);
        }
    }

    @Override
    protected SqlStatement executeBound(SqlRecordSession session, DocumentField f) {
        SqlStatement result = SqlStatement.empty();
        // A null field and a field that acceptOrSkip rejects both give an empty statement, so no
        // rows are added.
        if (isNullValue(f)) {
            return result;
        } else
        if (!acceptOrSkip(session, f)) {
            return result;
        } else {
            List elements = ((ArrayField) f).getElements();
            for (int i = 0; i < elements.size(); i++) {
                // Built once per element, also for elements that are then skipped.
                SqlStatement relationship = relationshipValue(session, f);
                DocumentField element = (DocumentField) elements.get(i);
                if (element == null) {
                    session.getLogger().warn("Element at index " + i + " is 'null'. Skipping it.");
                } else {
                    // The element's own type is built against the parent's context and then used
                    // as the key that selects the child mapping this type.
                    AbstractFieldType typ = MappingContext.buildType(getParent4().getField(), element, false, false);
                    String typeName = (String) elementColumnNames.get(typ);
                    MongoMapping cm = null;
                    if (typeName != null) {
                        // The stored name is split on dots into a path, which is resolved among
                        // this mapping's children.
                        cm = findFieldByPath(TextUtils.split(typeName, "\\."));
                    }
                    if (cm == null) {
                        FieldType ft = typ.getFieldType();
                        session.getLogger().error("Element at index " + i + " has unexpected type '" + ft + "'. Skipping it.");
                    } else {
                        SqlStatement value = cm.execute(session, element);
                        SqlType type = indexColumn.getSqlType();
                        // One row per element: the relationship value, the child's values and an
                        // index cell holding i. For an array [7, "x"] with NUMBER and STRING
                        // children, 7 yields a row with index 0 from the NUMBER child, and "x" a
                        // row with index 1 from the STRING child.
                        result = result.combine(relationship.join(value.join(SqlStatement.of(CellValue.of(new SqlValue(type, i), indexColumn)))));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isArrayLike() {
        return true;
    }

    @Override
    public MongoMapping createChildField() {
        // Gives field, or field_1, field_2 and so on when the name is taken.
        String name = uniqueFieldName("field");
        MappingContext ctx = new MappingContext(null, name, StandardFieldType.NUMBER);
        MongoMapping result = MongoMapping.createForField(ctx);
        // The new child points to this parent but is not yet in the field list.
        result.setParent(this);
        return result;
    }

    @Override
    protected boolean insertAfter(MongoMapping cm, MongoMapping insertAfter) {
        if (super.insertAfter(cm, insertAfter)) {
            MappingContext f = cm.getField();
            AbstractFieldType typ = f.getFirstType();
            String fieldName = f.getName();
            // Records which child handles this item type, so executeBound can send matching
            // elements to it.
            elementColumnNames.put(typ, fieldName);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean acceptsField(MongoMapping candidate) {
        return true;
    }

    @Override
    protected boolean removeFieldInternal(MongoMapping f) {
        if (super.removeFieldInternal(f)) {
            AbstractFieldType typ = f.getField().getFirstType();
            // Without this entry, elements of this type are logged as unexpected and skipped.
            elementColumnNames.remove(typ);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canMoveUp(MongoMapping f) {
        // Children cannot be reordered here, and canMoveDown refuses as well.
        return false;
    }

    @Override
    public boolean canMoveDown(MongoMapping f) {
        return false;
    }

    private String typeName(AbstractFieldType t) {
        return t.getFieldType().toString();
    }

    private void createChildMappings(ObjectRelationKind strategy) {
        MappingContext f = getField();
        // One child per item type: scalars become PrimitiveMapping, objects ObjectFieldsMapping, arrays a
        // nested ArrayElementsMapping; other types get no child. Containers are appended and given
        // the relationship mode before their own children are built.
        for (AbstractFieldType t : ((ArraySchema) f.getFirstType()).getItemTypes()) {
            String name = typeName(t);
            if (t instanceof StandardFieldType) {
                StandardFieldType sft = (StandardFieldType) t;
                MappingContext f2 = new MappingContext(f, name, sft, true);
                PrimitiveMapping pn = new PrimitiveMapping(f2);
                appendFieldInternal(pn);
                applyRelationshipMode(pn, strategy);
            } else
            if (t instanceof ObjectSchema) {
                ObjectSchema os = (ObjectSchema) t;
                MappingContext f2 = new MappingContext(f, name, os, true);
                ObjectFieldsMapping ret = new ObjectFieldsMapping(f2);
                appendFieldInternal(ret);
                applyRelationshipMode(ret, strategy);
                ret.initChildren(strategy);
            } else
            if (t instanceof ArraySchema) {
                ArraySchema as = (ArraySchema) t;
                MappingContext f2 = new MappingContext(f, name, as, true);
                ArrayElementsMapping ret = new ArrayElementsMapping(f2);
                appendFieldInternal(ret);
                applyRelationshipMode(ret, strategy);
                ret.initChildren(strategy);
            }
        }
    }

    @Override
    public MappingChecker createChecker() {
        return new PrimaryKeyConflictCheck(this);
    }

    @Override
    public Map toMap() {
        Map result = super.toMap();
        result.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name());
        // Saved under requestedIndexColumnName, the key that fromMap reads back.
        result.put("requestedIndexColumnName", indexColumnName);
        return result;
    }

    @Override
    protected void fromMap(Map map) {
        super.fromMap(map);
        indexColumnName = (String) map.get("requestedIndexColumnName");
        // The base fromMap puts children straight into the list without insertAfter, so the
        // type-to-name routing is rebuilt here from the restored children.
        for (MongoMapping m : getFields()) {
            AbstractFieldType typ = m.getField().getFirstType();
            String fieldName = m.getField().getName();
            elementColumnNames.put(typ, fieldName);
        }
    }

    public static ArrayElementsMapping fromMap(MongoObjectMapping parent, Map map) {
        MappingContext f = MongoMapping.resolveField(parent, map);
        ArrayElementsMapping result = new ArrayElementsMapping(f);
        // The parent is set before fromMap restores the state and the children.
        result.setParent(parent);
        result.fromMap(map);
        return result;
    }

    @Override
    public MongoMapping duplicate() {
        return copy();
    }

    @Override
    public MappingTreeNode copyNode() {
        return copy();
    }

}
