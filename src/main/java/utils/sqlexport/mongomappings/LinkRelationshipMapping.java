package utils.sqlexport.mongomappings;

/**
 * Marker interface for link relationship mappings.
 */
public interface LinkRelationshipMapping extends RelationalMapping{
   
}
