/*
 * Concrete object mapping built on GroupMapping, used among others for object item types of
 * arrays. It is serialized with type OBJECT, restored through fromMap with its parent set first,
 * and validated by a TableRootChecker that gets this mapping for both arguments.
 */
package utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.fieldtypes.MappingContext;

public class ObjectFieldsMapping extends GroupMapping {

    public ObjectFieldsMapping(MappingContext f) {
        super(f);
    }

    public ObjectFieldsMapping(ObjectFieldsMapping other) {
        super(other);
    }

    public ObjectFieldsMapping copy() {
        // duplicate and copyNode both return a copy made through the copy constructor.
        return new ObjectFieldsMapping(this);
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

    public static ObjectFieldsMapping fromMap(MongoObjectMapping parent, Map map) {
        MappingContext f = MongoMapping.resolveField(parent, map);
        ObjectFieldsMapping result = new ObjectFieldsMapping(f);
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
