/*
 * Mapping for a named group of fields, whose children come from the SchemaContainer held as the
 * field's first type. initChildren builds the child mappings, applies the relation kind to each,
 * and recurses into object children. On export, executeBound first writes the relationship's own
 * value. It then runs each child against the same-named entry of the document and merges all
 * statements into one.
 */
package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.stream.Collectors;

import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.SchemaContainer;
import t3.utils.sqlexport.model.SqlStatement;

/**
 * A {@link MappingBase} whose fields are the children of a
 * {@link SchemaContainer}.
 */
public abstract class GroupMapping extends MappingBase {

    /**
     * Caps initChildren: for a schema with 1500 fields, only the first 1000 get mappings.
     */
    private static final long MAX_CHILDREN = 1000;
    
    public GroupMapping(MappingContext field) {
        super(field);
    }

    public GroupMapping(GroupMapping source) {
        super(source);
    }
    /**
     * Returns the child contexts of the {@link SchemaContainer}
     * that is the field type of this mapping.
     *
     * @return list of child {@link MappingContext} entries
     */
    @Override
    public List<MappingContext> getChildContexts() {
        // The cast throws if the field's first type is not a SchemaContainer, so group mappings
        // need a container-typed field.
        SchemaContainer owner = (SchemaContainer) getField().getFirstType();
        return owner.getChildren();
    }

    /**
     * Creates mappings for up to {@link #MAX_CHILDREN} fields of the schema
     * and applies the relation kind to them.
     */
    @Override
    public void initChildren(ObjectRelationKind kind) {
        List<MappingContext> children = ((SchemaContainer) getField()
                .getFirstType())
                .getChildren().stream()
                .limit(MAX_CHILDREN)
                .collect(Collectors.toList());
        // Each child is added before its relationship mode is set, because setRelationship walks
        // up through getParent4. applyRelationshipMode only changes object mappings, and only
        // MongoObjectMapping children get their own children built.
        for (MappingContext child : children) {
            MongoMapping next = MongoMapping.createForField(child);
           addField(next);
            MongoMapping.applyRelationshipMode(next, kind);
            if(next instanceof MongoObjectMapping){
                ((MongoObjectMapping)next).initChildren(kind);
            }
        }
    }

    /**
     * @inheritDoc.
     */
    @Override
    public boolean isGroup() {
        return true;
    }

    /**
     * The fields of a group are named, not positions of an array.
     */
    @Override
    public boolean isArrayLike() {
        return false;
    }

    /**
     * @inheritDoc.
     */
    @Override
    public MongoMapping createChildField() {
        // The new mapping is typed NUMBER and gets a unique name based on "field". Only its parent
        // is set here; it is not added to getFields.
        String fieldName = uniqueFieldName("field");
        MongoMapping fm = MongoMapping.createForField(new MappingContext(null, fieldName, StandardFieldType.NUMBER));
        fm.setParent(this);
        return fm;
    }
    
    @Override
    public boolean acceptsField(MongoMapping newChild) {
        return true;
    }    
 
    @Override
    public boolean canMoveUp(MongoMapping check){
       // A mapping that is not a field gives index -1, so it cannot move up.
       return getFields().indexOf(check) > 0;
    }
    
    @Override
    public boolean canMoveDown(MongoMapping check){
        List<MongoMapping> children = getFields();
        return children.indexOf(check) < children.size() - 1;
    }
    

    /**
     * @inheritDoc.
     */
    @Override
    protected void copyChildState(MongoMapping source) {
        //do nothing
    }

    /**
     * @inheritDoc.
     */
    @Override
    protected void collectChildFields(List rows) {
        for (MongoMapping child : getFields()) {
            child.collectRows(rows);
        }
    }

    @Override
    protected SqlStatement executeBound(
            SqlRecordSession ctx,
            DocumentField val){
        SqlStatement ret = SqlStatement.empty();
        // Null, undefined or type-incompatible values produce an empty statement, and no child is
        // run.
        if(isNullValue(val)){
            return ret;
        }else if(!acceptOrSkip(ctx, val)){
            return ret;
        }
        // The relationship's statement comes before any child statements. relationshipValue needs
        // a relationship to be set.
        ret  = ret.combine(relationshipValue(ctx, val));
        DocumentNode document = null;
        if (val instanceof DocumentNode) {
            document = (DocumentNode) val;  
        }
        String reference = null;
        PrimaryKeyStrategy linkMapping =getRelationship().getLink();
        // For a reference link, the target's path is built up to the root, leaving the root's name
        // out. For root "doc" with child "user" and grandchild "id", the path is "user.id".
        if(linkMapping instanceof ReferenceMapping){
            ReferenceMapping fk = (ReferenceMapping) linkMapping;
            reference = fk.getTarget().buildPath(".",fk.getTarget().getRootNode());
        }
        for (MongoMapping child : getFields()) {
            MappingContext field = child.getField();
            // The child whose field path equals the reference target's path is left out of this
            // loop.
            if(field.getPath().equals(reference)){
                continue;
            }
            DocumentField value = null;
            // When the value is not a DocumentNode, every child gets null, which its own execute
            // handles as a null value.
            if (document != null) {
                value = document.getChild(field.getName());
            }
            SqlStatement insert = child.execute(ctx,value);
            if(insert != null){
                ret = ret.combine(insert);
            }
        }
        return ret;
    }
}
