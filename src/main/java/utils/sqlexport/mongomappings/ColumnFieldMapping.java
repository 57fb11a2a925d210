package utils.sqlexport.mongomappings;

import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.model.Column;

/**
 * Abstract base class for mapping nodes that represent a MongoDB field as
 * SQL column.
 * <p>Extends {@link ColumnMapping}
 * with the behaviour common to all column-producing mappings.</p>
 */
public abstract class ColumnFieldMapping extends ColumnMapping implements MappingVisitor{
    /**
     * Creates a new column field mapping for the given field context.
     *
     * @param field the context descriptor for the mapped MongoDB field,
     *              must not be {@code null}
     */
    public ColumnFieldMapping(MappingContext field) {
        super(field);
    }

    /**
     * Copy constructor for creating a new column field mapping from an
     * existing one.
     *
     * @param source the original mapping to copy, must not be {@code null}
     */
    public ColumnFieldMapping(ColumnFieldMapping source) {
        super(source);
        // The base constructor already attached one copy. This replaces it with a fresh copy
        // through setRelationship, which also clears the first copy's owner.
        copyRelation(source);
    }
    /**
     * @inheritDoc
     */
    @Override
    public abstract Column getColumn();
    /**
     * @inheritDoc.
     */
    @Override
    public void applyTo(RelationshipMapping mode) {
        // setRelationship sends no notification itself, so one is sent here.
        setRelationship(mode);
        notifyChanged();
    }
    /**
     * Assigns a copy of the source's relationship to this mapping,
     * if the source has one.
     *
     * @param source the mapping to copy the relationship from
     */
    protected void copyRelation(ColumnFieldMapping source) {
        RelationalMapping relation = source.getRelationship();
        if(relation != null){
            setRelationship(relation.copyMapping());
        }
    }
    @Override
    protected void copyParentState(MongoMapping src) {
        // Without a column source, the mapping defaults to an embed relationship. onBind runs this
        // before copyChildState, which needs a relationship.
        if(src instanceof ColumnFieldMapping){
            copyRelation((ColumnFieldMapping) src);
        }else{
            setRelationship(new EmbedRelationship());
        }
    }

    
}
