package utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.fieldtypes.MappingContext;

/**
 * Serialized with type OBJECT and checked by a TableRootChecker that gets this mapping in both
 * roles.
 */
public class ObjectMapping2 extends GroupMapping {

    public ObjectMapping2(MappingContext f) {
        super(f);
    }

    public ObjectMapping2(ObjectMapping2 other) {
        super(other);
    }

    public ObjectMapping2 copy() {
        return new ObjectMapping2(this);
    }

    @Override
    public MappingChecker createChecker() {
        return new TableRootChecker(this, this);
    }

    @Override
    public Map toMap() {
        Map result = super.toMap();
        result.put("type", MongoMappingType.OBJECT.name());
        return result;
    }

    /**
     * The parent is attached before the stored state is read.
     */
    public static ObjectMapping2 fromMap(MongoObjectMapping parent, Map map) {
        MappingContext f = MongoMapping.resolveField(parent, map);
        ObjectMapping2 result = new ObjectMapping2(f);
        result.setParent(parent);
        result.fromMap(map);
        return result;
    }

    @Override
    public MongoMapping duplicate() {
        return copy();
    }

    @Override
    public ColumnLayout copyNode() {
        return copy();
    }

}
