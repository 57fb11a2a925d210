/*
 * Object mapping that installs each relationship it receives as a visitor and then notifies, and
 * that inherits a parent's relationship by copy, falling back to a new ForeignKeyMapping for other
 * parents.
 */
package utils.sqlexport.mongomappings;

import t3.utils.sqlexport.fieldtypes.MappingContext;

public abstract class MappingBase extends MongoObjectMapping implements MappingVisitor {
    public MappingBase(MappingContext root) {
        super(root);
    }

    public MappingBase(MappingBase other) {
        super(other);
    }

    @Override
    public void applyTo(RelationshipMapping relationshipMapping) {
        setRelationship(relationshipMapping);
        notifyChanged();
    }

    protected void copyFrom(MappingBase other) {
        RelationalMapping r = other.getRelationship();
        // A parent without a relationship leaves this one unchanged.
        if(r != null){
            setRelationship(r.copyMapping());
        }
    }

    @Override
    protected void copyParentState(MongoMapping mapping) {
        if(mapping instanceof MappingBase) {
            copyFrom((MappingBase)mapping);
        }else{
            setRelationship(new ForeignKeyMapping());
        }
    }
}
