/*
 * Relationship kind that serialises its type as DETACH, reports itself as embedding, and on export
 * writes only the primary key of the value. Every copy, whether through copyMapping, copyNode or
 * copyRelationship, goes through the copy constructor.
 */
package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.SqlStatement;

/**
 * Relationship mapping of type {@link RelationshipType#DETACH}.
 */
public class DetachRelationship extends AbstractMapping implements RelationshipMapping, LinkRelationshipMapping{

    public DetachRelationship(){
        super();
    }
    public DetachRelationship(DetachRelationship parent){
        super(parent);
    }
    public DetachRelationship copyRelationship() {
        return new DetachRelationship(this);
    }

    /**
     * MongoMapping.setRelationship only checks for EmbedRelationship instances, so returning true
     * here does not count this relationship as embedded there.
     */
    @Override
    public boolean isEmbedding(){
        return true;
    }
    
    @Override
    public void collectRows(List rows) {
        // An unbound relationship adds no rows.
        if (isBound()) {
            resolveTable(rows) ;
        }
    }

    @Override
    protected SqlStatement executeBound(
            SqlRecordSession ctx,
            DocumentField val){
       // The document value goes unchanged to executePrimaryKey, so no other column values come
       // from this relationship.
       return executePrimaryKey(ctx,val);
    }
    
    @Override
    public Map toMap() {
        Map json = super.toMap();
        json.put("type", RelationshipType.DETACH.name());
        return json;
    }
    
    public static DetachRelationship parseDetach(MongoMapping parent, Map json){
        return (DetachRelationship) populate(
                parent, 
                new DetachRelationship(), 
                json);
    }
    
    @Override
    public RelationalMapping copyMapping() {
        return copyRelationship();
    }
    @Override
    public MappingTreeNode copyNode() {
        return copyRelationship();
    }
    
}
